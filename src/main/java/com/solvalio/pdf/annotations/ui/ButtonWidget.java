package com.solvalio.pdf.annotations.ui;

public abstract class ButtonWidget extends ResizableAnnotationComponent {
}
