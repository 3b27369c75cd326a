/*
 * Keeps a list of vertices as an open or closed path, fits the annotation rectangle around that
 * path, and measures the path length through a scale factor and unit. readGeometry replaces the
 * vertices from the Vertices array and reads the measure; writeGeometry writes them back, adding
 * the measure only for dimension intents. Subclasses choose closure through isClosed, which also
 * makes the shape fillable.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.impl.MutableVertices;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Base of the annotations drawn through a list of vertices: polyline, polygon and cloud.
 */
abstract class VertexShapeAnnotation extends ShapeAnnotation implements MeasurementAnnotation {

	/**
	 * readGeometry replaces this object rather than filling it, so callers still holding an
	 * earlier getVertices result keep the old list.
	 */
	protected MutableVertices vertices = new MutableVertices();
	protected final Measure measure = new Measure();

	VertexShapeAnnotation(String contents, String intent, ElementContext context) {
		super(contents, context);
		this.intent = intent;
	}

	public Vertices getVertices() {
		return vertices;
	}

	public abstract boolean isIntentDimension();

	protected boolean isClosed() {
		return false;
	}

	@Override
	protected boolean isFillable() {
		return isClosed();
	}

	/**
	 * Fits the rectangle around the vertices and writes them to the dictionary.
	 */
	public void revalidateRectangle() {
		// With no vertices, both the rectangle and the dictionary stay as they are.
		if (vertices.getVertexCount() == 0) {
			return;
		}
		java.awt.geom.Rectangle2D b = strokeBounds(createShape());
		setBounds(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		if (dictionary != null) {
			dictionary.put("Vertices", new PdfArray(vertices.toArray())); //$NON-NLS-1$
		}
	}

	/**
	 * @return the length of the path (closed paths include the closing side)
	 */
	public double getLength() {
		double len = 0;
		int n = vertices.getVertexCount();
		for (int i = 1; i < n; i++) {
			len += vertices.getVertex(i).distance(vertices.getVertex(i - 1));
		}
		// The closing side counts only with three or more vertices: a closed triangle (0,0),
		// (3,0), (3,4) measures 3 + 4 + 5 = 12.
		if (isClosed() && n > 2) {
			len += vertices.getVertex(n - 1).distance(vertices.getVertex(0));
		}
		return len;
	}

	public double getScaleRatio() {
		return measure.factor;
	}

	public void setMeasure(double factor, String unit) {
		measure.factor = factor;
		measure.unit = unit;
	}

	public String getMeasurement() {
		// The length is multiplied by the factor before labelling, so a length of 12 with factor
		// 0.5 is labelled as 6.
		return measure.label(getLength() * measure.factor);
	}

	@Override
	protected Shape createShape() {
		GeneralPath p = new GeneralPath();
		for (int i = 0; i < vertices.getVertexCount(); i++) {
			if (i == 0) {
				p.moveTo(vertices.getVertex(i).getX(), vertices.getVertex(i).getY());
			} else {
				p.lineTo(vertices.getVertex(i).getX(), vertices.getVertex(i).getY());
			}
		}
		// With two vertices the path is never closed, so a closed subclass with two points draws a
		// single segment.
		if (isClosed() && vertices.getVertexCount() > 2) {
			p.closePath();
		}
		return p;
	}

	@Override
	protected void readGeometry(PdfDictionary dict) throws PDFException {
		PdfArray v = (PdfArray) dict.get("Vertices"); //$NON-NLS-1$
		vertices = v != null ? new MutableVertices(v.toDoubleArray()) : new MutableVertices();
		measure.read(dict);
	}

	@Override
	protected void writeGeometry(PdfDictionary d) {
		d.put("Vertices", new PdfArray(vertices.toArray())); //$NON-NLS-1$
		if (isIntentDimension()) {
			measure.write(d);
		}
	}
}
