/*
 * An IOException holding a message and an optional cause, which getCause returns from its own
 * field.
 */
package com.solvalio.pdfNotes.source;

import java.io.IOException;

public class NoteException extends IOException {

	private Throwable cause;

	public NoteException(String msg, Throwable cause) {
		super(msg);

		this.cause = cause;
	}

	public NoteException(String msg) {
		super(msg);
	}

	public Throwable getCause() {
		return cause;
	}

}
