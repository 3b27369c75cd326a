package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFException;

/**
 * Opens a document in the viewer when the user asks for one (the Open button); the viewer itself
 * is the default opener.
 */
public interface IPDFOpener {
	void openFile(PDFViewerBean viewer) throws PDFException;
}
