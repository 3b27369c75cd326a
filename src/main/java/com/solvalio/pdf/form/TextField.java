package com.solvalio.pdf.form;

public interface TextField extends FormField {
}
