/*
 * Declares how a viewer's annotation selection is changed, queried and cleared, with listeners
 * registered through IAnnotSelectionListener.
 */
package com.solvalio.pdf.annotations;

import java.util.Vector;

/**
 * Keeps the selection of annotation components of a viewer.
 */
public interface IAnnotationManager {
	public void addSelectionListener(IAnnotSelectionListener l);

	public void addComponentToSelection(AnnotationComponent c);

	public void selectAnnotationComponent(AnnotationComponent c);

	public void selectAnnotationComponents(AnnotationComponent[] c);

	public void deselectAnnotationComponent(AnnotationComponent c);

	public boolean isSelected(AnnotationComponent c);

	/**
	 * The selection is returned as a raw Vector of components.
	 */
	public Vector getSelectedComponents();

	public void clearSelection();
}
