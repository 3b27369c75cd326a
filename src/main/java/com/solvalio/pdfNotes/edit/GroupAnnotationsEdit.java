/*
 * Provides an undoable grouping of annotations under one group annotation. It stores the
 * annotations rather than their components, and looks up the components again on each step. Both
 * redo and undo send the affected components to the shared listener list. PDFExceptions are shown
 * in a dialog instead of being thrown.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.ui.AnnotationGroupListener;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.util.Vector;

import javax.swing.JOptionPane;

public class GroupAnnotationsEdit extends AbstractEdit implements DocumentEdit {

	private Annotation2 groupAnnotation;
	private Vector memberAnnotations = new Vector();
	private PDFNotesBean notesBean;
	private Vector listeners;

	/**
	 * Every entry in members must be an AnnotationComponent.
	 */
	public GroupAnnotationsEdit(WidgetComponent groupComponent, Vector members, PDFNotesBean notesBean, Vector listeners) {
		groupAnnotation = (Annotation2) groupComponent.getAnnotation();
		for (int x = 0; x < members.size(); x++)
			memberAnnotations.add(((AnnotationComponent) members.get(x)).getAnnotation());

		this.notesBean = notesBean;
		this.listeners = listeners;
	}

	@Override
	public void redo() {
		try {
			// The group's own component goes first in the list sent to listeners, ahead of the
			// members.
			Vector groupMembers = new Vector();
			groupMembers.add(groupAnnotation.getComponent());

			// Clears the existing children and detaches the group before rebuilding, so running
			// redo again does not duplicate children.
			groupAnnotation.getChildAnnotations().clear();
			groupAnnotation.setParentAnnotation(null, true);
			for (int x = 0; x < memberAnnotations.size(); x++) {
				Annotation2 member = (Annotation2) memberAnnotations.get(x);
				member.setParentAnnotation(groupAnnotation, false);
				groupAnnotation.addChildAnnotation(member);
				groupMembers.add(member.getComponent());
			}

			for (int x = 0; x < listeners.size(); x++)
				((AnnotationGroupListener) listeners.get(x)).annotationsGrouped(groupMembers);
		} catch (PDFException ex) {
			JOptionPane.showMessageDialog(notesBean, ex.getMessage());
		}
	}

	@Override
	public void undo() {
		// Unlike redo, this list leaves out the group's component.
		Vector groupMembers = new Vector();

		// Remove group members.
		groupAnnotation.getChildAnnotations().clear();

		// Detach each member that still has a parent.
		for (int x = 0; x < memberAnnotations.size(); x++) {
			// Each member has its own try, so one failure does not stop the others from being
			// detached.
			try {
				Annotation2 member = (Annotation2) memberAnnotations.get(x);
				// Only members that still have a parent are detached and reported.
				if (member.getParentAnnotation() != null) {
					member.setParentAnnotation(null, false);
					groupMembers.add(member.getComponent());
				}
			} catch (PDFException ex) {
				JOptionPane.showMessageDialog(notesBean, ex.getMessage());
			}
		}

		// Listeners are called even when no member was detached.
		for (int x = 0; x < listeners.size(); x++)
			((AnnotationGroupListener) listeners.get(x)).annotationsUngrouped(groupMembers);
	}

	@Override
	public String getDisplayName() {
		return Resources.translator.getString("GroupAnnotations");
	}

}
