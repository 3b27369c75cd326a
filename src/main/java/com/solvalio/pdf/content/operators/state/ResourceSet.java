package com.solvalio.pdf.content.operators.state;

import com.solvalio.pdf.images.AppearanceContext;

import java.awt.geom.Rectangle2D;

/**
 * What operators are walked against: the resources their names refer to and the visible area
 * (crop box) of the page or form.
 */
public class ResourceSet {
	private final AppearanceContext resources;
	private final Rectangle2D cropBox;

	public ResourceSet(AppearanceContext resources, Rectangle2D cropBox) {
		this.resources = resources;
		this.cropBox = cropBox;
	}

	public AppearanceContext getResources() {
		return resources;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}
}
