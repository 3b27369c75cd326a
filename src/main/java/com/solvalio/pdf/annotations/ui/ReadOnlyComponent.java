package com.solvalio.pdf.annotations.ui;

/**
 * A component that can never be selected.
 */
public interface ReadOnlyComponent {
}
