package com.solvalio.pdf.annotations;

/**
 * A Square annotation of a page.
 */
public interface Square extends Annotation {
}
