/*
 * Undoable flag change on a PathPaint: redo sets the recorded value and undo sets its opposite, so
 * the flag must have held the opposite value before the edit.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdfViewer.undo.AbstractEdit;

public class FlagToggleEdit extends AbstractEdit{

	private PathPaint target;
	private boolean flag;

	public FlagToggleEdit(PathPaint target, boolean flag) {
		this.target = target;
		this.flag = flag;
	}
	

	public void redo() throws PDFException {
		target.setFlag(flag);
	}

	
	public void undo() throws PDFException {
		target.setFlag(!flag);
	}

}
