package com.solvalio.pdf.form;

import com.solvalio.pdfViewer.actions.TriggerActions;

import java.util.Vector;

/**
 * A field of a PDF form as the public API sees it.
 */
public interface FormField {
	public String getFieldName();

	public String getFullFieldName();

	/**
	 * @return the value (V): the text, the on state of a button, the export value of a choice
	 */
	public String getValue();

	public Vector getWidgets();

	public Vector getKids();

	public boolean isRequired();

	public boolean isEmpty();

	public boolean isReadOnly();

	public void setReadOnly(Boolean readOnly);

	public String getUserName();

	public void setUserName(String name);

	public TriggerActions getTriggerActions();

	public void setTriggerActions(TriggerActions actions);

	/**
	 * Shows or hides the field's widgets on the page.
	 */
	public void setComponentVisible(boolean visible);
}
