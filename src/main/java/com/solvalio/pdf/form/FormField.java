package com.solvalio.pdf.form;

public interface FormField {
}
