package com.solvalio.pdf.annotations.widgets;

import java.awt.BasicStroke;

/**
 * An annotation drawn with a stroke.
 */
public interface StrokedAnnotation {
	public BasicStroke getStroke();

	public void setStroke(BasicStroke stroke);
}
