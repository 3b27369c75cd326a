package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Polygon;
import com.solvalio.pdf.images.ElementContext;

/**
 * A closed path of vertices; with the PolygonDimension intent it measures an area. While it is
 * being drawn it is not complete, and the preview closes it only when closing is valid.
 */
public class PolygonAnnotation extends VertexShapeAnnotation implements Polygon {
	public static final String INTENT_AREA = "PolygonDimension"; //$NON-NLS-1$

	private boolean complete = true;
	private boolean closingValid = true;
	private boolean autoClose = true;

	public PolygonAnnotation(String contents, String intent, ElementContext context) {
		super(contents, intent, context);
	}

	@Override
	public String getSubtype() {
		return "Polygon"; //$NON-NLS-1$
	}

	@Override
	public boolean isIntentDimension() {
		return INTENT_AREA.equals(intent);
	}

	@Override
	protected boolean isClosed() {
		return complete ? autoClose : autoClose && closingValid;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
		markModified();
	}

	public void setClosingValid(boolean valid) {
		closingValid = valid;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	/**
	 * @return the enclosed area in square points (shoelace formula)
	 */
	public double getArea() {
		double a = 0;
		int n = vertices.getVertexCount();
		for (int i = 0; i < n; i++) {
			java.awt.geom.Point2D p = vertices.getVertex(i), q = vertices.getVertex((i + 1) % n);
			a += p.getX() * q.getY() - q.getX() * p.getY();
		}
		return Math.abs(a) / 2;
	}

	/**
	 * @return the area while drawing: zero until closing is valid
	 */
	public double getPreviewArea() {
		return closingValid ? getArea() : 0;
	}

	public void updateMeasurement() {
		if (isIntentDimension() && dictionary != null) {
			measure.write(dictionary);
		}
	}

	@Override
	public String getMeasurement() {
		return measure.areaLabel(getArea() * measure.factor * measure.factor);
	}
}
