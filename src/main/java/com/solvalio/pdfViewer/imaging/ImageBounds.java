package com.solvalio.pdfViewer.imaging;

import java.awt.image.BufferedImage;

/**
 * The size of an image, and a blank image of that size.
 */
public class ImageBounds {
	private final int width;
	private final int height;

	public ImageBounds(int width, int height) {
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * @return a fully transparent image of the size
	 */
	public BufferedImage build() {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
}
