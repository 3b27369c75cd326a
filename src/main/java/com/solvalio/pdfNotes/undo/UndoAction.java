package com.solvalio.pdfNotes.undo;

/**
 * One undo or redo step as the user sees it.
 */
public interface UndoAction {
	public String getDescription();
}
