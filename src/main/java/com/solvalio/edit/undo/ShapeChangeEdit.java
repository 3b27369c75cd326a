/*
 * Undoable change to a ClipRect's shape that keeps both the original and the new Shape. undo
 * restores the original and redo applies the new one, and either call can be repeated.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.awt.Shape;

public class ShapeChangeEdit extends AbstractEdit implements DocumentEdit{

	private ClipRect target;
	private Shape originalShape, newShape;
	
	public ShapeChangeEdit(ClipRect target, Shape originalShape, Shape newShape) {
		this.target = target;
		this.originalShape = originalShape;
		this.newShape = newShape;
	}
	

	public void redo() throws PDFException {
		target.setShape(newShape);
	}

	
	public void undo() throws PDFException {
		target.setShape(originalShape);
	}

}
