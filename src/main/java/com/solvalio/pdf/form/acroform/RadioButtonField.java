package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.RadioButtonGroupField;

public class RadioButtonField extends FormField2 implements RadioButtonGroupField {
}
