/*
 * Wraps an inline-image operator as an editable item, with its state computed at construction from
 * the preceding operators. It reports no fill or stroke colour, while the colour methods still add
 * or strip colour operators just before it.
 */
package com.solvalio.edit;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.SpecialOperator;
import com.solvalio.pdf.content.operators.state.ResourceSet;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An editable inline image: it can be moved and re-clipped.
 */
public class SpecialItem extends GraphicsStateCommand {
	private final SpecialOperator op;

	public SpecialItem(SpecialOperator op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		// A null context yields a resource set over null resources.
		super(new ResourceSet(context != null ? context.getResources() : null, cropBox), context, sourceOperators, editItems,
				editSettings);
		this.op = op;
		// This must follow the assignment of op, because updateState finds the item's index
		// through getOperator.
		updateState(false);
	}

	public Operator getOperator() {
		return op;
	}

	/**
	 * The item takes no fill colour, so false is returned for fill as well as stroke.
	 */
	public boolean isFillColorSet() {
		return false;
	}

	public boolean isStrokeColorSet() {
		return false;
	}

	public void applyColorState(boolean bStroke, Vector editVector) {
		insertStateColor(bStroke, editVector);
	}

	public void resetColorState(boolean bStroke, Vector editVector) {
		removeStateColor(bStroke, editVector);
	}
}
