package com.solvalio.pdf.imaging;

/**
 * A rectangle of a packed 1-bit bitmap.
 */
public class BitmapRegion {
	private final byte[] data;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int rowBytes;

	/**
	 * @param data the bitmap, rows padded to whole bytes
	 * @param x the region's left column
	 * @param y the region's top row
	 * @param rowBytes the bytes per bitmap row
	 */
	public BitmapRegion(byte[] data, int x, int y, int width, int height, int rowBytes) {
		this.data = data;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.rowBytes = rowBytes;
	}

	public byte[] getData() {
		return data;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRowBytes() {
		return rowBytes;
	}
}
