/*
 * Viewer state kept as client properties of the viewer bean: design and edit mode, whether a tool
 * (loupe, pan and zoom...) is active or locked, and whether a window blocks link actions.
 */
package com.solvalio.pdf.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class ViewerUtils {
	public static final String DESIGN_MODE = "DesignMode"; //$NON-NLS-1$
	public static final String EDIT_MODE = "EditMode"; //$NON-NLS-1$
	public static final String EDITING_ENABLED = "EditingEnabled"; //$NON-NLS-1$
	public static final String TOOL_LOCKED = "ToolLocked"; //$NON-NLS-1$
	public static final String BLOCK_ACTIONS = "BlockActions"; //$NON-NLS-1$

	/** Client-property key of the tool mode; its name is the property name of the change events. */
	private static final Object TOOL_MODE = new Object() {
		public String toString() {
			return "ToolMode"; //$NON-NLS-1$
		}
	};

	public static Object getToolModeProperty() {
		return TOOL_MODE;
	}

	/** The client property of the component or, when it has none, of its nearest ancestor. */
	private static Object getProperty(Component c, Object key) {
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof JComponent) {
				Object v = ((JComponent) p).getClientProperty(key);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static boolean isSet(Component c, Object key) {
		return Boolean.TRUE.equals(getProperty(c, key));
	}

	public static boolean isDesignMode(Component viewer) {
		return isSet(viewer, DESIGN_MODE);
	}

	public static boolean isEditMode(Component viewer) {
		return isSet(viewer, EDIT_MODE);
	}

	/** Annotations can be edited unless the viewer switched editing off. */
	public static boolean isEditingEnabled(Component viewer) {
		return !Boolean.FALSE.equals(getProperty(viewer, EDITING_ENABLED));
	}

	/** Hidden annotations are shown in design and edit mode, so they can be picked. */
	public static boolean showsHiddenAnnotations(Component viewer) {
		return isDesignMode(viewer) || isEditMode(viewer);
	}

	public static boolean showHiddenComponents(Component viewer) {
		return showsHiddenAnnotations(viewer);
	}

	/** True when the bean holds the notes select toolbar (the one with the object select button). */
	public static boolean hasNotesToolbar(Container bean) {
		for (int i = 0; i < bean.getComponentCount(); i++) {
			Component c = bean.getComponent(i);
			if (c instanceof AbstractButton && "ObjectSelect".equals(((AbstractButton) c).getActionCommand())) { //$NON-NLS-1$
				return true;
			}
			if (c instanceof Container && hasNotesToolbar((Container) c)) {
				return true;
			}
		}
		return false;
	}

	/** True when the window (or its root pane) says that link actions must not run. */
	public static boolean blocksActions(Window window) {
		if (window instanceof RootPaneContainer && ((RootPaneContainer) window).getRootPane() != null) {
			return Boolean.TRUE.equals(((RootPaneContainer) window).getRootPane().getClientProperty(BLOCK_ACTIONS));
		}
		return false;
	}

	public static boolean isToolActive(JComponent viewer) {
		return Boolean.TRUE.equals(viewer.getClientProperty(TOOL_MODE));
	}

	public static boolean isToolLocked(JComponent viewer) {
		return Boolean.TRUE.equals(viewer.getClientProperty(TOOL_LOCKED));
	}

	/**
	 * Lets a tool drive the viewer's tool mode: while the tool is shown the mode is on, which fires
	 * a change event named after getToolModeProperty().
	 */
	public static void registerTool(final JComponent viewer, Object tool) {
		if (tool instanceof Component) {
			((Component) tool).addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					setToolMode(viewer, true);
				}

				public void componentHidden(ComponentEvent e) {
					setToolMode(viewer, false);
				}
			});
		}
	}

	private static void setToolMode(final JComponent viewer, final boolean active) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				viewer.putClientProperty(TOOL_MODE, Boolean.valueOf(active));
			}
		});
	}
}
