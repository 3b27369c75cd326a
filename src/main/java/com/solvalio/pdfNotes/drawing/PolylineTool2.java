/*
 * Lets the user draw a polyline or polygon vertex annotation by clicking one vertex at a time,
 * with the editor held in annotationItem receiving every point through checkPoints. The first left
 * press sets anchor. Mouse motion moves the pending vertex in currentPoint, each later press fixes
 * it and moves cursorPoint to it, and the shape is committed by clicking near the first point
 * (polygons) or on the last fixed point (polylines), by double-click, Enter or the Complete menu
 * item. validateVertices recomputes three validity flags on every move, and those flags gate
 * adding points, committing, the cursor shape and whether Complete is enabled. A page resize
 * remaps every stored point and vertex to the new scale and origin.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.impl.MutableVertices;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.PolygonAnnotationTool;
import com.solvalio.pdfNotes.callout.PolylineEditor;
import com.solvalio.pdfNotes.callout.VertexAnnotationEditor;
import com.solvalio.pdfNotes.contextmenus.annotation.CompleteCancelMenu;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PolylineTool2 extends AnnotationCreationTool implements ActionListener, PopupMenuListener {
	
	/**
	 * Hotspots are set at the image pixel that marks the point; the forbid cursor is shown while
	 * the last segment crosses an earlier one.
	 */
	private static final Cursor crosshairCursor = IconLoader
			.loadCursor("/images/crosshair.gif", new Point(11, 11)); //$NON-NLS-1$
							
	private static final Cursor crosshairFinishCursor = IconLoader
			.loadCursor("/images/crosshair_finish.gif", new Point(11, 11)); //$NON-NLS-1$
							
	private static final Cursor forbidCursor = IconLoader
		.loadCursor("/images/forbid.gif", new Point(7, 7)); //$NON-NLS-1$

	/**
	 * Pixel radius for the finish test: with the anchor at (100,100), a click at (103,104) is 5
	 * away and finishes a polygon, while one at (104,104) is about 5.66 away and adds a vertex.
	 */
	private static final int SNAP_TOLERANCE = 5;

	private static final String COMPLETE_COMMAND = "Complete"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	
	/**
	 * All three flags are reset and recomputed by validateVertices on every mouse move or drag.
	 */
	private boolean lastSegmentValid;
	private boolean closingSegmentValid;
	private boolean hasEnoughVertices;
	
	/**
	 * Last fixed vertex in view coordinates; it is the origin for shift angle snapping and the
	 * point a polyline click must land near to finish.
	 */
	private Point2D.Double cursorPoint = new Point2D.Double();
	private CompleteCancelMenu contextMenu = new CompleteCancelMenu();

	/**
	 * Both menu items report to actionPerformed, and the popup listener refreshes the Complete
	 * item's enabled state each time the menu opens.
	 */
	public PolylineTool2(DimensionController component, boolean creating) {
		super(component, creating);
		
		contextMenu.getCompleteMenuItem().setActionCommand(COMPLETE_COMMAND);
		contextMenu.getCancelMenuItem().setActionCommand(CANCEL_COMMAND);
		
		contextMenu.getCompleteMenuItem().addActionListener(this);
		contextMenu.getCancelMenuItem().addActionListener(this);
		contextMenu.getPopupMenu().addPopupMenuListener(this);
		
	}
	
	@Override
	public void activate(PDFViewerBean bean, GlassPane canvas) {
		// The cursor is set here once, which is why mouseEntered does nothing.
		canvas.setCursor(crosshairCursor);
		super.activate(bean, canvas);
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
		// While the last segment crosses an earlier one, presses are ignored entirely, popup
		// trigger included, so no vertex can be placed under the forbid cursor.
		if (!lastSegmentValid) {
			return;
		}
		
		if (e.isPopupTrigger()) {
			contextMenu.getPopupMenu().show(overlay, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {

			if (anchor == null) {
				// A new shape starts from a cleared measurement: when the editor carries one, the
				// controller returned by getDimensionController is reset if there is one.
				if (((VertexAnnotationEditor) annotationItem).hasMeasurement()){
					MeasurementController ctlr = getDimensionController();
					if (ctlr != null){
						ctlr.reset();
					}
				}
				anchor = new Point2D.Double(e.getPoint().x, e.getPoint().y);
				
				// A snapped hoverPoint, set by updateHover, replaces the raw mouse position.
				if (hoverPoint != null) {
					anchor.setLocation(hoverPoint.x, hoverPoint.y);
				}
				
				((WidgetComponent) annotationItem).setScale(notesBean.getScale2D() / 100d);
				
				// The page under the press receives the resize listener, and its bounds are kept
				// in viewBounds so onComponentResized can subtract the old origin.
				pageComponent = findComponentAt(e.getX(), e.getY());
				if (pageComponent != null) {
					pageComponent.addComponentListener(resizeListener);
					pageComponent.setModel(this);
					viewBounds = pageComponent.getBounds();
				}
				
				// The first point is always the anchor. The second is the
				// current drag point.
				currentPoint = new Point2D.Double(anchor.x, anchor.y);
				cursorPoint.setLocation(anchor);

				// handle the first point in checkPoints()
				annotationItem.checkPoints(0, anchor, null, anchor);

				// Checkpoint code 0 is used only for this first press, with the anchor as both the
				// start and the current point.
				overlay.paintImmediately(((WidgetComponent) annotationItem).getBounds());

			} else {
				// finish the annotation when the user clicks on the first
				// point (polygons) or on the last point (polylines)
				if ((annotationItem instanceof com.solvalio.pdfNotes.callout.PolygonEditor || annotationItem instanceof PolygonAnnotationTool) &&
						anchor.distance(e.getPoint()) <= SNAP_TOLERANCE && !e.isShiftDown() || 
						annotationItem instanceof PolylineEditor &&
						cursorPoint.distance(e.getPoint()) <= SNAP_TOLERANCE) {
					
					// Since && binds before ||, the shift test applies only to polygons. Whether
					// or not checkPoints with code 3 accepts the finish, the method returns, so a
					// finishing click never adds a vertex.
					if (annotationItem.checkPoints(3, null, currentPoint, e.getPoint())) {
						commitAnnotation();
					}
					
					return;
				}

				// Code 2 fixes the pending vertex. currentPoint and cursorPoint then both move to
				// it, so the next drag and any shift constraint start from this vertex.
				Point2D.Double newPoint = new Point2D.Double(e.getPoint().x, e.getPoint().y);
				
				if (hoverPoint != null) {
					newPoint.setLocation(hoverPoint.x, hoverPoint.y);
				}
				
				// If the shift key is down, constrain the new point relative
				// to the last point.
				if ((e.isShiftDown() || 
						AnnotationTools.isShiftKeyPressed() && isConstrained()) && cursorPoint != null) {
					snapToAngle(cursorPoint, newPoint);
				}

				Rectangle r0 = ((WidgetComponent) annotationItem).getBounds();

				annotationItem.checkPoints(2, anchor, currentPoint, newPoint);
				currentPoint = new Point2D.Double(newPoint.x, newPoint.y);
				cursorPoint.setLocation(newPoint);

				// Repainting the union of the old and new bounds also clears what the previous
				// shape covered. The extra pixel of width and height covers the right and bottom
				// edge, which Rectangle excludes.
				Rectangle r1 = r0.union(((WidgetComponent) annotationItem).getBounds());

				r1.width++;
				r1.height++;

				overlay.paintImmediately(r1);
				
				((VertexAnnotationEditor) annotationItem).setShowDimensions(true);
			}
		}
	}
	
	/**
	 * The new tool keeps this tool's creating flag.
	 */
	protected ToolFactory createEditAction(DimensionController component) {
		return new PolylineTool2(component, this.creating);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The current flag is passed as the old value so the cursor changes only when the last
		// segment's validity flips.
		validateVertices(lastSegmentValid);
		
		if (lastSegmentValid) { 
			// The finish cursor appears only when the closing segment is valid, shift is up, and
			// the pointer is within SNAP_TOLERANCE of the anchor for polygons or of the last fixed
			// vertex for polylines. It also needs more than 3 vertices for polygon types or more
			// than 2 for polylines.
			if (anchor != null && closingSegmentValid &&
					!e.isShiftDown() &&
					(annotationItem instanceof com.solvalio.pdfNotes.callout.PolygonEditor &&
							anchor.distance(e.getPoint()) <= SNAP_TOLERANCE	&&
							((VertexAnnotationEditor) annotationItem).getVertices2().getVertexCount() > 3 || 
							annotationItem instanceof PolylineEditor &&
								cursorPoint.distance(e.getPoint()) <= SNAP_TOLERANCE &&
								((VertexAnnotationEditor) annotationItem).getVertices2().getVertexCount() > 2 ||
								annotationItem instanceof PolygonAnnotationTool &&
									anchor.distance(e.getPoint()) <= SNAP_TOLERANCE	&&
									((PolygonAnnotationTool) annotationItem).getVertices2().getVertexCount() > 3)) {
				overlay.setCursor(crosshairFinishCursor);
			} else {
				overlay.setCursor(crosshairCursor);
			}
		}
		
		if (AnnotationTools.isSnapEnabled() && isConstrained()) {
			updateHover(e);
		}
		
		// Plain movement is handled as a drag, so the pending vertex follows the pointer between
		// clicks.
		mouseDragged(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (zooming) {
			return;
		}
		
		validateVertices(lastSegmentValid);
		
		if (AnnotationTools.isSnapEnabled() && isConstrained()) {
			updateHover(e);
		}
		
		// Before the first press only the hover snap point is updated.
		if (anchor == null) {
			return;
		}
		
		Point2D.Double newPoint = new Point2D.Double(e.getPoint().x, e.getPoint().y);

		// If the shift key is down, constrain the new point relative to the
		// last point.
		if ((e.isShiftDown() || 
				AnnotationTools.isShiftKeyPressed() && isConstrained()) && cursorPoint != null) {
			snapToAngle(cursorPoint, newPoint);
		}

		Rectangle r0 = ((WidgetComponent) annotationItem).getBounds();

		// Code 1 moves the pending vertex without fixing it, and currentPoint is updated in place
		// to match.
		annotationItem.checkPoints(1, anchor, currentPoint, newPoint);
		
		currentPoint.x = newPoint.x;
		currentPoint.y = newPoint.y;

		Rectangle r1 = r0.union(((WidgetComponent) annotationItem).getBounds());

		r1.width++;
		r1.height++;

		overlay.paintImmediately(r1);
		
		VertexAnnotationEditor calloutAnn = (VertexAnnotationEditor) annotationItem;
		if (calloutAnn.hasMeasurement() && anchor != null){
			calloutAnn.setShowDimensions(true);
		}
	}
	
	/**
	 * Only editors that carry a measurement get snapping and the global shift constraint.
	 */
	private boolean isConstrained() {
		return ((VertexAnnotationEditor) annotationItem).hasMeasurement();
	}

	public void actionPerformed(ActionEvent e) {
		// closingSegmentValid is not tested here, but popupMenuWillBecomeVisible disables Complete
		// when it is false.
		if (e.getActionCommand() == COMPLETE_COMMAND) {
			if (lastSegmentValid && hasEnoughVertices && annotationItem.checkPoints(3, null, null, null)) {
				commitAnnotation();
			}
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			cancel();
		}
	}
	
	/**
	 * Check to see that the last segment being drawn does not intersect
	 * with any existing segments in the polyline, that the closing segment
	 * does not either, and that there are enough vertices
	 */
	private boolean validateVertices(boolean oldValue) {
		// Flags start valid and are only cleared below, so editor types other than the three
		// listed always pass.
		lastSegmentValid = true;
		closingSegmentValid = true;
		hasEnoughVertices = true;
		
		Vertices verts = ((VertexAnnotationEditor) annotationItem).getVertices2();
		if (annotationItem instanceof com.solvalio.pdfNotes.callout.PolygonEditor) {
			if (((com.solvalio.pdfNotes.callout.PolygonEditor) annotationItem).hasMeasurement()) {
				// With n vertices the last segment joins n-2 and n-1. The loop skips the two
				// segments that touch it, which share an endpoint and would always register an
				// intersection. For n=5 it tests 0-1 and 1-2 against 3-4 and skips 2-3.
				if (verts.getVertexCount() >= 4) {
					Line2D.Double lastSegment = new Line2D.Double(
							verts.getVertex(verts.getVertexCount() - 2), 
							verts.getVertex(verts.getVertexCount() - 1));
					
					for (int i = 0; i < verts.getVertexCount() - 3; i++) {
						Point2D p1 = verts.getVertex(i);
						Point2D p2 = verts.getVertex(i + 1);
						
						Line2D.Double segment = new Line2D.Double(p1, p2);
						
						if (lastSegment.intersectsLine(segment)) {
							lastSegmentValid = false;
							break;
						}
					}
					
					// The closing segment joins vertex 0 and n-1, so the loop tests segments 1-2
					// through (n-3)-(n-2) and skips the two that share its endpoints. For n=5 it
					// tests 1-2 and 2-3.
					Line2D.Double closingSegment = new Line2D.Double(
							verts.getVertex(0), 
							verts.getVertex(verts.getVertexCount() - 1));
					
					for (int i = 0; i < verts.getVertexCount() - 3; i++) {
						Point2D p1 = verts.getVertex(i + 1);
						Point2D p2 = verts.getVertex(i + 2);
						
						Line2D.Double segment = new Line2D.Double(p1, p2);
						
						if (closingSegment.intersectsLine(segment)) {
							closingSegmentValid = false;
							break;
						}
					}
				} else if (verts.getVertexCount() < 3) {
					hasEnoughVertices = false;
				}
			} else if (verts.getVertexCount() < 3) {
				hasEnoughVertices = false;
			}
			
			((PolygonAnnotation) ((com.solvalio.pdfNotes.callout.PolygonEditor) annotationItem).getAnnotation()).setClosingValid(closingSegmentValid);
		} else if (annotationItem instanceof PolylineEditor) {
			if (verts.getVertexCount() < 3) {
				hasEnoughVertices = false;
			}
		} else if (annotationItem instanceof PolygonAnnotationTool) {
			if (verts.getVertexCount() < 3) {
				hasEnoughVertices = false;
			}
		}

		if (lastSegmentValid != oldValue) {
			if (lastSegmentValid) {
				overlay.setCursor(crosshairCursor);
			} else {
				overlay.setCursor(forbidCursor);
			}
		}
		
		return lastSegmentValid;
	}
	
	/**
	 * Some platforms raise the popup trigger on release rather than on press, so the menu is shown
	 * here too, and it is not gated by lastSegmentValid as the press path is.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			contextMenu.getCompleteMenuItem().setEnabled(lastSegmentValid && closingSegmentValid && hasEnoughVertices);
			contextMenu.getPopupMenu().show(overlay, e.getX(), e.getY());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!lastSegmentValid) {
			return;
		}
		
		// A double-click commits only when both segments are valid and checkPoints with code 3
		// accepts the shape.
		if (e.getClickCount() == 2 && anchor != null 
				&& e.getButton() == MouseEvent.BUTTON1
				&& !e.isPopupTrigger()
				&& lastSegmentValid && closingSegmentValid && annotationItem.checkPoints(3, null, null, null)) {
			commitAnnotation();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// The two validity flags are required for every editor type.
			// Polygon editors need more than two vertices, and every case also needs checkPoints
			// with code 3 to return true.
			if (lastSegmentValid && closingSegmentValid && 
					(annotationItem instanceof PolylineEditor && ((VertexAnnotationEditor) annotationItem).getVertices2().getVertexCount() > 2 ||
					annotationItem instanceof com.solvalio.pdfNotes.callout.PolygonEditor && ((VertexAnnotationEditor) annotationItem).getVertices2().getVertexCount() > 2 ||
					annotationItem instanceof PolygonAnnotationTool && ((PolygonAnnotationTool) annotationItem).getVertices2().getVertexCount() > 2)
					&& annotationItem.checkPoints(3, null, null, null)) {
				commitAnnotation();
			}
		} else {
			super.keyPressed(e);
		}
	}

	@Override
	public void paintAnnotation(Graphics2D g2d) {
		if (zooming) {
			return;
		}
		
		// The superclass paints on a copy of the graphics, so any transform or clip it sets does
		// not reach drawHover.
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
		
		// Clearing the anchor and the vertex list lets the next first press start a new shape.
		anchor = null;
		
		((MutableVertices) ((VertexAnnotationEditor) annotationItem).getVertices2()).clear();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		contextMenu.getCompleteMenuItem().setEnabled(lastSegmentValid && closingSegmentValid && hasEnoughVertices);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	public void popupMenuCanceled(PopupMenuEvent e) {}
	
	
	/**
	 * The mapping is read right to left. It subtracts the old page origin, undoes the old scale,
	 * applies the new scale and adds the new origin. With old scale 1, old origin (100,50), new
	 * scale 2 and new origin (120,60), the point (150,80) becomes (220,120).
	 */
	@Override
	protected void onComponentResized(AnnotationContainer c) {
		WidgetComponent calloutAnnot = (WidgetComponent) annotationItem;

		AffineTransform oldTransform = calloutAnnot.getInverseScaleTransform();
		
		AffineTransform oldLineTransform = calloutAnnot.getScaleTransform();

		calloutAnnot.setScale(c.getScale());

		AffineTransform transform = new AffineTransform();
		transform.translate(c.getX(), c.getY());

		transform.concatenate(calloutAnnot.getScaleTransform());
		transform.concatenate(oldTransform);

		transform.translate(-viewBounds.x, -viewBounds.y);

		transform.transform(this.anchor, this.anchor);
		transform.transform(this.currentPoint, this.currentPoint);
		transform.transform(this.cursorPoint, this.cursorPoint);
		Point2D pt;
		
		VertexAnnotationEditor ca = ((VertexAnnotationEditor) annotationItem);
		Vertices v = ca.getVertices2();

		for (int i = 0; i < v.getVertexCount(); i++) {
			pt = v.getVertex(i);
			
			// Vertices are stored unscaled, so each is first scaled by the old scale, remapped,
			// then divided by the new scale.
			oldLineTransform.transform(pt, pt);
			transform.transform(pt, pt);
			ca.getInverseScaleTransform().transform(pt, pt);
		}

		// The new origin is stored last, so the next resize measures from it.
		viewBounds = c.getBounds();
	}
}
