package com.solvalio.pdfViewer.colorspace;

import java.awt.color.ICC_ColorSpace;

/**
 * The CIE-based spaces CalGray, CalRGB and Lab. Colours go to CIE XYZ with the space's
 * parameters, are adapted from its white point to D65 and then encoded as sRGB.
 */
public class CalibratedSpace extends PdfColorSpace {
	public static final int CAL_GRAY = 0;
	public static final int CAL_RGB = 1;
	public static final int LAB = 2;

	private static final double[] D65 = { 0.9505, 1.0, 1.089 };

	private final int type;
	private final double[] whitePoint;
	private final double[] gamma;
	private final double[] matrix;
	final double[] range;

	/**
	 * @param type CAL_GRAY, CAL_RGB or LAB
	 * @param whitePoint the XYZ white point (required by PDF; D65 if null)
	 * @param gamma one value (CalGray) or three (CalRGB); null for 1
	 * @param matrix the CalRGB matrix (9 values, column order XA YA ZA XB ...); null for identity
	 * @param range the Lab a* and b* range (4 values); null for -100..100
	 */
	public CalibratedSpace(int type, double[] whitePoint, double[] gamma, double[] matrix, double[] range) {
		this.type = type;
		this.whitePoint = whitePoint != null && whitePoint.length >= 3 ? whitePoint : D65;
		this.gamma = gamma;
		this.matrix = matrix != null && matrix.length >= 9 ? matrix : new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		this.range = range != null && range.length >= 4 ? range : new double[] { -100, 100, -100, 100 };
	}

	/**
	 * @return an ICC space that does the conversion, or null when the colours are converted by
	 *         this class's own formulas (always, for the calibrated spaces)
	 */
	public ICC_ColorSpace getProfileColorSpace() {
		return null;
	}

	public int getComponentCount() {
		return type == CAL_GRAY ? 1 : 3;
	}

	public String getName() {
		return type == CAL_GRAY ? "CalGray" : type == CAL_RGB ? "CalRGB" : "Lab";
	}

	public float[] getInitialColor() {
		if (type == LAB) {
			// L* = 0 clipped into the a*/b* ranges
			return new float[] { 0, (float) Math.max(range[0], Math.min(0, range[1])),
					(float) Math.max(range[2], Math.min(0, range[3])) };
		}
		return super.getInitialColor();
	}

	public int toRGB(float[] c) {
		double x, y, z;
		if (type == CAL_GRAY) {
			double g = Math.pow(Math.max(0, component(c, 0)), gamma(0));
			x = whitePoint[0] * g;
			y = whitePoint[1] * g;
			z = whitePoint[2] * g;
		} else if (type == CAL_RGB) {
			double a = Math.pow(Math.max(0, component(c, 0)), gamma(0));
			double b = Math.pow(Math.max(0, component(c, 1)), gamma(1));
			double cc = Math.pow(Math.max(0, component(c, 2)), gamma(2));
			x = matrix[0] * a + matrix[3] * b + matrix[6] * cc;
			y = matrix[1] * a + matrix[4] * b + matrix[7] * cc;
			z = matrix[2] * a + matrix[5] * b + matrix[8] * cc;
		} else {
			double l = Math.max(0, Math.min(100, component(c, 0)));
			double as = Math.max(range[0], Math.min(range[1], component(c, 1)));
			double bs = Math.max(range[2], Math.min(range[3], component(c, 2)));
			double m = (l + 16) / 116;
			double ll = m + as / 500;
			double n = m - bs / 200;
			x = whitePoint[0] * labInverse(ll);
			y = whitePoint[1] * labInverse(m);
			z = whitePoint[2] * labInverse(n);
		}
		return xyzToRgb(x * D65[0] / whitePoint[0], y * D65[1] / whitePoint[1], z * D65[2] / whitePoint[2]);
	}

	private double gamma(int i) {
		if (gamma == null || gamma.length == 0)
			return 1;
		return gamma[Math.min(i, gamma.length - 1)];
	}

	private static double labInverse(double x) {
		return x >= 6.0 / 29 ? x * x * x : 108.0 / 841 * (x - 4.0 / 29);
	}

	/**
	 * @return the D65 XYZ colour as opaque sRGB
	 */
	static int xyzToRgb(double x, double y, double z) {
		double r = 3.2406 * x - 1.5372 * y - 0.4986 * z;
		double g = -0.9689 * x + 1.8758 * y + 0.0415 * z;
		double b = 0.0557 * x - 0.2040 * y + 1.0570 * z;
		return pack(encode(r), encode(g), encode(b));
	}

	private static float encode(double v) {
		if (v <= 0)
			return 0;
		if (v <= 0.0031308)
			return (float) (12.92 * v);
		return (float) (1.055 * Math.pow(v, 1 / 2.4) - 0.055);
	}
}
