/*
 * Converts Separation and DeviceN tints to sRGB. toRGB copies the tints into an array sized by the
 * colorant count, with missing entries becoming 0, and passes the tint transform's output to the
 * alternate space's toRGB. A Separation whose colorant is None or All skips the transform. A
 * transform that throws falls back to a gray taken from the first tint.
 */
package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.function.FunctionEvaluator;

/**
 * Separation and DeviceN: the tint components go through the tint transform into the alternate
 * space. The colorant None paints nothing (white here); All paints black at full tint.
 */
public class SeparationSpace extends PdfColorSpace {
	private final String[] colorants;
	private final PdfColorSpace alternate;
	private final FunctionEvaluator tintTransform;
	private final boolean deviceN;

	public SeparationSpace(String[] colorants, PdfColorSpace alternate, FunctionEvaluator tintTransform, boolean deviceN) {
		this.colorants = colorants;
		this.alternate = alternate;
		this.tintTransform = tintTransform;
		this.deviceN = deviceN;
	}

	public int getComponentCount() {
		return colorants.length;
	}

	public String getName() {
		return deviceN ? "DeviceN" : "Separation";
	}

	public String[] getColorants() {
		return colorants;
	}

	public PdfColorSpace getAlternate() {
		return alternate;
	}

	/**
	 * Every tint starts at 1, which is full colorant, unlike the zero-filled array of the base
	 * class.
	 */
	public float[] getInitialColor() {
		float[] c = new float[colorants.length];
		java.util.Arrays.fill(c, 1f);
		return c;
	}

	public int toRGB(float[] c) {
		// A Separation reads colorants[0], so it needs at least one colorant name.
		if (!deviceN && "None".equals(colorants[0]))
			return 0xFFFFFFFF;
		if (!deviceN && "All".equals(colorants[0])) {
			float t = 1 - component(c, 0);
			return pack(t, t, t);
		}
		try {
			float[] in = new float[colorants.length];
			for (int i = 0; i < in.length; i++)
				in[i] = component(c, i);
			return alternate.toRGB(tintTransform.evaluate(in, null));
		} catch (PDFException e) {
			float t = 1 - component(c, 0);
			return pack(t, t, t);
		}
	}
}
