package com.solvalio.pdf.annotations;

/**
 * A Sound annotation of a page.
 */
public interface Sound extends Annotation {
}
