package com.solvalio.pdf.annotations;

/**
 * A Polygon annotation of a page; with the dimension intent it measures.
 */
public interface Polygon extends Annotation {
	public boolean isIntentDimension();
}
