/*
 * Provides an undoable reply step on a markup annotation. It may run a delete action on the
 * annotation itself, and always runs an add action on its popup. Both actions are built during
 * redo, and undo reverses them in the opposite order.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.util.Vector;

public class AnnotationReplyEdit extends AbstractEdit {

	private ContentAnnotation annotation;
	private PopupAnnotation popup;
	private boolean includeParent;
	private PDFNotesBean notesBean;
	private DeleteAnnotationsAction parentAddEdit;
	private AddAnnotationsAction popupEdit;
	
	public AnnotationReplyEdit(ContentAnnotation annotation, boolean includeParent, PDFNotesBean notesBean) {
		
		this.annotation = annotation;
		// The popup is captured at construction, so later changes to the annotation's popup are
		// not followed.
		popup = annotation.getPopup();
		
		this.includeParent = includeParent;
		
		this.notesBean = notesBean;
		
	}
	
	@Override
	public void redo() throws PDFException {
		// The page index is read again on every redo from the annotation's component.
		int index = ((WidgetComponent)annotation.getComponent()).getPageIndex();
		
		// The delete action on the annotation runs only when includeParent is set.
		if (includeParent){
			Vector v = new Vector();
			v.add(annotation);
			parentAddEdit = new DeleteAnnotationsAction(v, notesBean, index);
			parentAddEdit.redo();
		}
		
		Vector v = new Vector();
		v.add(popup);
		// A fresh add action is built on each redo.
		popupEdit = new AddAnnotationsAction(v, notesBean, index, true);
		popupEdit.redo();
	}
	
	@Override
	public void undo() throws PDFException {
		// The popup is undone first, then the parent, reversing the order of redo.
		popupEdit.undo();
		
		if (includeParent){
			parentAddEdit.undo();
		}
		
	}

}
