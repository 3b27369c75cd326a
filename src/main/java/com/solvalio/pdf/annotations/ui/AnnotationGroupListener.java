package com.solvalio.pdf.annotations.ui;

import java.util.Vector;

/**
 * Told when annotations are grouped or ungrouped.
 */
public interface AnnotationGroupListener {
	public void annotationsGrouped(Vector members);

	public void annotationsUngrouped(Vector members);
}
