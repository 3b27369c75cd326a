package com.solvalio.pdf.annotations;

/**
 * The strokes of an ink annotation.
 */
public interface GestureList {
	public int getGestureCount();

	public Vertices getGesture(int index);

	public void removeGesture(int index);
}
