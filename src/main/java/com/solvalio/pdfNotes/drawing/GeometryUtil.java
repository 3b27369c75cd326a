/*
 * Finds which entries of a list of annotation components lie near a point's y-coordinate. compare
 * treats two components as equal when their y values differ by no more than a tolerance.
 * findNeighbors uses that comparator in a binary search to hit one matching entry. It then walks
 * outward in both directions while entries stay within tolerance, and writes the first and last
 * matching indices into a two-element array the caller supplies. The list must already be ordered
 * by y, or both the search and the walks give meaningless bounds.
 */
package com.solvalio.pdfNotes.drawing;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class GeometryUtil implements Comparator {
	/**
	 * Largest y gap, inclusive, that compare still reports as equal; it uses the same units as the
	 * components' y.
	 */
	private int tolerance;

	public GeometryUtil(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Implementation of the {@link Comparator} interface for setting sort
	 * order.
	 */
	public int compare(Object assocComponent1, Object assocComponent2) {
		//Return 0 if the distance between the y-coordinates of 
		//assocComponent1 and assocComponent2 is within the tolerance.
		//This lets a binary search find the elements of a list sorted
		//by y that might be within tolerance points of a screen point.
		int assocCompY1 = (int) ((SnapPoint) assocComponent1).y;
		int assocCompY2 = (int) ((SnapPoint) assocComponent2).y;
		
		// With tolerance 3, y values 10 and 13 compare as 0 and 10 and 14 give -1; note that 10~13
		// and 13~16 are both 0 while 10 vs 16 is -1, so equality here is not transitive.
		if (Math.abs(assocCompY1 - assocCompY2) <= tolerance) {
			return 0;
		} else if (assocCompY1 < assocCompY2) {
			return -1;
		} else {
			return 1;
		}
	}
	
	/**
	 * Find the first and last elements whose y-coordinate is within tolerance
	 * @param associatedPointsList a list sorted by y-coordinate to search through
	 * @param x the x-coordinate of the screen point to search for
	 * @param y the y-coordinate of the screen point to search for
	 * @param tolerance the maximum distance in y
	 * @param indices receives the minimum and maximum indices of the range,
	 * or -1 for both if no element is within tolerance
	 */
	public static void findNeighbors(Vector associatedPointsList, 
			int x, int y, 
			int tolerance, 
			int[] indices) {
		//We use a Binary Search to find if there is an element in
		//the list that is within tolerance points of y.
		int i = -1;
		// Holds the neighbour currently examined by the two outward walks below.
		SnapPoint p = null;
		
		//index of an element within tolerance, or negative if there is none
		int insertionIndex = Collections.binarySearch(associatedPointsList, 
												new SnapPoint(x, y, true), 
												new GeometryUtil(tolerance));	
		// On a miss, binarySearch returns -(insertion point) - 1, which is always negative; on a
		// hit it may return any matching index, not the first, hence the two walks.
		if (insertionIndex < 0) {
			//no element is within tolerance
			indices[0] = -1;
			// indices needs at least two slots; callers have to test for -1 before using either
			// bound as a list index.
			indices[1] = -1;
		} else {
			//an element exists
			indices[0] = insertionIndex;
			//update min 
			for (i = indices[0] - 1; i >= 0; --i) {
				// Because the list is sorted by y, the first neighbour outside tolerance ends the
				// walk; everything beyond it is farther away.
				p = (SnapPoint) associatedPointsList.get(i);
				if (Math.abs(p.y - y) > tolerance) {
					break;
				} 
				indices[0] = i;
			}
			
			//update max
			indices[1] = insertionIndex;
			// Example: y values [2,5,9,11,20], y=10, tolerance 2; the search lands on index 2 or
			// 3, 5 and 20 stop the walks, giving indices {2,3}.
			for (i = indices[1] + 1; i < associatedPointsList.size(); ++i) {
				p = (SnapPoint) associatedPointsList.get(i);
				if (Math.abs(p.y - y) > tolerance) {
					break;
				} 
				indices[1] = i;
			}
		}
	}
}
