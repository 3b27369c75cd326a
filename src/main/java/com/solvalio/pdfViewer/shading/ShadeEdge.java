/*
 * Splits triangles into pieces that can be filled row by row, then rasterizes them into an int
 * pixel buffer with linearly interpolated colors. Each ShadeEdge holds one piece whose top is
 * either a single vertex or a flat edge. It stores the left and right x positions at that top,
 * their slopes per row, the colors on both sides with their per-row steps, and a bounding box.
 * Pieces are chained through next and ordered by sortEdges, group first and then seq.
 * fillScanlines then walks each piece row by row, stepping positions and colors one row at a time.
 */
package com.solvalio.pdfViewer.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.function.FunctionEvaluator;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * Represents a triangle of a shading as a pair of edges with interpolated
 * colors. Edges are chained into a linked list that is filled scanline by
 * scanline.
 */
public class ShadeEdge{

	/**
	 * These are the x positions of the left and right boundaries at the piece's top; the slopes
	 * give the change in x per unit of y.
	 */
	double xLeft;
	double slopeLeft;
	double xRight;
	double slopeRight;
	
	/**
	 * The colors and color steps have the length of the vertex color arrays, and fillScanlines
	 * reads as many entries as its numColors.
	 */
	float colorLeft[];
	float[] colorRight;
	float colorStepLeft[];
	float colorStepRight[];
	
	Rectangle2D bounds;
	ShadeEdge next;
	
	double seq;
	double group;

	public ShadeEdge(java.awt.geom.Point2D.Double c1, java.awt.geom.Point2D.Double c2, java.awt.geom.Point2D.Double c3,
			float[] ca, float[] cb, float[] cc, double seqNum, double groupNum, ShadeEdge childEdges){
		
		seq = seqNum;
		group = groupNum;
		
		// New pieces are pushed onto the front of childEdges, so this constructor can leave a
		// chain of one or two pieces behind next.
		next = childEdges;
		
		// sort coordinates such that top is c1 and lower c3
		if (c1.y > c2.y || (c1.y == c2.y && c1.x > c2.x)){
			java.awt.geom.Point2D.Double tmp = c1;
			float tmpCa[] = ca;
			
			c1 = c2;
			ca = cb;
			
			c2 = tmp;
			cb = tmpCa;
		}

		if (c1.y > c3.y || (c1.y == c3.y && c1.x > c3.x)){
			java.awt.geom.Point2D.Double tmp = c1;
			float tmpCa[] = ca;
			
			c1 = c3;
			ca = cc;
			
			c3 = tmp;
			cc = tmpCa;
		}

		if (c2.y > c3.y || (c2.y == c3.y && c2.x > c3.x)){
			java.awt.geom.Point2D.Double tmp = c2;
			float tmpCa[] = cb;
			
			c2 = c3;
			cb = cc;
			
			c3 = tmp;
			cc = tmpCa;
		}
		
		// After the three swaps, c1 is the top vertex and c3 the bottom one, ties in y are broken
		// by x, and each color has moved with its vertex.
		float colorLow[] = ca;
		float colorMid[] = cb;
		float colorHigh[] = cc;
		
		int len = colorLow.length;
		
		colorStepLeft = new float[len];
		colorStepRight = new float[len];
		
		// if there are no flat top edges
		if (c1.y < c2.y) {
			// With c1 strictly above c2 the piece starts at a single point, so both boundaries
			// begin at c1.x with c1's color.
			xLeft = xRight = c1.x;
			
			colorRight = colorLow;
			colorLeft= colorLow;

			slopeLeft = (float)((c2.x - c1.x) / (double)(c2.y - c1.y));
			for (int i = 0; i < len; i++) {
				colorStepLeft[i] = (float)((colorMid[i] - colorLow[i]) / (c2.y - c1.y));
			}
			
			slopeRight= (float)((c3.x - c1.x) / (double)(c3.y - c1.y));
			for (int i = 0; i < len; i++) {
				colorStepRight[i] = (float)((colorHigh[i] - colorLow[i]) / (c3.y - c1.y));
			}

			// When c2 lies strictly above c3, the triangle is split at c2's height. This piece
			// covers only c1.y to c2.y, and a flat-topped piece for the rest is chained in front
			// of next. Example: c1 (10,0), c2 (0,10), c3 (30,20) give a left slope of -1 and a
			// right slope of 1. They also give a split point of (20,10) and bounds of x 0 to 20, y
			// 0 to 10.
			if (c2.y < c3.y) {
				// midpoint requires calculating boundaries at position of middle landmark
				float[] midColor = new float[ca.length];
				for (int i = 0; i < ca.length && i < len; i++) {
					// This runs before the swap below, while slopeRight and colorStepRight still
					// describe the c1-to-c3 edge, so the split point and its color lie on that
					// edge.
					midColor[i] = (float)(colorLow[i] + colorStepRight[i] * (c2.y - c1.y));
				}
				
				java.awt.geom.Point2D.Double midPoint = new java.awt.geom.Point2D.Double(xRight + slopeRight * (c2.y - c1.y), c2.y);
				
				next = new ShadeEdge(midPoint, c2, c3, midColor, cb, cc, seq, group, next);

				// The swap makes the left boundary the one with the smaller slope. With no split,
				// c2.y equals c3.y, and the tie rule in the sort has already put c2 to the left of
				// c3.
				if (slopeLeft > slopeRight) {
					double tmp = slopeLeft;
					slopeLeft = slopeRight;
					slopeRight = tmp;
					
					float tmpColor[] = colorStepLeft;
					colorStepLeft = colorStepRight;
					colorStepRight = tmpColor;
				}
			}
			
			// The piece is widest at c2's height, so each side reaches past c1.x only when its
			// slope points outward.
			double xl = (slopeLeft >= 0) ? c1.x : c1.x + (slopeLeft * (c2.y - c1.y));
			double xr = (slopeRight <= 0) ? c1.x : c1.x + (slopeRight * (c2.y - c1.y));
			bounds = new Rectangle2D.Double(xl, c1.y, xr - xl, c2.y - c1.y);

		} else {
			// For a flat top, c1 and c2 share y and the sort has put c1 on the left, so both
			// boundaries run down to c3.
			xLeft = c1.x;
			xRight = c2.x;
			
			colorLeft = colorLow;
			colorRight = colorMid;
			
			slopeLeft = (float)((c3.x - c1.x) / (double)(c3.y - c1.y));
			for (int i = 0; i < len; i++) {
				colorStepLeft[i] = (float)((colorHigh[i] - colorLow[i]) / (c3.y - c1.y));
			}
			
			slopeRight= (float)((c3.x - c2.x) / (double)(c3.y - c2.y));
			for (int i = 0; i < len; i++) {
				colorStepRight[i] = (float)((colorHigh[i] - colorMid[i]) / (c3.y - c2.y));
			}
			
			double xMin = Math.min(c1.x, c3.x);
			double xMax = Math.max(c2.x, c3.x);
			bounds = new Rectangle2D.Double(xMin, c1.y, xMax - xMin, c3.y - c1.y);
		}
	}

