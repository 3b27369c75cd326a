package com.solvalio.pdf.annotations;

/**
 * A Circle annotation of a page.
 */
public interface Circle extends Annotation {
}
