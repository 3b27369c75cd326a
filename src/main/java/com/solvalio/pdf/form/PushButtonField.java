package com.solvalio.pdf.form;

public interface PushButtonField extends FormField {
}
