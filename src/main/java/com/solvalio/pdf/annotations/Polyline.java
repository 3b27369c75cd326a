package com.solvalio.pdf.annotations;

/**
 * A Polyline annotation of a page; with the dimension intent it measures.
 */
public interface Polyline extends Annotation {
	public boolean isIntentDimension();
}
