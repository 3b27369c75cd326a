/*
 * An annotation layer for stamp pages that keeps all of its parent's drawing but always reports
 * itself as not editable.
 */
package com.solvalio.pdfNotes.stamp;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.textedit.NotesPageView;
import com.solvalio.pdfViewer.render.RenderCache;

public class StampPageView extends NotesPageView {

	public StampPageView(IPDFPage page, PDFNotesBean annotationsBean, boolean showComponent, RenderCache antiAlias) {
		super(page, annotationsBean, showComponent, antiAlias);
	}

	@Override
	protected boolean isEditable() {
		return false;
	}
}
