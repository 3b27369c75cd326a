package com.solvalio.pdfNotes.edit;

import com.solvalio.document.annotation.AnnotationReference;
import com.solvalio.pdf.PDFException;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * The flattening of annotations on one page. The page flattens them when it hands out their
 * handles (Page.getAnnotationHandles, createAnnotationHandle), so the edit is recorded after the
 * fact: undo puts each annotation back and takes its drawing out of the page content, redo
 * flattens it again.
 */
public class CompositeAction extends RepaintingAction {
	private final Vector handles;

	public CompositeAction(Vector handles, JComponent pageView) {
		super(pageView);
		this.handles = handles;
	}

	protected void redoChange() throws PDFException {
		for (int i = 0; i < handles.size(); i++) {
			((AnnotationReference) handles.get(i)).flatten();
		}
	}

	protected void undoChange() throws PDFException {
		for (int i = handles.size() - 1; i >= 0; i--) {
			((AnnotationReference) handles.get(i)).unflatten();
		}
	}
}
