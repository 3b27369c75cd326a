package com.solvalio.pdfNotes.callout;

/**
 * Marks an on-page component whose resize handles keep its aspect ratio.
 */
public interface FreeformAnnotationComponent {
}
