package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;

public class PushButtonComponent extends ResizableAnnotationComponent {
}
