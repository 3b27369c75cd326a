package com.solvalio.pdf.render.text;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.selection.TextSelectionImpl;
import com.solvalio.pdf.text.TextUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a page in reading order: glyphs grouped into lines (top to bottom, left to right,
 * with a space where a gap stands for one), with text search and selection between two points.
 * Results are given in display space (the display transform set by the page).
 */
public class TextContent {
	private final List<Line> lines = new ArrayList<Line>();
	private AffineTransform displayTransform = new AffineTransform();
	private AffineTransform flipTransform = new AffineTransform();
	private Point2D startPoint;
	private Point2D endPoint;

	/**
	 * @param textObjects the TextObjects of a page (see TextObjectCollector)
	 */
	public TextContent(Vector textObjects) {
		List<TextObject.Glyph> all = new ArrayList<TextObject.Glyph>();
		List<Line> turned = new ArrayList<Line>();
		for (Object o : textObjects) {
			List<TextObject.Glyph> glyphs = ((TextObject) o).getGlyphs();
			if (glyphs.isEmpty() || isLevel(glyphs.get(0))) {
				all.addAll(glyphs);
				continue;
			}
			// text turned off the horizontal (a diagonal watermark, say) is a line of its own, in
			// the order it was shown, placed among the rows by its middle
			Line line = new Line();
			for (TextObject.Glyph g : glyphs)
				line.add(g);
			turned.add(line);
		}
		buildLines(all);
		for (Line t : turned) {
			int i = 0;
			while (i < lines.size() && lines.get(i).bounds.getCenterY() > t.bounds.getCenterY())
				i++;
			lines.add(i, t);
		}
	}

	/**
	 * @return true when the glyph's baseline (the first edge of its cell) runs left to right
	 */
	private static boolean isLevel(TextObject.Glyph g) {
		double[] c = new double[6];
		PathIterator it = g.box.getPathIterator(null);
		it.currentSegment(c);
		double x = c[0], y = c[1];
		it.next();
		if (it.isDone())
			return true;
		it.currentSegment(c);
		return c[0] - x >= 0 && Math.abs(c[1] - y) <= Math.abs(c[0] - x) * 0.05;
	}

	private void buildLines(List<TextObject.Glyph> glyphs) {
		// rows from the top down (glyphs whose middles lie within half a height of the row's),
		// then each row from left to right
		List<TextObject.Glyph> sorted = new ArrayList<TextObject.Glyph>(glyphs);
		Collections.sort(sorted, (a, b) -> Double.compare(b.getBounds().getCenterY(), a.getBounds().getCenterY()));
		List<List<TextObject.Glyph>> rows = new ArrayList<List<TextObject.Glyph>>();
		List<TextObject.Glyph> row = null;
		Rectangle2D rowBounds = null;
		for (TextObject.Glyph g : sorted) {
			Rectangle2D b = g.getBounds();
			if (row == null || Math.abs(rowBounds.getCenterY() - b.getCenterY()) > Math.min(rowBounds.getHeight(), b.getHeight()) / 2) {
				row = new ArrayList<TextObject.Glyph>();
				rows.add(row);
				rowBounds = b;
			}
			row.add(g);
		}
		for (List<TextObject.Glyph> r : rows) {
			Collections.sort(r, (a, b) -> Double.compare(a.getBounds().getMinX(), b.getBounds().getMinX()));
			Line line = new Line();
			lines.add(line);
			for (TextObject.Glyph g : r) {
				Rectangle2D b = g.getBounds();
				if (!line.glyphs.isEmpty()) {
					TextObject.Glyph last = line.glyphs.get(line.glyphs.size() - 1);
					double gap = b.getMinX() - last.getBounds().getMaxX();
					if (gap > b.getHeight() * 0.2 && !last.text.equals(" ") && !g.text.equals(" "))
						line.add(new TextObject.Glyph(" ", new Rectangle2D.Double(last.getBounds().getMaxX(), b.getY(), gap, b.getHeight()),
								last.order));
				}
				line.add(g);
			}
		}
	}

	public void setDisplayTransform(AffineTransform transform) {
		displayTransform = transform != null ? transform : new AffineTransform();
	}

	public void setFlipTransform(AffineTransform transform) {
		flipTransform = transform != null ? transform : new AffineTransform();
	}

	public AffineTransform getFlipTransform() {
		return flipTransform;
	}

	/**
	 * @return the page text, a line separator after each line
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Line l : lines)
			sb.append(l.text).append(TextUtils.LINE_SEPARATOR);
		return sb.toString();
	}

	/**
	 * @return one TextPosition per line
	 */
	public Vector getTextLines(int pageIndex) {
		Vector out = new Vector();
		for (Line l : lines)
			out.add(TextObject.position(l.text.toString(), l.bounds, displayTransform, pageIndex));
		return out;
	}

	/**
	 * @param wholeWords true to match only whole words
	 * @return a TextPosition per match
	 */
	public Vector findText(String searchText, int pageIndex, boolean caseSensitive, boolean wholeWords) {
		return find(searchText, caseSensitive, wholeWords, pageIndex, false);
	}

	public Vector findTextSimple(String searchText) {
		return find(searchText, false, false, -1, false);
	}

