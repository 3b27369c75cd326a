/*
 * Lazily builds a two-item popup menu with Complete and Cancel entries, whose labels come from two
 * different resource bundles. No actions are attached here, so callers must wire them through the
 * item getters.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CompleteCancelMenu {
	private JMenuItem completeMenuItem;
	private JMenuItem cancelMenuItem;
	private JPopupMenu popupMenu;

	public JPopupMenu getPopupMenu() {
		// The items are added only on the first call, so the popup never holds duplicates.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getCompleteMenuItem());
			popupMenu.add(getCancelMenuItem());
		}
		
		return popupMenu;
	}

	public JMenuItem getCompleteMenuItem() {
		if (completeMenuItem == null) {
			completeMenuItem = new JMenuItem(com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("Complete")); //$NON-NLS-1$
		}
		
		return completeMenuItem;
	}

	public JMenuItem getCancelMenuItem() {
		if (cancelMenuItem == null) {
			cancelMenuItem = new JMenuItem(com.solvalio.pdf.util.Messages.Messages.getString("Cancel")); //$NON-NLS-1$
		}
		
		return cancelMenuItem;
	}
	

}
