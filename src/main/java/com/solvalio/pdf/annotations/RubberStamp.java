package com.solvalio.pdf.annotations;

/**
 * A RubberStamp annotation of a page.
 */
public interface RubberStamp extends Annotation {
}
