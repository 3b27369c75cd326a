/*
 * Shared singleton format for three components per pixel; the private constructor keeps INSTANCE
 * the only instance.
 */
package com.solvalio.pdfViewer.color;

/**
 * Red, green and blue per pixel.
 */
public class RgbPixelFormat extends PixelFormat {
	private static final RgbPixelFormat INSTANCE = new RgbPixelFormat();

	private RgbPixelFormat() {
	}

	public static RgbPixelFormat getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 3;
	}
}
