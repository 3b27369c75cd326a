/*
 * Conversions between rectangles and PDF rectangle arrays [llx lly urx ury].
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.geom.Rectangle2D;

public class RectangleUtil {

	/**
	 * The normalised rectangle of a PDF rectangle array; null for null or an array of fewer
	 * than four numbers.
	 */
	public static Rectangle2D toRectangle(PdfArray array) {
		if (array == null || array.size() < 4) {
			return null;
		}
		double[] v;
		try {
			v = array.toDoubleArray();
		} catch (PDFException e) {
			return null;
		}
		double x = Math.min(v[0], v[2]);
		double y = Math.min(v[1], v[3]);
		return new Rectangle2D.Double(x, y, Math.abs(v[2] - v[0]), Math.abs(v[3] - v[1]));
	}

	public static PdfArray toArray(double x1, double y1, double x2, double y2) {
		return new PdfArray(new double[] { x1, y1, x2, y2 });
	}

	public static PdfArray toPdfArray(Rectangle2D rect) {
		return toArray(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
	}

	/**
	 * The PDF rectangle of an annotation's rectangle, which is in page space already (y upwards);
	 * its box from the page top (Annotation2.getPageBox) is the same place, so it is not needed.
	 */
	public static PdfArray toPdfRect(Rectangle2D rect, Rectangle2D pageBox) {
		return toPdfArray(rect);
	}
}
