package com.solvalio.pdf.selection;

import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.render.text.TextObject;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.SortedSet;
import java.util.Vector;

/**
 * Selected text: glyphs in reading order with their cells in display space.
 */
public class TextSelectionImpl implements TextSelection {
	private final SortedSet glyphs;

	/**
	 * @param textRow TextObject.Glyph elements
	 */
	public TextSelectionImpl(SortedSet textRow) {
		glyphs = textRow;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object o : glyphs)
			sb.append(((TextObject.Glyph) o).text);
		return sb.toString();
	}

	public Shape getSelectionShape() {
		Area area = new Area();
		for (Object o : glyphs)
			area.add(new Area(((TextObject.Glyph) o).getBounds()));
		return area;
	}

	/**
	 * One quad per line: the bounds of the glyphs in reading order until a line separator (an
	 * empty cell) or a glyph whose middle lies outside the line's height, taken along the line's
	 * baseline (on a turned page the text runs down or up), its top left first.
	 */
	public Vector getQuadrilaterals() {
		Vector quads = new Vector();
		Rectangle2D line = null;
		double angle = 0;
		for (Object o : glyphs) {
			Shape box = ((TextObject.Glyph) o).box;
			double a = baseline(box);
			Rectangle2D b = AffineTransform.getRotateInstance(-a).createTransformedShape(box).getBounds2D();
			if (b.isEmpty()) {
				addQuad(quads, line, angle);
				line = null;
			} else if (line == null || a != angle || b.getCenterY() < line.getMinY() || b.getCenterY() > line.getMaxY()) {
				addQuad(quads, line, angle);
				line = b;
				angle = a;
			} else {
				line.add(b);
			}
		}
		addQuad(quads, line, angle);
		return quads;
	}

	/** The direction of the glyph's baseline (its cell's first side), in whole degrees, as radians. */
	private static double baseline(Shape box) {
		double[] from = new double[6], to = new double[6];
		PathIterator it = box.getPathIterator(null);
		it.currentSegment(from);
		it.next();
		if (it.isDone())
			return 0;
		it.currentSegment(to);
		return Math.toRadians(Math.rint(Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0]))));
	}

	private static void addQuad(Vector quads, Rectangle2D r, double angle) {
		if (r != null) {
			Point2D[] quad = { new Point2D.Double(r.getMinX(), r.getMinY()), new Point2D.Double(r.getMaxX(), r.getMinY()),
					new Point2D.Double(r.getMinX(), r.getMaxY()), new Point2D.Double(r.getMaxX(), r.getMaxY()) };
			AffineTransform.getRotateInstance(angle).transform(quad, 0, quad, 0, 4);
			quads.add(quad);
		}
	}
}
