package com.solvalio.pdf.annotations.widgets;

public class SignatureAnnotation extends FormWidget {
}
