package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;

import java.util.Vector;

/**
 * A choice field (combo box or list box): options with export and display values.
 */
public interface ChoiceField extends FormField {
	public String getValue();

	public Vector<String> getValues();

	public void setValue(String value) throws PDFException;

	public Vector<String> getExportOptions();

	public Vector<String> getDisplayOptions();

	public void setOptions(Vector exportValues, Vector displayValues);
}
