/*
 * Displays a link annotation that can be moved and resized through handles from
 * AnnotationMouseController, which start out disabled. Selecting the component activates it when
 * the viewer allows editing, creating the corner and edge handles once; deselecting disables them
 * and restores the idle cursor. A left double-click or showDialog opens LinkPropertiesDialog with
 * the title set through setDialogTitle.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.LinkAnnotationView;
import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.LinkTool;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class LinkAnnotationComponent extends LinkAnnotationView implements DimensionController {

	private PDFViewerBean viewer;
	private AnnotationMouseController handler;
	
	private String dialogTitle = ""; //$NON-NLS-1$

	public LinkAnnotationComponent(LinkAnnotation link, Point2D pageOrig, PDFViewerBean viewer) {
		super(link, pageOrig, viewer);

		this.viewer = viewer;

		handler = new AnnotationMouseController(this, viewer);
		handler.registerListeners();
		handler.setHandlesEnabled(false);
	}

	@Override
	public boolean isActive() {
		return LinkTool.isShowPropDialog();
	}

	@Override
	public Dimension getDimensionSize() {
		return LinkTool.getMinimumAnnotSize();
	}

	public void setDimensions(int w, int h) {
		applyDimensions(w, h);
	}
	
	@Override
	public boolean checkPoints(int tool, Point2D pageOrig, Point2D currentPt, Point2D dragPt) {
		// Tools 0 and 1 set the bounds to the rectangle spanned by the two points in any drag
		// direction: origin (100, 50) and drag (60, 80) give x 60, y 50, width 40, height 30.
		if (tool == 0 || tool == 1) {
			final double scale = viewer.getScale2D() / 100.0d;
			setPageBounds((int) Math.min(pageOrig.getX(), dragPt.getX()),
					(int) Math.min(pageOrig.getY(), dragPt.getY()),
					(int) Math.abs(dragPt.getX()-pageOrig.getX()),
					(int) Math.abs(dragPt.getY()-pageOrig.getY()),
					scale);	
		}
		
		return true;
	}
	
	public int showDialog(Window parent, boolean showUI) {
		LinkPropertiesDialog linkPropertiesDialog = new LinkPropertiesDialog();

		// Falls back to page index 0 when the component has no page.
		Page page = (Page) getPage();
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		return linkPropertiesDialog.showDialog(parent, viewer, pageIndex, showUI,
				(LinkAnnotation) annotation, canModify(viewer.getDocument()),
				!showUI, viewer.getDocument(), dialogTitle);
	}

	/**
	 * Paints the annotation, then its children and, when selected, the
	 * selection.
	 */
	public void paint(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		
		// Paint the annotation itself, keeping the current stroke
		Stroke oldStroke = g2d.getStroke();
		super.paint(graphics);
		// Restores the stroke left by the superclass so children and the selection are painted
		// with the caller's stroke.
		g2d.setStroke(oldStroke);

		// Paint the children
		paintChildren(graphics);

		if (isSelected()) {
			paintSelection(g2d);
		}
	}

	@Override
	public DimensionController createFor(PDFNotesBean src, AnnotationContainer pgCon) {
		return null;
	}
	
	public void setSelected(boolean selected) {
		// Deselection disables the handles, drops the forced active state and resets the cursor
		// before the superclass records the change.
		if (!selected) {
			handler.setHandlesEnabled(selected);
			forceActive = selected;
			setCursor(getIdleCursor());
		} else if (ViewerUtils.isEditingEnabled(viewer)) {
			activate();
		}
		super.setSelected(selected);
	}
	
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	
	public void activate() {
		// Handles are created only while the component has no children, so repeated activation
		// reuses them.
		if (getComponentCount() == 0) {
			handler.addCornerHandles();
			handler.addEdgeHandles();
		}

		handler.setHandlesEnabled(true);
		forceActive = true;		
		setCursor(getActiveCursor());
	}

	/**
	 * Returns the active cursor while interactive, else the idle cursor.
	 */
	public Cursor getCursor() {
		// The cursor follows the interactive state instead of the last value passed to setCursor.
		if (isInteractive()) {
			return getActiveCursor();
		}

		return getIdleCursor();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// A left double-click opens the dialog with its UI shown, parented to this component's
		// window.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2) {
			showDialog(SwingUtilities.windowForComponent(this),
					true);
		}
	}
}
