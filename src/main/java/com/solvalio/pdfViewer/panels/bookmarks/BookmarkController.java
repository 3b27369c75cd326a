package com.solvalio.pdfViewer.panels.bookmarks;

import java.net.URL;

import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Opens the other PDF documents that bookmarks and links point to, in place of the viewer
 * loading them itself; a host program sets one through BookmarkViewPanel.setController.
 */
public interface BookmarkController {
	/** Opens the file at the page (1-based). */
	void openDocument(PDFViewerBean viewer, String fileName, int pageNumber);

	void openURL(PDFViewerBean viewer, URL url);
}
