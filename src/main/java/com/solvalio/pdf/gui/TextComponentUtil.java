/*
 * Adds a context menu with cut, copy, paste and select all to a text component. The listener
 * checks both press and release, because platforms differ in which one is the popup trigger.
 * Before each showing, it sets each item's enabled state from the selection and whether the text
 * is editable.
 */
package com.solvalio.pdf.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Gives a text component the standard behaviour of the dialogs' text fields: a context menu with
 * cut, copy, paste and select all.
 */
public class TextComponentUtil {

	private TextComponentUtil() {
	}

	public static void configure(final JTextComponent text) {
		// Each component gets its own menu and items, so their enabled states are set for that
		// component alone.
		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem cut = menu.add(new DefaultEditorKit.CutAction());
		cut.setText("Cut"); //$NON-NLS-1$
		final JMenuItem copy = menu.add(new DefaultEditorKit.CopyAction());
		copy.setText("Copy"); //$NON-NLS-1$
		final JMenuItem paste = menu.add(new DefaultEditorKit.PasteAction());
		paste.setText("Paste"); //$NON-NLS-1$
		menu.addSeparator();
		JMenuItem selectAll = new JMenuItem("Select All"); //$NON-NLS-1$
		selectAll.addActionListener(e -> {
			text.requestFocusInWindow();
			text.selectAll();
		});
		menu.add(selectAll);
		text.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			private void show(MouseEvent e) {
				// A disabled component gets no menu.
				if (!e.isPopupTrigger() || !text.isEnabled())
					return;
				boolean selected = text.getSelectionStart() != text.getSelectionEnd();
				cut.setEnabled(selected && text.isEditable());
				copy.setEnabled(selected);
				paste.setEnabled(text.isEditable());
				// The editor kit actions work on the text component that has the focus, so the
				// focus has to be here before an item is chosen.
				text.requestFocusInWindow();
				menu.show(text, e.getX(), e.getY());
			}
		});
	}
}
