package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * Base of every object of a PDF file (COS object).
 */
public abstract class PdfObject {

	/**
	 * @return the object itself; references return the object they point to
	 */
	public PdfObject resolve() throws PDFException {
		return this;
	}

	public int intValue() {
		return (int) doubleValue();
	}

	public long longValue() {
		return (long) doubleValue();
	}

	public double doubleValue() {
		return 0;
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public double getDouble() {
		return doubleValue();
	}

	public boolean booleanValue() {
		return false;
	}

	public String getString() {
		return toString();
	}

	/**
	 * @return the value: a String for names and strings, a Number for numbers, a Boolean
	 */
	public Object getValue() {
		return getString();
	}

	public String getStringValue() {
		return getString();
	}

	public String stringValue() {
		return getString();
	}

	public String getText() {
		return getString();
	}

	public boolean isName(String name) {
		return false;
	}

	public boolean equalsName(String name) {
		return isName(name);
	}

	public boolean isKeyword(String keyword) {
		return false;
	}

	/**
	 * @return true when both stand for the same object (the same reference or the same instance)
	 */
	public boolean isSameObject(PdfObject other) {
		if (other == this)
			return true;
		if (other == null)
			return false;
		if (this instanceof PdfReference && other instanceof PdfReference)
			return ((PdfReference) this).isSameAs((PdfReference) other);
		return false;
	}

	/**
	 * Write the object in PDF syntax.
	 */
	public void write(OutputStream out) throws IOException {
		write(out, null);
	}

	/**
	 * Append the object in PDF syntax to a content stream being written.
	 */
	public void write(PdfContentStream cs) {
		cs.writeBytes(syntaxBytes());
	}

	/**
	 * Write the object in PDF syntax, passing strings and stream data through the encrypter.
	 */
	public abstract void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException;

	/**
	 * @return the PDF syntax of the object (streams: their data)
	 */
	public byte[] toBytes() {
		return syntaxBytes();
	}

	final byte[] syntaxBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			write(bos);
		} catch (IOException e) {
			// cannot happen on a byte array
		}
		return bos.toByteArray();
	}

	@Override
	public String toString() {
		return new String(syntaxBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}
}
