/*
 * Undoable state change on a PathPaint: redo calls setState with the recorded value and undo sets
 * its opposite.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdfViewer.undo.AbstractEdit;

public class StateToggleEdit extends AbstractEdit {

	private PathPaint target;
	private boolean flag;

	public StateToggleEdit(PathPaint target, boolean flag) {
		this.target = target;
		this.flag = flag;
	}
	

	public void redo() throws PDFException {
		target.setState(flag);
	}

	
	public void undo() throws PDFException {
		target.setState(!flag);
	}

}
