/*
 * Shows a signature field on a notes page. A right click opens the signature-field menu (through
 * SignatureMouseHandler). The field is moved and resized only after lockSignature, which the
 * menu's Edit item calls: then its handles show and it stays in edit mode until it is deselected.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public class SignatureWidgetEditor extends WidgetComponent implements DimensionController {
	/** The smallest field drawn by a click without dragging */
	private static final Dimension MINIMUM_SIZE = new Dimension(40, 20);

	private final PDFViewerBean viewer;
	private final AnnotationMouseController controller;
	private boolean locked = false;

	public SignatureWidgetEditor(SignatureAnnotation annotation, Point2D location, PDFViewerBean viewer) {
		super(annotation, location, viewer);
		this.viewer = viewer;
		controller = new SignatureMouseHandler(this, viewer);
		controller.registerListeners();
		controller.addCornerHandles();
		controller.setHandlesVisible(false);
	}

	/**
	 * Puts the field into edit mode: its handles show, so it can be moved and resized.
	 */
	public void lockSignature() {
		locked = true;
		controller.setHandlesVisible(true);
		repaint();
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * A signature field has no properties dialog after it is drawn.
	 */
	public boolean isActive() {
		return false;
	}

	public Dimension getDimensionSize() {
		return MINIMUM_SIZE;
	}

	public void setDimensions(int width, int height) {
		resizeTo(width, height);
	}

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
		return RESULT_CANCEL;
	}

	/**
	 * Each signature field is drawn once, so no next field is prepared.
	 */
	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer page) {
		return null;
	}

	public void setSelected(boolean selected) {
		if (!selected) {
			locked = false;
			controller.setHandlesVisible(false);
		}
		super.setSelected(selected);
	}
}
