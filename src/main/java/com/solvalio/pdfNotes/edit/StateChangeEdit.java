/*
 * Provides an undoable change to the review state of a text annotation. redo saves the current
 * state and contents before overwriting them, so undo works only after a redo. After each step the
 * viewer is told about the parent annotation. The parent's modified date is swapped through
 * oldModifiedDate, so each step restores the date the previous step left.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.util.Date;

/**
 * This edit represents a change of state of annotation
 */
public class StateChangeEdit extends AbstractEdit implements DocumentEdit {

	// the annotation whose state changed
	private TextAnnotation annotation = null;

	// the states
	private String newState = null, oldState = null;

	// the contents
	private String oldContents = null;

	// the old modified date
	private Date oldModifiedDate = null;

	// the viewer bean
	private PDFViewerBean viewer = null;

	// page index of render
	private int pageIndex = 0;

	/**
	 * The constructor
	 * 
	 * @param annotation
	 *            the annotation whose state changes
	 * @param newState
	 *            the new state
	 * @param viewer
	 *            the viewer bean
	 * @param pageIndex
	 *            the page index
	 */
	public StateChangeEdit(TextAnnotation annotation, String newState, PDFViewerBean viewer, int pageIndex) {
		// No old state is captured here; redo takes it on every run.
		this.annotation = annotation;
		this.newState = newState;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
	}

	public void redo() throws PDFException {
		// remember the current modified date for the next swap
		Date date = annotation.getParentAnnotation().getModifiedDate();

		// set the creator and save the state and contents
		annotation.setCreator(AnnotationTools.getDefaultAuthor());
		oldState = annotation.getState();
		oldContents = annotation.getContents();

		// set the state and contents
		annotation.setState(newState);
		// The contents record who made the change. State "Accepted" becomes "Accepted set by "
		// followed by the default author.
		annotation.setContents(newState + " set by " + AnnotationTools.getDefaultAuthor());

		// notify the viewer with repaints of the parent annotation switched off
		annotation.getParentAnnotation().setRepaintEnabled(false);
		// Repainting of the parent is turned off only for the length of this notification.
		viewer.documentChanged(new DocumentEvent(null, 12, pageIndex, annotation.getParentAnnotation()));
		annotation.getParentAnnotation().setRepaintEnabled(true);

		// On the first redo nothing is restored yet. On later redos this restores the date that
		// the preceding undo saved.
		if (oldModifiedDate != null) {
			annotation.getParentAnnotation().setModifiedDate(oldModifiedDate);
		}

		// Holds the date from before this redo, for undo to put back.
		oldModifiedDate = date;
	}

	public void undo() throws PDFException {
		// remember the current modified date for the next swap
		Date d = annotation.getParentAnnotation().getModifiedDate();

		// restore state and contents
		annotation.setState(oldState);
		annotation.setContents(oldContents);

		// notify the viewer with repaints of the parent annotation switched off
		annotation.getParentAnnotation().setRepaintEnabled(false);
		viewer.documentChanged(new DocumentEvent(null, 12, pageIndex, annotation.getParentAnnotation()));
		annotation.getParentAnnotation().setRepaintEnabled(true);

		// Puts back the date saved by redo, then keeps the current one for the next redo. The
		// sequence D0 → redo → D1 → undo restores D0, and the next redo restores D1.
		annotation.getParentAnnotation().setModifiedDate(oldModifiedDate);
		oldModifiedDate = d;
	}
}
