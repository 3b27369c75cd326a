/*
 * Shows a square or area-highlight annotation as a component on a viewer page that can be
 * hit-tested, resized by dragging and edited through a properties dialog. The constructor attaches
 * an AnnotationMouseController with corner and edge handles, and setSelected shows or hides those
 * handles. Whether the annotation is an area highlight decides whether AreaHighlightTool or
 * SquareTool supplies the minimum size and the show-properties flag. Drags reshape the annotation
 * bounds through checkPoints, and createFor clones the annotation into a new panel at the bean's
 * current scale.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.AreaHighlightTool;
import com.solvalio.pdfNotes.settings.SquareTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;
import com.solvalio.pdf.annotations.ui.WidgetComponent;

/**
 * A SquareAnnotationPanel is used for displaying and editing square annotations
 * on the PDFNotesBean
 */
public class SquareAnnotationPanel extends WidgetComponent implements DimensionController {
	/**
	 * Kept so checkPoints can read the current zoom and showDialog can reach the document.
	 */
	private PDFViewerBean viewer4;
	private AnnotationMouseController controller;

	public SquareAnnotationPanel(SquareAnnotation theAnnotation,
			Point2D location, PDFViewerBean thePDFViewerBean) {
		super(theAnnotation, location, thePDFViewerBean);
		this.viewer4 = thePDFViewerBean;

		// The controller is built only after super has set up the component, then registers its
		// listeners and adds both kinds of resize handle.
		controller = new AnnotationMouseController(this, thePDFViewerBean);
		controller.registerListeners();
		controller.addCornerHandles();
		controller.addEdgeHandles();
	}

	public boolean isActive() {
		if (((SquareAnnotation) annotation).isAreaHighlight()) {
			return AreaHighlightTool.isShowPropDialog();
		} else {
			return SquareTool.isShowPropDialog();
		}
	}

	public Dimension getDimensionSize() {
		if (((SquareAnnotation) annotation).isAreaHighlight()) {
			return AreaHighlightTool.getMinimumAnnotSize();
		} else {
			return SquareTool.getMinimumAnnotSize();
		}
	}

	/**
	 * Returns whether or not this <code>NoteHandler</code> contains the given
	 * coordinates.
	 */
	public boolean contains(int x, int y) {
		// Points outside the component's own width and height are rejected before any shape test.
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;

		// A filled square counts its whole area as a hit, so the test is left to super.
		if (((ShapeAnnotation) annotation).getInternalColor() != null) {
			return super.contains(x, y);
		}

		// If it's transparent, only the border should count
		int bw = (int) ((int) ((ShapeAnnotation) annotation).getBorderWidth() * getScaleFactor());

		// The border width is cut to an int before scaling, then widened by 10 pixels of slack.
		// With width 2.7 and scale 1.5, bw = (int)(2 * 1.5) = 3 and inset = 13. On a 100x60 panel,
		// points with x in 13..87 and y in 13..47 are interior and miss.
		int inset = bw + 10;
		if (x >= inset && x <= getBounds().width - inset && y >= inset && y <= getBounds().height - inset) {
			return false;
		}

		return true;
	}

	public void paint(Graphics g) {
		// The stroke is captured before super.paint and restored afterwards, so paintChildren
		// draws the child handles with the caller's stroke.
		Stroke existingStroke = ((Graphics2D) g).getStroke();

		super.paint(g);

		((Graphics2D) g).setStroke(existingStroke);

		paintChildren(g);
	}

	public void setDimensions(int iNewWidth, int iNewHeight) {
		resizeTo(iNewWidth, iNewHeight);
	}

	public boolean checkPoints(int dragType, Point2D originalLocation,
			Point2D lastLocation, Point2D currentLocation) {
		// Only drag types 0 and 1 reshape the annotation. Every call returns true. For original
		// (50,40) and current (20,70), the bounds become x 20, y 40, width 30, height 30, and a
		// zoom of 150 is passed as scale 1.5.
		if (dragType == 0 || dragType == 1) {
			// Size the square to the rectangle spanned by the drag
			int presetX = (int) Math.min(originalLocation.getX(), currentLocation.getX());
			int presetWidth = (int) Math.abs(currentLocation.getX() - originalLocation.getX());
			int presetY = (int) Math.min(originalLocation.getY(), currentLocation.getY());
			int presetHeight = (int) Math.abs(currentLocation.getY() - originalLocation.getY());

			setAnnotBounds(presetX, presetY, presetWidth, presetHeight, viewer4
					.getScale2D() / 100D);
		}

		return true;
	}


	/**
	 * The title switches to the area highlighter label for area highlights. Page index 0 is used
	 * when the panel has no page.
	 */
	public int showDialog(Window win, boolean bPopup) {
		ShapeToolDialog slt = new ShapeToolDialog();
		String title = Messages.translator.getString("Square") + " - " + Resources.translator.getString("AnnotationProperties");
		if (((SquareAnnotation) annotation).isAreaHighlight())
			title = Messages.translator.getString("AreaHighlighter") + " - " + Resources.translator.getString("AnnotationProperties");

		Page npPage = (Page) getPage();
		int pageIndex = 0;
		if (npPage != null) {
			pageIndex = npPage.getPageIndex();
		}

		return slt.editAnnotation(win, viewer4, pageIndex, bPopup, (ShapeAnnotation) annotation, title, isEditAllowed(viewer4.getDocument()));
	}

	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer page) {
		// If createCopy yields null, no panel is made and null is returned. Otherwise the new
		// panel starts at (0,0) with the bean's zoom divided by 100.
		Annotation2 clonedAnnot = ((Annotation2) getAnnotation()).createCopy();
		if (clonedAnnot != null) {
			SquareAnnotationPanel newNote = new SquareAnnotationPanel((SquareAnnotation) clonedAnnot,
					new Point2D.Double(0, 0), bean);
			newNote.setScale(bean.getScale2D() / 100D);
			return newNote;
		}

		return null;
	}

	public void setSelected(boolean bSelected) {
		// Handle visibility is changed before super.setSelected runs.
		controller.setHandlesVisible(bSelected);

		super.setSelected(bSelected);
	}
}
