package com.solvalio.ocr;

/**
 * An OCR run failed: the engine could not be started, rejected the page image or returned no
 * result.
 */
public class OCRException extends Exception {
	private static final long serialVersionUID = 1L;

	public OCRException(String message) {
		super(message);
	}

	public OCRException(String message, Throwable cause) {
		super(message, cause);
	}
}
