package com.solvalio.pdfViewer.image;

/**
 * Reads the samples of one pixel of an image.
 */
public interface PixelSource {

	int getComponentCount();

	/**
	 * Stores the samples of pixel (x, y) in pixel.
	 */
	void getPixel(int x, int y, int[] pixel);
}
