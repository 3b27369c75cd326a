/*
 * Wraps a form XObject's Do as an editable item, with its graphics state worked out in the
 * constructor from the operators before it. Fill and stroke are both reported as set, so either
 * colour can be written just before the Do and later removed again.
 */
package com.solvalio.edit;

import com.solvalio.editor.FormResources;
import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.XObjectOperator;
import com.solvalio.pdf.content.operators.state.ResourceSet;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An editable form XObject (Do): content that inherits the colours set before it.
 */
public class FormItem extends GraphicsStateCommand {
	private final XObjectOperator op;
	private final FormResources formResources;

	public FormItem(XObjectOperator op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			FormResources formResources, EditSettings editSettings) {
		// The second constructor passes null form resources here.
		super(new ResourceSet(formResources, cropBox), context, sourceOperators, editItems, editSettings);
		this.op = op;
		this.formResources = formResources;
		// This runs after op is assigned, because updateState finds the item's place in the list
		// through getOperator.
		updateState(false);
	}

	public FormItem(XObjectOperator op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		this(op, cropBox, context, sourceOperators, editItems, null, editSettings);
	}

	public FormResources getFormResources() {
		return formResources;
	}

	public Operator getOperator() {
		return op;
	}

	public boolean isFillColorSet() {
		return true;
	}

	public boolean isStrokeColorSet() {
		return true;
	}

	/**
	 * Inserts a SetColor, or a SetColorPattern when the state holds a pattern, just before the Do
	 * and records the insertion in editVector.
	 */
	public void applyColorState(boolean bStroke, Vector editVector) {
		insertStateColor(bStroke, editVector);
	}

	/**
	 * Removes the run of same-side colour operators right before the Do, then recomputes the state
	 * while keeping the clip.
	 */
	public void resetColorState(boolean bStroke, Vector editVector) {
		removeStateColor(bStroke, editVector);
	}
}
