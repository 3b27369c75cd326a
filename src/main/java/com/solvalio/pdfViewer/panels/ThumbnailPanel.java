/*
 * Side pane of page thumbnails in a ThumbList. It is loaded from a document, then kept current by
 * page index as pages are selected, refreshed, redrawn, inserted or removed.
 */
package com.solvalio.pdfViewer.panels;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbList;

/** The pages (thumbnails) pane. */
public interface ThumbnailPanel extends SidePanel {
	ThumbList getThumbList();

	void loadDocument(IPDFDocument document);

	void selectPage(int pageIndex);

	void refreshPage(IPDFPage page, int pageIndex);

	void redrawPage(int pageIndex);

	void insertPage(IPDFPage page, int pageIndex);

	void removePage(int pageIndex);
}
