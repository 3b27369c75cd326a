package com.solvalio.pdf.form.acroform;

public class ImageField extends FormTextField {
}
