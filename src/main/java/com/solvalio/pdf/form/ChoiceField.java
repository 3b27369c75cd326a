package com.solvalio.pdf.form;

public interface ChoiceField extends FormField {
}
