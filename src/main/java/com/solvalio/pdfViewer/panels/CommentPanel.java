/*
 * Side pane showing annotations as a tree. It is loaded from a document with its options, then
 * kept current page by page as annotations are added, updated or removed.
 */
package com.solvalio.pdfViewer.panels;

import javax.swing.JTree;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.util.DocumentOptions;

/** The comments pane. */
public interface CommentPanel extends SidePanel {
	JTree getCommentTree();

	void loadDocument(IPDFDocument document, DocumentOptions options);

	void addAnnotation(Annotation2 annotation, int pageIndex);

	boolean updateAnnotation(Annotation2 annotation, int pageIndex);

	void removePageAnnotations(int pageIndex);
}
