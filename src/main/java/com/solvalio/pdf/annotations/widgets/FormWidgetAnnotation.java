package com.solvalio.pdf.annotations.widgets;

public abstract class FormWidgetAnnotation extends FormWidget {
}
