package com.solvalio.pdfViewer.colorspace;

import java.awt.image.IndexColorModel;

/**
 * Indexed: a colour is an index 0..hival into a table of colours of the base space.
 */
public class IndexedSpace extends PdfColorSpace {
	private final PdfColorSpace base;
	private final int hival;
	private final int[] palette;
	private int maskMin = -1;
	private int maskMax = -1;

	/**
	 * @param base the space of the table's colours
	 * @param hival the highest index
	 * @param lookup the table: (hival + 1) * base components bytes
	 */
	public IndexedSpace(PdfColorSpace base, int hival, byte[] lookup) {
		this.base = base;
		this.hival = Math.max(0, Math.min(255, hival));
		int n = base.getComponentCount();
		palette = new int[this.hival + 1];
		float[] comps = new float[n];
		for (int i = 0; i <= this.hival; i++) {
			for (int j = 0; j < n; j++) {
				int k = i * n + j;
				int v = (lookup != null && k < lookup.length) ? lookup[k] & 0xFF : 0;
				comps[j] = base instanceof CalibratedSpace && ((CalibratedSpace) base).getName().equals("Lab")
						? labComponent(((CalibratedSpace) base).range, j, v) : v / 255f;
			}
			palette[i] = base.toRGB(comps);
		}
	}

	private static float labComponent(double[] range, int j, int v) {
		return j == 0 ? v * 100f / 255f : (float) (range[2 * j - 2] + v * (range[2 * j - 1] - range[2 * j - 2]) / 255);
	}

	public PdfColorSpace getBase() {
		return base;
	}

	public int getHival() {
		return hival;
	}

	public int getComponentCount() {
		return 1;
	}

	public String getName() {
		return "Indexed";
	}

	public int toRGB(float[] c) {
		int i = Math.round(component(c, 0));
		return palette[Math.max(0, Math.min(hival, i))];
	}

	/**
	 * Colour-key masking: the indices from min to max are transparent in the colour model.
	 */
	public void setMaskRange(int min, int max) {
		maskMin = min;
		maskMax = max;
	}

	/**
	 * @return a 256-entry colour model of the table (entries past hival repeat the last colour)
	 */
	public IndexColorModel getColorModel() {
		byte[] r = new byte[256], g = new byte[256], b = new byte[256], a = new byte[256];
		for (int i = 0; i < 256; i++) {
			int rgb = palette[Math.min(i, hival)];
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
			a[i] = (byte) ((i >= maskMin && i <= maskMax) ? 0 : 255);
		}
		if (maskMin >= 0)
			return new IndexColorModel(8, 256, r, g, b, a);
		return new IndexColorModel(8, 256, r, g, b);
	}

	public IndexColorModel getIndexColorModel() {
		return getColorModel();
	}
}
