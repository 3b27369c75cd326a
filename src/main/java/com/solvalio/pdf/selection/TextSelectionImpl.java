package com.solvalio.pdf.selection;

import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.render.text.TextObject;

import java.awt.Shape;
import java.awt.geom.Area;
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
	 * empty cell) or a glyph whose middle lies outside the line's height.
	 */
	public Vector getQuadrilaterals() {
		Vector quads = new Vector();
		Rectangle2D line = null;
		for (Object o : glyphs) {
			Rectangle2D b = ((TextObject.Glyph) o).getBounds();
			if (b.isEmpty()) {
				addQuad(quads, line);
				line = null;
			} else if (line == null || b.getCenterY() < line.getMinY() || b.getCenterY() > line.getMaxY()) {
				addQuad(quads, line);
				line = b;
			} else {
				line.add(b);
			}
		}
		addQuad(quads, line);
		return quads;
	}

	private static void addQuad(Vector quads, Rectangle2D r) {
		if (r != null) {
			quads.add(new Point2D[] { new Point2D.Double(r.getMinX(), r.getMinY()), new Point2D.Double(r.getMaxX(), r.getMinY()),
					new Point2D.Double(r.getMinX(), r.getMaxY()), new Point2D.Double(r.getMaxX(), r.getMaxY()) });
		}
	}
}
