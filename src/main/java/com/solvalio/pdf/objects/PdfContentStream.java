package com.solvalio.pdf.objects;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A content stream being written: operators and operands are appended as bytes, and the stream
 * can be stored as a page's or appearance's /Contents.
 */
public class PdfContentStream extends PdfStreamObject {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private boolean dirty;

	public PdfContentStream() {
	}

	/**
	 * Append an operator followed by a line end.
	 */
	public void writeOperator(String op) {
		writeText(op);
		buffer.write('\n');
		sync();
	}

	public void writeText(String text) {
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		buffer.write(b, 0, b.length);
		sync();
	}

	public void writeBytes(byte[] b) {
		buffer.write(b, 0, b.length);
		sync();
	}

	public void writeBytes(String s) {
		writeText(s);
	}

	public void write(int b) {
		buffer.write(b);
		sync();
	}

	public void write(byte[] b) {
		writeBytes(b);
	}

	private void sync() {
		dirty = true;
	}

	@Override
	protected byte[] raw() {
		if (dirty) {
			dirty = false;
			super.setRawData(buffer.toByteArray());
		}
		return super.raw();
	}

	@Override
	public void setRawData(byte[] data) {
		dirty = false;
		buffer.reset();
		if (data != null)
			buffer.write(data, 0, data.length);
		super.setRawData(data);
	}

	public byte[] toBytes() {
		return buffer.toByteArray();
	}

	public byte[] getBytes() {
		return buffer.toByteArray();
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}
}
