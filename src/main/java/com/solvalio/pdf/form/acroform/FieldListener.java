package com.solvalio.pdf.form.acroform;

public interface FieldListener {
}
