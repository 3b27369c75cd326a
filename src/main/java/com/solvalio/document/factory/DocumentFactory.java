package com.solvalio.document.factory;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.PdfDocument;

/**
 * Makes the documents a file import reads pages into.
 */
public interface DocumentFactory {
	public PdfDocument createDocument() throws PDFException;
}
