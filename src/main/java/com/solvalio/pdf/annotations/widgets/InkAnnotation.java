/*
 * Holds a freehand annotation's strokes as a vector of vertex lists, shared by every accessor.
 * createShape joins them into one path with each stroke started by its own moveTo, so strokes stay
 * apart. readGeometry fills the vector from InkList and writeGeometry rebuilds InkList from it.
 * revalidateRectangle resets the bounds from the path and writes InkList back, and fitToRectangle
 * rescales every stroke, then calls it.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.GestureList;
import com.solvalio.pdf.annotations.Ink;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.impl.MutableVertices;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A freehand (pencil) annotation: a list of strokes, each a list of vertices (InkList).
 */
public class InkAnnotation extends ShapeAnnotation implements Ink {
	/**
	 * getGestures and getPolylines return this same object, so a removeGesture through either
	 * changes the annotation's strokes directly.
	 */
	private final Gestures gestures = new Gestures();
	private boolean completed = true;

	public InkAnnotation(String contents, ElementContext context) {
		super(contents, context);
	}

	@Override
	public String getSubtype() {
		return "Ink"; //$NON-NLS-1$
	}

	public GestureList getGestures() {
		return gestures;
	}

	/**
	 * Starts a new stroke and returns its vertex list.
	 */
	public Vertices addGesture() {
		MutableVertices v = new MutableVertices();
		// The returned list is the stored one: vertices added to it later become part of the
		// stroke.
		gestures.list.add(v);
		return v;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	@Override
	protected boolean isFillable() {
		return false;
	}

	public void revalidateRectangle() {
		Shape s = createShape();
		// With no strokes and an empty path, the bounds are left as they are.
		if (s.getBounds2D().isEmpty() && gestures.getGestureCount() == 0) {
			return;
		}
		Rectangle2D b = strokeBounds(s);
		setBounds(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		// InkList is rewritten only once a dictionary exists.
		if (dictionary != null) {
			writeGeometry(dictionary);
		}
	}

	/**
	 * Scales and moves every stroke so that their bounds fill the rectangle.
	 */
	public void fitToRectangle(Rectangle2D target, boolean keepClosed) {
		Rectangle2D src = createShape().getBounds2D();
		// A zero source width or height gives a factor of 1. Example: source 10 by 20 at (5,5),
		// target 30 by 40 at (0,0) gives factors 3 and 2, so (10,15) maps to (15,20).
		double sx = src.getWidth() > 0 ? target.getWidth() / src.getWidth() : 1;
		double sy = src.getHeight() > 0 ? target.getHeight() / src.getHeight() : 1;
		for (int g = 0; g < gestures.list.size(); g++) {
			MutableVertices old = gestures.list.get(g);
			MutableVertices v = new MutableVertices();
			for (int i = 0; i < old.getVertexCount(); i++) {
				Point2D p = old.getVertex(i);
				v.addVertex(target.getX() + (p.getX() - src.getX()) * sx, target.getY() + (p.getY() - src.getY()) * sy);
			}
			// A stroke whose first and last points were equal gets its first point appended again
			// if scaling left the ends apart, so it still closes.
			if (keepClosed && v.getVertexCount() > 1 && old.getVertex(0).equals(old.getVertex(old.getVertexCount() - 1))
					&& !v.getVertex(0).equals(v.getVertex(v.getVertexCount() - 1))) {
				v.addVertex(v.getVertex(0).getX(), v.getVertex(0).getY());
			}
			// The stroke is replaced, so a vertex list that addGesture returned earlier is no
			// longer part of the annotation.
			gestures.list.set(g, v);
		}
		revalidateRectangle();
	}

	@Override
	protected Shape createShape() {
		GeneralPath p = new GeneralPath();
		for (MutableVertices v : gestures.list) {
			for (int i = 0; i < v.getVertexCount(); i++) {
				// A stroke of one vertex adds only a moveTo and draws nothing.
				if (i == 0) {
					p.moveTo(v.getVertex(i).getX(), v.getVertex(i).getY());
				} else {
					p.lineTo(v.getVertex(i).getX(), v.getVertex(i).getY());
				}
			}
		}
		return p;
	}

	@Override
	protected void readGeometry(PdfDictionary dict) throws PDFException {
		// Cleared first, so reading again replaces the strokes instead of adding to them.
		gestures.list.clear();
		PdfArray ink = (PdfArray) dict.get("InkList"); //$NON-NLS-1$
		if (ink != null) {
			for (int i = 0; i < ink.size(); i++) {
				// Each InkList entry must be an array; each becomes one stroke, in order.
				gestures.list.add(new MutableVertices(((PdfArray) ink.get(i)).toDoubleArray()));
			}
		}
	}

	@Override
	protected void writeGeometry(PdfDictionary d) {
		PdfArray ink = new PdfArray();
		for (MutableVertices v : gestures.list) {
			ink.add(new PdfArray(v.toArray()));
		}
		d.put("InkList", ink); //$NON-NLS-1$
	}

	private static class Gestures implements GestureList {
		final Vector<MutableVertices> list = new Vector<MutableVertices>();

		public int getGestureCount() {
			return list.size();
		}

		public Vertices getGesture(int index) {
			return list.get(index);
		}

		public void removeGesture(int index) {
			// Removing by index shifts every later stroke down by one.
			list.remove(index);
		}
	}

	/**
	 * Starts a new stroke (the pencil editor's polyline).
	 */
	public Vertices addPolyline() {
		return addGesture();
	}

	public GestureList getPolylines() {
		return gestures;
	}
}
