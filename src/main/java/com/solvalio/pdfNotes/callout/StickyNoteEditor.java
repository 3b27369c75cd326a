/*
 * Edits sticky-note text annotations on a TextComponent base. The constructor installs an
 * AnnotationMouseController, which shows selection handles when setSelected is called. showDialog
 * opens a StickyNoteDialog for the annotation's page, and checkPoints moves the note to each new
 * point while keeping its current size.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.AnnotationPopup;
import com.solvalio.pdf.annotations.ui.NoteWidget;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public class StickyNoteEditor extends NoteWidget implements
		DimensionController, EditorListener {

	private AnnotationMouseController controller;
	private PDFViewerBean viewer;

	public StickyNoteEditor(TextAnnotation annot, Point2D convertPoint,
			PDFViewerBean viewer) {
		super(annot, convertPoint, viewer);
		this.viewer = viewer;

		controller = new AnnotationMouseController(this, viewer);
		controller.registerListeners();
	}

	protected AnnotationPopup createEditor() {
		return new PropertiesLabelPopup(annotation, this, true, viewer);
	}

	public boolean isActive() {
		return StickyNoteTool.isShowPropDialog();
	}
	

	public Dimension getDimensionSize() {
		// Unlike the polygon editor, this editor reports (-1, -1) instead of a minimum size from
		// tool settings.
		return new Dimension(-1, -1);
	}

	@Override
	public int showDialog(Window parent, boolean allowSave) {
		StickyNoteDialog stickyNoteDialog = new StickyNoteDialog();
		String dialogTitle = com.solvalio.pdf.util.Messages.translator.getString("StickyNote")
				+ " - " + Resources.translator.getString("AnnotationProperties");
		boolean hasDocument = isDocumentEditable(viewer.getDocument());

		// Falls back to page index 0 when the component has no page.
		int pageIndex = 0;
		Page page = (Page) getPage();
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		return stickyNoteDialog.showEditDialog(parent, viewer, pageIndex, allowSave,
				(TextAnnotation) annotation, dialogTitle, hasDocument);
	}

	@Override
	public void setDimensions(int width, int height) {
		resizeTo(width, height);
	}

	public boolean checkPoints(int nState, Point2D start, Point2D last,
			Point2D pt) {
		// States 0 and 1 reposition the note at pt, keeping its width and height and passing the
		// zoom as a factor (150 percent becomes 1.5). Every state is accepted.
		if (nState == 0
				|| nState == 1) {
			setBoundsFromPoints((int) pt.getX(), (int) pt.getY(),
					getWidth(), getHeight(), viewer.getScale2D() / 100.0);
		}
		return true;
	}

	/**
	 * Copies the annotation and wraps it in a new editor at the origin, scaled to the bean's zoom.
	 * Returns null if the copy is null.
	 */
	public DimensionController createFor(PDFNotesBean pdfNotesBean, AnnotationContainer parent) {
		Annotation2 copyAnnot = ((Annotation2) getAnnotation()).copy();

		if (copyAnnot != null) {
			StickyNoteEditor se = new StickyNoteEditor((TextAnnotation) copyAnnot,
					new Point2D.Double(0, 0), pdfNotesBean);
			se.setScale(pdfNotesBean.getScale2D() / 100.0);
			return se;
		}

		return null;
	}
	
	@Override
	public void setSelected (boolean isSelected) {
		// The controller's handles are updated before the base class records the selection.
		controller.setHandlesVisible(isSelected);
		super.setSelected(isSelected);
	}
}
