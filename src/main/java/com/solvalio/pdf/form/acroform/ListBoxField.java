package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.form.ListField;

public class ListBoxField extends ChoiceFieldBase implements ListField {
}
