package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The handle model that moves a whole callout: its location is the top-left corner of the text
 * box, and dragging it shifts the box and every arrow point by the same offset.
 */
public class CalloutHandle2 extends AnnotationHandle {
	private final CalloutAnnotation calloutAnnotation;

	public CalloutHandle2(CalloutAnnotation calloutAnnotation, WidgetComponent component) {
		super(component);
		this.calloutAnnotation = calloutAnnotation;
	}

	/**
	 * @return the text box's top-left corner in the component's coordinates
	 */
	public Point2D getLocation() {
		Rectangle2D inner = calloutAnnotation.getInnerRect();
		if (inner == null) {
			return null;
		}
		Point2D p = new Point2D.Double(inner.getX(), inner.getY());
		annotation.getTransform().transform(p, p);
		return p;
	}

	/**
	 * @param location the new corner in the parent's (page view's) coordinates
	 */
	public void setLocation(Point2D location) {
		Rectangle2D inner = calloutAnnotation.getInnerRect();
		if (inner == null) {
			return;
		}
		Point2D p = new Point2D.Double(location.getX() - annotation.getX(), location.getY() - annotation.getY());
		annotation.getInverseTransform().transform(p, p);
		double dx = p.getX() - inner.getX();
		double dy = p.getY() - inner.getY();

		double[] arrow = calloutAnnotation.getArrow();
		double[] moved = arrow == null ? null : (double[]) arrow.clone();
		for (int i = 0; moved != null && i + 1 < moved.length; i += 2) {
			moved[i] += dx;
			moved[i + 1] += dy;
		}
		calloutAnnotation.setCallout(moved, new Rectangle2D.Double(inner.getX() + dx, inner.getY() + dy, inner.getWidth(), inner.getHeight()));
		annotation.refresh();
	}
}
