/*
 * A component that edits a rubber stamp annotation on the page: the constructor gives it an
 * AnnotationMouseController with corner and edge handles, checkPoints keeps moves and resizes on
 * the page, and showDialog opens the stamp properties dialog. Tool settings such as the minimum
 * size come from RubberStampTool. createFor and setModel keep the stamp's rotation in step with
 * the paint angle, the first removing it from a copy and the second adding it.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.RubberStampTool;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;
import com.solvalio.pdf.annotations.ui.WidgetComponent;

public class RubberStampAnnotation extends WidgetComponent implements DimensionController {
	private PDFViewerBean viewer;
	/**
	 * Owns this stamp's selection handles and mouse handling; it is created, registered and given
	 * handles in the constructor.
	 */
	private AnnotationMouseController controller;


	public RubberStampAnnotation(StampAnnotation annotation, Point2D posOnPage, PDFViewerBean viewer) {
		super(annotation, posOnPage, viewer);
		this.viewer = viewer;
		controller = new AnnotationMouseController(this, viewer);
		controller.registerListeners();
		controller.addCornerHandles();		
		controller.addEdgeHandles();
	}

	protected void initialize() {
		prepareComponent();
		super.initialize();		
	}	
	
	/**
	 * Reports the rubber stamp tool's show-properties-dialog setting.
	 */
	public boolean isActive() {
		return RubberStampTool.isShowPropDialog(); 
	}
	
	public Dimension getDimensionSize() {
		return RubberStampTool.getMinimumAnnotSize();
	}

	
	public void paint( Graphics g){
		// Keep the stroke unchanged by the annotation's own painting
		Stroke stroke = ((Graphics2D) g).getStroke();
		super.paint(g);
		((Graphics2D) g).setStroke(stroke);

		// Children are painted after the stroke is restored, so they draw with the caller's
		// stroke.
		paintChildren(g);
	}
	
	
	public void setDimensions(int xDim, int yDim) {
		applySize(xDim, yDim);
	}
	
	public boolean checkPoints(int dragMode, Point2D curPoint,
			Point2D startPoint, Point2D endPoint) {

		// Viewer zoom as a factor, e.g. a scale of 150 gives 1.5.
		double scale = viewer.getScale2D() / 100.0;

		// Mode 0 moves the stamp: its size stays the annotation rectangle times zoom and stamp
		// scale, and only the top-left corner follows the drag. Mode 1 resizes to the rectangle
		// spanned by the current and end points. Other modes change nothing, and the method always
		// returns true.
		if (dragMode == 0) {
			// Keep selected rubber stamp on page
			double stampScale = scale * LayoutConstants.SCALE_FACTOR * ((StampAnnotation)annotation).getStampScale();
			fitOnPage(
					(int) Math.min(curPoint.getX(), endPoint.getX()), 
					(int) Math.min(curPoint.getY(), endPoint.getY()),
					(int) Math.round(annotation.getRectangle().getWidth() * stampScale),
					(int) Math.round(annotation.getRectangle().getHeight() * stampScale),	
					viewer.getScale2D() / 100.0);
		} else if (dragMode == 1) {
			fitOnPage((int) Math.min(curPoint.getX(), endPoint.getX()),
					(int) Math.min(curPoint.getY(), endPoint.getY()),
					(int) Math.abs(endPoint.getX() - curPoint.getX()),
					(int) Math.abs(endPoint.getY() - curPoint.getY()), scale);
		}

		return true;
	}
		
	
	
	public int showDialog(Window owner, boolean isEditable) {
		RubberStampDialogController stampDialogController = new RubberStampDialogController();
		
		boolean isDocEditable = canEdit(viewer.getDocument());
		Page page = (Page) getPage();
		int pageIndex = 0;
		// Without a page the dialog gets page index 0.
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		return stampDialogController.showEditDialog(owner, viewer, pageIndex,
				isEditable, (StampAnnotation) annotation, Messages.translator.getString("RubberStamp") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("AnnotationProperties"),isDocEditable ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer annotPaintData) {
		
		// Works on a copy, so the original stamp is untouched; the copy's rotation has the paint
		// angle removed, e.g. a stamp at 90 drawn at 30 degrees gets 60, the inverse of the
		// addition setModel makes.
		Annotation2 annotation = ((Annotation2)getAnnotation()).createCopy();
		if (annotation != null){
			int stampRotation = ((StampAnnotation)annotation).getRotation();
			int rotationAngle = (int) (Math.toDegrees(annotPaintData.getAngle()));
			((StampAnnotation)annotation).setRotation((stampRotation - rotationAngle), true);
			
			RubberStampAnnotation rubberStamp = new RubberStampAnnotation((StampAnnotation)annotation, new Point2D.Double(0,0), bean);
			// The new component takes the bean's zoom as a factor.
			rubberStamp.setScale(bean.getScale2D() / 100.0);
			return rubberStamp;
		}
		
		return null;
	}
	
	public void setSelected(boolean select){
		// Handles are shown or hidden before the base selection state changes.
		controller.setHandlesVisible(select);
		super.setSelected(select);
	}

	public void setModel(LayoutConstants actAP) {
		// Adds the paint angle in degrees to the stamp rotation before the base model is set; the
		// int cast drops fractional degrees, e.g. 30.7 becomes 30.
		int stampRotation = ((StampAnnotation)annotation).getRotation();
		
		int rotationAngle = (int) (Math.toDegrees(actAP.getAngle()));
		((StampAnnotation)annotation).setRotation((stampRotation+rotationAngle),false);

		
		super.setModel(actAP);
	}

	
}
