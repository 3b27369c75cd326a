package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation whose frame keeps its size when its contents change.
 */
public interface FixedFrameAnnotation {
}
