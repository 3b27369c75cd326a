package com.solvalio.pdf.annotations;

/**
 * A Caret annotation of a page.
 */
public interface Caret extends Annotation {
	public void setWidth(int width);
}
