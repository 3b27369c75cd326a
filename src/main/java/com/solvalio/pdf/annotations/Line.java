package com.solvalio.pdf.annotations;

/**
 * A line annotation: a plain line, an arrow or a dimension line.
 */
public interface Line extends Annotation {
	public boolean isIntentArrow();

	public boolean isIntentDimension();
}
