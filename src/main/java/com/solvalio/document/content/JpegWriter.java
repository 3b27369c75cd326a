/*
 * Writes an image as JPEG through ImageWriting at the given quality, first flattening any alpha
 * channel onto white.
 */
package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a page image as JPEG with its resolution and quality.
 */
public class JpegWriter {

	private JpegWriter() {
	}

	/**
	 * @param quality 0..1
	 */
	public static void write(OutputStream out, BufferedImage image, double dpiX, double dpiY, float quality) throws PDFException {
		try {
			BufferedImage rgb = image;
			// An image with alpha is drawn onto an opaque RGB copy over a white background, so
			// transparent pixels come out white.
			if (image.getColorModel().hasAlpha()) {
				rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.white, null);
			}
			ImageWriting.write("jpeg", out, rgb, dpiX, dpiY, null, quality);
		} catch (IOException e) {
			throw new PDFException("Error writing image.", e);
		}
	}
}
