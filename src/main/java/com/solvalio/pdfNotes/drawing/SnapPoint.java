package com.solvalio.pdfNotes.drawing;

/**
 * A point on the page view that a measuring tool can snap to. Filled points are vertices of the
 * page's paths; unfilled ones lie on an edge. Points sort by y, so GeometryUtil can search them.
 */
public class SnapPoint implements Comparable {
	public double x;
	public double y;
	public boolean filled;

	public SnapPoint(double x, double y, boolean filled) {
		this.x = x;
		this.y = y;
		this.filled = filled;
	}

	@Override
	public int compareTo(Object o) {
		return Double.compare(y, ((SnapPoint) o).y);
	}
}
