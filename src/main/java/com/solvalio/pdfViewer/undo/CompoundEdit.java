package com.solvalio.pdfViewer.undo;

import java.util.Vector;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.edit.DocumentEdit;

/**
 * Several edits undone and redone as one: redo performs them in order, undo reverts them in the
 * reverse order.
 */
public class CompoundEdit extends AbstractEdit {
	private final Vector edits;

	public CompoundEdit(Vector edits) {
		this.edits = edits;
	}

	/** The name given, else the first edit's (one arrow-key move, one alignment). */
	@Override
	public String getDisplayName() {
		return super.getDisplayName() != null || edits.isEmpty() ? super.getDisplayName() : ((DocumentEdit) edits.get(0)).getDescription();
	}

	@Override
	public void redo() throws PDFException {
		for (int i = 0; i < edits.size(); i++)
			((DocumentEdit) edits.get(i)).perform();
	}

	@Override
	public void undo() throws PDFException {
		for (int i = edits.size() - 1; i >= 0; i--)
			((DocumentEdit) edits.get(i)).revert();
	}
}
