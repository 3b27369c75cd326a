package com.solvalio.pdfViewer.actions;

/**
 * A PDF action: what happens when a link, bookmark, form field or page event fires.
 */
public abstract class Action {

	/**
	 * Returns the description of the action type, as shown to the user.
	 */
	public abstract String getActionTypeDesc();

	@Override
	public String toString() {
		return getActionTypeDesc();
	}
}
