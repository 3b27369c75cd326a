package com.solvalio.pdf.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * PDF string object. Text is kept as PDFDocEncoding bytes, or UTF-16BE with a byte order mark when
 * PDFDocEncoding cannot hold it. A string of type HEX holds plain bytes (file IDs, keys) and is
 * written in hex form.
 */
public class PdfEncoding extends PdfObject {

	public static final int LITERAL = 0;

	public static final int HEX = 1;

	/* PDFDocEncoding code points 0x80..0xA0 that differ from ISO-8859-1 (0 = undefined). */
	private static final char[] DOC_HIGH = { '\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013', '\u0192', '\u2044',
			'\u2039', '\u203A', '\u2212', '\u2030', '\u201E', '\u201C', '\u201D', '\u2018', '\u2019', '\u201A', '\u2122',
			'\uFB01', '\uFB02', '\u0141', '\u0152', '\u0160', '\u0178', '\u017D', '\u0131', '\u0142', '\u0153', '\u0161',
			'\u017E', 0, '\u20AC' };

	private byte[] bytes;

	private int type;

	public PdfEncoding(String text) {
		this(text, LITERAL);
	}

	public PdfEncoding(String text, int type) {
		this.type = type;
		this.bytes = text == null ? new byte[0] : type == HEX ? text.getBytes(StandardCharsets.ISO_8859_1) : encode(text);
	}

	public PdfEncoding(byte[] bytes) {
		this(bytes, LITERAL);
	}

	public PdfEncoding(byte[] bytes, int type) {
		this.bytes = bytes == null ? new byte[0] : bytes;
		this.type = type;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEncoding(int type) {
		setType(type);
	}

	/**
	 * @return the text of the string (decoded from UTF-16BE or PDFDocEncoding; hex strings byte for
	 *         byte)
	 */
	@Override
	public String getText() {
		if (type == HEX)
			return new String(bytes, StandardCharsets.ISO_8859_1);
		return bytesToText(bytes);
	}

	public String getTextValue() {
		return getText();
	}

	@Override
	public String getString() {
		return getText();
	}

	@Override
	public String getValue() {
		return getText();
	}

	public char[] getChars() {
		return getText().toCharArray();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfEncoding && java.util.Arrays.equals(((PdfEncoding) o).bytes, bytes);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return getText();
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		byte[] b = encrypter != null ? encrypter.apply(bytes) : bytes;
		out.write(type == HEX ? encode(b, true, true) : toLiteral(b, true));
	}

	/**
	 * Decode text: UTF-16BE when it starts with FE FF, else PDFDocEncoding.
	 */
	public static String bytesToText(byte[] b) {
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			c[i] = v >= 0x80 && v <= 0xA0 && DOC_HIGH[v - 0x80] != 0 ? DOC_HIGH[v - 0x80] : (char) v;
		}
		return new String(c);
	}

	/**
	 * Encode text as PDFDocEncoding, or as UTF-16BE with a byte order mark when a character has no
	 * PDFDocEncoding code.
	 */
	public static byte[] encode(String text) {
		byte[] out = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			int code = docCode(text.charAt(i));
			if (code < 0) {
				byte[] u = text.getBytes(StandardCharsets.UTF_16BE);
				byte[] r = new byte[u.length + 2];
				r[0] = (byte) 0xFE;
				r[1] = (byte) 0xFF;
				System.arraycopy(u, 0, r, 2, u.length);
				return r;
			}
			out[i] = (byte) code;
		}
		return out;
	}

	private static int docCode(char c) {
		if (c < 0x80 || (c > 0xA0 && c < 0x100))
			return c;
		for (int i = 0; i < DOC_HIGH.length; i++)
			if (DOC_HIGH[i] == c && c != 0)
				return 0x80 + i;
		return -1;
	}

	/**
	 * Encode bytes as hex digits (hex true) or as a literal string, with or without the brackets.
	 */
	public static byte[] encode(byte[] b, boolean brackets, boolean hex) {
		if (!hex)
			return toLiteral(b, brackets);
		return toHexString(b, brackets, true).getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String toHexString(byte[] b, boolean brackets, boolean upperCase) {
		StringBuilder sb = new StringBuilder(b.length * 2 + 2);
		if (brackets)
			sb.append('<');
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16));
			sb.append(Character.forDigit(b[i] & 15, 16));
		}
		if (brackets)
			sb.append('>');
		return upperCase ? sb.toString().toUpperCase() : sb.toString();
	}

	/**
	 * Literal string form of the bytes, with ( ) \ and control characters escaped.
	 */
	public static byte[] toLiteral(byte[] b, boolean brackets) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 8);
		if (brackets)
			bos.write('(');
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			switch (c) {
			case '(':
			case ')':
			case '\\':
				bos.write('\\');
				bos.write(c);
				break;
			case '\r':
				bos.write('\\');
				bos.write('r');
				break;
			case '\n':
				bos.write('\\');
				bos.write('n');
				break;
			default:
				bos.write(c);
			}
		}
		if (brackets)
			bos.write(')');
		return bos.toByteArray();
	}

	/**
	 * Literal string of text whose characters are already single-byte codes (symbolic) or are
	 * encoded with PDFDocEncoding.
	 */
	public static byte[] toLiteral(CharSequence text, boolean brackets, boolean symbolic) {
		byte[] b;
		if (symbolic) {
			b = new byte[text.length()];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) text.charAt(i);
		} else
			b = encode(text.toString());
		return toLiteral(b, brackets);
	}

	/**
	 * Literal string of bytes; symbolic bytes are codes of a symbolic font and are written as they
	 * are, like all others.
	 */
	public static byte[] toLiteral(byte[] b, boolean brackets, boolean symbolic) {
		return toLiteral(b, brackets);
	}

	/**
	 * @return the bytes as characters 0..255
	 */
	public static String bytesToString(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	public static char[] bytesToChars(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return c;
	}

	/**
	 * @return the characters of s as bytes 0..255
	 */
	public static byte[] toBytes(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static char[] toChars(byte[] b) {
		return bytesToChars(b);
	}
}
