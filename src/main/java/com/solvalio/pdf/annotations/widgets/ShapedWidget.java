package com.solvalio.pdf.annotations.widgets;

/**
 * A widget whose border has a shape (square or round).
 */
public interface ShapedWidget {
	public int getBorderShape();

	public void setBorderShape(int shape);
}
