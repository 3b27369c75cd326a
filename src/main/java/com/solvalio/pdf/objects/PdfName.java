/*
 * Holds a PDF name without its leading slash and writes it back in PDF syntax. Matching is either
 * exact (equals, hashCode, nameEquals, matches) or case-insensitive (isName, equalsIgnoreCase).
 * All three writeName variants share the byte-level escaping of the OutputStream one.
 */
package com.solvalio.pdf.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * PDF name object (/Name).
 */
public class PdfName extends PdfObject {

	private final String name;

	public PdfName(String name) {
		// Only one leading slash is stripped, so "/Type" and "Type" give the same name; a null
		// name throws NullPointerException here.
		this.name = name.startsWith("/") ? name.substring(1) : name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return name;
	}

	@Override
	public String getString() {
		return name;
	}

	/**
	 * Case is ignored, as in the dictionary look-ups ("xref" matches /XRef).
	 */
	@Override
	public boolean isName(String other) {
		return name.equalsIgnoreCase(other);
	}

	public boolean nameEquals(String other) {
		return name.equals(other);
	}

	public boolean matches(String other) {
		return name.equals(other);
	}

	public boolean equalsIgnoreCase(String other) {
		return name.equalsIgnoreCase(other);
	}

	@Override
	public boolean equals(Object o) {
		// Equality is case-sensitive, unlike isName, so equals and hashCode, both taken from name,
		// agree with each other.
		return o instanceof PdfName && ((PdfName) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "/" + name;
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeName(out, name);
	}

	/**
	 * Write a name with '#' escapes for delimiters, white space and bytes outside 33..126.
	 */
	public static void writeName(OutputStream out, String name) throws IOException {
		out.write('/');
		// Escaping works on UTF-8 bytes, not chars: a space (32) becomes #20, '#' becomes #23, and
		// é becomes #C3#A9.
		byte[] b = name.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if (c < 33 || c > 126 || c == '#' || "()<>[]{}/%".indexOf(c) >= 0) {
				out.write('#');
				// Character.forDigit yields lowercase hex digits, so each nibble is uppercased;
				// byte 0xAF gives #AF.
				out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			} else
				out.write(c);
		}
	}

	public static void writeName(PdfContentStream cs, String name) {
		cs.writeText(writeName(name));
	}

	public static String writeName(String name) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			writeName(bos, name);
		} catch (IOException e) {
			// cannot happen on a byte array
		}
		// After escaping every byte is ASCII, so ISO-8859-1 maps them one char per byte.
		return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
