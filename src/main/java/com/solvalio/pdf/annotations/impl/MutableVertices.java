/*
 * Stores vertices as Point2D.Double objects in a Vector, in insertion order. It can be filled
 * from, and turned back into, a flat array of x, y pairs.
 */
package com.solvalio.pdf.annotations.impl;

import com.solvalio.pdf.annotations.Vertices;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * A growing list of vertices.
 */
public class MutableVertices implements Vertices {
	private final Vector<Point2D> points = new Vector<Point2D>();

	public MutableVertices() {
	}

	public MutableVertices(double[] coords) {
		// Values are read in pairs, so an odd-length array drops its last value: an array of
		// length 5 gives 2 vertices.
		for (int i = 0; i + 1 < coords.length; i += 2) {
			addVertex(coords[i], coords[i + 1]);
		}
	}

	public int getVertexCount() {
		return points.size();
	}

	public Point2D getVertex(int index) {
		// This returns the stored point itself, so changing it changes the list.
		return points.get(index);
	}

	public void addVertex(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	public void clear() {
		points.clear();
	}

	/**
	 * @return the vertices as x, y pairs
	 */
	public double[] toArray() {
		// The reverse of the array constructor: n vertices give an array of length 2n.
		double[] r = new double[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			r[2 * i] = points.get(i).getX();
			r[2 * i + 1] = points.get(i).getY();
		}
		return r;
	}
}
