/*
 * Static helpers used across the suite: null-safe comparisons, emptiness tests, value conversions
 * and the rotated page and widget boxes.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class PdfUtil {

	// ---------------------------------------------------------------- equality

	/**
	 * Null-safe equality; two nulls are equal, arrays are compared element by element.
	 */
	public static boolean isEqual(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}

	public static boolean areEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean objectsEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean sameValue(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean sameValues(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean colorsEqual(Color a, Color b) {
		return isEqual(a, b);
	}

	public static boolean stringsEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equalStrings(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean stringEquals(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equal(Object a, Object b) {
		return isEqual(a, b);
	}

	/** Equality of PDF names and keys, which are case sensitive. */
	public static boolean equalsText(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean keysMatch(Object a, Object b) {
		return isEqual(a, b);
	}

	/**
	 * Equality that ignores case, for names typed or chosen by a person (file extensions, font
	 * names, commands).
	 */
	public static boolean matches(Object a, Object b) {
		if (a instanceof CharSequence && b instanceof CharSequence) {
			return a.toString().equalsIgnoreCase(b.toString());
		}
		return isEqual(a, b);
	}

	public static boolean stringsMatch(Object a, Object b) {
		return matches(a, b);
	}

	public static boolean matchesFamily(Object a, Object b) {
		return matches(a, b);
	}

	public static boolean namesEqual(Object a, Object b) {
		return matches(a, b);
	}

	public static boolean isSameName(Object a, Object b) {
		return matches(a, b);
	}

	// ---------------------------------------------------------------- emptiness

	/**
	 * True for null, an empty string, collection, map or array, and for a PDF null, an empty
	 * PDF string, name, array or dictionary.
	 */
	public static boolean isEmpty(Object o) {
		o = resolve(o);
		if (o == null || o instanceof PDFNull) {
			return true;
		}
		if (o instanceof PdfEncoding) {
			return ((PdfEncoding) o).getBytes().length == 0;
		}
		if (o instanceof PdfName) {
			return ((PdfName) o).getName().length() == 0;
		}
		if (o instanceof PdfArray) {
			return ((PdfArray) o).size() == 0;
		}
		if (o instanceof PdfDictionary) {
			return ((PdfDictionary) o).size() == 0;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNullOrEmpty(Object o) {
		return isEmpty(o);
	}

	public static boolean isEmptyString(Object o) {
		return isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/** Like isEmpty, and also true for text of white space only. */
	public static boolean isBlank(Object o) {
		return isEmpty(o) || (o instanceof CharSequence && o.toString().trim().length() == 0);
	}

	// ---------------------------------------------------------------- conversion

	/**
	 * The value as a number: a Number or PDF number itself, a numeric (PDF) string, a (PDF)
	 * boolean as 1 or 0; null when it has none. References are followed.
	 */
	private static Number numberOf(Object o) {
		o = resolve(o);
		if (o instanceof PdfInteger) {
			return Long.valueOf(((PdfInteger) o).longValue());
		}
		if (o instanceof PdfNumber) {
			return Double.valueOf(((PdfNumber) o).doubleValue());
		}
		if (o instanceof PdfBoolean) {
			return ((PdfBoolean) o).booleanValue() ? 1 : 0;
		}
		if (o instanceof PdfEncoding || o instanceof PdfName) {
			o = ((PdfObject) o).getString();
		}
		if (o instanceof Number) {
			return (Number) o;
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? 1 : 0;
		}
		if (o instanceof CharSequence) {
			String s = o.toString().trim();
			if (s.length() > 0) {
				try {
					return Double.valueOf(s);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return null;
	}

	public static int toInt(Object o, int defaultValue) {
		Number n = numberOf(o);
		return n == null ? defaultValue : n.intValue();
	}

	public static int toInt(Object o) {
		return toInt(o, 0);
	}

	public static int getInt(Object o) {
		return toInt(o, 0);
	}

	public static int getInt(Object o, int defaultValue) {
		return toInt(o, defaultValue);
	}

	public static int toIntOrDefault(Object o, int defaultValue) {
		return toInt(o, defaultValue);
	}

	public static int parseInt(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static int getIntValue(Object o) {
		return toInt(o, 0);
	}

	public static int intValue(Object o) {
		return toInt(o, 0);
	}

	public static int asInt(Object o) {
		return toInt(o, 0);
	}

	public static double toDouble(Object o) {
		Number n = numberOf(o);
		return n == null ? 0 : n.doubleValue();
	}

	public static float toFloat(Object o) {
		Number n = numberOf(o);
		return n == null ? 0 : n.floatValue();
	}

	public static float toNumber(Object o) {
		return toFloat(o);
	}

	/**
	 * The value as a boolean: a (PDF) boolean itself, "true"/"false" in any case, a number other
	 * than 0; the default otherwise.
	 */
	public static boolean toBoolean(Object o, boolean defaultValue) {
		o = resolve(o);
		if (o instanceof PdfBoolean) {
			return ((PdfBoolean) o).booleanValue();
		}
		if (o instanceof PdfEncoding || o instanceof PdfName) {
			o = ((PdfObject) o).getString();
		}
		if (o instanceof PdfNumber || o instanceof PdfInteger) {
			o = Double.valueOf(((PdfObject) o).doubleValue());
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof CharSequence) {
			String s = o.toString().trim();
			if ("true".equalsIgnoreCase(s)) { //$NON-NLS-1$
				return true;
			}
			if ("false".equalsIgnoreCase(s)) { //$NON-NLS-1$
				return false;
			}
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue() != 0;
		}
		return defaultValue;
	}

	public static boolean getBoolean(Object o, boolean defaultValue) {
		return toBoolean(o, defaultValue);
	}

	public static boolean getBoolean(Object o) {
		return toBoolean(o, false);
	}

	public static boolean isTrue(Object o) {
		return toBoolean(o, false);
	}

	/**
	 * The value as text, or null for null: a PDF string's text, a name without its slash.
	 */
	public static String asString(Object o) {
		o = resolve(o);
		if (o instanceof PDFNull) {
			return null;
		}
		if (o instanceof PdfObject) {
			return ((PdfObject) o).getString();
		}
		return o == null ? null : o.toString();
	}

	/** The object a PDF reference points to; anything else as it is. */
	private static Object resolve(Object o) {
		if (o instanceof PdfReference) {
			try {
				return ((PdfReference) o).resolve();
			} catch (PDFException e) {
				return null;
			}
		}
		return o;
	}

	public static String toText(Object o) {
		return asString(o);
	}

	public static String asText(Object o) {
		return asString(o);
	}

	public static String stringValue(Object o) {
		return asString(o);
	}

	public static String toPdfText(Object o) {
		return asString(o);
	}

	/** The text, or "" for null. */
	public static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	public static String safeString(String s) {
		return nonNull(s);
	}

	public static String toDisplayString(Object o) {
		return o == null ? "" : o.toString(); //$NON-NLS-1$
	}

	/**
	 * Text ready to be measured or drawn on one line: "" for null, control characters as spaces.
	 */
	public static String sanitize(String s) {
		if (s == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(Character.isISOControl(c) ? ' ' : c);
		}
		return sb.toString();
	}

	public static String normalizeText(String s) {
		return sanitize(s);
	}

	/** A field or object name without surrounding blanks; null when nothing is left. */
	public static String normalizeName(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * A message for a dialog: "" for null, and lines longer than 80 characters broken at a space.
	 */
	public static String formatMessage(String message) {
		if (message == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		int lineStart = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == '\n') {
				lineStart = sb.length() + 1;
			} else if (c == ' ' && sb.length() - lineStart >= 80) {
				sb.append('\n');
				lineStart = sb.length();
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The unit shown by a unit combo entry, e.g. "in" for the entry in". */
	public static String getUnit(Object item) {
		if (item == null) {
			return null;
		}
		String s = item.toString().trim();
		while (s.endsWith("\"") || s.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
			s = s.substring(0, s.length() - 1).trim();
		}
		return s;
	}

	/** Inserts every element of items into list, starting at index. */
	public static void insertAll(List list, List items, int index) {
		list.addAll(index, items);
	}

	// ---------------------------------------------------------------- names and ids

	/** A new unique name, as used for annotation names (NM). */
	public static String generateName() {
		return UUID.randomUUID().toString();
	}

	/** A new file identifier: 16 bytes hashed from the time, a random value and the memory state. */
	public static byte[] createFileId() {
		String seed = System.currentTimeMillis() + "/" + System.nanoTime() + "/" + UUID.randomUUID() //$NON-NLS-1$ //$NON-NLS-2$
				+ "/" + Runtime.getRuntime().freeMemory(); //$NON-NLS-1$
		try {
			return MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			UUID u = UUID.randomUUID();
			byte[] id = new byte[16];
			for (int i = 0; i < 8; i++) {
				id[i] = (byte) (u.getMostSignificantBits() >>> (8 * i));
				id[i + 8] = (byte) (u.getLeastSignificantBits() >>> (8 * i));
			}
			return id;
		}
	}

	// ---------------------------------------------------------------- rotated boxes

	/**
	 * The box (0, 0, width, height) scaled and then rotated by theta (radians, clockwise on screen).
	 * The size is the rotated (width, height) vector, so a component is negative after 90 or 180
	 * degrees; the transform rotates and shifts the box back onto the positive quadrant.
	 */
	public static AffineBox getScaledRotatedBox(double theta, double scale, double width, double height) {
		AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
		at.rotate(theta);
		double[] pts = { 0, 0, width, 0, 0, height, width, height };
		at.transform(pts, 0, pts, 0, 4);
		double minX = Math.min(Math.min(pts[0], pts[2]), Math.min(pts[4], pts[6]));
		double minY = Math.min(Math.min(pts[1], pts[3]), Math.min(pts[5], pts[7]));
		AffineTransform shifted = AffineTransform.getTranslateInstance(-clean(minX), -clean(minY));
		shifted.concatenate(at);
		Point2D size = at.deltaTransform(new Point2D.Double(width, height), null);
		size.setLocation(clean(size.getX()), clean(size.getY()));
		return new AffineBox(size, shifted);
	}

	/** Drops the rounding noise of sin/cos at right angles. */
	private static double clean(double v) {
		return Math.abs(v - Math.rint(v)) < 1e-9 ? Math.rint(v) : v;
	}

	public static AffineBox getScaledRotation(double theta, double scale, double width, double height) {
		return getScaledRotatedBox(theta, scale, width, height);
	}

	public static AffineBox getRotatedBox(double theta, double width, double height) {
		return getScaledRotatedBox(theta, 1, width, height);
	}

	public static AffineBox getRotation(double theta, double width, double height) {
		return getRotatedBox(theta, width, height);
	}

	/** The rotated box of a rectangle's width and height. */
	public static AffineBox getRotatedBox(double theta, Rectangle2D rect) {
		return getRotatedBox(theta, rect.getWidth(), rect.getHeight());
	}

	public static AffineBox getTransformedBox(double theta, Rectangle2D rect) {
		return getRotatedBox(theta, rect);
	}

	public static AffineBox getRotationBox(double theta, Rectangle2D rect) {
		return getRotatedBox(theta, rect);
	}

	public static AffineBox rotateBox(double theta, Rectangle2D rect) {
		return getRotatedBox(theta, rect);
	}


	// ---------------------------------------------------------------- watermark space

	/**
	 * Maps the watermark space of a page, (0, 0) to (getWatermarkWidth, getWatermarkHeight) upright
	 * as the page is shown, into the page's display space (crop box coordinates before rotation),
	 * so that a watermark reads upright on a rotated page too.
	 */
	public static AffineTransform getWatermarkTransform(IPDFPage page) {
		AffineBox box = getRotatedBox(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(),
				page.getDisplayHeight());
		AffineTransform at = AffineTransform.getTranslateInstance(page.getDisplayX(), page.getDisplayY());
		try {
			at.concatenate(box.transform.createInverse());
		} catch (NoninvertibleTransformException e) {
			// a rotation is always invertible
		}
		return at;
	}

	/** The width of the page as shown, after its rotation. */
	public static double getWatermarkWidth(IPDFPage page) {
		return Math.abs(getRotatedBox(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(),
				page.getDisplayHeight()).size.getX());
	}

	/** The height of the page as shown, after its rotation. */
	public static double getWatermarkHeight(IPDFPage page) {
		return Math.abs(getRotatedBox(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(),
				page.getDisplayHeight()).size.getY());
	}

	public static double getPageWidth(IPDFPage page) {
		return getWatermarkWidth(page);
	}

	public static double getPageHeight(IPDFPage page) {
		return getWatermarkHeight(page);
	}
}
