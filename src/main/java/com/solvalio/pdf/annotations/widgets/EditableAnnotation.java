package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation edited in place right after it is placed.
 */
public interface EditableAnnotation {
}
