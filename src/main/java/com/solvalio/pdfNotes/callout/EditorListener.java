package com.solvalio.pdfNotes.callout;

/**
 * Marks an on-page editor component that follows the changes of its annotation.
 */
public interface EditorListener {
}
