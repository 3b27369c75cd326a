/*
 * A PDF integer kept as a long: writing emits its decimal digits, and equality and hash depend on
 * the value alone.
 */
package com.solvalio.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * PDF integer number.
 */
public class PdfInteger extends PdfObject {

	private final long value;

	public PdfInteger(int value) {
		this.value = value;
	}

	public PdfInteger(long value) {
		this.value = value;
	}

	@Override
	public Integer getValue() {
		// Narrows to int, so a value outside the int range wraps (2147483648 becomes -2147483648);
		// longValue keeps it whole.
		return (int) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		// Exact for magnitudes up to 2^53; larger values round to the nearest double.
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfInteger && ((PdfInteger) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeAscii(out, Long.toString(value));
	}
}
