package com.solvalio.pdfNotes.undo;

/**
 * The undo manager of the notes bean: steps back and forth through the recorded edits.
 */
public interface UndoManager {
	public void clearUndoList();

	public void undo();

	public void redo();

	/**
	 * @return the step the next undo reverts, or null when there is none
	 */
	public UndoAction getNextUndoAction();

	/**
	 * @return the step the next redo performs again, or null when there is none
	 */
	public UndoAction getNextRedoAction();
}
