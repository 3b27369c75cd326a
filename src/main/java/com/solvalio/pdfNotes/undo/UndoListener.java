package com.solvalio.pdfNotes.undo;

/**
 * Told whenever the undo or redo list of an undo manager changes.
 */
public interface UndoListener {
	public void undoListModified();
}
