/*
 * Extends the Vector removal edit for labeled operators. When syncLabel is true, redo also removes
 * the element's label from the ContentContext. Likewise, undo reinserts the element and then
 * creates and sets a new label from its source's name.
 */
package com.solvalio.edit.undo;

import com.solvalio.edit.ContentContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.LabeledOperator;

import java.util.Vector;

public class FieldElementEdit extends VectorElementEdit {

	private boolean syncLabel;
	private ContentContext labeler;
	
	public FieldElementEdit(LabeledOperator element, Vector list, boolean syncLabel, ContentContext labeler) {
		super(element, list);
		this.syncLabel = syncLabel;
		this.labeler = labeler;
	}

	
	public void redo() throws PDFException {
		super.redo();
		if (syncLabel) {
			labeler.removeLabel(((LabeledOperator)element).getLabel());
		}
	}

	
	public void undo() throws PDFException {
		super.undo();
		
		if (syncLabel) {
			String label = labeler.createLabel((((LabeledOperator)element).getSource().getName()));
			((LabeledOperator)element).setLabel(label);
		}
	}


}
