package com.solvalio.pdfNotes.panels;

import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.AnnotationContextMenu;
import com.solvalio.pdfNotes.contextmenus.annotation.AnnotationMenuController;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.panels.PanelToolbar;
import com.solvalio.pdfViewer.panels.bookmarks.CommentTreePanel;
import com.solvalio.pdf.viewer.SplitPane;
import com.solvalio.pdf.viewer.SplitSidebar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The comments pane of the notes bean: the viewer's comment tree with buttons to delete, mark
 * and review the selected comments, a box that hides the comments on the pages, and the
 * annotation context menu. CommentTreeController gives the buttons their actions.
 */
public class CommentPanelNotes extends CommentTreePanel {
	private final PDFNotesBean notesBean;
	private JButton deleteButton;
	private JButton checkMarkButton;
	private JButton reviewButton;
	private JCheckBox hideCommentsBox;
	private AnnotationContextMenu annotContextMenu;

	public CommentPanelNotes(PDFNotesBean notesBean, SplitSidebar sidebar, JPanel cardPanel, SplitPane splitPane) {
		super(notesBean, sidebar, cardPanel, splitPane);
		this.notesBean = notesBean;
		JPanel buttons = getToolbar().getButtons();
		buttons.add(getjbDelete(), 0);
		buttons.add(getjbCheckMark(), 1);
		buttons.add(getjbReview(), 2);
		buttons.add(getjcbHideComments());
		buttons.revalidate();
	}

	public JButton getjbDelete() {
		if (deleteButton == null) {
			deleteButton = createButton("/images/delete16.png", "Delete"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return deleteButton;
	}

	public JButton getjbCheckMark() {
		if (checkMarkButton == null) {
			checkMarkButton = createButton("/images/checkmark16.png", "MarkwithCheckmark"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return checkMarkButton;
	}

	public JButton getjbReview() {
		if (reviewButton == null) {
			reviewButton = createButton("/images/review16.png", "Review"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return reviewButton;
	}

	public JCheckBox getjcbHideComments() {
		if (hideCommentsBox == null) {
			hideCommentsBox = new JCheckBox(Resources.translator.getString("HideComments")); //$NON-NLS-1$
			hideCommentsBox.setOpaque(false);
		}
		return hideCommentsBox;
	}

	/**
	 * @return the context menu of the selected annotations, built once
	 */
	public AnnotationContextMenu getAnnotContextMenu() {
		if (annotContextMenu == null) {
			annotContextMenu = new AnnotationMenuController(notesBean).getContextMenu();
		}
		return annotContextMenu;
	}

	private static JButton createButton(String icon, String tipKey) {
		JButton button = new ToolbarButton(PanelToolbar.STYLE);
		button.setIcon(IconLoader.getIcon(icon));
		button.setToolTipText(Resources.translator.getString(tipKey));
		button.setEnabled(false);
		return button;
	}
}
