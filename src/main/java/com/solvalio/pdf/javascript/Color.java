package com.solvalio.pdf.javascript;

/**
 * JavaScript colour arrays: ["T"] (transparent), ["G", gray], ["RGB", r, g, b] and
 * ["CMYK", c, m, y, k], with components from 0 to 1.
 */
public class Color {
	public static Object[] getColorArray(java.awt.Color c) {
		if (c == null) {
			return new Object[] { "T" }; //$NON-NLS-1$
		}
		float[] v = c.getRGBColorComponents(null);
		return new Object[] { "RGB", Double.valueOf(v[0]), Double.valueOf(v[1]), Double.valueOf(v[2]) }; //$NON-NLS-1$
	}

	/**
	 * @return the colour of an array, or null for transparent or an unknown space
	 */
	public static java.awt.Color getJavaColor(Object[] a) {
		if (a == null || a.length == 0) {
			return null;
		}
		String space = String.valueOf(a[0]);
		if ("G".equals(space) && a.length >= 2) { //$NON-NLS-1$
			float g = f(a[1]);
			return new java.awt.Color(g, g, g);
		} else if ("RGB".equals(space) && a.length >= 4) { //$NON-NLS-1$
			return new java.awt.Color(f(a[1]), f(a[2]), f(a[3]));
		} else if ("CMYK".equals(space) && a.length >= 5) { //$NON-NLS-1$
			float k = f(a[4]);
			return new java.awt.Color((1 - f(a[1])) * (1 - k), (1 - f(a[2])) * (1 - k), (1 - f(a[3])) * (1 - k));
		}
		return null;
	}

	private static float f(Object o) {
		double d = o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
		return (float) Math.max(0, Math.min(1, d));
	}
}
