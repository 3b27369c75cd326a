/*
 * Holds interleaved 3-byte BGR pixels with their width and height; ImageScaler.scale reads pixel
 * i's blue, green and red at bytes i*3 to i*3+2.
 */
package com.solvalio.pdf.image;

/**
 * A view of interleaved 3-byte BGR pixel data.
 */
public class ByteRaster {
	private final byte[] data;
	private final int width;
	private final int height;

	public ByteRaster(byte[] data, int width, int height) {
		// Stored without copying, so it needs at least width*height*3 bytes for ImageScaler.scale.
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
