package com.solvalio.pdf.tools;

/**
 * Marks the tools that edit annotations: they are finished before the pages are rotated.
 */
public interface EditToolFactory {
}
