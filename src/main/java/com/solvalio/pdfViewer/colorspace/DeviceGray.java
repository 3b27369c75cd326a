/*
 * Maps one gray value to a pixel by repeating it in all three channels, so 0.5 gives equal
 * mid-level red, green and blue.
 */
package com.solvalio.pdfViewer.colorspace;

/**
 * DeviceGray: one component, 0 black to 1 white.
 */
public class DeviceGray extends PdfColorSpace {
	private static final DeviceGray INSTANCE = new DeviceGray();

	/**
	 * Unlike the other device spaces this constructor is protected, so subclasses can create
	 * instances besides the shared one.
	 */
	protected DeviceGray() {
	}

	public static DeviceGray getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 1;
	}

	public int toRGB(float[] c) {
		float g = component(c, 0);
		return pack(g, g, g);
	}

	public String getName() {
		return "DeviceGray";
	}
}
