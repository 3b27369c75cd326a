/*
 * Shows a file attachment annotation as a movable icon. The constructor keeps the viewer and
 * registers an AnnotationMouseController, whose handles are visible only while the component is
 * selected. Placement modes 0 and 1 move the icon and keep its size, and createFor never makes a
 * copy.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.FileAttachmentView;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.FileAttachmentTool;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

public class FileAttachmentComponent extends FileAttachmentView implements DimensionController {

	private PDFViewerBean viewer;
	private AnnotationMouseController helper;

	public FileAttachmentComponent(FileAttachmentAnnotation annot, Point2D startPoint, PDFViewerBean bean) {
		super(annot, startPoint, bean);
		viewer = bean;
		helper = new AnnotationMouseController(this, bean);
		helper.registerListeners();
	}

	@Override
	public boolean isActive() {
		// Reads a static file-attachment tool setting shared by every such component.
		return FileAttachmentTool.isShowPropDialog();
	}

	@Override
	public Dimension getDimensionSize() {
		// Returns a -1 by -1 size rather than a tool minimum.
		return new Dimension(-1, -1);
	}

	@Override
	public int showDialog(Window owner, boolean settingAsDefault) {
		FileAttachmentDialog2 dlg = new FileAttachmentDialog2();
		boolean canEdit = canEdit(viewer.getDocument());
		Page page = (Page) getPage();
		int pageIndex = 0;
		// Uses page index 0 when the component is not attached to a page.
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		return dlg.showDialog(owner, viewer, pageIndex, settingAsDefault, ((FileAttachmentAnnotation)annotation), Messages.translator.getString("FileAttachment") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("AnnotationProperties"), canEdit);
	}

	@Override
	public void setDimensions(int w, int h) {
		resizeAnnotation(w, h);
	}

	@Override
	public boolean checkPoints(int type, Point2D startPoint, Point2D middlePoint, Point2D endPoint) {
		// Modes 0 and 1 move the icon to the end point
		if (type == 0 || type == 1) {
			// The casts truncate, so a fourth argument of (120.7, 45.2) places the icon at x 120,
			// y 45; width and height stay at their current pixel size.
			setScaledBounds((int)endPoint.getX(), (int)endPoint.getY(), getWidth(), getHeight(), viewer.getScale2D() / 100.0);
		}
		return true;
	}
	
	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);

		// Handles are visible only while the component is selected.
		helper.setHandlesVisible(b);
	}

	@Override
	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer target) {
		// Returning null means no copy is made through this route.
		return null;
	}

}
