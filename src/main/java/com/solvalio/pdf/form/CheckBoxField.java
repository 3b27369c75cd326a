package com.solvalio.pdf.form;

/**
 * A check box field; its value is the on value of the checked box, or Off.
 */
public interface CheckBoxField extends FormField {
	public String getValue();

	public void setValue(String value) throws com.solvalio.pdf.PDFException;
}
