package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.IAnnotationFactory;

public class AnnotationFactoryImpl implements IAnnotationFactory {
}
