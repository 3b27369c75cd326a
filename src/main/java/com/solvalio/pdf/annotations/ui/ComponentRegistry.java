package com.solvalio.pdf.annotations.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Keeps the on-page component of every annotation model that has one, so a model finds its view
 * again; reset forgets them all when a document closes.
 */
public class ComponentRegistry {
	private static final Map<Object, JComponent> components = new WeakHashMap<Object, JComponent>();

	public static synchronized void register(Object annotation, JComponent component) {
		components.put(annotation, component);
	}

	public static synchronized JComponent getComponent(Object annotation) {
		return components.get(annotation);
	}

	public static synchronized void reset() {
		components.clear();
	}
}
