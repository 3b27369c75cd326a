/*
 * Extends the viewer's text-selection menu with six markup entries (highlight, underline,
 * cross-out, squiggly, replace and insert), a create-link item, and paste, sticky-note and pencil
 * entries. These are arranged around the inherited copy, open-link and tool items. getPopupMenu
 * builds the popup once into the inherited popupMenu field, calling each getter in display order
 * so every item is made on first use and reused afterwards. The markup labels are TextAnnotation2
 * constants used as they are, and each icon is loaded from an absolute classpath path when its
 * item is first created.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class TextSelectionContextMenuNotes extends TextSelectionContextMenu {

	private JMenuItem highlightMenuItem;
	private JMenuItem underlineMenuItem;
	private JMenuItem crossoutMenuItem;
	private JMenuItem squigglyMenuItem;
	private JMenuItem replaceTextMenuItem;
	private JMenuItem insertMenuItem;
	private JMenuItem linkMenuItem;
	private JMenuItem pasteMenuItem;
	private JMenuItem stickyNoteMenuItem;
	private JMenuItem pencilMenuItem;
	private JSeparator pasteSeparator;
	private JSeparator pencilSeparator;
	/**
	 * The insert separator has a private getter, unlike the public getters for the other
	 * separators, so only this class can reach it.
	 */
	private JSeparator insertSeparator;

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

			// Display order in groups: copy; the six markup items; create and open link; paste;
			// sticky note and pencil; the three tools. getCopyMenuItem, getCopySeparator,
			// getOpenLinkMenuItem, getLinkSeparator and the tool getters are inherited, so those
			// entries are whatever the parent class builds.
			popupMenu.add(getCopyMenuItem());
			popupMenu.add(getCopySeparator());
			popupMenu.add(getHighlightMenuItem());
			popupMenu.add(getUnderlineMenuItem());
			popupMenu.add(getCrossoutMenuItem());
			popupMenu.add(getSquigglyMenuItem());
			popupMenu.add(getReplaceTextMenuItem());
			popupMenu.add(getInsertMenuItem());
			popupMenu.add(getInsertSeparator());
			popupMenu.add(getLinkMenuItem());
			popupMenu.add(getOpenLinkMenuItem());
			popupMenu.add(getLinkSeparator());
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
	 * This method initializes highlightMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getHighlightMenuItem() {
		if (highlightMenuItem == null) {
			// The label is the string held in TextAnnotation2.HIGHLIGHT, shown directly without a
			// translator lookup. The markup items below follow the same pattern with their own
			// constants.
			highlightMenuItem = new JMenuItem(TextAnnotation2.HIGHLIGHT);
			// getClass() is the runtime class, but the leading slash resolves the path from the
			// classpath root, so a subclass in another package still finds the image. If the image
			// were absent, getResource would return null and the ImageIcon constructor would
			// throw. The field is already assigned by then, so a later call would return the item
			// without an icon.
			highlightMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/texthigh16.png"))); //$NON-NLS-1$
		}
		return highlightMenuItem;
	}

	/**
	 * This method initializes underlineMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getUnderlineMenuItem() {
		if (underlineMenuItem == null) {
			underlineMenuItem = new JMenuItem(TextAnnotation2.UNDERLINE);
			underlineMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/textunder16.png"))); //$NON-NLS-1$
		}
		return underlineMenuItem;
	}

	/**
	 * This method initializes crossoutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCrossoutMenuItem() {
		if (crossoutMenuItem == null) {
			crossoutMenuItem = new JMenuItem(TextAnnotation2.CROSSOUT);
			crossoutMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/textcross16.png"))); //$NON-NLS-1$
		}
		return crossoutMenuItem;
	}

	/**
	 * This method initializes squigglyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSquigglyMenuItem() {
		if (squigglyMenuItem == null) {
			squigglyMenuItem = new JMenuItem(TextAnnotation2.SQUIGGLY);
			squigglyMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/textsquiggly16.png"))); //$NON-NLS-1$
		}
		return squigglyMenuItem;
	}

	/**
	 * This method initializes replaceTextMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getReplaceTextMenuItem() {
		if (replaceTextMenuItem == null) {
			replaceTextMenuItem = new JMenuItem(TextAnnotation2.REPLACE_TEXT);
			replaceTextMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/textreplacement16.png"))); //$NON-NLS-1$
		}
		return replaceTextMenuItem;
	}

	/**
	 * This method initializes insertMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getInsertMenuItem() {
		if (insertMenuItem == null) {
			// The INSERT_TEXT constant labels the caret-icon item. getPopupMenu follows it with
			// the private insert separator.
			insertMenuItem = new JMenuItem(TextAnnotation2.INSERT_TEXT);
			insertMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/caret16.png"))); //$NON-NLS-1$
		}
		return insertMenuItem;
	}

	/**
	 * This method initializes linkMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getLinkMenuItem() {
		if (linkMenuItem == null) {
			// Unlike the markup items, this label is a Resources.translator lookup.
			linkMenuItem = new JMenuItem(Resources.translator.getString("Createlink"));
			linkMenuItem.setIcon(new ImageIcon(getClass().getResource("/images/link16.png"))); //$NON-NLS-1$
		}
		return linkMenuItem;
	}

	/**
	 * This method initializes insertSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getInsertSeparator() {
		if (insertSeparator == null) {
			insertSeparator = new JSeparator();
		}
		return insertSeparator;
	}
	
	/**
	 * This method initializes stickyNoteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getStickyNoteMenuItem() {
		if (stickyNoteMenuItem == null) {
			stickyNoteMenuItem = new JMenuItem(Messages.translator.getString("StickyNote")); //$NON-NLS-1$
			// The nested call returns the freshly assigned item, since the field is already
			// non-null, so there is no deeper recursion. The pencil getter below works the same
			// way.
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
	 * This method initializes pasteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPasteMenuItem() {
		if (pasteMenuItem == null) {
			// Each instance of this menu owns its own paste, sticky-note and pencil items,
			// separate from those in the page-view menu, because one Swing component can sit in
			// only one container.
			pasteMenuItem = new JMenuItem(Messages.translator.getString("Paste")); //$NON-NLS-1$
		}
		return pasteMenuItem;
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
