/*
 * Shared singleton that passes the first three components straight to pack as red, green and blue,
 * with no profile or gamma step between.
 */
package com.solvalio.pdfViewer.colorspace;

/**
 * DeviceRGB: red, green and blue, each 0..1.
 */
public class DeviceRGB extends PdfColorSpace {
	private static final DeviceRGB INSTANCE = new DeviceRGB();

	private DeviceRGB() {
	}

	public static DeviceRGB getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 3;
	}

	public int toRGB(float[] c) {
		return pack(component(c, 0), component(c, 1), component(c, 2));
	}

	public String getName() {
		return "DeviceRGB";
	}
}
