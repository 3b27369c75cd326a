package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation drawn at a fixed size (an icon).
 */
public interface FixedSizeAnnotation {
}
