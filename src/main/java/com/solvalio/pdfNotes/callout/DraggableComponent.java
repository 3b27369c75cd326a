package com.solvalio.pdfNotes.callout;

/**
 * An on-page component that can be moved by an offset (the arrow-key nudge of SelectionActions).
 */
public interface DraggableComponent {
	public void moveBy(int dx, int dy);
}
