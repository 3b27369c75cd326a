package com.solvalio.pdf.form;

/**
 * A push button; it has no value.
 */
public interface PushButtonField extends FormField {
}
