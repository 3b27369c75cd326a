/*
 * Extends the contents edit for reply annotations. When one side of the change is empty, it adds
 * delete or add actions around the base text swap. The helper actions are created during redo, so
 * undo relies on a prior redo having run.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.awt.Rectangle;
import java.util.Vector;

public class AnnotationReplyContentsEdit extends AnnotationContentsEdit {

	private DeleteAnnotationsAction contentEdit = null;
	private AddAnnotationsAction popupEdit = null;
	private boolean popupAdded = false;
	private PDFNotesBean notesBean;
	
	public AnnotationReplyContentsEdit(Annotation2 annotation, String newContents, Rectangle newBounds) {
		super(annotation, newContents, newBounds);
		// The component's viewer must be a PDFNotesBean.
		notesBean = (PDFNotesBean)((MarkupTooltipView)annotation.getComponent()).getViewer();
	}
	
	@Override
	public void redo() throws PDFException {
		// With no earlier contents, the new text is set and a DeleteAnnotationsAction runs on the
		// annotation. The base redo is skipped in this case.
		if (PdfUtil.isEmpty((Object) oldContents)){
			annotation.setContents(newContents);
			Vector v = new Vector();
			v.add(annotation);
			contentEdit = new DeleteAnnotationsAction(v, notesBean, pageIndex);
			contentEdit.redo();
		}
		else {
			// Clearing the text prepares an AddAnnotationsAction. It runs only when the dictionary
			// exists and has no "P" entry, and the base redo follows.
			if (PdfUtil.isEmpty((Object) newContents)){
				Vector v2 = new Vector();
				v2.add(annotation);
				popupEdit = new AddAnnotationsAction(v2, notesBean, pageIndex, true);
				popupAdded = annotation.getDictionary() != null && annotation.getDictionary().getEntry("P") == null;
				if (popupAdded)
					popupEdit.redo();
			}
				
			super.redo();
		}
	}
	
	@Override
	public void undo() throws PDFException {
		// popupEdit exists here only if redo took its empty-new-contents branch.
		if (PdfUtil.isEmpty((Object) newContents)){
			super.undo();
			if (popupAdded)
				popupEdit.undo();
		}
		else {
			// Reverses the delete action from redo before the base undo runs.
			if (PdfUtil.isEmpty((Object) oldContents)){
				contentEdit.undo();
			}
			super.undo();
		}
	}
	
}