	/**
	 * Get bounding box in Integer form
	 */
	public Rectangle getIntBounds(){
		return getUnionBounds().getBounds();
	}

	/**
	 * Draws the pixels for the shading edges into a color buffer, without anti-aliasing.
	 */
	public static void fillScanlines(int[] pixels, Rectangle window, Enumeration scanlines, PdfColorSpace colorSpace, FunctionEvaluator function) throws PDFException {
		// pixels is row-major over window, so pixel (x, y) sits at (y - window.y) * window.width +
		// (x - window.x).
		int winXmax = window.x + window.width;
		int winYmax = window.y + window.height;
		
		int numComponents = colorSpace.getNumComponents();
		// With a function, a single interpolated value is passed through it for each pixel;
		// without one, all color components are interpolated directly.
		int numColors = (function == null) ? numComponents : 1;
		
		float[] lineColorLeft = new float[numColors];
		float[] lineColorRight = new float[numColors];
		float[] lineColorStep = new float[numColors];
		float[] color = new float[numColors];
		
		// Thread.interrupted clears the interrupt flag, and an interrupt stops the fill between
		// pieces.
		while (!Thread.interrupted() && scanlines.hasMoreElements()) {
			ShadeEdge cur = (ShadeEdge)scanlines.nextElement();
			double curX1 = cur.bounds.getMinX();
			double curY1 = cur.bounds.getMinY();
			double curX2 = cur.bounds.getMaxX();
			double curY2 = cur.bounds.getMaxY();
			
			// The piece's bounds are clamped to the window, and a piece lying fully outside ends
			// up with an empty range and is skipped.
			int startX = Math.max((int)Math.floor(curX1), window.x);
			int startY = Math.max((int)Math.floor(curY1), window.y);
			int endX = Math.min((int)Math.ceil(curX2), winXmax);
			int endY = Math.min((int)Math.ceil(curY2), winYmax);

			if (endY <= startY || endX <= startX){
				continue;
			}
			
			float[] cl = cur.colorLeft;
			float[] cr = cur.colorRight;
			
			// This counts the rows the window cuts off at the piece's top, and the boundaries and
			// colors are advanced by that many rows. Example: a piece top at y 4.5 with window.y
			// 10 gives startY 10 and shiftX 5.5.
			double shiftX = Math.max(0, startY - curY1);
			
			int colorIndex = ((startY - window.y) * window.width);
			double curXMin = (cur.xLeft + shiftX * cur.slopeLeft);
			double curXMax = (cur.xRight + shiftX * cur.slopeRight);
			
			for (int i = 0; i < numColors; i++) {
				lineColorLeft[i] = (float)(cl[i] + shiftX * cur.colorStepLeft[i]);
				lineColorRight[i] = (float)(cr[i] + shiftX * cur.colorStepRight[i]);
			}
			
			while (startY < endY) {
				int lineStartX = Math.max((int)Math.floor(curXMin), window.x);
				int lineEndX = Math.min((int)Math.ceil(curXMax), winXmax);

				int pixelIndex = colorIndex + lineStartX - window.x;
				
				double lineLength = (curXMax - curXMin);
				// This is the distance from the exact left boundary to the first drawn pixel, so
				// the color starts part way along the row.
				double lineStepDistance = Math.max(0, lineStartX - curXMin);
				
				if (lineLength == 0) {
					// if this edge measures a point, use the left hand color
					for (int i = 0; i < numColors; i++) color[i] = lineColorLeft[i];
					
				} else {
					// otherwise go incrementally through the color map
					for (int i = 0; i < numColors; i++) {
						lineColorStep[i] = (float)((lineColorRight[i] - lineColorLeft[i]) / lineLength);
						color[i] = (float)(lineColorLeft[i] + lineStepDistance * lineColorStep[i]);
					}
				}
				
				while (lineStartX < lineEndX) {
					int nxtColor = (function != null) ? colorSpace.toRGB(function.evaluate(color, null)) : colorSpace.toRGB(color);
					pixels[pixelIndex++] = nxtColor;
					
					// compensate if line doesn't start at left edge, recalculate color accordingly
					if (lineStartX < curXMin) {
						lineStepDistance = lineStartX - curXMin;
						for (int i = 0; i < numColors; i++) {
							color[i] = (float)(lineColorLeft[i] + lineStepDistance * lineColorStep[i]);
						}
					}
					
					lineStartX++;
					
					if (lineStartX < lineEndX) {
						for (int i = 0; i < numColors; i++) color[i] = color[i] + lineColorStep[i];
					}
				}
				
				// compensate if first scanline doesn't start at top, recalculate startpoints, edge color stepping accordingly
				if (startY < curY1) {
					shiftX = startY - curY1;
					
					curXMin = (cur.xLeft + shiftX * cur.slopeLeft);
					curXMax = (cur.xRight + shiftX * cur.slopeRight);
					
					for (int i = 0; i < numColors; i++) {
						lineColorLeft[i] = (float)(cl[i] + shiftX * cur.colorStepLeft[i]);
						lineColorRight[i] = (float)(cr[i] + shiftX * cur.colorStepRight[i]);
					}
				}
				
				// After each row, the boundaries move by their slopes, the edge colors by their
				// steps, and the row offset by one window width.
				startY++;
				
				// if there are more lines to draw, step the color at the edges
				if (startY < endY) {
					curXMin += cur.slopeLeft;
					curXMax += cur.slopeRight;
					for (int i = 0; i < numColors; i++) {
						lineColorLeft[i] += cur.colorStepLeft[i];
						lineColorRight[i] += cur.colorStepRight[i];
					}
					
					colorIndex += window.width;
				}
			}
		}
	}

