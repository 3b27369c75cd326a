package com.solvalio.pdf.annotations.widgets;

import java.awt.Color;

/**
 * A widget with a fill colour.
 */
public interface FillableWidget {
	public Color getFillColor();

	public void setFillColor(Color color);
}
