/*
 * Extends the page menu controller to drive the selected-text menu. getTextSelectionMenu builds
 * the menu once. initMenuItems points the inherited pageViewMenu at it, so the parent wires the
 * tool items, then adds Copy and Open Link. On each click, actionPerformed reads the viewer's
 * current selection, handles the two text commands itself and passes any other command to the
 * parent.
 */
package com.solvalio.pdfViewer.contextmenus.handlers;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;
import com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController;

/**
 * Controller of the selected-text context menu: copy puts the text on the clipboard, open link
 * opens the text as an address, the tool items choose the mouse tool.
 */
public class TextSelectionMenuHandler extends ViewerPageViewMenuController {
	protected static final String copyCommand = "Copy"; //$NON-NLS-1$
	protected static final String openLinkCommand = "OpenLink"; //$NON-NLS-1$

	protected TextSelectionContextMenu textSelectionMenu;

	public TextSelectionMenuHandler(PDFViewerBean bean) {
		super(bean);
	}

	public TextSelectionContextMenu getTextSelectionMenu() {
		if (textSelectionMenu == null) {
			textSelectionMenu = new TextSelectionContextMenu();
			initMenuItems();
		}
		return textSelectionMenu;
	}

	@Override
	protected void initMenuItems() {
		// Must come before super.initMenuItems, which reads pageViewMenu to wire the tool items.
		pageViewMenu = textSelectionMenu;
		super.initMenuItems();
		textSelectionMenu.getCopyMenuItem().setActionCommand(copyCommand);
		textSelectionMenu.getCopyMenuItem().addActionListener(this);
		textSelectionMenu.getOpenLinkMenuItem().setActionCommand(openLinkCommand);
		textSelectionMenu.getOpenLinkMenuItem().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection is fetched before the command is checked. A null selection makes Copy and
		// Open Link do nothing.
		TextSelection selection = viewerBean.getSelectedText();
		if (copyCommand.equals(e.getActionCommand())) {
			if (selection != null)
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(selection.getText()),
						null);
		} else if (openLinkCommand.equals(e.getActionCommand())) {
			// Whitespace-only text is ignored, and the trimmed text is what gets opened.
			if (selection != null && selection.getText().trim().length() > 0) {
				try {
					RuntimeUtil.openURL(selection.getText().trim());
				} catch (Exception x) {
					// Any failure to open the address is shown as a message over the viewer rather
					// than thrown.
					JOptionPane.showMessageDialog(viewerBean, x.getMessage());
				}
			}
		} else {
			// Tool commands go to the parent, which clicks the matching toolbar button.
			super.actionPerformed(e);
		}
	}
}
