package com.solvalio.pdf.permissions;

/**
 * The usage rights (UR/UR3 signature) the document carries.
 */
public class UsageRightsPermissions {

	private boolean formRights;

	public UsageRightsPermissions(boolean formRights) {
		this.formRights = formRights;
	}

	public boolean isFillFormFieldsAllowed() {
		return formRights;
	}
}
