package com.solvalio.pdf.annotations;

/**
 * A Ink annotation of a page.
 */
public interface Ink extends Annotation {
}
