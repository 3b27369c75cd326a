package com.solvalio.pdf.form;

/**
 * A group of radio buttons; its value is the on value of the selected button, or Off.
 */
public interface RadioButtonGroupField extends FormField {
	public String getValue();

	public void setValue(String value) throws com.solvalio.pdf.PDFException;

	public java.util.Vector getOptions();
}
