/*
 * Writes an image as PNG through ImageWriting, turning any IOException into a PDFException.
 */
package com.solvalio.document.content;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a page image as PNG with its resolution.
 */
public class PngWriter {

	private PngWriter() {
	}

	public static void write(OutputStream out, BufferedImage image, double dpiX, double dpiY) throws PDFException {
		try {
			// A null compression and a quality of -1 keep the writer's defaults.
			ImageWriting.write("png", out, image, dpiX, dpiY, null, -1);
		} catch (IOException e) {
			throw new PDFException("Error writing image.", e);
		}
	}
}
