package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.ButtonWidget;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;

/**
 * What the viewer does when the user edits a form field on the page: it sets check boxes and
 * radio buttons and commits the value of an editor to its field. The notes bean's handler also
 * records the edits for undo.
 */
public class WidgetHandler {
	/**
	 * Checks or unchecks a check box or radio button.
	 */
	public void setSelected(ButtonWidget button, boolean selected) {
		if (button.isReadOnly()) {
			return;
		}
		button.setChecked(selected);
		button.annotUpdated();
	}

	/**
	 * Commits the value of the component's editor to its field.
	 */
	public void getValueFromComponent(ResizableAnnotationComponent component) throws PDFException {
		if (component.isReadOnly()) {
			return;
		}
		component.commitValue();
	}
}
