/*
 * Models a line annotation by its two end points in page space, an optional leader offset and a
 * scale for measuring its length. Changes to the points or the leader go through setCoordinates or
 * setLeaderLength to revalidateRectangle, which refits the bounds and, once a dictionary exists,
 * rewrites L. Style changes go through writeLineEnds, which rewrites LE. createShape builds the
 * drawn path from these fields: the leader lines, the offset line and the end decorations from
 * appendEnd. readGeometry and writeGeometry move the same fields to and from the L, LE, LL and
 * Measure entries.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Line;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A line annotation: a plain line, an arrow (LineArrow intent) or a dimension line
 * (LineDimension intent, with leader lines and a measured length). Line ends are indices into
 * LINE_END_STYLES.
 */
public class LineAnnotation extends ShapeAnnotation implements Line, MeasurementAnnotation {
	public static final String INTENT_ARROW = "LineArrow"; //$NON-NLS-1$
	public static final String INTENT_DIMENSION = "LineDimension"; //$NON-NLS-1$
	/**
	 * Each name's position is its style number: styleIndex maps a name to its position, LE is
	 * written from positions, and the cases in appendEnd use the same numbers (1 Square, 5
	 * ClosedArrow, 9 Slash).
	 */
	public static final String[] LINE_END_STYLES = { "None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private double x1, y1, x2, y2;
	/**
	 * Signed distance of the drawn line from the end points, at right angles to the line; zero
	 * means no leader lines.
	 */
	private double leaderLength;
	private final Measure measure = new Measure();

	public LineAnnotation(String contents, double x1, double y1, double x2, double y2, String intent, ElementContext context) {
		super(contents, context);
		this.intent = intent;
		// setCoordinates takes both x values first, so the arguments are reordered here.
		setCoordinates(x1, x2, y1, y2);
	}

	@Override
	public String getSubtype() {
		return "Line"; //$NON-NLS-1$
	}

	public boolean isIntentArrow() {
		return INTENT_ARROW.equals(intent);
	}

	public boolean isIntentDimension() {
		return INTENT_DIMENSION.equals(intent);
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	public void setX1(double v) {
		// Each setter passes the other three coordinates through unchanged, so the bounds and L
		// are refreshed on every single change.
		setCoordinates(v, x2, y1, y2);
	}

	public void setY1(double v) {
		setCoordinates(x1, x2, v, y2);
	}

	public void setX2(double v) {
		setCoordinates(x1, v, y1, y2);
	}

	public void setY2(double v) {
		setCoordinates(x1, x2, y1, v);
	}

	/**
	 * Sets both end points (page space), the x values first, and fits the rectangle around the
	 * line, its ends and leader lines.
	 */
	public void setCoordinates(double x1, double x2, double y1, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		revalidateRectangle();
	}

	public void revalidateRectangle() {
		// The padding leaves room for the line ends and the leader offset. With a border width of
		// 1 and no leader, pad is max(4, 6) = 6, so a line from (0,0) to (10,0) gets bounds x -6,
		// y -6, width 22, height 12.
		double pad = Math.max(borderWidth * 4, 6) + Math.abs(leaderLength);
		Rectangle2D r = new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		setBounds(r.getX() - pad, r.getY() - pad, r.getWidth() + 2 * pad, r.getHeight() + 2 * pad);
		// Until a dictionary exists only the bounds change; writeGeometry writes L later.
		if (dictionary != null) {
			dictionary.put("L", new PdfArray(new double[] { x1, y1, x2, y2 })); //$NON-NLS-1$
		}
	}

	/**
	 * @return the angle of the line in radians
	 */
	public double getAngle() {
		// atan2 returns a value in (-π, π]; a line from (0,0) to (0,10) gives π/2.
		return Math.atan2(y2 - y1, x2 - x1);
	}

	public int getLineStartStyle() {
		return lineStartStyle;
	}

	public int getLineEndStyle() {
		return lineEndStyle;
	}

	public void setLineStartStyle(int style) {
		applyLineStartStyle(style);
	}

	public void setLineEndStyle(int style) {
		applyLineEndStyle(style);
	}

	public void setLineStartStyle(String style) {
		applyLineStartStyle(styleIndex(style));
	}

	public void setLineEndStyle(String style) {
		applyLineEndStyle(styleIndex(style));
	}

	/**
	 * Unknown or null names give 0, so they fall back to None.
	 */
	private static int styleIndex(String name) {
		for (int i = 0; i < LINE_END_STYLES.length; i++) {
			if (LINE_END_STYLES[i].equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The style is expected to be an index into LINE_END_STYLES, since writeLineEnds and
	 * writeGeometry look it up there.
	 */
	public void applyLineStartStyle(int style) {
		lineStartStyle = style;
		writeLineEnds();
	}

	public void applyLineEndStyle(int style) {
		lineEndStyle = style;
		writeLineEnds();
	}

	private void writeLineEnds() {
		if (dictionary != null) {
			// LE always holds both names, start first, even when only one end changed.
			PdfArray le = new PdfArray();
			le.add(new PdfName(LINE_END_STYLES[lineStartStyle]));
			le.add(new PdfName(LINE_END_STYLES[lineEndStyle]));
			dictionary.put("LE", le); //$NON-NLS-1$
		}
		markModified();
	}

	public double getLeaderLength() {
		return leaderLength;
	}

	public void setLeaderLength(double length) {
		leaderLength = length;
		if (dictionary != null) {
			dictionary.put("LL", new PdfNumber(length)); //$NON-NLS-1$
		}
		// The bounds depend on the leader length through the padding, so they are refitted.
		revalidateRectangle();
	}

	/**
	 * This is the line's unit normal, turned a quarter turn counter-clockwise and scaled by
	 * leaderLength; a zero-length line gives no offset instead of dividing by zero. For (0,0) to
	 * (10,0) with a leader of 5, leaderDX is 0 and leaderDY is 5, so the drawn line runs from
	 * (0,5) to (10,5).
	 */
	private double leaderDX() {
		double len = Math.hypot(x2 - x1, y2 - y1);
		return len == 0 ? 0 : -(y2 - y1) / len * leaderLength;
	}

	private double leaderDY() {
		double len = Math.hypot(x2 - x1, y2 - y1);
		return len == 0 ? 0 : (x2 - x1) / len * leaderLength;
	}

	/** The drawn line starts here: the first point moved along its leader line. */
	public double getLineStartX() {
		return x1 + leaderDX();
	}

	public double getLineStartY() {
		return y1 + leaderDY();
	}

	public double getLineEndX() {
		return x2 + leaderDX();
	}

	public double getLineEndY() {
		return y2 + leaderDY();
	}

	public double getLeaderStartX() {
		return x1;
	}

	public double getLeaderStartY() {
		return y1;
	}

	public double getLeaderEndX() {
		return x2;
	}

	public double getLeaderEndY() {
		return y2;
	}

	/**
	 * @return the units of the scale per PDF point
	 */
	public double getScaleRatio() {
		return measure.factor;
	}

	public void setMeasure(double factor, String unit) {
		measure.factor = factor;
		measure.unit = unit;
	}

	/**
	 * The length is measured between the stored end points, since the offset line is parallel and
	 * has the same length. A 144-point line at the default 1/72 in per point measures 2, labelled
	 * 2.00 in.
	 */
	public double getMeasuredLength() {
		return Math.hypot(x2 - x1, y2 - y1) * measure.factor;
	}

	public String getMeasurement() {
		return measure.label(getMeasuredLength());
	}

	@Override
	protected boolean isFillable() {
		return false;
	}

	@Override
	protected Shape createShape() {
		GeneralPath p = new GeneralPath();
		// Leader lines are added only when there is an offset; each one joins an end point to the
		// matching end of the drawn line.
		if (leaderLength != 0) {
			p.moveTo(x1, y1);
			p.lineTo(getLineStartX(), getLineStartY());
			p.moveTo(x2, y2);
			p.lineTo(getLineEndX(), getLineEndY());
		}
		double sx = getLineStartX(), sy = getLineStartY(), ex = getLineEndX(), ey = getLineEndY();
		p.moveTo(sx, sy);
		p.lineTo(ex, ey);
		// The line ends grow with the border width but never shrink below 6 points.
		double size = Math.max(borderWidth * 3, 6);
		// Each angle points from the far end toward this end, that is, away from the line, as
		// appendEnd expects.
		appendEnd(p, lineStartStyle, sx, sy, Math.atan2(sy - ey, sx - ex), size);
		appendEnd(p, lineEndStyle, ex, ey, Math.atan2(ey - sy, ex - sx), size);
		return p;
	}

	/**
	 * Adds the path of a line end at (x, y); angle points away from the line.
	 */
	static void appendEnd(GeneralPath p, int style, double x, double y, double angle, double size) {
		double c = Math.cos(angle), s = Math.sin(angle);
		switch (style) {
		case 1: // Square
		case 3: { // Diamond
			double r = size / 2;
			// Square corners sit at (±r, ±r) and diamond corners lie on the axes at distance r;
			// both are then rotated by angle.
			double[][] pts = style == 1 ? new double[][] { { -r, -r }, { r, -r }, { r, r }, { -r, r } } : new double[][] { { -r, 0 }, { 0, -r }, { r, 0 }, { 0, r } };
			p.moveTo(x + pts[0][0] * c - pts[0][1] * s, y + pts[0][0] * s + pts[0][1] * c);
			for (int i = 1; i < 4; i++) {
				p.lineTo(x + pts[i][0] * c - pts[i][1] * s, y + pts[i][0] * s + pts[i][1] * c);
			}
			p.closePath();
			break;
		}
		case 2: // Circle
			p.append(new java.awt.geom.Ellipse2D.Double(x - size / 2, y - size / 2, size, size), false);
			break;
		case 4: // OpenArrow
		case 5: // ClosedArrow
		case 7: // ROpenArrow
		case 8: { // RClosedArrow
			double dir = style >= 7 ? -1 : 1;
			double a1 = angle + Math.PI - dir * Math.PI / 6, a2 = angle + Math.PI + dir * Math.PI / 6;
			// The reversed arrows move the tip back into the line by size and turn the wings
			// outward, so the open side faces the end point.
			double bx = style >= 7 ? x - Math.cos(angle) * size : x;
			double by = style >= 7 ? y - Math.sin(angle) * size : y;
			if (style >= 7) {
				a1 = angle - Math.PI / 6;
				a2 = angle + Math.PI / 6;
			}
			p.moveTo(bx + Math.cos(a1) * size, by + Math.sin(a1) * size);
			p.lineTo(bx, by);
			p.lineTo(bx + Math.cos(a2) * size, by + Math.sin(a2) * size);
			// Only the closed variants join the wings into a triangle.
			if (style == 5 || style == 8) {
				p.closePath();
			}
			break;
		}
		case 6: // Butt
			// This is a segment of length size across the line, centred on the end point.
			p.moveTo(x - s * size / 2, y + c * size / 2);
			p.lineTo(x + s * size / 2, y - c * size / 2);
			break;
		case 9: // Slash
			// Like the butt, but turned 30 degrees off the perpendicular.
			p.moveTo(x - Math.sin(angle - Math.PI / 6) * size / 2, y + Math.cos(angle - Math.PI / 6) * size / 2);
			p.lineTo(x + Math.sin(angle - Math.PI / 6) * size / 2, y - Math.cos(angle - Math.PI / 6) * size / 2);
			break;
		// None (0) and any number outside the table add nothing.
		default:
			break;
		}
	}

	@Override
	protected void readGeometry(PdfDictionary dict) throws PDFException {
		PdfArray l = (PdfArray) dict.get("L"); //$NON-NLS-1$
		// L is read only when it has exactly four numbers; otherwise the current points stay.
		if (l != null && l.size() == 4) {
			double[] v = l.toDoubleArray();
			x1 = v[0];
			y1 = v[1];
			x2 = v[2];
			y2 = v[3];
		}
		PdfArray le = (PdfArray) dict.get("LE"); //$NON-NLS-1$
		// LE needs exactly two names; unknown names become None.
		if (le != null && le.size() == 2) {
			lineStartStyle = styleIndex(le.get(0));
			lineEndStyle = styleIndex(le.get(1));
		}
		PdfObject ll = dict.get("LL"); //$NON-NLS-1$
		leaderLength = ll != null ? ll.doubleValue() : 0;
		measure.read(dict);
	}

	private static int styleIndex(PdfObject o) {
		return styleIndex(o.getStringValue());
	}

	@Override
	protected void writeGeometry(PdfDictionary d) {
		d.put("L", new PdfArray(new double[] { x1, y1, x2, y2 })); //$NON-NLS-1$
		PdfArray le = new PdfArray();
		le.add(new PdfName(LINE_END_STYLES[lineStartStyle]));
		le.add(new PdfName(LINE_END_STYLES[lineEndStyle]));
		d.put("LE", le); //$NON-NLS-1$
		// LL is left out when it is zero, and Measure is written only for the dimension intent.
		if (leaderLength != 0) {
			d.put("LL", new PdfNumber(leaderLength)); //$NON-NLS-1$
		}
		if (isIntentDimension()) {
			measure.write(d);
		}
	}

	/**
	 * Turns the line about its middle to the angle (radians), keeping its length.
	 */
	public void setAngle(double angle) {
		// For example, the line (0,0)-(10,0) turned to π/2 has centre (5,0) and half length 5,
		// which gives (5,-5)-(5,5).
		double cx = (x1 + x2) / 2, cy = (y1 + y2) / 2, half = Math.hypot(x2 - x1, y2 - y1) / 2;
		double dx = Math.cos(angle) * half, dy = Math.sin(angle) * half;
		setCoordinates(cx - dx, cx + dx, cy - dy, cy + dy);
	}
}
