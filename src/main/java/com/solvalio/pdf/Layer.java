package com.solvalio.pdf;

/**
 * An optional content group of a document.
 */
public interface Layer {

	public String getName();

	public boolean isVisible();

	public void setVisible(boolean visible);

	public void addLayerListener(LayerListener listener);

	public void removeLayerListener(LayerListener listener);
}
