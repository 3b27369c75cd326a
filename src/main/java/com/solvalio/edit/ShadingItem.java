/*
 * Wraps a shading operator as an editable item. It reports neither fill nor stroke as set, yet
 * applyColorState and resetColorState still insert or remove colour operators in front of it
 * whenever they are called.
 */
package com.solvalio.edit;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.ShadingOperator;
import com.solvalio.pdf.content.operators.state.ResourceSet;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An editable shading (sh): it can be moved and re-clipped; its colours come from the shading.
 */
public class ShadingItem extends GraphicsStateCommand {
	private final ShadingOperator op;

	public ShadingItem(ShadingOperator op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		// A null context gives a resource set over null resources.
		super(new ResourceSet(context != null ? context.getResources() : null, cropBox), context, sourceOperators, editItems,
				editSettings);
		this.op = op;
		// This call must follow the assignment of op, because getOperator locates the item in the
		// operator list.
		updateState(false);
	}

	public Operator getOperator() {
		return op;
	}

	/**
	 * The shading supplies its own colours, so no fill colour is reported.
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
