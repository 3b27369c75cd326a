package com.solvalio.pdfViewer.colorspace;

/**
 * The space of images that have no /ColorSpace (1-bit black and white): a sample of 0 is black
 * and 1 is white.
 */
public class BlackWhiteColorSpace extends PdfColorSpace {
	private static final BlackWhiteColorSpace INSTANCE = new BlackWhiteColorSpace();

	private BlackWhiteColorSpace() {
	}

	public static BlackWhiteColorSpace getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 1;
	}

	public int toRGB(float[] c) {
		return component(c, 0) >= 0.5f ? 0xFFFFFFFF : 0xFF000000;
	}

	public String getName() {
		return "DeviceGray";
	}
}
