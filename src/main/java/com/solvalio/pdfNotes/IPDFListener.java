/*
 * Callbacks a notes bean makes to its listeners when a document is opened, saved or closed and
 * when an annotation is added, deleted or modified.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * Told about the documents and annotations of a notes bean (PDFNotesBean.addPDFListener).
 */
public interface IPDFListener {
	public void afterDocOpened(PDFNotesBean bean, String path, File file);

	public void afterDocSaved(PDFNotesBean bean, String path, File file);

	public void afterDocClosed(PDFNotesBean bean);

	/**
	 * Only this callback also passes the page object together with the page index.
	 */
	public void annotAdded(PDFNotesBean bean, Annotation2 annot, IPDFPage page, int pageIndex);

	public void annotDeleted(PDFNotesBean bean, Annotation2 annot, int pageIndex);

	public void annotModified(PDFNotesBean bean, Annotation2 annot, int pageIndex);
}
