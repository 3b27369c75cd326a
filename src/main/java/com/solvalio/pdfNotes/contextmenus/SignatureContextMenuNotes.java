/*
 * Extends the viewer's signature-field menu with apply, certify, clear, edit and delete entries,
 * keeping the parent's details item at the bottom. The constructor hands the viewer to the parent.
 * getPopupMenu then builds the popup once into the inherited popupMenu field, creating each item
 * lazily through its getter in display order, and later calls return that same popup. Labels are
 * read from Resources.translator once, when each item is made.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.SignatureContextMenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class SignatureContextMenuNotes extends SignatureContextMenu {
	private JMenuItem sigFieldClearSignatureMenuItem;
	private JMenuItem sigFieldApplySignatureMenuItem;
	private JMenuItem sigFieldApplyCertifyingSignatureMenuItem;
	private JMenuItem sigFieldEdit;

	/**
	 * This delete item belongs to each instance of this class and is created by the getter below.
	 * It is a different component from the annotation menu's delete item, even though both use the
	 * same Delete key.
	 */
	private JMenuItem deleteMenuItem;

	private JSeparator trustedCertSeparator;
	private JSeparator deleteDivider;

	public SignatureContextMenuNotes(PDFViewerBean viewer) {
		super(viewer);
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

			// Display order: the two apply items and clear, the trusted-cert separator, edit and
			// delete, the delete divider, and then the inherited details item. Adding a returned
			// item to any other container removes it from this popup, since a Swing component has
			// only one parent.
			popupMenu.add(getSigFieldApplySignatureMenuItem());
			popupMenu.add(getSigFieldApplyCertifyingSignatureMenuItem());
			popupMenu.add(getSigFieldClearSignatureMenuItem());
			popupMenu.add(getTrustedCertSeparator());
			popupMenu.add(getSigFieldEdit());
			popupMenu.add(getDeleteMenuItem());
			popupMenu.add(getDeleteDivider());
			popupMenu.add(getDetailsMenuItem());
		}
		return popupMenu;
	}

	/**
	 * This method initializes sigFieldApplySignatureMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSigFieldApplySignatureMenuItem() {
		if (sigFieldApplySignatureMenuItem == null) {
			sigFieldApplySignatureMenuItem = new JMenuItem(Resources.translator.getString("ApplySignature"));
		}
		return sigFieldApplySignatureMenuItem;
	}

	/**
	 * This method initializes sigFieldApplyCertifyingSignatureMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSigFieldApplyCertifyingSignatureMenuItem() {
		if (sigFieldApplyCertifyingSignatureMenuItem == null) {
			sigFieldApplyCertifyingSignatureMenuItem = new JMenuItem(Resources.translator.getString("ApplyCertifyingSignature"));
		}
		return sigFieldApplyCertifyingSignatureMenuItem;
	}

	/**
	 * This method initializes sigFieldClearSignatureMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSigFieldClearSignatureMenuItem() {
		if (sigFieldClearSignatureMenuItem == null) {
			sigFieldClearSignatureMenuItem = new JMenuItem(Resources.translator.getString("ClearSignature"));
		}
		return sigFieldClearSignatureMenuItem;
	}

	/**
	 * This method initializes sigFieldEdit
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSigFieldEdit() {
		if (sigFieldEdit == null) {
			// Uses the same Edit key as the annotation menu's edit item, but it is a separate
			// component owned by this menu.
			sigFieldEdit = new JMenuItem(Resources.translator.getString("Edit"));
		}
		return sigFieldEdit;
	}

	/**
	 * This method initializes trustedCertSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getTrustedCertSeparator() {
		if (trustedCertSeparator == null) {
			trustedCertSeparator = new JSeparator();
		}
		return trustedCertSeparator;
	}

	/**
	 * This method initializes deleteDivider
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getDeleteDivider() {
		if (deleteDivider == null) {
			deleteDivider = new JSeparator();
		}
		return deleteDivider;
	}

	/**
	 * This method initializes deleteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getDeleteMenuItem() {
		if (deleteMenuItem == null) {
			deleteMenuItem = new JMenuItem(Resources.translator.getString("Delete"));
		}
		return deleteMenuItem;
	}

}
