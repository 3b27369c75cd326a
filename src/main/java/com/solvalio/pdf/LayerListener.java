package com.solvalio.pdf;

/**
 * Told when a layer is shown or hidden.
 */
public interface LayerListener {

	public void stateChanged(Layer layer, boolean visible);
}
