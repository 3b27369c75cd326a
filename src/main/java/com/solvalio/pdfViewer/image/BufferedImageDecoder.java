/*
 * Wraps a BufferedImage that has already been made so it can be used wherever an ImageDecoder is
 * expected, reporting its size and an RGB pixel format.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.color.PixelFormat;
import com.solvalio.pdfViewer.color.RgbPixelFormat;

import java.awt.image.BufferedImage;

public class BufferedImageDecoder extends ImageDecoder {
	private BufferedImage image; 

	public BufferedImageDecoder(BufferedImage img) {
		// No stream dictionary exists for an image built in memory.
		super(null);
		
		image = img;
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	public PdfStreamObject getSourceDictionary() {
		return null;
	}

	@Override
	public PixelFormat getPixelFormat() {
		return RgbPixelFormat.getInstance();
	}
}
