/*
 * A form field that reports whether it is signed and can clear its signature.
 */
package com.solvalio.pdf.form;

/**
 * A signature field.
 */
public interface SignatureField extends FormField {
	public boolean hasBeenSigned();

	public void clearSignature();
}