	public Rectangle2D getUnionBounds(){		
		double bLeft = bounds.getMinX();
		double bTop = bounds.getMinY();
		double bRight = bounds.getMaxX();
		double bBottom = bounds.getMaxY();

		ShadeEdge current = next;
		while (current != null){
			double curLeft = current.bounds.getMinX();
			double curTop = current.bounds.getMinY();
			double curRight = current.bounds.getMaxX();
			double curBottom = current.bounds.getMaxY();

			if (bLeft > curLeft) bLeft = curLeft;
			if (bTop > curTop) bTop = curTop;
			if (bRight < curRight) bRight = curRight;
			if (bBottom < curBottom) bBottom = curBottom;

			current = current.next;
		}

		return new Rectangle2D.Double(bLeft, bTop, bRight - bLeft, bBottom - bTop);
	}

	/**
	 * Determines whether ShadeEdge a precedes ShadeEdge b in processing or drawing.
	 * Used as the comparator when sorting edges.
	 * 
	 * @return true if a precedes b, false otherwise
	 */
	public boolean isBefore(ShadeEdge a, ShadeEdge b){
		// Returns false when both group and seq are equal, so the strict comparison keeps equal
		// edges in their current order during insertion sort.
		if (a.group != b.group) {
			return a.group < b.group;
			
		} else {
			// positional equality, check order of creation
			return a.seq < b.seq;
		}
	}

