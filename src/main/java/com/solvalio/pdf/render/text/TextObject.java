package com.solvalio.pdf.render.text;

import com.solvalio.pdf.TextPosition;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The text one text-showing operator put on the page: its glyphs in reading order, each with
 * the text it stands for and its cell in the page's default space (y up).
 */
public class TextObject {
	private final List<Glyph> glyphs = new ArrayList<Glyph>();
	private final int renderMode;

	public TextObject(int renderMode) {
		this.renderMode = renderMode;
	}

	/**
	 * @return the text rendering mode (3: invisible, as OCR text layers use)
	 */
	public int getRenderMode() {
		return renderMode;
	}

	public void add(Glyph glyph) {
		glyphs.add(glyph);
	}

	public List<Glyph> getGlyphs() {
		return glyphs;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Glyph g : glyphs)
			sb.append(g.text);
		return sb.toString();
	}

	/**
	 * Adds the object's text with its enclosing shape under a transform (page to display space).
	 */
	public void addTransformed(Vector out, AffineTransform transform) {
		if (glyphs.isEmpty())
			return;
		Rectangle2D bounds = null;
		for (Glyph g : glyphs) {
			if (bounds == null)
				bounds = g.box.getBounds2D();
			else
				bounds.add(g.box.getBounds2D());
		}
		out.add(position(getText(), bounds, transform, -1));
	}

	/**
	 * Adds the glyphs whose centre lies in an area (display space) to row, with their cells
	 * transformed to display space.
	 */
	public void addCharsInArea(TreeSet row, Rectangle2D area, AffineTransform transform) {
		for (Glyph g : glyphs) {
			Shape display = transform.createTransformedShape(g.box);
			Rectangle2D b = display.getBounds2D();
			if (area.contains(b.getCenterX(), b.getCenterY()))
				row.add(new Glyph(g.text, display, g.order));
		}
	}

	/**
	 * @return a text position for a run of text whose page-space bounds are given
	 */
	static TextPosition position(String text, Rectangle2D pageBounds, AffineTransform transform, int pageIndex) {
		Point2D[] quad = { new Point2D.Double(pageBounds.getMinX(), pageBounds.getMaxY()),
				new Point2D.Double(pageBounds.getMaxX(), pageBounds.getMaxY()),
				new Point2D.Double(pageBounds.getMaxX(), pageBounds.getMinY()),
				new Point2D.Double(pageBounds.getMinX(), pageBounds.getMinY()) };
		if (transform != null)
			transform.transform(quad, 0, quad, 0, 4);
		Shape shape = transform != null ? transform.createTransformedShape(pageBounds) : pageBounds;
		double angle = Math.toDegrees(Math.atan2(quad[1].getY() - quad[0].getY(), quad[1].getX() - quad[0].getX()));
		return pageIndex >= 0 ? new TextPosition(text, shape, quad, angle, pageIndex) : new TextPosition(text, shape, quad, angle);
	}

	/**
	 * One shown glyph. Glyphs order by the sequence they were shown in.
	 */
	public static class Glyph implements Comparable<Glyph> {
		public final String text;
		public final Shape box;
		public final int order;

		public Glyph(String text, Shape box, int order) {
			this.text = text;
			this.box = box;
			this.order = order;
		}

		public Rectangle2D getBounds() {
			return box.getBounds2D();
		}

		public int compareTo(Glyph o) {
			return Integer.compare(order, o.order);
		}
	}
}
