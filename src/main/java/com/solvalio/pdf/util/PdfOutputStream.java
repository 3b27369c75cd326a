/*
 * Output stream for PDF and FDF files: writes text as ISO-8859-1 bytes and keeps the byte
 * position, which the cross-reference table records.
 */
package com.solvalio.pdf.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PdfOutputStream extends FilterOutputStream {
	private long position;

	public PdfOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		out.write(b);
		position++;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		position += len;
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void writeString(String s) throws IOException {
		write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void write(String s) throws IOException {
		writeString(s);
	}

	public void println(String s) throws IOException {
		writeString(s);
		write('\n');
	}

	public void println() throws IOException {
		write('\n');
	}

	/** The number of bytes written so far. */
	public long getPosition() {
		return position;
	}
}
