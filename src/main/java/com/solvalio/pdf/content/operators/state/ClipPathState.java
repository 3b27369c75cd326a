package com.solvalio.pdf.content.operators.state;

import com.solvalio.pdf.content.operators.ClipRect;

import java.awt.geom.AffineTransform;

/**
 * The clip operator that an item's clip comes from, with the transform it was set under.
 */
public class ClipPathState {
	public ClipRect clip;
	public AffineTransform transform;

	public ClipPathState(ClipRect clip, AffineTransform transform) {
		this.clip = clip;
		this.transform = transform;
	}
}
