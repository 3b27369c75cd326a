/*
 * Shared singleton format for one gray component per pixel; the private constructor keeps INSTANCE
 * the only instance.
 */
package com.solvalio.pdfViewer.color;

/**
 * One gray component per pixel.
 */
public class GrayPixelFormat extends PixelFormat {
	private static final GrayPixelFormat INSTANCE = new GrayPixelFormat();

	private GrayPixelFormat() {
	}

	public static GrayPixelFormat getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 1;
	}
}
