package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.ComboField;

public class ComboBoxField extends ChoiceFieldBase implements ComboField {
}
