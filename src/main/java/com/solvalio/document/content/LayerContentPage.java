package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;

import java.awt.geom.Rectangle2D;

/**
 * A page that is never added to the document: content drawn on it becomes a form XObject that
 * a real page paints in a layer. The page's dictionary is that form, and what is drawn on the
 * page is written straight into the form's data.
 */
public class LayerContentPage extends Page {
	private final Page parentPage;
	private final ContentStream form = new ContentStream();

	/**
	 * @param parent the page the content is meant for, or null
	 * @param mediaBox the size of the content
	 */
	public LayerContentPage(PdfDocument doc, Page parent, Rectangle2D mediaBox) throws PDFException {
		super(doc, mediaBox.getWidth(), mediaBox.getHeight());
		parentPage = parent;
		form.set("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.set("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		form.set("BBox", new PdfArray(new double[] { mediaBox.getMinX(), mediaBox.getMinY(), mediaBox.getMaxX(), //$NON-NLS-1$
				mediaBox.getMaxY() }));
		pageDict = form;
	}

	public Page getParentPage() {
		return parentPage;
	}

	@Override
	protected ContentStream getContentStream() {
		return form;
	}
}
