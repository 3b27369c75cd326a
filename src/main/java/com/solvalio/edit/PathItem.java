/*
 * Wraps a path-painting operator as an editable item. Fill and stroke count as set only when the
 * paint operator actually fills or strokes; colour changes go through ContentItem's shared insert
 * and remove steps.
 */
package com.solvalio.edit;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.state.ResourceSet;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An editable path: its fill and stroke colours and line width can be changed.
 */
public class PathItem extends GraphicsStateCommand {
	private final PathPaint op;

	public PathItem(PathPaint op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		// With a null context, the resource set is built from null resources.
		super(new ResourceSet(context != null ? context.getResources() : null, cropBox), context, sourceOperators, editItems,
				editSettings);
		this.op = op;
		// The state is computed once op is set, since updateState finds the item's place in the
		// list through getOperator.
		updateState(false);
	}

	public Operator getOperator() {
		return op;
	}

	/**
	 * A path that is only stroked reports false here.
	 */
	public boolean isFillColorSet() {
		return op.isFill();
	}

	public boolean isStrokeColorSet() {
		return op.isStroke();
	}

	public void applyColorState(boolean bStroke, Vector editVector) {
		insertStateColor(bStroke, editVector);
	}

	public void resetColorState(boolean bStroke, Vector editVector) {
		removeStateColor(bStroke, editVector);
	}
}
