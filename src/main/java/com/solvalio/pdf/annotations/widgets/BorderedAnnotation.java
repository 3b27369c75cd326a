package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation whose line width is the width of its border.
 */
public interface BorderedAnnotation {
	public double getBorderWidth();

	public void setBorderWidth(double width);
}
