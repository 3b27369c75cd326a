package com.solvalio.pdf.annotations;

import java.util.Vector;

/**
 * Told when annotation components are selected or deselected.
 */
public interface IAnnotSelectionListener {
	public void componentSelected(AnnotationComponent component);

	public void componentsDeselected(Vector components);
}
