package com.solvalio.pdfNotes.edits;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfNotes.settings.AnnotationTools;

import java.util.Vector;

/**
 * Gives an annotation its first review or mark state: the new hidden text annotations become
 * state replies to it (state model and state set, the author and "state set by author" as their
 * text) and are added to the page; undo removes them again.
 */
public class ReviewStateEdit extends AddAnnotationsAction {
	private final Annotation2 parent;
	private final String stateModel;

	public ReviewStateEdit(Vector annotations, PDFNotesBean notesBean, int pageIndex, boolean select,
			Annotation2 parent, String stateModel, String state) {
		super(annotations, notesBean, pageIndex, select);
		this.parent = parent;
		this.stateModel = stateModel;
		String author = AnnotationTools.getDefaultAuthor();
		for (int i = 0; i < annotations.size(); i++) {
			TextAnnotation reply = (TextAnnotation) annotations.get(i);
			reply.linkTo(parent, true);
			reply.setStateModel(stateModel);
			reply.setState(state);
			reply.setCreator(author);
			reply.setContents(state + " set by " + author); //$NON-NLS-1$
		}
	}

	public void redo() throws PDFException {
		super.redo();
		for (int i = 0; i < annotations.size(); i++)
			parent.addStateReply(stateModel, (Annotation2) annotations.get(i));
		notesBean.documentChanged(new DocumentEvent(null, 12, pageIndex, parent));
	}

	public void undo() throws PDFException {
		super.undo();
		parent.getStateHistory(stateModel).removeAll(annotations);
		notesBean.documentChanged(new DocumentEvent(null, 12, pageIndex, parent));
	}
}
