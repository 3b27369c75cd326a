/*
 * Connects the page context menu's tool items to the viewer. getPageViewContextMenu builds the
 * menu once, and initMenuItems tags each item with a command string and registers this controller.
 * actionPerformed passes the command to chooseTool, which clicks the matching toolbar button, so
 * the menu and the toolbar switch tools through one path.
 */
package com.solvalio.pdfViewer.contextmenus.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;

/**
 * Controller of the page context menu: its tool items choose the viewer's mouse tool as the tool
 * buttons do.
 */
public class ViewerPageViewMenuController implements ActionListener {
	/**
	 * These strings are matched in chooseTool; a subclass's own commands must differ from them.
	 */
	protected static final String handToolCommand = "HandTool"; //$NON-NLS-1$
	protected static final String textSelCommand = "TextSelTool"; //$NON-NLS-1$
	protected static final String zoomToolCommand = "ZoomTool"; //$NON-NLS-1$

	protected PDFViewerBean viewerBean;
	protected PageViewContextMenu pageViewMenu;

	public ViewerPageViewMenuController(PDFViewerBean bean) {
		viewerBean = bean;
	}

	public PageViewContextMenu getPageViewContextMenu() {
		if (pageViewMenu == null) {
			pageViewMenu = new PageViewContextMenu();
			initMenuItems();
		}
		return pageViewMenu;
	}

	/**
	 * Expects pageViewMenu to be set already; subclasses assign their own menu to it before
	 * calling this.
	 */
	protected void initMenuItems() {
		pageViewMenu.getHandToolMenuItem().setActionCommand(handToolCommand);
		pageViewMenu.getHandToolMenuItem().addActionListener(this);
		pageViewMenu.getTextSelMenuItem().setActionCommand(textSelCommand);
		pageViewMenu.getTextSelMenuItem().addActionListener(this);
		pageViewMenu.getZoomToolMenuItem().setActionCommand(zoomToolCommand);
		pageViewMenu.getZoomToolMenuItem().addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		chooseTool(viewerBean, e.getActionCommand());
	}

	/** Clicks the tool button the command names. */
	static void chooseTool(PDFViewerBean viewer, String command) {
		// equals is called on the constants, so a null command is accepted. Unknown or null
		// commands do nothing.
		if (handToolCommand.equals(command))
			viewer.getSelectToolbar().getjbHand().doClick();
		else if (textSelCommand.equals(command))
			viewer.getSelectToolbar().getjbSelect().doClick();
		else if (zoomToolCommand.equals(command))
			viewer.getToolbar().getJbMagRect().doClick();
	}
}
