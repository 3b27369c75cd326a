/*
 * Provides an undoable change to an annotation's text and bounds. It captures the current
 * contents, bounds and page index when it is built. redo and undo both go through applyContents,
 * which sets the text, resets the appearance, sets the bounds and then tells the view.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class AnnotationContentsEdit extends AbstractEdit{
	protected String oldContents, newContents;
	protected Rectangle2D oldBounds;
	protected Rectangle2D newBounds;
	protected Annotation2 annotation;
	protected int pageIndex;

	public AnnotationContentsEdit(Annotation2 annotation, String newContents, Rectangle2D newBounds) {
		this.annotation = annotation;
		this.newContents = newContents;
		// Read from the component at construction, before any change is applied.
		oldBounds = getCurrentBounds();
		this.newBounds = newBounds;
		oldContents = this.annotation.getContents();
		// The component must be a MarkupTooltipView here, or the cast throws ClassCastException.
		pageIndex = ((MarkupTooltipView)this.annotation.getComponent()).getPageIndex();
	}

	/**
	 * Overridable, so a subclass can take the starting bounds from somewhere else.
	 */
	protected Rectangle2D getCurrentBounds() {
		return annotation.getComponent().getBounds();
	}

	@Override
	public void redo() throws PDFException {
		applyContents(oldContents, oldBounds);
	}

	@Override
	public void undo() throws PDFException {
		applyContents(newContents, newBounds);
	}

	protected void applyContents(String contents, Rectangle2D bounds){
		annotation.setContents(contents);
		// drop the appearance stream so it is regenerated
		annotation.getDictionary().removeEntry("AP");
		// Bounds are applied after the appearance entry is removed and before annotUpdated, so the
		// refreshed view sees both changes.
		applyBounds(bounds);
		((MarkupTooltipView)annotation.getComponent()).annotUpdated();
	}

	/**
	 * getBounds grows the rectangle out to whole pixels. For example, x 1.5, y 2.2, width 3,
	 * height 4 becomes x 1, y 2, width 4, height 5.
	 */
	protected void applyBounds(Rectangle2D bounds){
		((WidgetComponent)annotation.getComponent()).updateBounds(new Rectangle(bounds.getBounds()));
	}



}
