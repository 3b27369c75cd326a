/*
 * Rebuilds clipping in an operator list from the items' cached clip shapes. It first strips every
 * ClipRect. Then, for each item whose bounds leave its clip shape, it wraps that item's operator
 * (a text item's whole BT..ET, which may hold no clip) in BeginText, a new ClipRect and
 * RestoreState, and updates the item's clipState to match.
 */
package com.solvalio.edit;

import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.state.ClipPathState;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Vector;

public class ClipPathUpdater {

	/**
	 * Updates the operators to reflect the new list of items (removes all clip
	 * paths from the operators and adds them as necessary to keep the items in
	 * their proper clip path)
	 * 
	 * @param operators
	 * @param items
	 */
	public static void updateClipPaths(Vector operators, Vector items) {

		try {
			// remove all clip path references from the operators
			for (int i = 0; i < operators.size(); i++) {
				// Stepping i back after a removal makes the next element, which has shifted into
				// slot i, get checked as well.
				if ((DrawOperator) operators.get(i) instanceof ClipRect) {
					operators.remove(i);
					i--;
				}
			}

			// now reinsert custom clip paths where necessary
			for (int i = 0; i < items.size(); i++) {
				ContentItem item = (ContentItem) items.get(i);
				if (!item.getGraphicsState().clipShape.contains(item.getBounds())) {
					// create the new clip path
					AffineTransform at = item.getGraphicsState().transform.createInverse();
					GeneralPath path = new GeneralPath(item.getGraphicsState().clipShape);
					path.transform(at);
					int index = operators.indexOf(item.getOperator());
					int last = index;
					ClipRect clip = new ClipRect(path);
					if (item instanceof TextItem) {
						while (index > 0 && !(operators.get(index) instanceof ClipPath))
							index--;
						while (last < operators.size() - 1 && !(operators.get(last) instanceof EndText))
							last++;
					}

					// add it to the operator list
					operators.insertElementAt(new RestoreState(), last + 1);
					operators.insertElementAt(clip, index);
					operators.insertElementAt(new BeginText(), index);

					// update item
					item.getGraphicsState().clipState = new ClipPathState(clip, item.getGraphicsState().transform);
				} else
					item.getGraphicsState().clipState = null;
			}

		} catch (NoninvertibleTransformException e) {

			// A transform that cannot be inverted ends the whole pass. Items that were already
			// handled keep their inserted clips, and later items are not updated.
			com.solvalio.debug.DebugLog.log(e);
		}
	}

}
