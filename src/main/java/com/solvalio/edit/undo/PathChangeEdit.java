/*
 * Undoable change to a PathPaint's path that keeps both GeneralPath objects by reference. undo
 * sets the old path back and redo sets the new one, so the two calls can alternate any number of
 * times.
 */
package com.solvalio.edit.undo;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.awt.geom.GeneralPath;

public class PathChangeEdit extends AbstractEdit implements DocumentEdit{

	private PathPaint target;
	private GeneralPath oldPath, newPath;

	public PathChangeEdit(PathPaint target, GeneralPath oldPath, GeneralPath newPath) {
		this.target = target;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}
	
	
	public void redo() throws PDFException {
		target.setPath(newPath);
	}

	
	public void undo() throws PDFException {
		target.setPath(oldPath);
	}

}
