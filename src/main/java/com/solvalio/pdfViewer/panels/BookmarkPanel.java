/*
 * Side pane with a bookmark tree that loadDocument fills from a document and its form fields.
 */
package com.solvalio.pdfViewer.panels;

import java.util.Vector;

import javax.swing.JTree;

import com.solvalio.pdf.dom.IPDFDocument;

/** The bookmarks pane. */
public interface BookmarkPanel extends SidePanel {
	JTree getBookmarkTree();

	void loadDocument(IPDFDocument document, Vector formFields);
}
