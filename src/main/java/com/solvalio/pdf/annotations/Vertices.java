package com.solvalio.pdf.annotations;

import java.awt.geom.Point2D;

/**
 * The vertices of a polygon, polyline or ink stroke.
 */
public interface Vertices {
	public int getVertexCount();

	public Point2D getVertex(int index);

	public void addVertex(double x, double y);
}
