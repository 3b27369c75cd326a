package com.solvalio.pdf.annotations;

/**
 * A Text annotation of a page.
 */
public interface Text extends Annotation {
	public void setInitialOpen(boolean open);
}
