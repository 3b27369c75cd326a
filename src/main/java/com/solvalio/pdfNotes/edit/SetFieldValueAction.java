package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.text.MessageFormat;

/**
 * A value typed or chosen in a form field on the page. The first redo commits the editor's value
 * to the field (what the viewer does without undo); undo puts the field's former value back,
 * and a later redo the committed one.
 */
public class SetFieldValueAction extends AbstractEdit {
	private final ResizableAnnotationComponent component;
	private final FormField2 field;
	private final String oldValue;
	private String newValue;
	private boolean committed = false;

	public SetFieldValueAction(ResizableAnnotationComponent component) {
		this.component = component;
		this.field = component.getFormWidget().getField();
		this.oldValue = field != null ? field.getValue() : null;
		setDescription(MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), //$NON-NLS-1$
				Resources.translator.getString("Fields"))); //$NON-NLS-1$
	}

	public void redo() throws PDFException {
		if (!committed) {
			component.commitValue();
			newValue = field != null ? field.getValue() : null;
			committed = true;
		} else if (field != null) {
			field.setValue(newValue);
		}
		component.repaint();
	}

	public void undo() throws PDFException {
		if (field != null) {
			field.setValue(oldValue);
		}
		component.repaint();
	}
}
