/*
 * Extends the viewer's text-selection context menu handler with sticky note, pencil and paste
 * entries for the notes bean. getTextSelectionMenu builds the menu once and wires the extra items
 * to this handler. Clicks on those items are routed through actionPerformed, and the paste item is
 * enabled or disabled each time the popup opens. Every method casts viewerBean to PDFNotesBean, so
 * the bean passed in must be one.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.TextSelectionContextMenuNotes;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.TextSelectionContextMenu;

import java.awt.event.ActionEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class NotesTextSelectionMenu extends com.solvalio.pdfViewer.contextmenus.handlers.TextSelectionMenuHandler implements PopupMenuListener {
	protected static final String STICKY_NOTE_COMMAND = "StickyNote"; //$NON-NLS-1$
	protected static final String PENCIL_COMMAND = "Pencil"; //$NON-NLS-1$
	protected static final String PASTE_COMMAND = "Paste"; //$NON-NLS-1$

	public NotesTextSelectionMenu(PDFViewerBean bean) {
		super(bean);
		
	}

	public TextSelectionContextMenu getTextSelectionMenu() {
		if (textSelectionMenu == null) {
			// The menu and its listeners are created only on the first call, so calling this again
			// never attaches duplicate action listeners to the items.
			textSelectionMenu = new TextSelectionContextMenuNotes();
			initMenuItems();
		}

		// keep this listener registered as the last one on the popup
		PopupMenuListener[] listeners = textSelectionMenu.getPopupMenu().getPopupMenuListeners();
		// This check runs on every call: if another listener was added after this one, this one is
		// removed and re-added at the end of the list. If the popup has no listeners at all,
		// nothing is added here.
		if (listeners != null && listeners.length > 0 && listeners[listeners.length-1] != this) {
			textSelectionMenu.getPopupMenu().removePopupMenuListener(this);
			textSelectionMenu.getPopupMenu().addPopupMenuListener(this);
		}
		
		return textSelectionMenu;
	}

	/**
	 * Runs once, from getTextSelectionMenu, after the notes menu exists; the casts rely on that
	 * menu type.
	 */
	protected void initMenuItems() {
		super.initMenuItems();

		((TextSelectionContextMenuNotes)textSelectionMenu).getStickyNoteMenuItem().setActionCommand(STICKY_NOTE_COMMAND);
		((TextSelectionContextMenuNotes)textSelectionMenu).getStickyNoteMenuItem().addActionListener(this);

		((TextSelectionContextMenuNotes)textSelectionMenu).getPencilMenuItem().setActionCommand(PENCIL_COMMAND);
		((TextSelectionContextMenuNotes)textSelectionMenu).getPencilMenuItem().addActionListener(this);
		
		((TextSelectionContextMenuNotes)textSelectionMenu).getPasteMenuItem().setActionCommand(PASTE_COMMAND);
		((TextSelectionContextMenuNotes)textSelectionMenu).getPasteMenuItem().addActionListener(this);
	}

	public void actionPerformed(ActionEvent ae) {
		// The three commands set in initMenuItems click the matching annotation toolbar button or
		// paste into the notes bean.
		if (ae.getActionCommand() == STICKY_NOTE_COMMAND) {
			((PDFNotesBean)viewerBean).getAnnotToolbar().getjbNote().doClick();
		} else if (ae.getActionCommand() == PENCIL_COMMAND) {
			((PDFNotesBean)viewerBean).getAnnotToolbar().getjbPencil().doClick();
		} else if (ae.getActionCommand() == PASTE_COMMAND) {
			((PDFNotesBean)viewerBean).paste();
		} else {
			// Any other command falls through to the base handler's own menu items.
			super.actionPerformed(ae);
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		// Checked just before each showing, so the paste item follows whatever can be pasted at
		// that moment.
		if (((PDFNotesBean)viewerBean).canPaste())
			((TextSelectionContextMenuNotes)textSelectionMenu).getPasteMenuItem().setEnabled(true);
		else
			((TextSelectionContextMenuNotes)textSelectionMenu).getPasteMenuItem().setEnabled(false);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
	}

	public void popupMenuCanceled(PopupMenuEvent pme) {
	}

}
