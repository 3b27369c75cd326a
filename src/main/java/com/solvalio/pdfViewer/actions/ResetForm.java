package com.solvalio.pdfViewer.actions;

import java.util.Vector;

/**
 * Resets form fields to their default values: all of them, or the listed fields (flag bit 1
 * set: all but the listed fields).
 */
public class ResetForm extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Reset a form";

	private Vector fields;
	private int flags;

	public ResetForm() {
	}

	public ResetForm(Vector fields, int flags) {
		this.fields = fields;
		this.flags = flags;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public Vector getFields() {
		return fields;
	}

	public void setFields(Vector fields) {
		this.fields = fields;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
