package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.Annotation;

/**
 * A component that acts when it is clicked.
 */
public interface ActionComponent {
	public Annotation getAnnotation();

	/**
	 * @return true if a click keeps the current selection
	 */
	public boolean keepsSelection();
}
