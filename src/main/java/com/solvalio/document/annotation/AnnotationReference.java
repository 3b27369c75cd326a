package com.solvalio.document.annotation;

public class AnnotationReference {
}
