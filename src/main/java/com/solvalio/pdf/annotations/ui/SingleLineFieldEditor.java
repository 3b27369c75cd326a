package com.solvalio.pdf.annotations.ui;

public class SingleLineFieldEditor extends ResizableAnnotationComponent {
}
