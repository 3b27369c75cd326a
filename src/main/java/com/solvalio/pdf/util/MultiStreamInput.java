/*
 * Reads the streams of a page's /Contents array one after the other, as one content stream. A
 * line feed separates them, so that a token never runs from one stream into the next.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiStreamInput extends InputStream {
	private final PdfArray streams;
	private int next;
	private InputStream current;

	public MultiStreamInput(PdfArray streams) {
		this.streams = streams;
	}

	/**
	 * Moves to the next stream of the array; false at the end. Entries that are not streams are
	 * skipped.
	 */
	private boolean advance() throws IOException {
		while (next < streams.size()) {
			PdfObject obj;
			try {
				obj = streams.get(next);
			} catch (PDFException e) {
				throw new IOException(e.getMessage());
			}
			boolean first = next == 0;
			next++;
			if (obj instanceof PdfStreamObject) {
				InputStream in = ((PdfStreamObject) obj).getInputStream();
				current = first ? in : new java.io.SequenceInputStream(new ByteArrayInputStream(new byte[] { '\n' }), in);
				return true;
			}
		}
		current = null;
		return false;
	}

	public int read() throws IOException {
		while (current != null || advance()) {
			int b = current.read();
			if (b >= 0) {
				return b;
			}
			current.close();
			current = null;
		}
		return -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (current != null || advance()) {
			int n = current.read(b, off, len);
			if (n > 0) {
				return n;
			}
			current.close();
			current = null;
		}
		return -1;
	}

	public void close() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		next = streams.size();
	}
}
