package com.solvalio.pdfViewer.colorspace;

/**
 * DeviceCMYK: cyan, magenta, yellow and black, each 0..1, converted by the plain complement
 * formula (no press profile).
 */
public class DeviceCMYK extends PdfColorSpace {
	private static final DeviceCMYK INSTANCE = new DeviceCMYK();

	private DeviceCMYK() {
	}

	public static DeviceCMYK getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 4;
	}

	public int toRGB(float[] c) {
		float k = component(c, 3);
		return pack((1 - component(c, 0)) * (1 - k), (1 - component(c, 1)) * (1 - k), (1 - component(c, 2)) * (1 - k));
	}

	public String getName() {
		return "DeviceCMYK";
	}
}
