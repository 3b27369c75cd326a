package com.solvalio.pdf;

/**
 * Thrown when the document's permissions forbid the requested operation.
 */
public class PDFPermissionException extends PDFException {

	private static final long serialVersionUID = 1L;

	public PDFPermissionException(String message) {
		super(message);
	}

	public PDFPermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
