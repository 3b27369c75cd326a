package com.solvalio.pdfNotes.edits;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.undo.FlattenedComponent;

import java.awt.Container;
import java.util.Vector;

/**
 * The flattening of selected annotations into their pages' content. SelectionActions flattens
 * them first and records this edit: undo takes each drawing out of the content and puts the
 * annotation back, redo flattens them again.
 */
public class FlattenEdit extends AbstractEdit {
	private final Vector views;
	private final Vector parents;
	private final Vector pages = new Vector();

	/**
	 * @param views the FlattenedComponent of each annotation
	 * @param parents the page view each annotation's component was on, in the same order
	 */
	public FlattenEdit(Vector views, Vector parents) {
		this.views = views;
		this.parents = parents;
		for (int i = 0; i < views.size(); i++) {
			// the page view's page: flattening has taken the component off it already
			pages.add(((AnnotationContainer) parents.get(i)).getPage());
		}
	}

	public void redo() throws PDFException {
		for (int i = 0; i < views.size(); i++) {
			FlattenedComponent fc = (FlattenedComponent) views.get(i);
			fc = (FlattenedComponent) ((PdfPage) pages.get(i)).flattenAnnotation(fc.getAnnotation());
			views.set(i, fc);
			Container parent = (Container) parents.get(i);
			parent.remove(fc.getView());
			parent.repaint();
		}
	}

	public void undo() throws PDFException {
		for (int i = views.size() - 1; i >= 0; i--) {
			FlattenedComponent fc = (FlattenedComponent) views.get(i);
			// the page view makes the annotation's component again when it is added
			((PdfPage) pages.get(i)).unflattenAnnotation(fc);
		}
	}
}
