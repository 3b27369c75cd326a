package com.solvalio.pdf.annotations.ui;

public class ComboBoxComponent extends ResizableAnnotationComponent {
}
