/*
 * Controls the page-view context menu of the notes bean. getPageViewContextMenu builds a
 * PageViewContextMenuNotes once and wires its sticky note, pencil and paste items to this
 * controller, and actionPerformed carries out those commands. popupMenuWillBecomeVisible refreshes
 * the paste item every time the menu opens. The bean passed to the constructor is later cast to
 * PDFNotesBean, so it must be one.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.PageViewContextMenuNotes;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.PageViewContextMenu;
import com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController;

import java.awt.event.ActionEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class is a controller for menu items on the PageViewContextMenu.  It isn't tied to any <code>JMenuItem</code>s.
 * However, on <code>show</code>, it enables the paste menu item only when pasting is possible.
 * 
 */
public class PageViewMenuController extends ViewerPageViewMenuController implements PopupMenuListener {	
	
	/**
	 * Command strings compared by reference in actionPerformed; they must be the same constants
	 * that initMenuItems sets on the items.
	 */
	protected static final String stickyNoteCommand = "StickyNote"; //$NON-NLS-1$
	
	protected static final String pencilCommand = "Pencil"; //$NON-NLS-1$

	protected static final String pasteCommand = "Paste"; //$NON-NLS-1$

	public PageViewMenuController(PDFViewerBean bean) {
		super(bean);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController#getPageViewContextMenu()
	 */
	@Override
	public PageViewContextMenu getPageViewContextMenu() {
		// Built and wired once; repeated calls return the same menu and add no further action
		// listeners.
		if (pageViewMenu == null) {
			pageViewMenu = new PageViewContextMenuNotes();
			initMenuItems();
		}
		
		// Add/Move listener to the end of the listeners if we aren't the last listener
		PopupMenuListener[] pml = pageViewMenu.getPopupMenu().getPopupMenuListeners();
		// Removing and re-adding moves this controller to the end of the popup's listener list
		// without registering it twice.
		if (pml != null && pml.length > 0 && pml[pml.length-1] != this) {
			pageViewMenu.getPopupMenu().removePopupMenuListener(this);
			pageViewMenu.getPopupMenu().addPopupMenuListener(this);
		}
		
		return pageViewMenu;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController#initMenuItems()
	 */
	@Override
	protected void initMenuItems() {
		// Superclass items are wired first. The casts below assume pageViewMenu was created as a
		// PageViewContextMenuNotes.
		super.initMenuItems();
		
		((PageViewContextMenuNotes)pageViewMenu).getStickyNoteMenuItem().setActionCommand(stickyNoteCommand);
		((PageViewContextMenuNotes)pageViewMenu).getStickyNoteMenuItem().addActionListener(this);
		
		((PageViewContextMenuNotes)pageViewMenu).getPencilMenuItem().setActionCommand(pencilCommand);
		((PageViewContextMenuNotes)pageViewMenu).getPencilMenuItem().addActionListener(this);
		
		((PageViewContextMenuNotes)pageViewMenu).getPasteMenuItem().setActionCommand(pasteCommand);
		((PageViewContextMenuNotes)pageViewMenu).getPasteMenuItem().addActionListener(this);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerPageViewMenuController#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Sticky note and pencil click the matching toolbar buttons, so the menu acts exactly as
		// if the tool were chosen from the toolbar.
		if (e.getActionCommand() == stickyNoteCommand) {
			((PDFNotesBean)viewerBean).getAnnotToolbar().getjbNote().doClick();
			
		}else if (e.getActionCommand() == pencilCommand) {
			((PDFNotesBean)viewerBean).getAnnotToolbar().getjbPencil().doClick();
		}else if (e.getActionCommand() == pasteCommand) {
			((PDFNotesBean)viewerBean).paste();
		} else {
			// Any other command is left to the superclass.
			super.actionPerformed(e);
		} 

	}
		
	

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent arg0) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
		
		// Checked on every opening, so the paste item follows what canPaste reports at that moment
		// rather than when the menu was built.
		if(((PDFNotesBean)viewerBean).canPaste()){
			((PageViewContextMenuNotes)pageViewMenu).getPasteMenuItem().setEnabled(true);
		}else{
			((PageViewContextMenuNotes)pageViewMenu).getPasteMenuItem().setEnabled(false);
		}
		
		
	}

}
