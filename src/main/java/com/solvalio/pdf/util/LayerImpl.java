/*
 * An optional content group (layer) of a document: its reference, name and visibility. Changing
 * the visibility tells the layer's listeners, which update the optional content state and
 * repaint.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.objects.PdfReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerImpl implements Layer {
	private final PdfReference reference;
	private final String name;
	private boolean visible;
	private final List<LayerListener> listeners = new CopyOnWriteArrayList<LayerListener>();

	/**
	 * @param reference the reference of the group's dictionary
	 * @param name the group's name
	 * @param state 0 for a group that starts hidden, any other value for a visible one
	 */
	public LayerImpl(PdfReference reference, String name, int state) {
		this.reference = reference;
		this.name = name;
		this.visible = state != 0;
	}

	public LayerImpl(PdfReference reference, String name, boolean visible) {
		this(reference, name, visible ? 1 : 0);
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		for (LayerListener l : listeners) {
			l.stateChanged(this, visible);
		}
	}

	public void addLayerListener(LayerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLayerListener(LayerListener listener) {
		listeners.remove(listener);
	}

	/** The reference of the group's dictionary, as /OC entries and /OCGs arrays hold it. */
	public PdfReference getReference() {
		return reference;
	}

	public PdfReference getRef() {
		return reference;
	}

	public PdfReference getDictionary() {
		return reference;
	}

	public PdfReference getContentDict() {
		return reference;
	}

	public String toString() {
		return name;
	}
}
