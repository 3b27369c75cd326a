package com.solvalio.pdf.annotations.widgets;

public class PopupAnnotation extends Annotation2 {
}
