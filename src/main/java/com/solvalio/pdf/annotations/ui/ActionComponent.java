package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.Annotation2;

/**
 * A component that acts when it is clicked.
 */
public interface ActionComponent {
	public Annotation2 getAnnotation();

	/**
	 * @return true if a click keeps the current selection
	 */
	public boolean keepsSelection();

	/**
	 * Runs the actions of the annotation.
	 */
	public void executeActions(java.util.List actions);
}
