/*
 * Places a line annotation either by two separate clicks or by a press-drag-release. The first
 * left press fixes origin, sets the editor's scale, records the page under the pointer, seeds the
 * editor with the start point and paints it. A second press commits the line. So does a release at
 * a point other than origin. Click, move and exit events are swallowed, so the base tool's
 * versions of those handlers never run here.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdfNotes.callout.DimensionController;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class TwoClickLineTool extends AnnotationPlacementTool {
	
	public TwoClickLineTool (DimensionController annotationItem, boolean continuous) {
		super(annotationItem, continuous);
	}
	
	public void mouseClicked(MouseEvent e) {
		// do nothing, but don't call super either
	}
	
	public void mouseMoved(MouseEvent e) {
		// do nothing, but don't call super either
	}
	
	public void mouseExited(MouseEvent e) {
		// do nothing, but don't call super either
	}
	
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(pageContainer, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			if (origin == null) {
				origin = new Point(e.getPoint().x, e.getPoint().y);
				((WidgetComponent)annotationComponent).setScale(notesBean.getScale2D()/100.0);
				pageIndex = notesBean.getPageByLocation(e.getX(), e.getY());
				if (pageIndex != -1)
					((WidgetComponent) annotationComponent).getAnnotation().updatePageTop(((com.solvalio.pdf.document.Page) notesBean.getDocument().getIPage(pageIndex)).getMediaBox().getMaxY());
				// lastPoint is a separate Point, so moving it later never shifts origin.
				lastPoint = new Point(origin.x, origin.y);
				
				annotationComponent.processPoints(0, origin, null, origin);
				pageContainer.paintImmediately(((WidgetComponent)annotationComponent).getBounds());
			} else {
				commitAnnotation();
			}
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(pageContainer, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1 && !notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().isShowing()) {
			// A release exactly at origin is a plain click and leaves the line open for a second
			// click; a drag that ends elsewhere commits at once.
			if (origin != null && !e.getPoint().equals(origin)) {
				commitAnnotation();
			}
		}
	}
	
	public void mouseEntered(MouseEvent e) {
		// Re-entering the page while a line is in progress is forwarded as a drag, so the preview
		// catches up with the pointer.
		if (origin != null) {
			mouseDragged(e);
		}
	}
	
	protected ToolFactory createTool(DimensionController annotationItem) {
		return new TwoClickLineTool(annotationItem, continuous);
	}
}
