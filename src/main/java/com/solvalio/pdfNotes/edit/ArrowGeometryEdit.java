/*
 * Swaps a callout annotation's rectangle, inner rectangle and arrow points with stored copies, so
 * each applyBounds call alternates between the old and new geometry. The outer rectangle uses
 * bounds from the superclass, while the inner rectangle and arrow are swapped here through
 * setCallout. After that, the component updates its bounds and repaints, and listeners are
 * notified.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.geom.Rectangle2D;

/**
 * An edit that swaps the bounds, inner rectangle and arrow of a callout annotation
 */
public class ArrowGeometryEdit extends ChangeBoundsAction {
	/** The stored arrow points of the annotation, swapped in on each call */
	private double[] arrow = null;
	/**
	 * Holds the new inner rectangle at first, then the one the annotation had before the latest
	 * call.
	 */
	private Rectangle2D innerRect = null;

	/**
	 * Creates a New Geometry Bound change
	 * @param annot - The annotation we want to change the bounds of the geometry on
	 * @param bounds - The new bounds the annotation
	 * @param innerBounds - The new bounds of the inner rectangle
	 * @param arrowPts - The arrow pts for the line
	 * @param viewer - The viewer the annotation is currently in
	 */
	public ArrowGeometryEdit(Annotation2 annot, Rectangle2D bounds, Rectangle2D innerBounds, double[] arrowPts, PDFViewerBean viewer) {
		// The superclass keeps the annot, bounds and viewer that applyBounds uses.
		super(annot, bounds, viewer);
		//set the starting bounds of the rect
		this.innerRect = innerBounds;
		//set the starting bounds of the arrow data
		this.arrow = arrowPts;
	}

	/**
	 * Apply the changes of switching between the final and original states
	 */
	protected void applyBounds() {
		try {
			//this gets the current bounds (before the change) so we can swap them in and out
			Rectangle2D temp = (Rectangle2D)annotation.getRectangle().clone();
			//this sets the new bounds
			annotation.setRectangle(bounds);
			//this saves the old bounds so the next call to applyChange can change back
			bounds = temp;
			//get the current arrow and inner rect
			temp = (Rectangle2D)((CalloutAnnotation)annotation).getInnerRect().clone();
			// The current inner rectangle and arrow are cloned before setCallout, so the saved
			// values are copies. Both casts require a CalloutAnnotation.
			double[] temp2 = (double[])((CalloutAnnotation)annotation).getArrow().clone();
			//Change back to the old pts
			((CalloutAnnotation)annotation).setCallout(this.arrow, this.innerRect);
			//set these up for the next call
			this.innerRect = temp;
			this.arrow = temp2;

			// update the annotation and its component
			((WidgetComponent)annotation.getComponent()).updateBounds();
			// updateBounds needs the component to be a WidgetComponent; a cast failure lands in
			// the catch below.
			annotation.getComponent().repaint();

			//notify the changed listeners
			notifyChanged();
		} catch (Throwable thrown) {
			// Any failure, checked or not, is rethrown unchanged instead of being wrapped.
			throw sneakyThrow(thrown);
		}
	}

	/** Rethrows the given throwable without wrapping it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
