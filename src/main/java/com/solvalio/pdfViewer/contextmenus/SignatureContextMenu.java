/*
 * Holds a signature field's popup menu with a single Signature Details item, both built on first
 * request. The viewer is kept for subclasses; the item's action is attached by
 * ViewerSignatureMenuController.
 */
package com.solvalio.pdfViewer.contextmenus;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.solvalio.pdf.gui.PopupMenuHandler;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * Context menu of a signature field: its details.
 */
public class SignatureContextMenu {
	protected JPopupMenu popupMenu;
	protected final PDFViewerBean viewer;
	private JMenuItem detailsMenuItem;

	public SignatureContextMenu(PDFViewerBean viewer) {
		this.viewer = viewer;
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			if (RuntimeUtil.needsPopupMenuHandler())
				popupMenu.addPopupMenuListener(new PopupMenuHandler());
			popupMenu.add(getDetailsMenuItem());
		}
		return popupMenu;
	}

	/**
	 * Returns the same item on every call, so listeners a controller adds stay attached.
	 */
	public JMenuItem getDetailsMenuItem() {
		if (detailsMenuItem == null)
			detailsMenuItem = new JMenuItem("Signature Details..."); //$NON-NLS-1$
		return detailsMenuItem;
	}
}
