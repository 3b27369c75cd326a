package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.PDFContent;

import java.io.IOException;

/**
 * Sequential byte reader over a PDFContent, starting at an offset; buffered, with one-byte look
 * ahead. ObjectParser reads tokens from it, signature code reads raw bytes.
 */
public class OffsetTokenReader {

	private static final int BUF_SIZE = 4096;

	private final PDFContent content;

	private final byte[] buf = new byte[BUF_SIZE];

	private long bufStart;

	private int bufLen;

	private long pos;

	public OffsetTokenReader(PDFContent content) {
		this(content, 0);
	}

	public OffsetTokenReader(PDFContent content, long offset) {
		this.content = content;
		this.pos = offset;
	}

	public PDFContent getContent() {
		return content;
	}

	public long getPosition() {
		return pos;
	}

	public void setPosition(long pos) {
		this.pos = pos;
	}

	public long length() throws IOException {
		return content.length();
	}

	/**
	 * @return the next byte (0..255), or -1 at the end
	 */
	public int read() throws IOException {
		int c = peek();
		if (c >= 0)
			pos++;
		return c;
	}

	/**
	 * @return the next byte without consuming it, or -1 at the end
	 */
	public int peek() throws IOException {
		if (pos < bufStart || pos >= bufStart + bufLen) {
			bufStart = pos;
			bufLen = Math.max(0, content.read(pos, buf, 0, BUF_SIZE));
			if (bufLen == 0)
				return -1;
		}
		return buf[(int) (pos - bufStart)] & 0xFF;
	}

	public void unread() {
		pos--;
	}

	/**
	 * Read up to b.length bytes.
	 * 
	 * @return the number of bytes read, -1 at the end
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = content.read(pos, b, off, len);
		if (n > 0)
			pos += n;
		return n;
	}

	public void skip(long n) {
		pos += n;
	}
}
