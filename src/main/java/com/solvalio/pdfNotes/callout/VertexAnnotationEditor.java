/*
 * Edits a shape annotation whose geometry is a list of vertices kept in page coordinates, while
 * the editor itself is a component placed in device pixels. Subclasses supply the vertex list
 * through getVertices2 and rebuild the drawn shape in refreshShape, and every method here that
 * changes vertices calls refreshShape afterwards. Mouse input reaches checkPoints, which converts
 * each device point with the device-to-page transform before storing it. The last vertex acts as a
 * moving point that follows the cursor until a release fixes it, and selection, moves and layout
 * changes all act on that same shared list.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.ui.AnnotationIconSize;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.drawing.MeasurementController;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import com.solvalio.pdf.annotations.ui.WidgetComponent;

public abstract class VertexAnnotationEditor extends WidgetComponent implements com.solvalio.pdfNotes.callout.DimensionController {
	protected PDFViewerBean viewer5;
	private AnnotationMouseController selectionHelper;

	public VertexAnnotationEditor(ShapeAnnotation anno, Point2D pt, PDFViewerBean viewer6) {
		super(anno, pt, viewer6);
		viewer5 = viewer6;
		
		selectionHelper = new AnnotationMouseController(this, viewer6);
		selectionHelper.registerListeners();
	
	}

	/**
	 * The stroke is captured before the superclass paints and restored after, so child components
	 * are painted with the stroke the caller supplied.
	 */
	public void paint(Graphics g) {
		Stroke s = ((Graphics2D)g).getStroke();
		
		super.paint(g);

		((Graphics2D)g).setStroke(s);
		paintChildren(g);
	}
	
	/**
	 * @param p a point in page space
	 * @return true when p lies within 5 units of a segment between consecutive vertices
	 */
	protected boolean isNearOutline(Point2D p) {
		Vertices verts = getVertices2();
		for (int i = 0; i < verts.getVertexCount() - 1; i++) {
			Point2D v1 = verts.getVertex(i);
			Point2D v2 = verts.getVertex(i + 1);
			if (Line2D.ptSegDist(v1.getX(), v1.getY(), v2.getX(), v2.getY(), p.getX(), p.getY()) < 5.0) {
				return true;
			}
		}
		return false;
	}

	public abstract Vertices getVertices2();
	public abstract void refreshShape();
	
	/**
	 * Returns false only for a drag that did not move; every other call returns true. Trace: a
	 * start at page point A leaves [A, A], drags move the second entry, a release at B gives [A,
	 * B, B], and the next drags move the third entry.
	 */
	public boolean checkPoints(int status, Point2D firstPoint, Point2D lastPoint, Point2D newPoint) {
		Vertices vertices = getVertices2();
		
		// Status 0 starts the shape, 1 drags the last point, 2 drops it
		if (status == 0) {
			// The viewer scale is passed as a factor, so a scale of 150 becomes 1.5.
			fixPreviousLines((int) firstPoint.getX(), (int) firstPoint.getY(), 0,0, viewer5.getScale2D()/100.0);
			
			Point2D pt = getDeviceToPageTransform().transform(firstPoint, null);
			getVertices2().addVertex(pt.getX(), pt.getY());// put this new point onto our array
			
			/*
             * Put a placeholder in until we move the mouse and this gets setRect to the mouse cursor
             * position.
             */
			getVertices2().addVertex(pt.getX(), pt.getY());

			// The measurement controller is pointed at this annotation only when one is stored on
			// the viewer and active.
			if (hasMeasurement()) {
				MeasurementController dc = getDimensionController();
				if (dc != null && dc.isActive()) {
					dc.setAnnotation((ShapeAnnotation)annotation);
				}
			}
			
			refreshShape();
		} else if (status == 1) {
			if (newPoint.equals(lastPoint)) {
				return false;// don't execute below, don't trigger stuff
			}
			
			Point2D pt = getDeviceToPageTransform().transform(newPoint, null);
			Point2D p = getVertices2().getVertex(getVertices2().getVertexCount() - 1);
			p.setLocation(pt);
			refreshShape();

			refreshBounds(); 
		} else if (status == 2) {
			// Comparing against the second-to-last vertex catches a release on the point just
			// fixed, which leaves the vertex count unchanged.
			Point2D pt = getDeviceToPageTransform().transform(newPoint, null);
			
			// If mouse was released to set the second node of our line, don't add a new node.  If
			// mouse was released to set a 3rd, 4th, etc. node, add an additional node.
			if (!pt.equals(vertices.getVertex(vertices.getVertexCount() - 2))) {	
				// Drop a node at the last point location to start a new line segment.
				Point2D pt2 = vertices.getVertex(vertices.getVertexCount() - 1);
				pt2.setLocation(pt);
				
				vertices.addVertex(pt.getX(), pt.getY()); //  And add a new node to initialize the next line segment.
			}
			
			refreshShape();
		}
		
		return true;
	}
	
	public abstract boolean hasMeasurement();
	public abstract void setShowDimensions(boolean showDim);

	/**
	 * Measurements are cleared and reloaded only on selection; deselecting just hides the handles
	 * and passes through to the superclass.
	 */
	public void setSelected(boolean sel) {
		//If selecting, show the measurements for this annotation
		if (sel) {
			MeasurementController controller = getDimensionController();
			if (controller != null && controller.isActive()) {
				controller.reset();
				if (hasMeasurement()) {
					if (annotation instanceof PolylineAnnotation) {
						controller.setMeasurementType("Perimeter");
						controller.setMeasurement(((PolylineAnnotation)annotation).getMeasurement());
					} else if (annotation instanceof PolygonAnnotation) {
						controller.setMeasurementType("Area");
						controller.setMeasurement(((PolygonAnnotation)annotation).getMeasurement());
					}
	
					setShowDimensions(false);
				}
			}
		}
		
		selectionHelper.setHandlesVisible(sel);

		super.setSelected(sel);
	}

	/**
	 * Returns null when the viewer has no controller stored under that property, which is why
	 * callers test for null first.
	 */
	protected MeasurementController getDimensionController() {
		return (MeasurementController)viewer5.getClientProperty("DimensionController");
	}

	/**
	 * The clamped offset moves the component in pixels, then the same offset goes through
	 * deltaTransform, which ignores translation, to shift every vertex by the matching page
	 * distance; if that transform halves lengths, a 10-pixel move shifts each vertex by 5.
	 */
	public void setDimensions(int nwidth, int nheight) {
		int[] offset = limitOffset(nwidth, nheight);
		nwidth = offset[0];
		nheight = offset[1];
		
		moveBy(nwidth, nheight);
		
		Point2D pt = new Point2D.Double(nwidth, nheight);
		
		getDeviceToPageTransform().deltaTransform(pt,pt);
		
		Vertices vertices = getVertices2();
		for (int i=0; i < vertices.getVertexCount(); i++) {
			Point2D v = vertices.getVertex(i);
			v.setLocation(v.getX() + pt.getX(), v.getY() + pt.getY());
		}
		
		refreshShape();
	}

	/**
	 * The negated layout origin becomes a page-space shift added to every vertex, then a
	 * non-identity layout transform is applied to each vertex in place; an identity transform is
	 * dropped to skip that step.
	 */
	public void setModel(LayoutConstants lc) {
		Point2D loc = new Point2D.Double(-lc.getX(), -lc.getY());
		getDeviceToPageTransform().deltaTransform(loc, loc);
		
		AffineTransform src2Target = lc.getTransform();
		if (src2Target.isIdentity()) {
			src2Target = null;
		}
		
		Vertices vertices = getVertices2();
		for (int i=0; i < vertices.getVertexCount(); i++) {
			Point2D v = vertices.getVertex(i);
			v.setLocation(v.getX() + loc.getX(), v.getY() + loc.getY());
			if (src2Target != null) {
				src2Target.transform(v, v);
			}
		}
		refreshShape();
	}

	/**
	 * Only consecutive pairs are tested, so no segment from the last vertex back to the first is
	 * checked. The tolerance is 10 plus half the border width, so a border of 4 gives 12, in the
	 * units the vertices use.
	 */
	protected boolean isNearEdge(Point2D.Double pt) {
		Vertices vertices = getVertices2();
		 
		// Check that we're not near any of the lines
		for (int i=0; i < vertices.getVertexCount()-1; i++) {
			Point2D nodeA = vertices.getVertex(i);
			Point2D nodeB = vertices.getVertex(i+1);

			if (Line2D.ptSegDist(nodeA.getX(), nodeA.getY(), nodeB.getX(), nodeB.getY(), pt.x, pt.y) < 10 + ((ShapeAnnotation)annotation).getBorderWidth() / 2d) {
				return true;
			}
		}
		
		return false;
	}
	
	protected void paintIcon(Graphics g) {
		// If there is no contents (Comments), do not show note icon
		if (PdfUtil.isEmpty((Object) annotation.getContents()))
			return;
		
		Point2D pt = getVertices2().getVertex(0);
		
		// First, we must determine where the point is in relation to the annotation rectangle
		Point2D.Double ptRel = new Point2D.Double(pt.getX() - annotation.getRectangle().getX(), pt.getY() - annotation.getRectangle().getY());
		
		// Translate the point so that it is offset relative to this component
		getPageToDeviceTransform().transform(ptRel, ptRel);
		
		// Ensure that it will not paint outside the bounds
		int maxRight = getWidth() - 2 - AnnotationIconSize.NOTE_ICON.getIconWidth();
		// Only the right and bottom are clamped, with a 2-pixel margin plus the icon size; a point
		// left of or above the component is not moved.
		int maxBottom = getHeight() - 2  - AnnotationIconSize.NOTE_ICON.getIconHeight();
		
		if (ptRel.x > maxRight) {
			ptRel.setLocation(maxRight, ptRel.y);
		}
		if (ptRel.y > maxBottom) {
			ptRel.setLocation(ptRel.x, maxBottom);
		}
		
		AnnotationIconSize.NOTE_ICON.paintIcon(g, (int) ptRel.x, (int) ptRel.y, Color.yellow, Color.black, hasFocus());
	}

	/**
	 * The shape is rebuilt before the annotation revalidates and the bounds refresh, and listeners
	 * hear of the change last, once all three reflect the final vertices.
	 */
	protected void finishEdit() {
		refreshShape();
		annotation.revalidate();
		
		refreshBounds();
		
		fireModified();
	}
}
