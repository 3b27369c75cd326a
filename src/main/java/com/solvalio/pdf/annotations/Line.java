package com.solvalio.pdf.annotations;

/**
 * A line annotation: a plain line, an arrow or a dimension line.
 */
public interface Line extends Annotation {
	public boolean isIntentArrow();

	public boolean isIntentDimension();

	/**
	 * Sets the start line ending by its PDF name (None, OpenArrow, ...).
	 */
	public void setLineStartStyle(String style);

	public void setLineEndStyle(String style);
}
