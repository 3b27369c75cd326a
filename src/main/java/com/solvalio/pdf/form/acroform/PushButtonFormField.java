package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.PushButtonField;

public class PushButtonFormField extends FormField2 implements PushButtonField {
}
