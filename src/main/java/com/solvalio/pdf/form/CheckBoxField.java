package com.solvalio.pdf.form;

public interface CheckBoxField extends FormField {
}
