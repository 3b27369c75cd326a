package com.solvalio.pdf.form;

public interface SignatureField extends FormField {
}
