/*
 * Three flags, all true by default, that say whether text, images and paths may be edited; the
 * getters and setters only read and write them.
 */
package com.solvalio.edit;

/**
 * Options of content editing.
 */
public class EditSettings {
	private boolean editText = true;
	private boolean editImages = true;
	private boolean editPaths = true;

	public boolean isEditText() {
		return editText;
	}

	public void setEditText(boolean editText) {
		this.editText = editText;
	}

	public boolean isEditImages() {
		return editImages;
	}

	public void setEditImages(boolean editImages) {
		this.editImages = editImages;
	}

	public boolean isEditPaths() {
		return editPaths;
	}

	public void setEditPaths(boolean editPaths) {
		this.editPaths = editPaths;
	}
}
