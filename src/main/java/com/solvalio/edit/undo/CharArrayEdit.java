/*
 * Undoable change to a CharDataOperator's characters, chosen by mode. The primary and secondary
 * modes call the matching toggle; swap mode exchanges the target's char array with a saved one.
 * undo simply calls redo.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.CharDataOperator;
import com.solvalio.pdfViewer.undo.AbstractEdit;

public class CharArrayEdit extends AbstractEdit {

	private CharDataOperator target;
	private int mode;
	
	public static final int MODE_PRIMARY = 0;
	public static final int MODE_SECONDARY = 1;
	public static final int MODE_SWAP = 2;
	
	private char [] savedValue = null;
	
	public CharArrayEdit(CharDataOperator target, int mode) {
		this.target = target;
		this.mode = mode;
		if (this.mode == MODE_SWAP) {
			// Only swap mode keeps the target's chars at construction. Each redo then saves the
			// current array and installs the kept one, so the two arrays trade places on every
			// call.
			savedValue = this.target.getChars();
		}
	}

	
	public void redo() throws PDFException {
		// A mode value other than the three constants makes redo, and therefore undo, do nothing.
		if (mode == MODE_PRIMARY) {
			target.togglePrimary();
		} else if (mode == MODE_SECONDARY){
			target.toggleSecondary();
		} else if (mode == MODE_SWAP){
			char[] temp = target.getChars();
			target.setChars(savedValue);
			savedValue = temp;
		}
	}

	
	// every mode is its own inverse, so undoing repeats the operation
	public void undo() throws PDFException {
		redo();
	}

}
