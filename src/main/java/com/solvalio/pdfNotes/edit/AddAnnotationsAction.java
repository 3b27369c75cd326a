package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * Adds annotations to one page of the notes bean; undo removes them again.
 */
public class AddAnnotationsAction extends AbstractEdit {
	protected Vector annotations;
	protected PDFNotesBean notesBean;
	protected int pageIndex;
	protected boolean select;

	/**
	 * @param annotations the annotations to add
	 * @param notesBean the bean
	 * @param pageIndex the 0-based page index
	 * @param select true to select the added annotations
	 */
	public AddAnnotationsAction(Vector annotations, PDFNotesBean notesBean, int pageIndex, boolean select) {
		this.annotations = annotations;
		this.notesBean = notesBean;
		this.pageIndex = pageIndex;
		this.select = select;
		String what = annotations.size() == 1 ? ((Annotation2) annotations.get(0)).getDisplayName()
				: Resources.translator.getString("Objects"); //$NON-NLS-1$
		setDescription(MessageFormat.format(Resources.translator.getString("AddAnnotation"), what)); //$NON-NLS-1$
	}

	public void redo() throws PDFException {
		for (int i = 0; i < annotations.size(); i++) {
			notesBean.addAnnotation((Annotation) annotations.get(i), pageIndex, select);
		}
	}

	public void undo() throws PDFException {
		for (int i = annotations.size() - 1; i >= 0; i--) {
			notesBean.removeAnnotation((Annotation) annotations.get(i), pageIndex);
			// The page keeps its P entry on removal; without it redo can add the annotation again.
			((Annotation2) annotations.get(i)).getDictionary().remove("P"); //$NON-NLS-1$
		}
	}
}
