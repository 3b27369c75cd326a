package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;

import java.awt.geom.Rectangle2D;

/**
 * A page that is never added to the document: content drawn on it becomes a form XObject that
 * a real page paints in a layer.
 */
public class LayerContentPage extends Page {
	private final Page parentPage;

	/**
	 * @param parent the page the content is meant for, or null
	 * @param mediaBox the size of the content
	 */
	public LayerContentPage(PdfDocument doc, Page parent, Rectangle2D mediaBox) throws PDFException {
		super(doc, mediaBox.getWidth(), mediaBox.getHeight());
		parentPage = parent;
	}

	public Page getParentPage() {
		return parentPage;
	}
}
