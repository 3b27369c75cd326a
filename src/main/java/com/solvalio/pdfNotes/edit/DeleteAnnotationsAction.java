package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.util.Vector;

/**
 * Deletes annotations from their pages; undo puts them back on the same pages.
 */
public class DeleteAnnotationsAction extends AbstractEdit {
	private final Vector annotations;
	private final PDFNotesBean notesBean;
	/** The 0-based page index of each annotation, in the same order */
	private final Vector pageIndexes;

	/**
	 * Deletes annotations that all lie on one page.
	 */
	public DeleteAnnotationsAction(Vector annotations, PDFNotesBean notesBean, int pageIndex) {
		this(annotations, notesBean, samePage(annotations.size(), pageIndex));
	}

	/**
	 * @param pageIndexes one Integer page index for each annotation
	 */
	public DeleteAnnotationsAction(Vector annotations, PDFNotesBean notesBean, Vector pageIndexes) {
		this.annotations = annotations;
		this.notesBean = notesBean;
		this.pageIndexes = pageIndexes;
		setDescription(Resources.translator.getString("Delete")); //$NON-NLS-1$
	}

	private static Vector samePage(int count, int pageIndex) {
		Vector v = new Vector();
		for (int i = 0; i < count; i++) {
			v.add(Integer.valueOf(pageIndex));
		}
		return v;
	}

	public void redo() throws PDFException {
		for (int i = 0; i < annotations.size(); i++) {
			notesBean.removeAnnotation((Annotation) annotations.get(i), ((Integer) pageIndexes.get(i)).intValue());
			// As in AddAnnotationsAction.undo: without the page's P entry undo can add it again.
			((Annotation2) annotations.get(i)).getDictionary().remove("P"); //$NON-NLS-1$
		}
	}

	public void undo() throws PDFException {
		for (int i = 0; i < annotations.size(); i++) {
			notesBean.addAnnotation((Annotation) annotations.get(i), ((Integer) pageIndexes.get(i)).intValue(), false);
		}
	}
}
