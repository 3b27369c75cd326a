package com.solvalio.pdfViewer.colorspace;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * ICCBased: the embedded profile converts the colours. A profile Java cannot read falls back to
 * the alternate space (or the device space with the same number of components).
 */
public class IccBasedSpace extends PdfColorSpace {
	private final int components;
	private final PdfColorSpace alternate;
	private ICC_ColorSpace iccSpace;

	public IccBasedSpace(byte[] profileData, int components, PdfColorSpace alternate) {
		this.components = components;
		this.alternate = alternate != null ? alternate : deviceSpace(components);
		if (profileData != null) {
			try {
				ICC_ColorSpace cs = new ICC_ColorSpace(ICC_Profile.getInstance(profileData));
				if (cs.getNumComponents() == components)
					iccSpace = cs;
			} catch (RuntimeException e) {
				// unreadable profile: the alternate space converts
			}
		}
	}

	static PdfColorSpace deviceSpace(int components) {
		if (components == 1)
			return DeviceGray.getInstance();
		if (components == 4)
			return DeviceCMYK.getInstance();
		return DeviceRGB.getInstance();
	}

	/**
	 * @return the profile's colour space, or null when the profile could not be read
	 */
	public ICC_ColorSpace getIccColorSpace() {
		return iccSpace;
	}

	public PdfColorSpace getAlternate() {
		return alternate;
	}

	public int getComponentCount() {
		return components;
	}

	public String getName() {
		return "ICCBased";
	}

	public int toRGB(float[] c) {
		if (iccSpace == null)
			return alternate.toRGB(c);
		float[] in = new float[components];
		for (int i = 0; i < components; i++) {
			float min = iccSpace.getMinValue(i), max = iccSpace.getMaxValue(i);
			in[i] = Math.max(min, Math.min(max, component(c, i)));
		}
		float[] rgb = iccSpace.toRGB(in);
		return pack(rgb[0], rgb[1], rgb[2]);
	}
}
