package com.solvalio.pdf.annotations.ui;

public abstract class ResizableAnnotationComponent extends WidgetComponent {
}
