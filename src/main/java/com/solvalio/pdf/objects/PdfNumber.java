/*
 * Wraps a double, widening floats, and prints it in PDF syntax, which allows no exponent; format
 * does the printing for both toString and write.
 */
package com.solvalio.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.function.UnaryOperator;

/**
 * PDF real number.
 */
public class PdfNumber extends PdfObject {

	private final double value;

	public PdfNumber(double value) {
		this.value = value;
	}

	public PdfNumber(float value) {
		this.value = value;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfNumber && ((PdfNumber) o).value == value;
	}

	@Override
	public int hashCode() {
		// -0.0 and 0.0 are equal under ==, so zero is normalised before hashing to keep hashCode
		// consistent with equals.
		return Double.hashCode(value == 0 ? 0.0 : value);
	}

	@Override
	public String toString() {
		return format(value);
	}

	/**
	 * @return the number in PDF syntax: no exponent, at most 5 decimals
	 */
	public static String format(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v))
			return "0";
		// Whole values below 1e15 print as integers: 3.0 gives "3" and -0.0 gives "0".
		if (v == Math.rint(v) && Math.abs(v) < 1e15)
			return Long.toString((long) v);
		// BigDecimal(v) holds the exact binary value, which is rounded half-up to 5 places and
		// stripped of trailing zeros: 0.1 gives "0.1", 1.234567 gives "1.23457", 2.000004 gives
		// "2".
		String s = new BigDecimal(v).setScale(5, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeAscii(out, format(value));
	}
}
