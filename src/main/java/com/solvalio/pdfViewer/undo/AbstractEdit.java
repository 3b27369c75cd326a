package com.solvalio.pdfViewer.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.edit.DocumentEdit;

/**
 * Base of the undoable edits: a subclass writes redo and undo; perform and revert call them. The
 * edit's name is one value under the names the callers use.
 */
public abstract class AbstractEdit implements DocumentEdit {
	private String name;

	public abstract void redo() throws PDFException;

	public abstract void undo() throws PDFException;

	public void perform() throws PDFException {
		redo();
	}

	public void revert() throws PDFException {
		undo();
	}

	/** Makes the change without recording it. */
	public void execute() throws PDFException {
		redo();
	}

	public void apply() throws PDFException {
		redo();
	}

	public String getDescription() {
		return getPresentationName();
	}

	public String getPresentationName() {
		return getDisplayName();
	}

	public String getDisplayName() {
		return name;
	}

	public void setDescription(String name) {
		this.name = name;
	}

	public void setPresentationName(String name) {
		this.name = name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public void setEditName(String name) {
		this.name = name;
	}
}
