package com.solvalio.pdf.form;

public interface RadioButtonGroupField extends FormField {
}
