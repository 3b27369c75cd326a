package com.solvalio.pdfViewer.history;

import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Told when the viewer's location history changes, when a document is set, and when the history
 * is walked past either end (to go to the next or previous document).
 */
public interface HistoryListener {
	void locationChanged(PDFViewerBean source, boolean isNewLocation);

	void beforeDocumentSet(PDFViewerBean source);

	void afterDocumentSet(PDFViewerBean source);

	void nextDocument(PDFViewerBean source);

	void previousDocument(PDFViewerBean source);
}
