/*
 * Edits a polygon or area vertex annotation in the page view: it decides hits, finishes the shape
 * and paints it with a selection outline. contains maps a component-local click into vertex space.
 * It then calls isInsidePolygon for filled shapes or isNearEdge for unfilled ones, and both walk
 * consecutive vertex pairs. checkPoints closes the shape by repeating the first vertex, which
 * gives those pairwise walks their closing edge. Whether the annotation has a measurement intent
 * decides whether AreaTool or CloudTool settings supply the dialog flag and the minimum size.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.AnnotationSettings;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.BorderedAnnotation;
import com.solvalio.pdf.annotations.widgets.CloudAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.settings.AreaTool;
import com.solvalio.pdfNotes.settings.CloudTool;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class PolygonAnnotationTool extends VertexAnnotationEditor {
	
	public PolygonAnnotationTool(CloudAnnotation annot, Point2D location, PDFViewerBean viewer5) {
		super(annot, location, viewer5);
	}

	public Vertices getVertices() {
		return ((CloudAnnotation)annotation).getVertices();
	}

	public Vertices getVertices2() {
		return getVertices();
	}

	public void refreshShape() {
		((CloudAnnotation)annotation).revalidateRectangle();
	}

	public boolean hasMeasurement() {
		return ((CloudAnnotation)annotation).isIntentDimension();
	}

	@Override
	public boolean isActive() {
		// A measurement intent switches to the area tool's settings; any other polygon uses the
		// cloud tool's.
		return  (hasMeasurement() ? AreaTool.isShowPropDialog() : CloudTool.isShowPropDialog());
	}

	@Override
	public Dimension getDimensionSize() {
		return (hasMeasurement() ? AreaTool.getMinimumAnnotSize() : CloudTool.getMinimumAnnotSize());
	}

	@Override
	public boolean contains(int x, int y) {
		// Points outside the component rectangle are rejected before any geometry is done; adding
		// the bounds offsets then turns the local point into parent coordinates.
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;
		
		Point2D.Double pt = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		
		((LayoutConstants)getParent()).getPageTransform().transform(pt,  pt);
		pt.x += ((AnnotationContainer)getParent()).getViewInfo().getDisplayX();
		pt.y += ((AnnotationContainer)getParent()).getViewInfo().getDisplayY();
		
		// A non-null interior color means the shape is filled, so anywhere inside counts as a hit;
		// an unfilled shape only reacts near its outline.
		if (((CloudAnnotation)annotation).getInternalColor() != null) {
			return isInsidePolygon(pt);
		} else {
			return isNearEdge(pt);
		}
	}
	
	protected boolean isNearEdge(Point2D.Double pt) {
		// iterate through all the segments of the polygon and test each of them individually.
		Vertices pts = getVertices();
		// Walks consecutive vertex pairs only; the closing edge is covered because checkPoints
		// makes a finished polygon repeat its first vertex at the end.
		for (int i = 0; i < pts.getVertexCount() - 1; i++) {
			Point2D p = pts.getVertex(i);
			Point2D p2 = pts.getVertex(i + 1);
			
			// add the width of the pen to the threshold so we can make sure we compare the mouse position to the center of the
			// pen, not the outer edge.
			if (Line2D.ptSegDist(p.getX(), p.getY(), p2.getX(), p2.getY(), pt.x, pt.y) < 15.0 + ((BorderedAnnotation)annotation).getBorderWidth() / 2.0)
				return true;
		}
		
		// No segment came within the threshold; for example, a border width of 4 would have
		// allowed 15 + 4 / 2 = 17 units.
		return false;
	}

	@Override
	public int showDialog(Window parent, boolean edit) {
		String title = Messages.translator.getString("Cloud") + " - " + Resources.translator.getString("AnnotationProperties");
		ShapeToolDialog dlg = new ShapeToolDialog();
		boolean isCommentingAllowed = checkDocumentAccess(viewer5.getDocument());
		// The dialog gets the page index (or 0 when the editor has no page) and whether the
		// document permits commenting.
		return dlg.editAnnotation(parent, viewer5, (getPage() != null ? ((Page)getPage()).getPageIndex() : 0), edit, (ShapeAnnotation)annotation, title, isCommentingAllowed);
	}
	
	// Points close to an edge count as inside; otherwise the signed crossings of a
	// horizontal ray from the point decide by their parity.
	private boolean isInsidePolygon(Point2D.Double pt) {

	  // Sums the relativeCCW signs (+1 or -1) of edges that cross a ray running right from the
	  // point; the parity test below treats a net of -1 as odd, since -1 & 1 is 1.
	  int  crossings = 0;

	  for (int i=0; i<getVertices().getVertexCount() - 1; i++) {
	    // A point within 5 units of any edge counts as inside before its crossing is considered.
	    if (Line2D.ptSegDist(getVertices().getVertex(i).getX(), getVertices().getVertex(i).getY(), 
	    					 getVertices().getVertex(i + 1).getX(), getVertices().getVertex(i + 1).getY(), pt.x, pt.y) < 5) {
	    	return true;
	    }
	    
	    // The ray ends at pt.x + Integer.MAX_VALUE, far enough right to act as unbounded.
	    if (Line2D.linesIntersect(getVertices().getVertex(i).getX(), getVertices().getVertex(i).getY(), 
	    						getVertices().getVertex(i + 1).getX(), getVertices().getVertex(i + 1).getY(), 
	    						pt.x, pt.y, pt.x + Integer.MAX_VALUE, pt.y)) {
	    	
	        int quad = Line2D.relativeCCW(getVertices().getVertex(i).getX(), getVertices().getVertex(i).getY(), 
	        							  getVertices().getVertex(i + 1).getX(), getVertices().getVertex(i + 1).getY(), 
	        							  pt.x, pt.y);
	        
	        // A crossing that lands exactly on a vertex's y is added for only one direction, so a
	        // vertex shared by two edges is not counted twice.
	        if (quad > 0 && pt.y != getVertices().getVertex(i + 1).getY()) {
	        	crossings += quad;
	        } else if (quad < 0 && pt.y != getVertices().getVertex(i).getY()) {
	        	crossings += quad;
	        }
	    }
	  }
	  

	  // For the square (0,0),(10,0),(10,10),(0,10),(0,0) and the point (5,5), only the edge
	  // (10,0)-(10,10) crosses the ray. relativeCCW gives -1 and 5 differs from 0, so crossings is
	  // -1 and the point is inside.
	  return (crossings & 1) != 0;
	}

	@Override
	public boolean checkPoints(int pointCount, Point2D switchedPdfPoint, Point2D deviceSpaceClickPoint, Point2D clickPoint) {
		// A count of 3 finishes the shape, but only once at least three vertices exist; with
		// fewer, false is returned and drawing continues.
		if (pointCount == 3) {
			Vertices pts = ((CloudAnnotation)annotation).getVertices();
			if (pts.getVertexCount() < 3)
				return false;
			
			// create the line segment to connect the vertices
			pts.addVertex(pts.getVertex(0).getX(), pts.getVertex(0).getY());
			((CloudAnnotation)annotation).setClosed(true);
			
			// we are done drawing a polygon.
			return true;
		}
		// Other counts are handled by the base editor.
		return super.checkPoints(pointCount, switchedPdfPoint, deviceSpaceClickPoint, clickPoint);
	}

	@Override
	public DimensionController createFor(PDFNotesBean notesBean, AnnotationContainer viewInfo) {
		// Builds a separate editor for the annotation's vertex annotation, placed at the origin
		// and scaled by the notes bean's percentage (150 becomes 1.5); returns null when there is
		// none.
		Annotation2 annot = ((Annotation2)getAnnotation()).getVertexAnnotation();
		if (annot != null) {
			PolygonAnnotationTool dimensionController = new PolygonAnnotationTool((CloudAnnotation)annot, new Point2D.Double(0,0), notesBean);
			dimensionController.applyScale(notesBean.getScale2D() / 100.0);
			return dimensionController;
		}
		return null;
	}
		
	public void setShowDimensions(boolean selected) {
		// nothing to do.
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// The incoming transform is saved so that the handles are painted in the component's own
		// space once the annotation transform is undone.
		AffineTransform existingAT = g2d.getTransform();
		
		AffineTransform at = getPageTransform();
		
		g2d.transform(at);
		g2d.translate(offsetX, offsetY);
		
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		annotation.paint(g2d);
		
		if (isSelected() && isHandlesVisible()) {
			g2d.setStroke(AnnotationSettings.getSelectionStroke());
			g2d.setColor(AnnotationSettings.getSelectionColor());
			Vertices v = ((CloudAnnotation)annotation).getVertices();
			
			// Vertices are taken from the annotation rectangle's top left into the view's pixels and
			// truncated to ints for the outline.
			int[] xpts = new int[v.getVertexCount()];
			int[] ypts = new int[v.getVertexCount()];
			double x = annotation.getRectangle().getX();
			double y = annotation.getRectangle().getMaxY();
			for (int i = 0; i < v.getVertexCount(); i++) {
				int px = (int)((v.getVertex(i).getX() - x) * scale);
				int py = (int)((y - v.getVertex(i).getY()) * scale);
				
				xpts[i] = px;
				ypts[i] = py;
			}
			g2d.drawPolygon(new Polygon(xpts, ypts, v.getVertexCount()));
		}
		
		g2d.setTransform(existingAT);
		
		paintHandles(g);
	}
}
