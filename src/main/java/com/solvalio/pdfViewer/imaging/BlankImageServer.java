package com.solvalio.pdfViewer.imaging;

import com.solvalio.pdfViewer.image.BufferedImageDecoder;

import java.awt.image.BufferedImage;

/**
 * Stands in for an image that could not be decoded: paints nothing.
 */
public class BlankImageServer extends BufferedImageDecoder {

	public BlankImageServer(BufferedImage blank) {
		super(blank);
	}
}
