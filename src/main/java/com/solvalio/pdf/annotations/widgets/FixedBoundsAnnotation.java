package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation whose bounds cannot be changed by resizing.
 */
public interface FixedBoundsAnnotation {
}
