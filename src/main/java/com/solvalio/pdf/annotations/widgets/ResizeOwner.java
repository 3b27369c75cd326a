package com.solvalio.pdf.annotations.widgets;

/**
 * The owner of a resize handle.
 */
public interface ResizeOwner {
}
