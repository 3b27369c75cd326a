/*
 * Rotates a set of pages to new rotations on redo and back to saved rotations on undo. Both arrays
 * are indexed in parallel with pages. Each direction first finishes an active edit tool on the
 * bean's glass pane, then sets the rotations, then returns the bean to the location read before
 * the change.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.tools.EditToolFactory;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.undo.AbstractEdit;

public class RotatePageEdit extends AbstractEdit {
	private final Page[] pages;
	private final int[] oldRotations;
	private final int[] newRotations;
	private final PDFNotesBean notesBean;

	/**
	 * Creates a new page rotation change
	 * @param notesBean - The bean showing the pages
	 * @param pages - The pages being rotated
	 * @param oldRotations - The rotations restored on undo
	 * @param newRotations - The rotations applied on redo
	 */
	public RotatePageEdit(PDFNotesBean notesBean, Page[] pages, int[] oldRotations, int[] newRotations) {
		this.notesBean = notesBean;
		this.pages = pages;
		this.oldRotations = oldRotations;
		this.newRotations = newRotations;
	}

	/**
	 * Redoes the rotation
	 */
	public void redo() throws PDFException {
		//start keeping the original location:
		GotoPageAction keepLoc = notesBean.getCurrentLocation();
		//finish the active editing tool first:
		flushPendingPaint();

		// newRotations needs at least one entry per page.
		for (int p = 0; p < pages.length; p++) {
			pages[p].setRotation(newRotations[p]);
		}

		// Goes back to the location read before the pages were rotated.
		notesBean.handleAction(keepLoc);
	}

	/**
	 * Undoes the rotation
	 */
	public void undo() throws PDFException {
		//start keeping the original location:
		GotoPageAction keepLoc = notesBean.getCurrentLocation();

		//finish the active editing tool first:
		flushPendingPaint();

		// Undo restores in reverse order, the opposite of redo.
		for (int p = pages.length - 1; p >= 0 ; p--) { //going back to front
			pages[p].setRotation(oldRotations[p]);
		}

		notesBean.handleAction(keepLoc);
	}

	/**
	 * The glass pane is cast to GlassPane, and only an EditToolFactory is finished.
	 */
	private void flushPendingPaint() {
		ToolFactory ph = ((GlassPane)notesBean.getRootPane().getGlassPane()).getToolFactory();
		if(ph instanceof EditToolFactory) {
			ph.finish();
		}
	}

	/**
	 * The presentation name of the change
	 */
	public String getPresentationName() {
		// The name comes from the RotatePage resource, whatever the number of pages.
		return Resources.messages.getString("RotatePage"); //$NON-NLS-1$
	}
}
