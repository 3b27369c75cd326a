/*
 * Creates a two-point line annotation. The first left press fixes the anchor, mouse motion drags
 * the end point, and the next press, or a release away from the anchor, commits it once. Each
 * end-point change goes through moveEnd, which applies the shift angle constraint, calls
 * checkPoints with code 1 and repaints the changed area. Hover snapping and the global shift
 * constraint apply only when the line's intent is a dimension. A page resize remaps both points to
 * the new scale and origin.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class DimensionTool extends AnnotationCreationTool {
	/**
	 * Set at the commit, so the press and release of the same gesture cannot commit twice.
	 */
	private boolean dragged = false;

	public DimensionTool(DimensionController component, boolean creating) {
		super(component, creating);
	}
	
	public void activate(PDFViewerBean bean, GlassPane canvas) {
		canvas.setCursor(GlassPane.TOOL_CURSOR);
		
		super.activate(bean, canvas);
	}

	protected ToolFactory createEditAction(DimensionController component) {
		return new DimensionTool(component, this.creating);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// don't do anything - cursor is set in activate()
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup trigger shows the page's shared context menu, not a tool-specific one.
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			if (anchor == null) {
				anchor = new Point2D.Double(e.getPoint().x, e.getPoint().y);
				if (hoverPoint != null) {
					anchor.setLocation(hoverPoint.x, hoverPoint.y);
				}

				((WidgetComponent) annotationItem).setScale(notesBean.getScale2D() / 100d);

				pageComponent = findComponentAt(e.getX(), e.getY());
				if (pageComponent != null) {
					pageComponent.addComponentListener(resizeListener);
					pageComponent.setModel(this);
					viewBounds = pageComponent.getBounds();
				}

				currentPoint = new Point2D.Double(anchor.x, anchor.y);

				// Code 0 starts the line with both ends at the anchor.
				annotationItem.checkPoints(0, anchor, null, anchor);

				overlay.paintImmediately(((WidgetComponent) annotationItem).getBounds());
			} else {
				// A second click commits if the end point differs from the anchor.
				completeIfMoved(e);
			}
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Releasing after a drag commits. Releasing the first press in place leaves the end on the
		// anchor, so nothing commits and the user can click a second point instead.
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1 && 
				!notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().isShowing()) {
			completeIfMoved(e);
		}
	}
	
	/**
	 * The snapped and constrained end is compared with the anchor.
	 */
	private void completeIfMoved(MouseEvent e) {
		// Commit the annotation once the end point differs from the anchor
		if (!dragged && anchor != null) {
			Point2D.Double newPoint = new Point2D.Double(e.getX(), e.getY());
			
			if (hoverPoint != null) {
				newPoint.setLocation(hoverPoint.x, hoverPoint.y);
			}
			
			// Handles shift-key constraints
			moveEnd(newPoint, e.isShiftDown());
			
			// Point2D.equals compares coordinates, so when snapping puts the end exactly on the
			// anchor the line is not committed.
			if (!newPoint.equals(anchor)) {
				dragged = true;
				commitAnnotation();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (zooming) {
			return;
		}
		
		if (AnnotationTools.isSnapEnabled() && isDimension()) {
			updateHover(e);
		}
		
		moveEnd(new Point2D.Double(e.getPoint().x, e.getPoint().y), e.isShiftDown());
	}
	
	/**
	 * Reads the intent of the underlying line annotation.
	 */
	protected boolean isDimension() {
		return ((LineAnnotation) ((WidgetComponent) annotationItem).getAnnotation()).isIntentDimension();
	}
	
	private void moveEnd(Point2D.Double newPoint, boolean isShiftDown) {
		if (anchor == null) {
			return;
		}
		
		if (isShiftDown || 
				AnnotationTools.isShiftKeyPressed() && isDimension()) {
			// The angle is constrained about the anchor, the line's fixed end.
			snapToAngle(anchor, newPoint);
		}

		Rectangle r0 = ((WidgetComponent) annotationItem).getBounds();

		annotationItem.checkPoints(1, anchor, currentPoint, newPoint);

		currentPoint.setLocation(newPoint);

		Rectangle r1 = r0.union(((WidgetComponent) annotationItem).getBounds());

		r1.width++;
		r1.height++;

		overlay.paintImmediately(r1);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (AnnotationTools.isSnapEnabled() && isDimension()) {
			updateHover(e);
		}
		
		// Movement after the first press drags the end point as if a button were held.
		if (anchor != null) {
			this.mouseDragged(e);
		}
	}

	@Override
	public void paintAnnotation(Graphics2D g2d) {
		if (zooming) {
			return;
		}
		
		Graphics2D g = (Graphics2D) g2d.create();
		try {
			super.paintAnnotation(g);
		} finally {
			g.dispose();
		}
		
		drawHover(g2d);
	}

	@Override
	public void detach() {
		super.detach();

		anchor = null;
	}
	
	/**
	 * Uses the same mapping as the polyline tool: subtract the old origin, undo the old scale,
	 * apply the new scale, add the new origin. Only the two end points need remapping.
	 */
	@Override
	protected void onComponentResized(AnnotationContainer c) {
		WidgetComponent lineAnnot = (WidgetComponent) annotationItem;

		AffineTransform oldTransform = lineAnnot.getInverseScaleTransform();

		lineAnnot.setScale(c.getScale());

		AffineTransform transform = new AffineTransform();
		transform.translate(c.getX(), c.getY());
		
		transform.concatenate(lineAnnot.getScaleTransform());
		transform.concatenate(oldTransform);
	
		transform.translate(-viewBounds.x, -viewBounds.y);

		transform.transform(anchor, anchor);
		transform.transform(currentPoint, currentPoint);

		viewBounds = c.getBounds();
	}
}
