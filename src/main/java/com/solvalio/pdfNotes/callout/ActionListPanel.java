/*
 * A panel listing a document's actions with Add, Edit and Remove buttons, where each button opens
 * an ActionDialog2 and writes the result back into the list. loadActions must run first with a
 * parent window: it installs the DefaultListModel the other methods cast to, sets the cell
 * renderer and marks the panel loaded. When triggers are tracked, a triggers vector parallel to
 * the rows is handed to the renderer, and new or re-triggered actions are placed by triggerIndex
 * so rows stay grouped by trigger. A left double click on the list edits the selected action.
 */
package com.solvalio.pdfNotes.callout;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.TriggerActions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class ActionListPanel extends JPanel implements ActionListener,
		MouseListener {
	private Window	owner;
	private IPDFDocument	document;
	/**
	 * Set only by loadActions with a non-null parent; until then actionPerformed ignores every
	 * button.
	 */
	private boolean loaded = false;

	private final String editCommand = "Edit"; //$NON-NLS-1$
	private final String addCommand = "Add"; //$NON-NLS-1$
	private final String removeCommand = "Remove"; //$NON-NLS-1$

	private JScrollPane listScroll = null;
	private JList	list = null;
	private JButton editButton = null;
	private JButton addButton = null;
	private JButton removeButton = null;
	/**
	 * One trigger per list row, in model order; null when triggers aren't tracked, which turns off
	 * all trigger-ordered insertion.
	 */
	private Vector triggers = null;


	/**
	 * This is the default constructor
	 */
	public ActionListPanel() {
		super();
		buildLayout();
	}


	/**
	 * Fills the list with the given actions. Triggers are only tracked when
	 * useTriggers is set; nothing is loaded without a parent window.
	 */
	public void loadActions(Window parent, List actions, IPDFDocument doc, boolean useTriggers) {
		document = doc;
		Vector allActions = new Vector();

		// A new trigger vector is created only when useTriggers is set; every loaded action is
		// then given the trigger U.
		triggers = useTriggers ? new Vector() : null;

		// With a null parent only the document is stored: the model isn't replaced and loaded
		// stays false.
		if (parent != null) {
			owner = parent;

			DefaultListModel model = new DefaultListModel();

			if (actions != null) {
				for (int a = 0; a < actions.size(); a++) {
					model.addElement(actions.get(a));
					allActions.add(actions.get(a));
					if (triggers != null)
						triggers.add("U"); //$NON-NLS-1$
				}
			}

			getList().setModel(model);
			// The renderer receives the action list and the trigger vector so it can show each
			// row's trigger.
			getList().setCellRenderer(new com.solvalio.pdfNotes.textedit.ActionListCellRenderer(com.solvalio.pdf.util.FileUtil.resolve(doc.getPDFSource()), allActions, triggers));

			// The first row is preselected so Edit and Remove work at once.
			if (model.size() > 0) {
				getList().setSelectedIndex(0);
				getEditButton().setEnabled(true);
				getRemoveButton().setEnabled(true);
			}

			loaded = true;
		}
	}


	/**
	 * Adds actions at the end of the list. The cast needs the DefaultListModel that loadActions
	 * installs, since a JList made with no arguments starts with a different model type. With
	 * triggers tracked, each action is inserted into the renderer at the current end of the
	 * trigger list under the given trigger.
	 */
	public void appendActions(List actions, String trigger) {
		DefaultListModel model = (DefaultListModel)getList().getModel();

		if (actions != null) {
			for (int a = 0; a < actions.size(); a++) {
				model.addElement(actions.get(a));
				if (triggers != null)
					((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).insertItem(actions.get(a), trigger, triggers.size());
			}
		}

		// Selection moves back to the first row whenever the list is non-empty.
		if (model.size() > 0) {
			getList().setSelectedIndex(0);
			getEditButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		}
	}


	private void buildLayout() {
		// The list takes the spare space and wraps; the three buttons share the size group
		// buttons, so they come out the same width, centered on one row.
		this.setLayout(new MigLayout("fill, insets 0 0 0 0")); //$NON-NLS-1$
		add(getListScroll(), "w n:250, h n:200, grow, wrap"); //$NON-NLS-1$
		add(getAddButton(), "split, center, sg buttons"); //$NON-NLS-1$
		add(getEditButton(), "split, sg buttons"); //$NON-NLS-1$
		add(getRemoveButton(), "sg buttons, wrap"); //$NON-NLS-1$
	}


	/**
	 * This method initializes listScroll
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getListScroll() {
		if (listScroll == null) {
			listScroll = new JScrollPane();
			listScroll.setViewportView(getList());
		}
		return listScroll;
	}


	/**
	 * @return the list
	 */
	private JList getList() {
		// Single selection keeps getSelectedIndex on the one row that Edit and Remove act on; the
		// panel listens for double clicks.
		if (list == null) {
			list = new JList();
			list.addMouseListener(this);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return list;
	}


	/**
	 * This method initializes editButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton();
			editButton.setText(Resources.translator.getString("Edit")); //$NON-NLS-1$
			editButton.setToolTipText(Resources.translator.getString("EditAction")); //$NON-NLS-1$
			editButton.setActionCommand(editCommand);
			editButton.addActionListener(this);
			// Edit and Remove start disabled and are enabled once the list has rows.
			editButton.setEnabled(false);
		}

		return editButton;
	}
	

	/**
	 * This method initializes addButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText(Resources.translator.getString("Add")); //$NON-NLS-1$
			addButton.setToolTipText(Resources.translator.getString("AddAction")); //$NON-NLS-1$
			addButton.setActionCommand(addCommand);
			addButton.addActionListener(this);
		}

		return addButton;
	}


	/**
	 * This method initializes removeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText(Resources.translator.getString("Remove")); //$NON-NLS-1$
			removeButton.setToolTipText(Resources.translator.getString("RemoveAction")); //$NON-NLS-1$
			removeButton.setActionCommand(removeCommand);
			removeButton.addActionListener(this);
			removeButton.setEnabled(false);
		}

		return removeButton;
	}


	public void actionPerformed(ActionEvent e) {
		if (!loaded)
			return;

		// The commands are the constant strings set on the buttons in their getters.
		if (e.getActionCommand() == addCommand) {
			addAction();
		} else if (e.getActionCommand() == editCommand) {
			editAction();
		} else if (e.getActionCommand() == removeCommand) {
			removeAction();
		}
	}


	/**
	 * Opens the action dialog on a new go-to-page action for page 0, so the document needs at
	 * least one page; with triggers tracked, the proposed trigger is mouse up. A dialog result of
	 * 0 means the user accepted.
	 */
	private void addAction() {
		ActionDialog2 adl = new ActionDialog2();

		GotoPageAction a = new GotoPageAction(document.getIPage(0));

		String trigger = null;

		if (triggers != null) {
			trigger = TriggerActions.MOUSE_UP;
		}

		if (adl.showDialog(owner, a, document, trigger) == 0) {
			DefaultListModel model = (DefaultListModel)getList().getModel();

			// Without triggers the action goes to the end; with them it is placed by triggerIndex,
			// and only the renderer's insertItem records the new trigger, not the triggers vector
			// directly.
			int index = model.getSize();
			if (triggers != null) {
				index = triggerIndex(adl.getTrigger());
				((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).insertItem(adl.getAction(), adl.getTrigger(), index);
			}

			model.add(index, adl.getAction());

			getList().setSelectedValue(adl.getAction(), true);
			getEditButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		}
	}


	/**
	 * Replaces the selected action with the edited one; nothing happens when no row is selected.
	 */
	private void editAction() {
		int index = getList().getSelectedIndex();

		if (index != -1) {
			Action currentAction = (Action)getList().getSelectedValue();

			ActionDialog2 adl = new ActionDialog2();

			String trigger = null;

			if (triggers != null) {
				trigger = triggers.get(index).toString();
			}

			if (adl.showDialog(owner, currentAction, document, trigger) == 0) {
				DefaultListModel model = (DefaultListModel)getList().getModel();

				model.setElementAt(adl.getAction(), index);

				if (triggers != null) {
					// If the trigger changed, the row is removed from both model and renderer
					// before triggerIndex runs, so the old entry doesn't affect where it is
					// re-inserted; otherwise the renderer entry is updated in place.
					if (!PdfUtil.areEqual(triggers.get(index), adl.getTrigger())) {
						model.remove(index);
						((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).remove(index);
						index = triggerIndex(adl.getTrigger());
						model.add(index, adl.getAction());
						((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).insertItem(adl.getAction(), adl.getTrigger(), index);
					} else {
						((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).replaceItem(adl.getAction(), adl.getTrigger(), index);
					}
				}

				// The edited row stays selected at its possibly new position.
				getList().setSelectedIndex(index);
			}
		}
	}


	private void removeAction() {
		int index = getList().getSelectedIndex();

		if (index != -1) {
			DefaultListModel model = (DefaultListModel)getList().getModel();

			model.remove(index);

			if (triggers != null) {
				((com.solvalio.pdfNotes.textedit.ActionListCellRenderer)getList().getCellRenderer()).remove(index);
			}

			// Selection moves to the row that slid into the removed slot, else to the previous
			// row; e.g. removing index 2 of 3 leaves 2 rows and selects index 1. The buttons are
			// disabled only when the list becomes empty.
			if (model.size() > index)
				getList().setSelectedIndex(index);
			else if (index > 0)
				getList().setSelectedIndex(index - 1);
			else if (model.size() == 0) {
				getEditButton().setEnabled(false);
				getRemoveButton().setEnabled(false);
			}
		}
	}


	/**
	 * Disabling turns off all three buttons; enabling turns on Add, and Edit and Remove only when
	 * there are rows.
	 */
	public void setEnabled(boolean enabled) {
		getAddButton().setEnabled(enabled);

		if (!enabled) {
			getEditButton().setEnabled(false);
			getRemoveButton().setEnabled(false);
		}
		else if (getListModel().getSize() > 0) {
			getEditButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		}
	}


	public ListModel getListModel() {
		return getList().getModel();
	}

	/**
	 * Returns the panel's own trigger vector, or null when triggers aren't tracked.
	 */
	public Vector getTriggers() {
		return triggers;
	}


	/**
	 * Determine the best location for the new trigger when arranged in the
	 * following order: 1. Mouse Up 2. Mouse Down 3. Mouse Enters 4. Mouse Exits
	 * 5. Blur
	 * 
	 * @param trigger
	 *            New trigger to be inserted
	 * @return Best index to insert new trigger in list
	 */
	private int triggerIndex(String trigger) {
		if (triggers.contains(trigger)) {
			return triggers.lastIndexOf(trigger) + 1;
		}

		if (PdfUtil.areEqual(TriggerActions.MOUSE_UP, trigger))
			return 0;

		if (PdfUtil.areEqual(TriggerActions.MOUSE_DOWN, trigger))
			return Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_UP) + 1, 0);

		if (PdfUtil.areEqual(TriggerActions.MOUSE_ENTERED, trigger))
			return Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_DOWN) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_UP) + 1, 0));

		if (PdfUtil.areEqual(TriggerActions.MOUSE_EXITED, trigger))
			return Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_ENTERED) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_DOWN) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_UP) + 1, 0)));

		if (PdfUtil.areEqual(TriggerActions.BLUR, trigger))
			return Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_EXITED) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_ENTERED) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_DOWN) + 1, Math.max(triggers.lastIndexOf(TriggerActions.MOUSE_UP) + 1, 0))));

		return triggers.size();
	}


	public void mouseClicked(MouseEvent e) {
		// Only a double click with the left button opens the editor for the selected row.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2 && getEditButton().isEnabled()) 
			editAction();
		
	}


	public void mouseEntered(MouseEvent e) {
	}


	public void mouseExited(MouseEvent e) {
	}


	public void mousePressed(MouseEvent e) {
	}


	public void mouseReleased(MouseEvent e) {
	}

}
