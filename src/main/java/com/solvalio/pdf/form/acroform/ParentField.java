package com.solvalio.pdf.form.acroform;

public class ParentField extends FormField2 {
}
