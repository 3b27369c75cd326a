/*
 * Provides a small square Swing handle that moves one point of an annotation widget by mouse drag.
 * The handle's position always mirrors its AnnotationHandle model, and drags write the new point
 * back into that model. For callout annotations, a press snapshots the callout geometry and the
 * matching release compares it with the current geometry, recording a single undoable edit and a
 * document-changed event when they differ. Subclasses change how a drag maps to a point by
 * overriding dragTo.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.ArrowGeometryEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class AnnotationHandle2 extends JComponent implements MouseListener, MouseMotionListener {
	protected WidgetComponent annotation;
	protected PDFViewerBean viewer;
	/**
	 * Width and height of the handle in pixels.
	 */
	public final static int HANDLE_SIZE = 6;

	protected Point dragOrigin;

	protected AnnotationHandle location;

	/**
	 * Copies of the callout geometry taken at mouse press, used on release both to detect a change
	 * and as the undo state.
	 */
	private Rectangle2D originalRect;
	private Rectangle2D originalInnerRect;
	private double[] originalArrow;

	public AnnotationHandle2(WidgetComponent widget, AnnotationHandle location, int cursorType, PDFViewerBean viewer) {
		init(widget, location, Cursor.getPredefinedCursor(cursorType), viewer);
	}

	public AnnotationHandle2(WidgetComponent widget, AnnotationHandle location, Cursor c, PDFViewerBean viewer) {
		init(widget, location, c, viewer);
	}

	private void init(WidgetComponent widget, AnnotationHandle location, Cursor c, PDFViewerBean viewer) {
		this.annotation = widget;
		this.viewer = viewer;
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(c);
		// Handles start hidden and unfocusable, so showing them is left to the widget, and
		// clicking a handle never takes keyboard focus.
		setVisible(false);
		setFocusable(false);

		this.location = location;
		// getLocation is overridden to read the model, so this call moves the component to the
		// model's point.
		setLocation(getLocation());

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void paint(Graphics g) {
		if (isVisible()) {
			// The bounds are resynced on every paint in case the model point moved since the last
			// layout.
			setLocation(getLocation());
			g.setXORMode(Color.white);
			// XOR painting against white inverts the pixels below, keeping the handle visible on
			// any background; the minus one makes a 5 by 5 square inside the 6 by 6 bounds.
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);

		}

	}

	public void updateLocation() {
		setLocation(getLocation());
	}

	protected boolean canEdit() {
		// Editing needs both the annotation's permissions on the current document and the handle
		// itself to be enabled.
		if (AnnotationPermissions.isEditable(annotation.getAnnotation(), viewer.getDocument()) && isEnabled())
			return true;
		else
			return false;
	}

	public void mouseClicked(MouseEvent e) {
		// A double left click on a callout handle is forwarded so the callout places its text
		// caret at the click.
		if (AnnotationHandle2.this.location instanceof CalloutHandle2) {
			if (annotation instanceof CalloutComponent && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				CalloutComponent callout = (CalloutComponent) annotation;
				callout.positionCaret(e);
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (!canEdit()) {
			return;
		}
		// get the position, on the screen, of where this handle is located
		Point loc = getLocationOnScreen();

		// save the position, on the screen, where the drag started
		dragOrigin = e.getPoint();
		// The press point is relative to the handle, so adding the handle's screen location turns
		// it into screen coordinates.
		dragOrigin.translate(loc.x, loc.y);

		if (annotation.getAnnotation() instanceof com.solvalio.pdf.annotations.widgets.CalloutAnnotation) {
			com.solvalio.pdf.annotations.widgets.CalloutAnnotation callout = ((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation.getAnnotation());
			// The geometry is cloned because the drag changes the callout's own objects; keeping
			// references would make the snapshot follow the drag.
			originalRect = (Rectangle2D) callout.getRectangle().clone();
			originalInnerRect = (Rectangle2D) callout.getInnerRect().clone();
			originalArrow = callout.getArrow().clone();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!canEdit()) {
			return;
		}

		if (annotation.getAnnotation() instanceof com.solvalio.pdf.annotations.widgets.CalloutAnnotation) {

			if (hasChanged((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation.getAnnotation())) {
				// The edit receives the pre-drag geometry; it is added to the undo manager only
				// when the viewer is a PDFNotesBean.
				ArrowGeometryEdit ae = new ArrowGeometryEdit((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation.getAnnotation(), originalRect, originalInnerRect,
						originalArrow, viewer);
				// The drag has already changed the callout, so the edit is only recorded.
				if (viewer instanceof PDFNotesBean)
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).record(ae);

				// document has changed
				Page p = (Page) annotation.getPage();
				// The change event needs a page index, so it is sent only when the widget has a
				// page.
				if (p != null)
					viewer.documentChanged(new DocumentEvent(null, 12, p.getPageIndex(), annotation.getAnnotation()));
			}
		}

		// Called for any annotation type, callout or not, once editing is allowed.
		annotation.finishDrag();
	}

	/**
	 * Reports a change if either rectangle differs or the arrow arrays differ in length or in any
	 * element; for example a 6-value arrow against a 4-value snapshot returns true at once.
	 */
	private boolean hasChanged(com.solvalio.pdf.annotations.widgets.CalloutAnnotation callout) {
		if (!originalRect.equals(callout.getRectangle())) {
			return true;
		}
		if (!originalInnerRect.equals(callout.getInnerRect())) {
			return true;
		}
		double[] ar = callout.getArrow();

		if (ar.length != originalArrow.length) {
			return true;
		}
		for (int x = 0; x < ar.length; x++) {
			if (ar[x] != originalArrow[x]) {
				return true;
			}
		}
		return false;
	}

	public void mouseDragged(MouseEvent e) {
		if (!canEdit()) {
			return;
		}

		dragTo(e.getPoint());
	}

	/**
	 * Drag handler that moves the handle to the dragged location. Subclasses override this method to define the
	 * drag behavior.
	 */
	protected void dragTo(Point p) {
		// offset the point by this handle's and the widget's locations
		Point screenLocation = getLocation();
		Point widgetLocation = annotation.getLocation();

		p.translate(screenLocation.x, screenLocation.y);
		p.translate(widgetLocation.x, widgetLocation.y);
		// The model moves only when the translated point passes isWithinBounds; otherwise the drag
		// step is dropped and nothing repaints.
		if (location.isWithinBounds(p)) {
			location.setLocation(p);
			annotation.repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	public Point getLocation() {
		// Coordinates are truncated to int, so a model X of 10.9 gives a component X of 10.
		return new Point((int) location.getLocation().getX(), (int) location.getLocation().getY());
	}
}
