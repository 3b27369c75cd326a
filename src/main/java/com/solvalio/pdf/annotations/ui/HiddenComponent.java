package com.solvalio.pdf.annotations.ui;

/**
 * A component whose annotation is hidden, but that can still be selected.
 */
public interface HiddenComponent {
}
