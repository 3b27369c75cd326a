package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.PDFContent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Content read from a file on demand.
 */
public class RandomAccessFileContent implements PDFContent {

	private final RandomAccessFile file;

	public RandomAccessFileContent(File file, boolean readOnly) throws IOException {
		this.file = new RandomAccessFile(file, readOnly ? "r" : "rw");
	}

	@Override
	public synchronized long length() throws IOException {
		return file.length();
	}

	@Override
	public synchronized int read(long pos, byte[] buf, int off, int len) throws IOException {
		if (pos >= file.length())
			return -1;
		file.seek(pos);
		int total = 0;
		while (total < len) {
			int n = file.read(buf, off + total, len - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	public void close() throws IOException {
		file.close();
	}
}
