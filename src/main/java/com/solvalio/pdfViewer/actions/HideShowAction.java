package com.solvalio.pdfViewer.actions;

import java.util.Vector;

/**
 * Hides or shows form fields, given by name or as field objects.
 */
public class HideShowAction extends Action {

	public static final String ACTION_TYPE_DESCRIPTION = "Show/hide a field";

	private Vector fieldNames;
	private Vector fields;
	private boolean hide;

	public HideShowAction(Vector fieldNames, boolean hide) {
		this.fieldNames = fieldNames;
		this.hide = hide;
	}

	@Override
	public String getActionTypeDesc() {
		return ACTION_TYPE_DESCRIPTION;
	}

	public Vector getFieldNames() {
		return fieldNames;
	}

	/**
	 * Returns the field objects, or null when only names are known.
	 */
	public Vector getFields() {
		return fields;
	}

	public void setFields(Vector fields) {
		this.fields = fields;
	}

	public boolean isHide() {
		return hide;
	}
}
