package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.document.AnnotationData;
import com.solvalio.pdfViewer.document.ResourceMap;

import java.util.Vector;

/**
 * Paints a form resource made for the page (such as a layer's content) by its name (Do).
 */
public class FormXObject extends XObjectOperator implements ContentResource {
	private final AnnotationData resource;
	private final ResourceMap map;

	/**
	 * @param resource the form
	 * @param name its resource name on the page
	 * @param map the dictionary the form is marked with and the names the page uses
	 */
	public FormXObject(AnnotationData resource, String name, ResourceMap map) {
		super(name, operators(resource), resource.getMatrix(), resource.getBBox());
		this.resource = resource;
		this.map = map;
	}

	private static Vector operators(AnnotationData resource) {
		try {
			return resource.getOperators();
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
			return null;
		}
	}

	public AnnotationData getResource() {
		return resource;
	}

	public ResourceMap getResourceMap() {
		return map;
	}

	public PdfDictionary getMarkedDict() {
		return map != null ? map.getDictionary() : null;
	}

	public Bound getBoundResource() {
		return () -> resource.getDictionary();
	}

	public void setResourceName(String name) {
		setName(name);
	}
}
