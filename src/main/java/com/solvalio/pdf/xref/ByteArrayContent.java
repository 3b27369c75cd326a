package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.PDFContent;

/**
 * Content held in a byte array.
 */
public class ByteArrayContent implements PDFContent {

	private final byte[] data;

	public ByteArrayContent(byte[] data) {
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}

	@Override
	public long length() {
		return data.length;
	}

	@Override
	public int read(long pos, byte[] buf, int off, int len) {
		if (pos >= data.length || pos < 0)
			return -1;
		int n = (int) Math.min(len, data.length - pos);
		System.arraycopy(data, (int) pos, buf, off, n);
		return n;
	}
}
