/*
 * A toolbar button that carries a popup menu with text export, XML export and print items. It
 * wires no actions itself, so callers get the items through the getters and attach listeners, and
 * they can compare action commands against these constants.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.Dimension;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.solvalio.pdf.gui.ToolbarButton;

/**
 * Button of a side pane that drops down the export choices: as text, as XML, print.
 */
public class ExportButton extends ToolbarButton {
	public static final String TEXT_COMMAND = "ExportText"; //$NON-NLS-1$
	/**
	 * Each EXPORT_ constant has the same value as the shorter constant above it, so either name
	 * matches the same command.
	 */
	public static final String EXPORT_TEXT_COMMAND = TEXT_COMMAND;
	public static final String XML_COMMAND = "ExportXml"; //$NON-NLS-1$
	public static final String EXPORT_XML_COMMAND = XML_COMMAND;
	public static final String PRINT_COMMAND = "ExportPrint"; //$NON-NLS-1$

	private final JMenuItem textItem = new JMenuItem("Export as Text..."); //$NON-NLS-1$
	private final JMenuItem xmlItem = new JMenuItem("Export as XML..."); //$NON-NLS-1$
	private final JMenuItem printItem = new JMenuItem("Print..."); //$NON-NLS-1$

	public ExportButton(Dimension style) {
		// The button is 24 pixels wider than the given style size; for example, 30 by 24 becomes
		// 54 by 24.
		super(new Dimension(style.width + 24, style.height));
		setText("Export"); //$NON-NLS-1$
		setToolTipText("Export"); //$NON-NLS-1$
		JPopupMenu menu = new JPopupMenu();
		menu.add(textItem);
		menu.add(xmlItem);
		menu.addSeparator();
		menu.add(printItem);
		setPopupMenu(menu);
	}

	public JMenuItem getTextItem() {
		return textItem;
	}

	/**
	 * Returns the same item as getTextItem, so listeners added through either getter land on one
	 * menu item.
	 */
	public JMenuItem getExportTextItem() {
		return textItem;
	}

	public JMenuItem getXmlItem() {
		return xmlItem;
	}

	public JMenuItem getExportXmlItem() {
		return xmlItem;
	}

	public JMenuItem getPrintItem() {
		return printItem;
	}
}
