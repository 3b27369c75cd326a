/*
 * A viewed page that stores the index its creator passes in and returns it from getPageIndex;
 * everything else comes from AbstractPage.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A page of a document opened for viewing.
 */
public class DocumentPage extends AbstractPage {

	private int pageIndex;

	public DocumentPage(BaseDocument document, PageContext context, PdfDictionary pageDict, int pageIndex) throws PDFException {
		super(document, pageDict, context);
		this.pageIndex = pageIndex;
	}

	@Override
	public int getPageIndex() {
		return pageIndex;
	}
}
