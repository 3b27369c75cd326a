package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation drawn as a note icon that reacts to the mouse passing over it.
 */
public interface NoteAnnotation {
	public boolean isRollover();

	public void setRollover(boolean rollover);
}
