/*
 * Turns edits made in form widgets into undoable commands on the bean's undo manager. A text,
 * combo or list field whose value really changed becomes a SetFieldValueAction, and a check box
 * whose state changes becomes a FlagChangeEdit. Anything else goes to the inherited WidgetHandler
 * code.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetHandler;
import com.solvalio.pdf.annotations.ui.ButtonWidget;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.form.acroform.ComboBoxField;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.FlagChangeEdit;
import com.solvalio.pdfNotes.edit.SetFieldValueAction;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;

import javax.swing.JOptionPane;

public class FormWidgetHandler extends WidgetHandler {

	private PDFNotesBean notesBean;

	public FormWidgetHandler(PDFNotesBean notesBean) {
		this.notesBean = notesBean;
	}
	
	@Override
	public void getValueFromComponent(ResizableAnnotationComponent comp)
			throws PDFException {
		
		// The cast needs the bean's undo manager to be an AnnotationUndoManager; unchanged values
		// skip it and add no undo step.
		if(isValueChanged(comp)) {
			SetFieldValueAction cmd = new SetFieldValueAction(comp);
			((AnnotationUndoManager)notesBean.getUndoManager()).execute(cmd);
		} else {
			super.getValueFromComponent(comp);
		}
		
	}
	
	@Override
	public void setSelected(ButtonWidget check, boolean newValue) {
		// Asking for the state the box already has skips the undo manager; a failed edit is shown
		// in a message dialog owned by the bean, not rethrown.
		if(check.isChecked() != newValue && !check.isReadOnly()) {
			FlagChangeEdit fce = new FlagChangeEdit(check, newValue);
			try {
				((AnnotationUndoManager)notesBean.getUndoManager()).execute(fce);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(notesBean, e.getMessage());
			}
		} else {
			super.setSelected(check, newValue);
		}
	}
	
	private boolean isValueChanged(ResizableAnnotationComponent comp) {

		Object curValue = null;
		
		// List boxes are read through getValues, combo and text fields through getValue; any other
		// field type counts as unchanged.
		if (comp.getWidget().getField() instanceof ListBoxField) {
			curValue = ((ListBoxField)comp.getWidget().getField()).getValues();
		} else if (comp.getWidget().getField() instanceof ComboBoxField) {
			curValue  = ((ComboBoxField)comp.getWidget().getField()).getValue();
		} else if (comp.getWidget().getField() instanceof FormTextField) {
			curValue =  ((FormTextField)comp.getWidget().getField()).getValue();
		} else {
			return false;
		}
		
		Object newValue = comp.getComponentValue();
		// An empty new value is a change only if the field held something: clearing "abc" counts,
		// clearing an already empty field does not.
		if (PdfUtil.isNullOrEmpty(newValue)) {
			return !PdfUtil.isNullOrEmpty(curValue);
		} else if (!newValue.equals(curValue)) {
			return true;
		} else {
			return false;
		}
	}
}
