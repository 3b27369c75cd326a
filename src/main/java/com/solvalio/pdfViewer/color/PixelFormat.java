package com.solvalio.pdfViewer.color;

/**
 * The layout of the pixels an image decoder delivers.
 */
public abstract class PixelFormat {

	/**
	 * @return the number of colour components per pixel
	 */
	public abstract int getComponentCount();
}
