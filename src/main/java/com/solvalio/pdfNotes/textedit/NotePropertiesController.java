/*
 * Lets the user edit a bookmark's title, text color, text style and actions in a properties
 * dialog, and records the edits as one undoable command. showDialog stores the note and bean in
 * fields, fills the dialog from the note, wires OK and Cancel to actionPerformed and shows the
 * dialog. applyChanges later reads those same fields, so showDialog must run first. Each property
 * that differs is added to a single BookmarkChangeCommand that createEdit makes only when first
 * needed. That command goes through the bean's undo manager only if something changed.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.BookmarkChangeCommand;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

public class NotePropertiesController implements ActionListener {

	private BookmarkPropertiesDialog dialog;
	private BookmarkNode note;
	private PDFNotesBean notesBean;

	/**
	 * actionPerformed compares these strings by reference, which works because setActionCommand is
	 * given these same constant objects.
	 */
	private static final String okCommand = "Ok";
	private static final String cancelCommand = "Cancel";

	/**************************************************************************
	 * Displays the properties dialog for the selected note. The properties
	 * dialog contains the following note properties: title, text color, text
	 * style, and actions.
	 * 
	 * This method sets the dialog's location relative to the notes bean.
	 * 
	 * @param notesBean
	 * @param note
	 * @param beanActions
	 */
	public void showDialog(PDFNotesBean notesBean, BookmarkNode note, Vector beanActions) {
		this.note = note;
		this.notesBean = notesBean;

		// The dialog's owner is the window that contains the notes bean.
		dialog = BookmarkPropertiesDialog.create(SwingUtilities.getWindowAncestor(notesBean));
		dialog.setLocationRelativeTo(this.notesBean);

		// Note title
		dialog.getTitleField().setText(note.getTitle());
		// Putting the caret at 0 keeps the start of a long title in view.
		dialog.getTitleField().setCaretPosition(0);

		// Text color
		if (this.note.getTextColor() == null)
			dialog.getColorButton().pickColor(Color.BLACK);
		else
			dialog.getColorButton().pickColor(this.note.getTextColor());

		// Text style: 1 = italic, 2 = bold, 3 = bold italic
		if (this.note.getTextStyle() == 1 || this.note.getTextStyle() == 3)
			dialog.getItalicButton().setSelected(true);
		// This is a separate if, not an else, so style 3 selects both the italic and the bold
		// button.
		if (this.note.getTextStyle() == 2 || this.note.getTextStyle() == 3)
			dialog.getBoldButton().setSelected(true);

		// Note Actions
		dialog.getActionEditor().loadActions(dialog, note.getActions(), notesBean.getDocument(), false);

		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(cancelCommand);
		dialog.getCancelButton().addActionListener(this);

		// For a document that cannot be edited, every input is disabled and OK and Cancel are
		// hidden, so no change can be applied and the dialog can only be closed from its window.
		if (!AnnotationPermissions.canEdit(notesBean.getDocument())) {
			dialog.getTitleField().setEditable(false);
			dialog.getColorButton().setEnabled(false);
			dialog.getBoldButton().setEnabled(false);
			dialog.getItalicButton().setEnabled(false);
			dialog.getActionEditor().setEnabled(false);

			dialog.getOkButton().setVisible(false);
			dialog.getCancelButton().setVisible(false);
		}

		dialog.setVisible(true);
	}

	// End Method showDialog() /////////////////////////////////////////////////
	/**************************************************************************
	 * Applies the values entered in the dialog to the note and closes the
	 * dialog.
	 */
	private void applyChanges() {
		// This stays null until the first property that differs, and a null at the end means no
		// command is executed.
		BookmarkChangeCommand change = null;

		// Verify the title has a value
		if (PdfUtil.isEmpty((Object) dialog.getTitleField().getText())) {
			// The method returns without disposing, so the dialog stays open for the user to enter
			// a title.
			JOptionPane.showMessageDialog(dialog, "Enter a title");
			dialog.getTitleField().requestFocus();
			return;
		}

		if (!PdfUtil.isEqual(dialog.getTitleField().getText(), note.getTitle())) {
			change = createEdit();
			change.setNewTitle(dialog.getTitleField().getText());
		}

		// With no stored color the dialog shows black, so black counts as unchanged and only a
		// different pick records a new color.
		if (note.getTextColor() == null) {
			// See if their may not have been a text color set but set one now
			if (!dialog.getColorButton().getSelectedColor().equals(Color.black)) {
				if (change == null)
					change = createEdit();

				change.setNewColor(dialog.getColorButton().getSelectedColor());
			}
		} else if (!note.getTextColor().equals(dialog.getColorButton().getSelectedColor())) {
			if (change == null)
				change = createEdit();

			change.setNewColor(dialog.getColorButton().getSelectedColor());
		}

		// The style is rebuilt with the same encoding showDialog reads: italic adds 1 and bold
		// adds 2, so both selected gives 3.
		int style = 0;
		if (dialog.getItalicButton().isSelected()) {
			style++;
		}
		if (dialog.getBoldButton().isSelected()) {
			style += 2;
		}

		if (style != note.getTextStyle()) {
			if (change == null)
				change = createEdit();

			change.setNewStyle(style);
		}

		// Handle Actions. Does anything need to change?
		ListModel model = dialog.getActionEditor().getListModel();

		if (actionsChanged(model, note.getActions())) {
			// The model's entries are copied into a new Vector, which the command then holds as
			// the note's new action list.
			Vector actions = new Vector();

			// Gather the actions from the dialog. Creates a new vector
			// to give to changeCommand to assign new actions to the note
			for (int i = 0; i < model.getSize(); ++i) {
				actions.addElement(model.getElementAt(i));
			}

			if (change == null)
				change = createEdit();

			change.setNewActions(actions);
		}

		// If the command throws a PDFException, its message is shown and the dialog is still
		// disposed below.
		try {
			if (change != null)
				((AnnotationUndoManager)notesBean.getUndoManager()).execute(change); // Just execute the already made changes

		} catch (PDFException e1) {
			JOptionPane.showMessageDialog(dialog, e1.getMessage());
		}

		// Close the dialog.
		dialog.dispose();
	}

	/**************************************************************************
	 * Tells whether the actions in the list model differ from the note's
	 * actions.
	 * 
	 * @param model
	 * @param beanActions
	 * @return true if the actions differ
	 */
	private boolean actionsChanged(ListModel model, Vector beanActions) {
		// Lists of different sizes always count as changed, and same-size lists are compared entry
		// by entry by identity, so a reordered list or a distinct but equal action also counts as
		// changed.
		if (beanActions.size() == model.getSize()) {
			for (int i = 0; i < beanActions.size(); ++i) {
				if (beanActions.get(i) != model.getElementAt(i))
					return true;
			}

			return false;
		}

		return true;
	}

	/**************************************************************************
	 * Creates and returns a new BookmarkChangeCommand for the selected note.
	 * Assigns the tree model from the tree of the current PDFNotesBean. Sets the
	 * command to modify the note selected for this dialog.
	 * 
	 * @return the new command
	 */
	private BookmarkChangeCommand createEdit() {
		// Each call builds a new command bound to the bookmark tree's model and this note, and
		// applyChanges calls it at most once per apply.
		return new BookmarkChangeCommand((DefaultTreeModel) notesBean.getBookmarkPanel().getBookmarkTree().getModel(), note);
	}

	// End Method createEdit() /////////////////////////////////////////////////
	// To satisfy ActionListener interface
	public void actionPerformed(ActionEvent evt) {
		// The commands are compared with ==, which relies on the same constant strings that were
		// set on the buttons.
		if (evt.getActionCommand() == okCommand) {
			applyChanges();
		} else if (evt.getActionCommand() == cancelCommand) {
			dialog.dispose();
		}
	}
}
