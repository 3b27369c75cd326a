package com.solvalio.pdf.annotations;

/**
 * A FreeText annotation of a page.
 */
public interface FreeText extends Annotation {
}
