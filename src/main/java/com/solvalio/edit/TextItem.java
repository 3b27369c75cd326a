package com.solvalio.edit;

import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.content.operators.state.ResourceSet;
import com.solvalio.pdf.render.text.TextObjectCollector;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Editable text (Tj, TJ and the other text-showing operators): its fill colour can be changed.
 */
public class TextItem extends GraphicsStateCommand {
	private final TextOperator op;

	public TextItem(TextOperator op, Rectangle2D cropBox, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		super(new ResourceSet(context != null ? context.getResources() : null, cropBox), context, sourceOperators, editItems,
				editSettings);
		this.op = op;
		updateState(false);
	}

	public Operator getOperator() {
		return op;
	}

	public Rectangle2D getBounds() {
		// a text operator measures what it shows when drawn: follow the operators once
		if (op.getBounds() == null)
			new TextObjectCollector(null).collect(operators);
		return super.getBounds();
	}

	public boolean isFillColorSet() {
		return true;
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
