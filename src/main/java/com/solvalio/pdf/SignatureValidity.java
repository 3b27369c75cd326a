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
	private Exception exception;
	private boolean contentAppended;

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

	/**
	 * Returns the error that kept the signature from being checked, or null.
	 */
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Returns true when bytes were appended to the file after the signed revision.
	 */
	public boolean isContentAppended() {
		return contentAppended;
	}

	public void setContentAppended(boolean contentAppended) {
		this.contentAppended = contentAppended;
	}
}
