/*
 * An immutable PDF boolean that writes itself as the keyword true or false; equality and hash
 * depend on the value alone.
 */
package com.solvalio.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * PDF boolean.
 */
public class PdfBoolean extends PdfObject {

	private final boolean value;

	public PdfBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	@Override
	public boolean booleanValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfBoolean && ((PdfBoolean) o).value == value;
	}

	@Override
	public int hashCode() {
		// True hashes to 1 and false to 0, which is consistent with equals comparing only the
		// value.
		return value ? 1 : 0;
	}

	@Override
	public String toString() {
		return value ? "true" : "false";
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeAscii(out, toString());
	}
}
