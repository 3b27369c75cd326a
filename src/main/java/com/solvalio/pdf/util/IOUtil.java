/*
 * Stream helpers: read a stream or a file to its end, or fill a buffer completely.
 */
package com.solvalio.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/**
	 * Reads the stream to its end; the stream is not closed.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(in.available(), 4096));
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		return readStream(in);
	}

	public static byte[] readFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return readStream(in);
		}
	}

	/**
	 * Fills the buffer from the stream.
	 * 
	 * @throws EOFException when the stream ends first
	 */
	public static void readFully(InputStream in, byte[] buf) throws IOException {
		int off = 0;
		while (off < buf.length) {
			int n = in.read(buf, off, buf.length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
	}
}
