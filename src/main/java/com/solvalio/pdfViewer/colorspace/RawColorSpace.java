package com.solvalio.pdfViewer.colorspace;

/**
 * The pseudo space of samples that are already converted: one gray value 0..1 per pixel, or
 * three for RGB. Images whose pixels need no further conversion report it.
 */
public class RawColorSpace extends PdfColorSpace {
	private static final RawColorSpace INSTANCE = new RawColorSpace();

	private RawColorSpace() {
	}

	public static RawColorSpace getInstance() {
		return INSTANCE;
	}

	public int getComponentCount() {
		return 1;
	}

	public int toRGB(float[] c) {
		if (c != null && c.length >= 3)
			return pack(c[0], c[1], c[2]);
		float g = component(c, 0);
		return pack(g, g, g);
	}

	public String getName() {
		return "DeviceGray";
	}
}
