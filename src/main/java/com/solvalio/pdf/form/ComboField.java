package com.solvalio.pdf.form;

public interface ComboField extends ChoiceField {
}
