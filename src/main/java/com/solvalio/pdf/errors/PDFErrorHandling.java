package com.solvalio.pdf.errors;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;

import java.awt.print.PrinterException;
import java.util.Vector;

/**
 * Collects the errors raised while a page is rendered or read (per thread), so that the caller can
 * clear them, do its work, and then fail if any occurred.
 */
public final class PDFErrorHandling {

	private static final ThreadLocal<Vector> ERRORS = new ThreadLocal<Vector>() {
		@Override
		protected Vector initialValue() {
			return new Vector();
		}
	};

	private static boolean throwXFADynamicException = false;

	private PDFErrorHandling() {
	}

	public static void clearErrors() {
		ERRORS.get().clear();
	}

	/**
	 * Record an error with a message saying where it happened.
	 */
	public static void addError(Throwable t, String message) {
		DebugLog.log(t);
		ERRORS.get().add(new PDFException(message + (t.getMessage() == null ? "" : t.getMessage()), t));
	}

	/**
	 * @return the errors recorded since the last clearErrors on this thread
	 */
	public static Vector getErrors() {
		return ERRORS.get();
	}

	/**
	 * @throws PDFException with the message when errors were recorded
	 */
	public static void checkForErrors_UsePDFException(String message) throws PDFException {
		Vector errors = ERRORS.get();
		if (!errors.isEmpty())
			throw new PDFException(message, (Throwable) errors.get(0));
	}

	/**
	 * @throws PrinterException with the message when errors were recorded
	 */
	public static void checkForErrors_UsePrinterException(String message) throws PrinterException {
		Vector errors = ERRORS.get();
		if (!errors.isEmpty()) {
			PrinterException pe = new PrinterException(message);
			pe.initCause((Throwable) errors.get(0));
			throw pe;
		}
	}

	/**
	 * @return true when opening a dynamic XFA form should fail
	 */
	public static boolean isThrowXFADynamicException() {
		return throwXFADynamicException;
	}
}
