package com.solvalio.pdf.annotations;

/**
 * A Callout annotation of a page.
 */
public interface Callout extends Annotation {
}
