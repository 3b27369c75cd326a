package com.solvalio.pdf.javascript;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Undefined;

/**
 * Conversions between field values and JavaScript values.
 */
public class QJSUtil {
	/**
	 * @return a number when the text is one, else the text
	 */
	public static Object parse(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		if (s.trim().length() > 0) {
			try {
				return Double.valueOf(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		return s;
	}

	/**
	 * @return the value as field text: whole numbers without a fraction
	 */
	public static String toString(Object value) {
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
			return String.valueOf(d);
		}
		return value.toString();
	}

	/**
	 * @return the elements of a JavaScript array (or Java array); a single value as one element
	 */
	public static Object[] getArray(Object value) {
		if (value instanceof NativeArray) {
			return ((NativeArray) value).toArray();
		}
		if (value instanceof Object[]) {
			return (Object[]) value;
		}
		return value == null ? new Object[0] : new Object[] { value };
	}

	/**
	 * @return the values joined with commas, as JavaScript prints an array
	 */
	public static String arrayToString(Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(toString(values[i]));
		}
		return sb.toString();
	}
}