	public ShadeEdge getNext(){
		return next;
	}

	public void setNext(ShadeEdge next){
		this.next = next;
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		return buf.append("ShadeEdge: bbox [").append((int)bounds.getMinX()).append(", ").append((int)bounds.getMinY())
			.append(", ").append((int)bounds.getMaxX()).append(", ").append((int)bounds.getMaxY())
			.append("]").toString();
	}

	/**
	 * Sorts the chain with comparator.isBefore, which reads only its arguments, and relinks the
	 * nodes. The returned node is the new head, so callers must use it rather than the old head. A
	 * chain of fewer than two nodes comes back unchanged.
	 */
	public static com.solvalio.pdfViewer.shading.ShadeEdge sortEdges(com.solvalio.pdfViewer.shading.ShadeEdge head, com.solvalio.pdfViewer.shading.ShadeEdge comparator){
		int count = 0;

		for (com.solvalio.pdfViewer.shading.ShadeEdge current = head; current != null; current = current.getNext())
			count++;

		if (count <= 1) return head;

		com.solvalio.pdfViewer.shading.ShadeEdge[] array = new com.solvalio.pdfViewer.shading.ShadeEdge[count];

		int i = 0;
		for (com.solvalio.pdfViewer.shading.ShadeEdge current = head; i < count; current = current.getNext()){
			array[i++] = current;
		}

		// Pending sub-ranges are kept here as left/right pairs instead of through recursion.
		int[] heap = new int[32];
		int nextIndex = 0;
		int left = 0;
		int right = count - 1;
		while (left < right || nextIndex != 0){
			// Ranges of fewer than ten elements are finished with insertion sort, and then the
			// next pending range is popped; the loop ends when no range remains.
			if (right - left < 9){ //quick insertion sort on small range
				for (int j = left + 1; j <= right; j++){
					com.solvalio.pdfViewer.shading.ShadeEdge temp = array[j];

					i = j - 1;
					while (i >= 0 && comparator.isBefore(temp, array[i])){
						array[i + 1] = array[i];
						i = i - 1;
					}
					array[i + 1] = temp;
				}
				if (nextIndex != 0){
					right = heap[--nextIndex];
					left = heap[--nextIndex];
				} else {
					break;
				}

			} else {
				// This partition uses array[left] as the pivot. Elements are moved into the hole
				// the pivot left, scanning from alternating ends until the scans meet, and the
				// pivot is placed there.
				com.solvalio.pdfViewer.shading.ShadeEdge pivot = array[left];
				int leftScan = left;
				int rightScan = right;
				while (true){
					while (rightScan >= 0 && comparator.isBefore(pivot, array[rightScan])) rightScan = rightScan - 1;
					if (rightScan <= leftScan){
						array[leftScan] = pivot;
						break;
					}
					array[leftScan] = array[rightScan];
					leftScan = leftScan + 1;

					while (leftScan < count && comparator.isBefore(array[leftScan], pivot)) leftScan = leftScan + 1;
					if (rightScan <= leftScan){
						leftScan = rightScan;
						array[leftScan] = pivot;
						break;
					}
					array[rightScan] = array[leftScan];
					rightScan = rightScan - 1;
				}

				// The larger side is pushed and the smaller side is sorted next, which keeps the
				// number of pending ranges small.
				if (right - leftScan >= leftScan - left){
					heap[nextIndex++] = leftScan + 1;
					heap[nextIndex++] = right;
					right = leftScan - 1;
				} else {
					heap[nextIndex++] = left;
					heap[nextIndex++] = leftScan - 1;
					left = leftScan + 1;
				}
			}
		}

		// Relinks the nodes in sorted order and ends the chain at the last element.
		for (i = 0; i < count - 1; i++){
			array[i].setNext(array[i + 1]);
		}
		array[i].setNext(null);

		return array[0];
	}
}
