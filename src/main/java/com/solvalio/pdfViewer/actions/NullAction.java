package com.solvalio.pdfViewer.actions;

/**
 * An action that does nothing: stands for an action of an unknown or invalid type.
 */
public class NullAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "None";

	public NullAction() {
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}
}
