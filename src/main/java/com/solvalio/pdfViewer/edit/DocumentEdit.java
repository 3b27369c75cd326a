package com.solvalio.pdfViewer.edit;

import com.solvalio.pdf.PDFException;

/**
 * One undoable change of a document, as the undo manager stacks it: perform makes (or makes
 * again) the change, revert takes it back.
 */
public interface DocumentEdit {
	void perform() throws PDFException;

	void revert() throws PDFException;

	/** Name of the change, shown in the undo and redo commands. */
	String getDescription();
}
