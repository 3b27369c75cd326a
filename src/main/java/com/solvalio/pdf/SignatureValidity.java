package com.solvalio.pdf;

import javax.swing.Icon;

/**
 * The outcome of checking a digital signature: its status, the text shown to the user and the
 * icon that goes with it.
 */
public class SignatureValidity {

	public static final int VALID = 0;
	public static final int INVALID = 1;
	public static final int UNKNOWN = 2;

	private int status;
	private String validityText;
	private Icon largeIcon;

	public SignatureValidity(int status, String validityText, Icon largeIcon) {
		this.status = status;
		this.validityText = validityText;
		this.largeIcon = largeIcon;
	}

	public int getStatus() {
		return status;
	}

	public boolean isValid() {
		return status == VALID;
	}

	public String getValidityText() {
		return validityText;
	}

	public Icon getLargeIcon() {
		return largeIcon;
	}
}
