package com.solvalio.edit;

import com.solvalio.pdf.images.AppearanceContext;

/**
 * A page or form whose content is edited: its resources, and the labels (resource names) that
 * operators use to refer to them.
 */
public interface ContentContext {

	AppearanceContext getResources();

	/**
	 * Registers a new label for a resource.
	 * 
	 * @param name the resource's present name
	 * @return the label to use
	 */
	String createLabel(String name);

	void removeLabel(String label);
}
