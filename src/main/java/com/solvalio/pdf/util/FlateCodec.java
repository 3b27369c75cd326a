/*
 * Flate (zlib) decoding of stream data.
 */
package com.solvalio.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class FlateCodec {

	/**
	 * Inflates zlib data. Data that ends early or is damaged part way gives what could be
	 * inflated before the damage; data that can't be inflated at all raises an IOException.
	 */
	public static byte[] decode(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0) {
					if (inflater.needsInput() || inflater.needsDictionary()) {
						break;
					}
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			if (out.size() == 0) {
				throw new IOException("Flate data error: " + e.getMessage()); //$NON-NLS-1$
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
