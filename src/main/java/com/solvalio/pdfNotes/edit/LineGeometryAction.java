package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.geom.Rectangle2D;

/**
 * Changes the geometry of a line annotation: either its end points, packed into a rectangle as
 * (x1, y1, x2, y2), or its angle. Like its base, each application swaps the stored geometry with
 * the line's current one.
 */
public class LineGeometryAction extends ChangeBoundsAction {
	private final boolean rotation;
	private double angle;

	public LineGeometryAction(Annotation2 line, double angle, PDFViewerBean viewer) {
		super(line, null, viewer);
		this.rotation = true;
		this.angle = angle;
	}

	public LineGeometryAction(Annotation2 line, Rectangle2D endPoints, PDFViewerBean viewer) {
		super(line, endPoints, viewer);
		this.rotation = false;
	}

	protected void applyBounds() {
		LineAnnotation line = (LineAnnotation) annotation;
		if (rotation) {
			double current = line.getAngle();
			line.setAngle(angle);
			angle = current;
		} else {
			Rectangle2D current = new Rectangle2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2());
			line.setCoordinates(bounds.getX(), bounds.getWidth(), bounds.getY(), bounds.getHeight());
			bounds = current;
		}
		((WidgetComponent) annotation.getComponent()).updateBounds();
		annotation.getComponent().repaint();
		notifyChanged();
	}
}
