/*
 * Extends the viewer's page context menu with paste, sticky-note and pencil entries. These sit
 * above the hand, text-selection and zoom tool items, which come from the parent class.
 * getPopupMenu builds the popup once into the inherited popupMenu field, pulling each item through
 * its lazy getter in display order. Later calls return that same popup.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class PageViewContextMenuNotes extends PageViewContextMenu {
	private JMenuItem pasteMenuItem;
	private JSeparator pasteSeparator;
	private JMenuItem stickyNoteMenuItem;
	private JMenuItem pencilMenuItem;
	private JSeparator pencilSeparator;

	/**
	 * This method initializes jPopupMenu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		// This overrides the parent's build. Once popupMenu is set, by this method or by any
		// other, it is returned unchanged.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();

			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());

			// Display order: paste, separator, sticky note and pencil, separator, then the three
			// inherited tool items.
			popupMenu.add(getPasteMenuItem());
			popupMenu.add(getPasteSeparator());
			popupMenu.add(getStickyNoteMenuItem());
			popupMenu.add(getPencilMenuItem());
			popupMenu.add(getPencilSeparator());
			popupMenu.add(getHandToolMenuItem());
			popupMenu.add(getTextSelMenuItem());
			popupMenu.add(getZoomToolMenuItem());
		}
		return popupMenu;
	}

	/**
	 * This method initializes stickyNoteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getStickyNoteMenuItem() {
		if (stickyNoteMenuItem == null) {
			stickyNoteMenuItem = new JMenuItem(Messages.translator.getString("StickyNote")); //$NON-NLS-1$
			// The nested getter call returns the item just assigned, because the field is no
			// longer null, so it does not recurse further. The leading slash makes the image path
			// absolute from the classpath root, whatever the runtime class's package.
			getStickyNoteMenuItem().setIcon(new ImageIcon(getClass().getResource("/images/note16.png"))); //$NON-NLS-1$
		}
		return stickyNoteMenuItem;
	}

	/**
	 * This method initializes pencilMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPencilMenuItem() {
		if (pencilMenuItem == null) {
			pencilMenuItem = new JMenuItem(Messages.translator.getString("Pencil")); //$NON-NLS-1$
			getPencilMenuItem().setIcon(new ImageIcon(getClass().getResource("/images/pen16.png"))); //$NON-NLS-1$
		}
		return pencilMenuItem;
	}

	/**
	 * This method initializes pasteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPasteMenuItem() {
		if (pasteMenuItem == null) {
			pasteMenuItem = new JMenuItem(Messages.translator.getString("Paste")); //$NON-NLS-1$
		}
		return pasteMenuItem;
	}

	/**
	 * This method initializes pencilSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getPencilSeparator() {
		if (pencilSeparator == null) {
			pencilSeparator = new JSeparator();
		}
		return pencilSeparator;
	}

	/**
	 * This method initializes pasteSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getPasteSeparator() {
		if (pasteSeparator == null) {
			pasteSeparator = new JSeparator();
		}
		return pasteSeparator;
	}

}
