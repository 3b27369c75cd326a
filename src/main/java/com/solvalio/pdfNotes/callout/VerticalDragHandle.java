/*
 * A handle that can only move horizontally: it records the Y of its anchor once when built, and
 * every drag keeps that Y while the X follows the mouse.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Point;
import java.awt.geom.Point2D;

public class VerticalDragHandle extends AnnotationHandle2 {

	private double constrainedY;

	public VerticalDragHandle(WidgetComponent widget, AnnotationHandle location, int cursorType, PDFViewerBean viewer) {
		super(widget, location, cursorType, viewer);
		constrainedY = location.getLocation().getY();
	}

	@Override
	protected void dragTo(Point point) {

		// offset the point by this handle's and the widget's locations
		Point screenLocation = getLocation();
		Point widgetLocation = annotation.getLocation();

		point.translate(screenLocation.x, screenLocation.y);
		point.translate(widgetLocation.x, widgetLocation.y);
		// The Y stays fixed at constrainedY; unlike the base class, no isWithinBounds check limits
		// the drag.
		location.setLocation(new Point2D.Double(point.getX(), constrainedY));
		annotation.repaint();
	}
}
