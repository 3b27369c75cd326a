package com.solvalio.pdf.form;

public interface ListField extends ChoiceField {
}