	/**
	 * @return a TextPosition per match whose text is the line it was found in
	 */
	public Vector findTextWithContext(String searchText, int pageNumber, boolean caseSensitive, boolean wholeWords) {
		return find(searchText, caseSensitive, wholeWords, pageNumber, true);
	}

	public Vector findPattern(Pattern pattern, int pageNumber) {
		Vector out = new Vector();
		for (Line l : lines) {
			Matcher m = pattern.matcher(l.text);
			while (m.find()) {
				if (m.end() > m.start())
					out.add(TextObject.position(m.group(), l.bounds(m.start(), m.end()), displayTransform, pageNumber));
			}
		}
		return out;
	}

	private Vector find(String searchText, boolean caseSensitive, boolean wholeWords, int pageNumber, boolean context) {
		Vector out = new Vector();
		if (searchText == null || searchText.isEmpty())
			return out;
		String needle = caseSensitive ? searchText : searchText.toLowerCase();
		for (Line l : lines) {
			String hay = caseSensitive ? l.text.toString() : l.text.toString().toLowerCase();
			int from = 0;
			int at;
			while ((at = hay.indexOf(needle, from)) >= 0) {
				int end = at + needle.length();
				from = at + 1;
				if (wholeWords && (at > 0 && Character.isLetterOrDigit(hay.charAt(at - 1))
						|| end < hay.length() && Character.isLetterOrDigit(hay.charAt(end))))
					continue;
				String text = context ? l.text.toString() : l.text.substring(at, end);
				out.add(TextObject.position(text, l.bounds(at, end), displayTransform, pageNumber));
			}
		}
		return out;
	}

	/**
	 * @param point the start of a selection in display space
	 */
	public void setStartPoint(Point2D point) {
		startPoint = point;
	}

	public void setEndPoint(Point2D point) {
		endPoint = point;
	}

	/**
	 * @return the text from the glyph nearest the start point to the one nearest the end point
	 *         (in reading order), or null without both points or text
	 */
	public TextSelection getSelection() {
		if (startPoint == null || endPoint == null || lines.isEmpty())
			return null;
		int[] a = nearest(startPoint), b = nearest(endPoint);
		if (a == null || b == null)
			return null;
		if (a[0] > b[0] || a[0] == b[0] && a[1] > b[1]) {
			int[] t = a;
			a = b;
			b = t;
		}
		TreeSet row = new TreeSet();
		int order = 0;
		for (int li = a[0]; li <= b[0]; li++) {
			Line l = lines.get(li);
			int from = li == a[0] ? a[1] : 0;
			int to = li == b[0] ? b[1] : l.glyphs.size() - 1;
			for (int gi = from; gi <= to; gi++) {
				TextObject.Glyph g = l.glyphs.get(gi);
				row.add(new TextObject.Glyph(g.text, displayTransform.createTransformedShape(g.box), order++));
			}
			if (li < b[0])
				row.add(new TextObject.Glyph(TextUtils.LINE_SEPARATOR, new Rectangle2D.Double(), order++));
		}
		return row.isEmpty() ? null : new TextSelectionImpl(row);
	}

	private int[] nearest(Point2D displayPoint) {
		Point2D p;
		try {
			p = displayTransform.createInverse().transform(displayPoint, null);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
		int[] best = null;
		double bestDist = Double.MAX_VALUE;
		for (int li = 0; li < lines.size(); li++) {
			List<TextObject.Glyph> gs = lines.get(li).glyphs;
			for (int gi = 0; gi < gs.size(); gi++) {
				Rectangle2D b = gs.get(gi).getBounds();
				double dx = Math.max(0, Math.max(b.getMinX() - p.getX(), p.getX() - b.getMaxX()));
				double dy = Math.max(0, Math.max(b.getMinY() - p.getY(), p.getY() - b.getMaxY()));
				double d = dx * dx + dy * dy * 4;
				if (d < bestDist) {
					bestDist = d;
					best = new int[] { li, gi };
				}
			}
		}
		return best;
	}

	public void clear() {
		lines.clear();
		startPoint = null;
		endPoint = null;
	}

	/**
	 * A line of text: glyphs left to right, one text character or more each.
	 */
	private static class Line {
		final List<TextObject.Glyph> glyphs = new ArrayList<TextObject.Glyph>();
		final List<Integer> starts = new ArrayList<Integer>();
		final StringBuilder text = new StringBuilder();
		Rectangle2D bounds;

		void add(TextObject.Glyph g) {
			starts.add(text.length());
			glyphs.add(g);
			text.append(g.text);
			if (bounds == null)
				bounds = g.getBounds();
			else
				bounds.add(g.getBounds());
		}

		/**
		 * @return the page-space bounds of the glyphs holding text[start, end)
		 */
		Rectangle2D bounds(int start, int end) {
			Rectangle2D r = null;
			for (int i = 0; i < glyphs.size(); i++) {
				int s = starts.get(i), e = s + glyphs.get(i).text.length();
				if (e > start && s < end) {
					if (r == null)
						r = glyphs.get(i).getBounds();
					else
						r.add(glyphs.get(i).getBounds());
				}
			}
			return r != null ? r : new Rectangle2D.Double();
		}
	}
}
