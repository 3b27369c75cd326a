package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;

import java.awt.geom.Point2D;

/**
 * The handle model of one point of a callout's arrow: index 0 is the arrow head, index 2 the
 * knee (the arrow is stored as x, y pairs). Dragging it moves that point only.
 */
public class CalloutHandle extends AnnotationHandle {
	private final CalloutAnnotation calloutAnnotation;
	private final int pointIndex;

	public CalloutHandle(CalloutAnnotation calloutAnnotation, int pointIndex, WidgetComponent component) {
		super(component);
		this.calloutAnnotation = calloutAnnotation;
		this.pointIndex = pointIndex;
	}

	/**
	 * @return the point in the component's coordinates
	 */
	public Point2D getLocation() {
		double[] arrow = calloutAnnotation.getArrow();
		if (arrow == null || arrow.length < pointIndex + 2) {
			return null;
		}
		Point2D p = new Point2D.Double(arrow[pointIndex], arrow[pointIndex + 1]);
		annotation.getTransform().transform(p, p);
		return p;
	}

	/**
	 * @param location the new point in the parent's (page view's) coordinates
	 */
	public void setLocation(Point2D location) {
		double[] arrow = calloutAnnotation.getArrow();
		if (arrow == null || arrow.length < pointIndex + 2) {
			return;
		}
		Point2D p = new Point2D.Double(location.getX() - annotation.getX(), location.getY() - annotation.getY());
		annotation.getInverseTransform().transform(p, p);
		double[] moved = (double[]) arrow.clone();
		moved[pointIndex] = p.getX();
		moved[pointIndex + 1] = p.getY();
		calloutAnnotation.setArrow(moved);
		annotation.refresh();
	}
}
