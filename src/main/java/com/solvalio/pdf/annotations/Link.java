package com.solvalio.pdf.annotations;

/**
 * A Link annotation of a page.
 */
public interface Link extends Annotation {
}
