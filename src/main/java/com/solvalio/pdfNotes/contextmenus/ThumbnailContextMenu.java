/*
 * Builds the right-click menu for page thumbnails. It holds page insert, delete, cut, copy and
 * paste, a rotate submenu, and then, after a separator, page-wide flatten and delete of comments.
 * Each component is created lazily by its getter and cached in a field. getPopupMenu assembles
 * them in display order on its first call, and later calls return that same popup. No listener is
 * attached here, so callers wire actions to the items they obtain from the getters.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class ThumbnailContextMenu {
	/**
	 * Set only by the constructor; it is package-visible and this class has no accessor for it.
	 */
	PDFViewerBean viewer;
	/**
	 * Stays null until getPopupMenu first runs. It is protected, so a subclass can build its own
	 * popup into it.
	 */
	protected JPopupMenu popupMenu;
	private JMenuItem insertPageMenuItem;
	private JMenuItem deletePageMenuItem;
	private JMenuItem cutPageMenuItem;
	private JMenuItem copyPageMenuItem;
	private JMenuItem pastePageMenuItem;
	private JMenu rotatePageMenu;
	private JMenuItem rotateCw90MenuItem;
	private JMenuItem rotate180MenuItem;
	private JMenuItem rotateCcw90MenuItem;
	private JMenuItem flattenCommentsMenuItem;
	private JMenuItem deleteCommentsMenuItem;
	private JSeparator flattenSeparator;

	public ThumbnailContextMenu(PDFViewerBean viewer) {
		this.viewer = viewer;
	}

	/**
	 * This method initializes jPopupMenu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();

			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());

			// The five page items have no separators between them. The only separator sits above
			// the two comment items.
			popupMenu.add(getInsertPageMenuItem());
			popupMenu.add(getDeletePageMenuItem());
			popupMenu.add(getCutPageMenuItem());
			popupMenu.add(getCopyPageMenuItem());
			popupMenu.add(getPastePageMenuItem());
			// Requesting the rotate submenu also creates its three items through their getters, so
			// getRotateCw90MenuItem and its siblings return the same instances that sit inside the
			// submenu.
			popupMenu.add(getRotatePageMenu());
			popupMenu.add(getFlattenSeparator());
			popupMenu.add(getFlattenCommentsMenuItem());
			popupMenu.add(getDeleteCommentsMenuItem());
		}
		return popupMenu;
	}

	/**
	 * This method initializes insertPageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getInsertPageMenuItem() {
		if (insertPageMenuItem == null) {
			insertPageMenuItem = new JMenuItem(Resources.translator.getString("InsertPage"));
		}
		return insertPageMenuItem;
	}

	/**
	 * This method initializes deletePageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getDeletePageMenuItem() {
		if (deletePageMenuItem == null) {
			deletePageMenuItem = new JMenuItem(Resources.translator.getString("DeletePage"));
		}
		return deletePageMenuItem;
	}

	/**
	 * This method initializes cutPageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCutPageMenuItem() {
		if (cutPageMenuItem == null) {
			cutPageMenuItem = new JMenuItem(Resources.translator.getString("CutPage"));
		}
		return cutPageMenuItem;
	}

	/**
	 * This method initializes copyPageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCopyPageMenuItem() {
		if (copyPageMenuItem == null) {
			copyPageMenuItem = new JMenuItem(Resources.translator.getString("CopyPage"));
		}
		return copyPageMenuItem;
	}

	/**
	 * This method initializes pastePageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPastePageMenuItem() {
		if (pastePageMenuItem == null) {
			pastePageMenuItem = new JMenuItem(Resources.translator.getString("PastePage"));
		}
		return pastePageMenuItem;
	}

	/**
	 * This method initializes rotatePageMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getRotatePageMenu() {
		if (rotatePageMenu == null) {
			// Unlike the annotation menu's alignment entries, each rotation item has its own field
			// and public getter, so a caller need not look it up by position or name.
			rotatePageMenu = new JMenu(Resources.translator.getString("RotatePage"));
			rotatePageMenu.add(getRotateCw90MenuItem());
			rotatePageMenu.add(getRotate180MenuItem());
			rotatePageMenu.add(getRotateCcw90MenuItem());
		}
		return rotatePageMenu;
	}

	/**
	 * This method initializes rotateCw90MenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getRotateCw90MenuItem() {
		if (rotateCw90MenuItem == null) {
			// Each label is a Resources.translator lookup made once, when the item is built.
			// Changing the locale later does not relabel an item that already exists.
			rotateCw90MenuItem = new JMenuItem(Resources.translator.getString("CW90"));
		}
		return rotateCw90MenuItem;
	}

	/**
	 * This method initializes rotate180MenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getRotate180MenuItem() {
		if (rotate180MenuItem == null) {
			rotate180MenuItem = new JMenuItem(Resources.translator.getString("180degrees"));
		}
		return rotate180MenuItem;
	}

	/**
	 * This method initializes rotateCcw90MenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getRotateCcw90MenuItem() {
		if (rotateCcw90MenuItem == null) {
			rotateCcw90MenuItem = new JMenuItem(Resources.translator.getString("CCW90"));
		}
		return rotateCcw90MenuItem;
	}

	/**
	 * This method initializes flattenCommentsMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getFlattenCommentsMenuItem() {
		if (flattenCommentsMenuItem == null) {
			flattenCommentsMenuItem = new JMenuItem(Resources.translator.getString("FlattenPComments"));
		}
		return flattenCommentsMenuItem;
	}

	/**
	 * This method initializes deleteCommentsMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getDeleteCommentsMenuItem() {
		if (deleteCommentsMenuItem == null) {
			deleteCommentsMenuItem = new JMenuItem(Resources.translator.getString("DeletePComments"));
		}
		return deleteCommentsMenuItem;
	}

	/**
	 * This method initializes flattenSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getFlattenSeparator() {
		if (flattenSeparator == null) {
			flattenSeparator = new JSeparator();
		}
		return flattenSeparator;
	}

}
