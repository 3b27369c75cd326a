package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.FormField;

public abstract class FormField2 implements FormField {
}
