package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import javax.swing.JComponent;

/**
 * An edit of a page's content: after each redo and undo the page view renders the page again
 * and rebuilds its annotation components.
 */
public abstract class RepaintingAction extends AbstractEdit {
	protected final JComponent pageView;

	protected RepaintingAction(JComponent pageView) {
		this.pageView = pageView;
	}

	protected abstract void redoChange() throws PDFException;

	protected abstract void undoChange() throws PDFException;

	public void redo() throws PDFException {
		redoChange();
		repaintView();
	}

	public void undo() throws PDFException {
		undoChange();
		repaintView();
	}

	protected void repaintView() {
		if (pageView instanceof AnnotationContainer) {
			((AnnotationContainer) pageView).invalidateRendering();
			((AnnotationContainer) pageView).refreshAnnotations();
		}
		if (pageView != null) {
			pageView.repaint();
		}
	}
}
