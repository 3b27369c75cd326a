/*
 * Shows a circle annotation as a component on a viewer page that can be hit-tested, resized by
 * dragging and edited through the shape properties dialog, like SquareAnnotationPanel does for
 * squares. A filled circle is hit anywhere inside the ellipse, an unfilled one only near its
 * outline.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.CircleTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class CircleEditor extends WidgetComponent implements DimensionController {
	/** The smallest circle drawn by a click without dragging */
	private static final Dimension MINIMUM_SIZE = new Dimension(10, 10);

	private final PDFViewerBean viewer;
	private final AnnotationMouseController controller;

	public CircleEditor(CircleAnnotation annotation, Point2D location, PDFViewerBean viewer) {
		super(annotation, location, viewer);
		this.viewer = viewer;

		controller = new AnnotationMouseController(this, viewer);
		controller.registerListeners();
		controller.addCornerHandles();
		controller.addEdgeHandles();
	}

	public boolean isActive() {
		return CircleTool.isShowPropDialog();
	}

	public Dimension getDimensionSize() {
		return MINIMUM_SIZE;
	}

	public boolean contains(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return false;

		Ellipse2D outer = new Ellipse2D.Double(0, 0, getWidth(), getHeight());
		if (((ShapeAnnotation) getAnnotation()).getInternalColor() != null) {
			return outer.contains(x, y);
		}
		int inset = (int) (((ShapeAnnotation) getAnnotation()).getBorderWidth() * getScaleFactor()) + 10;
		Ellipse2D inner = new Ellipse2D.Double(inset, inset, getWidth() - 2 * inset, getHeight() - 2 * inset);
		return outer.contains(x, y) && !inner.contains(x, y);
	}

	public void setDimensions(int width, int height) {
		resizeTo(width, height);
	}

	/**
	 * States 0 (press) and 1 (drag) span the circle's box between the first and the current point.
	 */
	public boolean checkPoints(int dragType, Point2D originalLocation, Point2D lastLocation, Point2D currentLocation) {
		if (dragType == 0 || dragType == 1) {
			int x = (int) Math.min(originalLocation.getX(), currentLocation.getX());
			int y = (int) Math.min(originalLocation.getY(), currentLocation.getY());
			int w = (int) Math.abs(currentLocation.getX() - originalLocation.getX());
			int h = (int) Math.abs(currentLocation.getY() - originalLocation.getY());
			setAnnotBounds(x, y, w, h, viewer.getScale2D() / 100D);
		}
		return true;
	}

	public int showDialog(Window owner, boolean recordUndo) {
		String title = Messages.translator.getString("Circle") + " - " + Resources.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int pageIndex = getPage() != null ? getPage().getPageIndex() : 0;
		return new ShapeToolDialog().editAnnotation(owner, viewer, pageIndex, recordUndo, (ShapeAnnotation) getAnnotation(), title,
				isEditAllowed(viewer.getDocument()));
	}

	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer page) {
		Annotation2 copy = ((Annotation2) getAnnotation()).createCopy();
		if (copy != null) {
			CircleEditor editor = new CircleEditor((CircleAnnotation) copy, new Point2D.Double(0, 0), bean);
			editor.setScale(bean.getScale2D() / 100D);
			return editor;
		}
		return null;
	}

	public void setSelected(boolean selected) {
		controller.setHandlesVisible(selected);
		super.setSelected(selected);
	}
}
