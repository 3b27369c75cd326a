/*
 * Wraps a sound annotation widget for the notes viewer. It attaches an AnnotationMouseController
 * that handles dragging, selection and handles. As a DimensionController, placement clicks move
 * the widget to the clicked point and never resize it. Property editing is delegated to a
 * SoundPropertiesController, which receives the page index and the document's edit permission.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.SoundWidget;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.SoundTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public class SoundEditor extends SoundWidget implements DimensionController {
	private PDFViewerBean viewer;
	private AnnotationMouseController mouseHandler;
	
	public SoundEditor(com.solvalio.pdf.annotations.widgets.SoundAnnotation annotation, Point2D viewerPoint, PDFViewerBean viewer) {
		super(annotation, viewerPoint, viewer);
		this.viewer = viewer;

		mouseHandler = new AnnotationMouseController(this, viewer);
		// Listeners must be registered before the controller receives any mouse events on this
		// widget.
		mouseHandler.registerListeners();
	}
	
	
	
	@Override
	public boolean isActive() {
		// Tied to SoundTool's show-property-dialog setting.
		return SoundTool.isShowPropDialog();
	}



	@Override
	public Dimension getDimensionSize() {
		// Returns -1 by -1, meaning no fixed size is reported for placement.
		return new Dimension (-1, -1);
	}

	@Override
	public boolean checkPoints(int side, Point2D topLeft,	Point2D bottomRight, Point2D viewerPoint) {
		// Only sides 0 and 1 reposition the widget, keeping its current width and height. The
		// scale is the viewer percent over 100, so 150 becomes 1.5. Every call returns true.
		if (side == 0 || side == 1) {
			setPlacement((int)viewerPoint.getX(), (int)viewerPoint.getY(), getWidth(), getHeight(), viewer.getScale2D() / 100.0);
		}
		
		return true;
	}

	@Override
	public void setDimensions(int width, int height) {
		updateSize(width, height);
	}



	@Override
	public int showDialog(Window parent, boolean editable) {
		SoundPropertiesController controller = new SoundPropertiesController();
		boolean canSetAddProperties = isDocumentEditable(viewer.getDocument());
		
		Page page = (Page)getPage();
		// Falls back to page 0 when the widget has no page.
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		return controller.showSoundDialog(parent, viewer, pageIndex, editable, (com.solvalio.pdf.annotations.widgets.SoundAnnotation)annotation, Messages.translator.translate("Sound") + " - " + Resources.translator.translate("AnnotationProperties"), canSetAddProperties);
	}


	@Override
	public DimensionController createFor(PDFNotesBean viewer, AnnotationContainer target) {
		// Always returns null; this class creates no controller for other targets.
		return null;
	}

	
	/**
	 * Handle visibility follows selection and is updated before the superclass records the new
	 * state.
	 */
	public void setSelected (boolean b) {
		mouseHandler.setHandlesVisible (b);
		super.setSelected (b);
	}
}
