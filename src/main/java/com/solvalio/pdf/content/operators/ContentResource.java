package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * An operator that paints a page resource by name, marked with a dictionary of its own (such as
 * a layer's content dictionary); the page renames it when the name no longer fits.
 */
public interface ContentResource {

	/**
	 * @return the dictionary the operator is marked with
	 */
	PdfDictionary getMarkedDict();

	/**
	 * @return the resource the operator paints
	 */
	Bound getBoundResource();

	void setResourceName(String name);

	/**
	 * The resource behind a ContentResource.
	 */
	interface Bound {
		PdfDictionary getResourceDictionary();
	}
}
