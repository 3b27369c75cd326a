package com.solvalio.pdfNotes.callout;

/**
 * Marks an on-page component that must not be moved or edited.
 */
public interface LockedComponent {
}
