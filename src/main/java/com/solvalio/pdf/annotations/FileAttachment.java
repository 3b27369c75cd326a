package com.solvalio.pdf.annotations;

/**
 * A FileAttachment annotation of a page.
 */
public interface FileAttachment extends Annotation {
}
