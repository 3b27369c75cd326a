/*
 * The object-select mode of a bean, kept as client properties of the bean.
 */
package com.solvalio.pdf.util;

import javax.swing.JComponent;

public class SelectionState {
	private static final String SELECTED_KEY = "ObjectSelectMode"; //$NON-NLS-1$
	/** Set to Boolean.TRUE by a host that wants annotations selectable in every mode. */
	public static final String FORCED_KEY = "ForceObjectSelection"; //$NON-NLS-1$

	public static boolean isSelected(JComponent bean) {
		return Boolean.TRUE.equals(bean.getClientProperty(SELECTED_KEY));
	}

	public static void setSelected(JComponent bean, Boolean selected) {
		bean.putClientProperty(SELECTED_KEY, selected);
	}

	public static boolean isSelectionForced(JComponent bean) {
		return Boolean.TRUE.equals(bean.getClientProperty(FORCED_KEY));
	}
}
