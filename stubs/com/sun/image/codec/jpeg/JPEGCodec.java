/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGCodec (the old Sun JPEG codec that
 * later JDKs dropped). Only the decoder factory the project calls, backed by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/** Returns a decoder that reads one JPEG image from the stream. */
	public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
		return new JPEGImageDecoder(src);
	}
}
