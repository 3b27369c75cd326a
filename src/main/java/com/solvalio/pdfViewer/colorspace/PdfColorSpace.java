package com.solvalio.pdfViewer.colorspace;

/**
 * A PDF colour space: turns the components of a colour in that space into an sRGB value.
 * Components are given in the ranges of the space (0..1 for the device spaces, the index for
 * Indexed, L*a*b* values for Lab).
 */
public abstract class PdfColorSpace {

	/**
	 * @return the number of components of a colour in this space
	 */
	public abstract int getComponentCount();

	public int getNumComponents() {
		return getComponentCount();
	}

	/**
	 * @return the colour as opaque ARGB (0xFFRRGGBB)
	 */
	public abstract int toRGB(float[] components);

	public int toRgb(float[] components) {
		return toRGB(components);
	}

	/**
	 * @return the initial colour of the space (black for the device spaces, index 0 for Indexed)
	 */
	public float[] getInitialColor() {
		return new float[getComponentCount()];
	}

	/**
	 * @return the PDF name of the family of the space
	 */
	public abstract String getName();

	protected static int pack(float r, float g, float b) {
		return 0xFF000000 | (toByte(r) << 16) | (toByte(g) << 8) | toByte(b);
	}

	protected static int toByte(float v) {
		if (v <= 0 || Float.isNaN(v))
			return 0;
		if (v >= 1)
			return 255;
		return Math.round(v * 255);
	}

	protected static float component(float[] c, int i) {
		return (c != null && i < c.length) ? c[i] : 0;
	}
}
