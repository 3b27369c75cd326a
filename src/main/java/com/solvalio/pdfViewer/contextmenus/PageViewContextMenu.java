/*
 * Builds the page context menu on first request: getPopupMenu creates it once and adds the hand,
 * select-text and zoom radio items, each created and cached by its own getter. All three share one
 * ButtonGroup, so selecting one deselects the others. The hand item starts selected.
 */
package com.solvalio.pdfViewer.contextmenus;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.RuntimeUtil;

/**
 * Context menu of the pages: the three mouse tools (hand, select text, zoom), one of them
 * selected like the tool buttons.
 */
public class PageViewContextMenu {
	protected JPopupMenu popupMenu;
	private JRadioButtonMenuItem handToolMenuItem;
	private JRadioButtonMenuItem textSelMenuItem;
	private JRadioButtonMenuItem zoomToolMenuItem;
	/**
	 * Shared by the three tool items, so at most one of them is selected at a time.
	 */
	private final ButtonGroup toolGroup = new ButtonGroup();

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			// The extra popup listener is added only where RuntimeUtil reports the platform needs
			// it.
			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());
			popupMenu.add(getHandToolMenuItem());
			popupMenu.add(getTextSelMenuItem());
			popupMenu.add(getZoomToolMenuItem());
		}
		return popupMenu;
	}

	/**
	 * Adds each new item to the group as it is made. Because the getters cache their item, each
	 * item joins the group exactly once.
	 */
	private JRadioButtonMenuItem toolItem(String text) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
		toolGroup.add(item);
		return item;
	}

	public JRadioButtonMenuItem getHandToolMenuItem() {
		if (handToolMenuItem == null) {
			handToolMenuItem = toolItem("Hand Tool"); //$NON-NLS-1$
			handToolMenuItem.setSelected(true);
		}
		return handToolMenuItem;
	}

	public JRadioButtonMenuItem getTextSelMenuItem() {
		if (textSelMenuItem == null)
			textSelMenuItem = toolItem("Select Text"); //$NON-NLS-1$
		return textSelMenuItem;
	}

	public JRadioButtonMenuItem getZoomToolMenuItem() {
		if (zoomToolMenuItem == null)
			zoomToolMenuItem = toolItem("Zoom Tool"); //$NON-NLS-1$
		return zoomToolMenuItem;
	}

	/** No tool item selected (another tool is in use). */
	public void clearSelection() {
		// Leaves all three tool items unselected until one is chosen again.
		toolGroup.clearSelection();
	}
}
