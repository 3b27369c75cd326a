/*
 * A form field whose text value can be read and set.
 */
package com.solvalio.pdf.form;

/**
 * A text field.
 */
public interface TextField extends FormField {
	public String getValue();

	public void setValue(String value) throws com.solvalio.pdf.PDFException;
}
