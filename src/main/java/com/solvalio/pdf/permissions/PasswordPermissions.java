package com.solvalio.pdf.permissions;

import com.solvalio.pdf.PDFPermissions;

/**
 * The permissions granted by the document's password security.
 */
public class PasswordPermissions extends PDFPermissions {

	public PasswordPermissions() {
		super();
	}

	public PasswordPermissions(int permissions) {
		super(permissions);
	}
}
