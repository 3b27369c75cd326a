/*
 * A polygon annotation whose outline is drawn as rows of arcs: each side between consecutive
 * vertices is split into equal slices, each drawn as a half-circle, and the side from the last
 * vertex back to the first is left out when the shape is open. When geometry is written, a
 * border-effect dictionary of style C and intensity 1 is added. It reports no measurement and no
 * dimension intent.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polygon drawn with a cloudy border (PolygonCloud intent, border effect C): each side is a row
 * of arcs.
 */
public class CloudAnnotation extends VertexShapeAnnotation {
	public static final String INTENT_CLOUD = "PolygonCloud"; //$NON-NLS-1$

	private boolean closed = true;

	public CloudAnnotation(String contents, String intent, ElementContext context) {
		super(contents, intent != null ? intent : INTENT_CLOUD, context);
	}

	@Override
	public String getSubtype() {
		return "Polygon"; //$NON-NLS-1$
	}

	@Override
	public boolean isIntentDimension() {
		return false;
	}

	@Override
	protected boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
		markModified();
	}

	@Override
	public String getMeasurement() {
		return null;
	}

	@Override
	protected Shape createShape() {
		int n = vertices.getVertexCount();
		// Fewer than two vertices make no side, so the superclass shape is used.
		if (n < 2) {
			return super.createShape();
		}
		GeneralPath p = new GeneralPath();
		// Arc radius is four times the border width, but never below 4.
		double r = Math.max(4, borderWidth * 4);
		int sides = closed ? n : n - 1;
		for (int i = 0; i < sides; i++) {
			Point2D a = vertices.getVertex(i), b = vertices.getVertex((i + 1) % n);
			double len = a.distance(b);
			// Arcs per side are the side length over the arc diameter, rounded, at least one; e.g.
			// border 2 gives r 8, so a side 40 long gets round(2.5) = 3 arcs, each 40/3 wide.
			int arcs = Math.max(1, (int) Math.round(len / (2 * r)));
			double step = len / arcs;
			double ang = Math.toDegrees(Math.atan2(b.getY() - a.getY(), b.getX() - a.getX()));
			for (int k = 0; k < arcs; k++) {
				double cx = a.getX() + (b.getX() - a.getX()) * (k + 0.5) / arcs;
				double cy = a.getY() + (b.getY() - a.getY()) * (k + 0.5) / arcs;
				// Each half-circle has the slice length as diameter and is centred on the slice's
				// midpoint; its angles follow the side's direction ang, and appending with connect
				// true joins it to the path so far.
				Arc2D arc = new Arc2D.Double(cx - step / 2, cy - step / 2, step, step, -ang + 180, -180, Arc2D.OPEN);
				p.append(arc, true);
			}
		}
		return p;
	}

	@Override
	protected void writeGeometry(PdfDictionary d) {
		super.writeGeometry(d);
		PdfDictionary be = new PdfDictionary();
		be.put("S", new PdfName("C")); //$NON-NLS-1$ //$NON-NLS-2$
		be.put("I", new PdfNumber(1)); //$NON-NLS-1$
		d.put("BE", be); //$NON-NLS-1$
	}
}
