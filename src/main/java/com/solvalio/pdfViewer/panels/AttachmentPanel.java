/*
 * Side pane of a document's attachments, filled by loadDocument.
 */
package com.solvalio.pdfViewer.panels;

import com.solvalio.pdf.dom.IPDFDocument;

/** The attachments pane. */
public interface AttachmentPanel extends SidePanel {
	void loadDocument(IPDFDocument document);
}
