package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation that takes review and check-mark states.
 */
public interface MarkableAnnotation {
}
