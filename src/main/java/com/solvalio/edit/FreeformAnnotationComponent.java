package com.solvalio.edit;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Defaults of freely edited page content.
 */
public class FreeformAnnotationComponent {

	private FreeformAnnotationComponent() {
	}

	/**
	 * @return the clip of content that sets no clip of its own: an area far larger than any page
	 */
	public static Shape getDefaultClip() {
		return new Rectangle2D.Double(-1e6, -1e6, 2e6, 2e6);
	}
}
