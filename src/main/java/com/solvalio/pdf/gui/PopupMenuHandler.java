package com.solvalio.pdf.gui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Listener of the context menus: when a menu opens it is brought to the front of its window, and
 * when it closes the focus goes back to the component it was shown on.
 */
public class PopupMenuHandler implements PopupMenuListener {

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		JPopupMenu menu = (JPopupMenu) e.getSource();
		Component invoker = menu.getInvoker();
		if (invoker != null) {
			Window window = SwingUtilities.getWindowAncestor(invoker);
			if (window != null && !window.isFocused())
				window.toFront();
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		Component invoker = ((JPopupMenu) e.getSource()).getInvoker();
		if (invoker != null && invoker.isShowing())
			invoker.requestFocusInWindow();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
