package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Map;

/**
 * A resource dictionary entry (such as a layer's optional content group) together with the
 * document's table of resource names, so the entry can be named in a content stream.
 */
public class ResourceMap {

	private PdfDictionary dictionary;
	private Map names;

	public ResourceMap(PdfDictionary dictionary, Map names) {
		this.dictionary = dictionary;
		this.names = names;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	public Map getMap() {
		return names;
	}

	/**
	 * Returns the name the table gives the dictionary, or null.
	 */
	public String getName() {
		Object name = names != null ? names.get(dictionary) : null;
		return name != null ? name.toString() : null;
	}
}
