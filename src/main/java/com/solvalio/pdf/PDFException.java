package com.solvalio.pdf;

/**
 * Checked exception of the PDF API: malformed files, missing objects, refused passwords.
 */
public class PDFException extends Exception {

	private static final long serialVersionUID = 1L;

	public PDFException(String message) {
		super(message);
	}

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}

	public PDFException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
