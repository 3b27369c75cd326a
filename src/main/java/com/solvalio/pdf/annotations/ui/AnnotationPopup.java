package com.solvalio.pdf.annotations.ui;

/**
 * The popup window of an annotation component.
 */
public interface AnnotationPopup {
	public void showPopup(int x, int y);

	public void hidePopup();
}
