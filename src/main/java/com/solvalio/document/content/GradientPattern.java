/*
 * Builds a type 2 shading pattern dictionary from a GradientPaint. An exponential function with
 * exponent 1 blends the paint's two colours, and an axial shading runs along the line between its
 * two points. The paint and resource name are kept so a page can find an equal pattern with
 * matches and reuse its name.
 */
package com.solvalio.document.content;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

/**
 * A shading pattern (axial, DeviceRGB) for a GradientPaint drawn on a page. The paint's points
 * are in the page's top-down space; the pattern flips them with the page top.
 */
public class GradientPattern extends PdfDictionary {
	private final GradientPaint paint;
	private String resourceName;

	public GradientPattern(String name, GradientPaint paint, double pageTop) {
		this.paint = paint;
		resourceName = name;
		Point2D p1 = paint.getPoint1(), p2 = paint.getPoint2();
		PdfDictionary function = new PdfDictionary();
		function.put("FunctionType", new PdfInteger(2));
		function.put("Domain", new PdfArray(new double[] { 0, 1 }));
		function.put("C0", new PdfArray(components(paint.getColor1())));
		function.put("C1", new PdfArray(components(paint.getColor2())));
		function.put("N", new PdfInteger(1));
		PdfDictionary shading = new PdfDictionary();
		shading.put("ShadingType", new PdfInteger(2));
		shading.put("ColorSpace", new PdfName("DeviceRGB"));
		// The y values are flipped against pageTop: with a pageTop of 792, a point at y 100 lands
		// at 692.
		shading.put("Coords", new PdfArray(new double[] { p1.getX(), pageTop - p1.getY(), p2.getX(), pageTop - p2.getY() }));
		shading.put("Function", function);
		// Extend on both ends paints the end colours past the two points.
		shading.put("Extend", new PdfArray(new PdfObject[] { new PdfBoolean(true), new PdfBoolean(true) }));
		put("Type", new PdfName("Pattern"));
		put("PatternType", new PdfInteger(2));
		put("Shading", shading);
	}

	/**
	 * Colour channels 0..255 map to 0..1, and alpha is dropped.
	 */
	private static double[] components(Color c) {
		return new double[] { c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0 };
	}

	/**
	 * @return true when two paints draw the same gradient
	 */
	public static boolean matches(GradientPaint a, GradientPaint b) {
		// Points and colours compare by value, and the cyclic flag must also agree.
		return a.getPoint1().equals(b.getPoint1()) && a.getPoint2().equals(b.getPoint2()) && a.getColor1().equals(b.getColor1())
				&& a.getColor2().equals(b.getColor2()) && a.isCyclic() == b.isCyclic();
	}

	public GradientPaint getPaint() {
		return paint;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String name) {
		resourceName = name;
	}
}
