package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.PDFContent;

import java.nio.ByteBuffer;

/**
 * Content in a (memory-mapped) byte buffer.
 */
public class MappedContent implements PDFContent {

	private final ByteBuffer buffer;

	public MappedContent(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public long length() {
		return buffer.limit();
	}

	@Override
	public int read(long pos, byte[] buf, int off, int len) {
		if (pos >= buffer.limit() || pos < 0)
			return -1;
		int n = (int) Math.min(len, buffer.limit() - pos);
		ByteBuffer dup = buffer.duplicate();
		dup.position((int) pos);
		dup.get(buf, off, n);
		return n;
	}
}
