package com.solvalio.pdf.annotations.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

/**
 * The geometry and painting of the small icons annotations are drawn as: the sticky note (a
 * folded sheet with lines) and the caret (a wedge pointing up), at a given size.
 */
public class AnnotationIconSize {
	private static final int NOTE = 0;
	private static final int CARET = 1;

	public static final AnnotationIconSize NOTE_ICON = new AnnotationIconSize(NOTE, 20, 18);
	public static final AnnotationIconSize DEFAULT = NOTE_ICON;

	private final int kind;
	private final int width;
	private final int height;

	private AnnotationIconSize(int kind, int width, int height) {
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return a note icon of the size (its width; the height keeps the proportion)
	 */
	public static AnnotationIconSize forSize(double size) {
		int w = (int) Math.max(4, Math.round(size));
		return new AnnotationIconSize(NOTE, w, Math.max(4, w * 9 / 10));
	}

	public static AnnotationIconSize forSize(int size) {
		return forSize((double) size);
	}

	/**
	 * @return a caret of the width, as high as it is wide
	 */
	public static AnnotationIconSize forWidth(int width) {
		int w = Math.max(4, width);
		return new AnnotationIconSize(CARET, w, w);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	private Shape outline(double x, double y, double s) {
		double w = width * s, h = height * s;
		if (kind == CARET) {
			GeneralPath p = new GeneralPath();
			p.moveTo(x, y + h);
			p.quadTo(x + w / 2, y + h * 0.6, x + w / 2, y);
			p.quadTo(x + w / 2, y + h * 0.6, x + w, y + h);
			p.closePath();
			return p;
		}
		return new RoundRectangle2D.Double(x, y, w - 1, h - 1, 4 * s, 4 * s);
	}

	/**
	 * Draws the icon at (x, y) scaled, filled with the colour (a caret) or outlined in it (a note),
	 * in bold when focused.
	 */
	public void drawShape(Graphics g, int x, int y, double scale, Color color, boolean focus) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(focus ? 2 : 1));
		Shape s = outline(x, y, scale);
		if (kind == CARET) {
			g2.fill(s);
		} else {
			g2.draw(s);
			drawLines(g2, x, y, scale);
		}
		g2.dispose();
	}

	/**
	 * Paints the icon filled and bordered, as the note widget shows it.
	 */
	public void paint(Graphics g, int x, int y, Color fill, Color border, boolean focus) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape s = outline(x, y, 1);
		g2.setColor(fill);
		g2.fill(s);
		g2.setColor(border);
		g2.setStroke(new BasicStroke(focus ? 2 : 1));
		g2.draw(s);
		if (kind == NOTE) {
			drawLines(g2, x, y, 1);
		}
		g2.dispose();
	}

	public void paintIcon(Graphics g, int x, int y, Color fill, Color border, boolean focus) {
		paint(g, x, y, fill, border, focus);
	}

	private void drawLines(Graphics2D g2, double x, double y, double s) {
		double w = width * s, h = height * s;
		for (int i = 1; i <= 3; i++) {
			double ly = y + h * i / 4.5;
			g2.draw(new java.awt.geom.Line2D.Double(x + w * 0.2, ly, x + w * 0.8, ly));
		}
	}
}
