package com.solvalio.pdf.form.acroform;

public class CheckBoxField extends FormField2 implements com.solvalio.pdf.form.CheckBoxField {
}
