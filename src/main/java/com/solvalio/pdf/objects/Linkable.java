package com.solvalio.pdf.objects;

/**
 * A container object that the cross-reference table links to its reference and parent.
 */
public interface Linkable {

	void setReference(PdfReference ref);

	void setParent(PdfObject parent);

	/**
	 * @return a shallow copy; contained containers are shared until the caller copies them
	 */
	PdfObject copy();
}
