/*
 * Undoable removal of a DrawOperator from a Vector. The constructor records the element's
 * position; redo removes whatever is at that position, and undo inserts the element back there.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.util.Vector;

public class VectorElementEdit extends AbstractEdit implements DocumentEdit{

	protected DrawOperator element;
	private Vector list;
	private int index;

	public VectorElementEdit(DrawOperator element, Vector list) {
		this.element = element;
		this.list = list;
		// The position is captured before any removal, so the element must still be in list when
		// the edit is created.
		index = this.list.indexOf(this.element);
	}

	
	public void redo() throws PDFException {
		list.remove(index);
	}

	
	public void undo() throws PDFException {
		list.insertElementAt(element, index);
	}

}
