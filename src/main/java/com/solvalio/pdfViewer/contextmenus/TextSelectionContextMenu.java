/*
 * Extends the page context menu with Copy and Open Link items, each followed by a separator,
 * placed before the inherited tool items. Separators are cached like the items, so callers get the
 * same instances that sit in the menu.
 */
package com.solvalio.pdfViewer.contextmenus;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.RuntimeUtil;

/**
 * Context menu of selected text: copy, open the text as a link, and the mouse tools.
 */
public class TextSelectionContextMenu extends PageViewContextMenu {
	private JMenuItem copyMenuItem;
	private JSeparator copySeparator;
	private JMenuItem openLinkMenuItem;
	private JSeparator linkSeparator;

	/**
	 * Overrides the parent's build and fills the shared popupMenu field. A later call to the
	 * parent's version then returns this menu instead of building its own. The tool items come
	 * from the inherited getters and so stay in the parent's ButtonGroup.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());
			popupMenu.add(getCopyMenuItem());
			popupMenu.add(getCopySeparator());
			popupMenu.add(getOpenLinkMenuItem());
			popupMenu.add(getLinkSeparator());
			popupMenu.add(getHandToolMenuItem());
			popupMenu.add(getTextSelMenuItem());
			popupMenu.add(getZoomToolMenuItem());
		}
		return popupMenu;
	}

	public JMenuItem getCopyMenuItem() {
		if (copyMenuItem == null)
			copyMenuItem = new JMenuItem("Copy"); //$NON-NLS-1$
		return copyMenuItem;
	}

	public JSeparator getCopySeparator() {
		if (copySeparator == null)
			copySeparator = new JSeparator();
		return copySeparator;
	}

	public JMenuItem getOpenLinkMenuItem() {
		if (openLinkMenuItem == null)
			openLinkMenuItem = new JMenuItem("Open Link"); //$NON-NLS-1$
		return openLinkMenuItem;
	}

	public JSeparator getLinkSeparator() {
		if (linkSeparator == null)
			linkSeparator = new JSeparator();
		return linkSeparator;
	}
}
