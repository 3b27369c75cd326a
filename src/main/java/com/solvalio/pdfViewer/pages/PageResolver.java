package com.solvalio.pdfViewer.pages;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Finds the page dictionary an annotation's P entry refers to.
 */
public class PageResolver {

	/**
	 * Returns the page dictionary, following a reference if needed; null if there is none.
	 */
	public static PdfDictionary resolvePage(PdfDictionary p) throws PDFException {
		PdfObject obj = p;
		if (obj instanceof PdfReference) {
			obj = ((PdfReference) obj).resolve();
		}
		return obj instanceof PdfDictionary ? (PdfDictionary) obj : null;
	}
}
