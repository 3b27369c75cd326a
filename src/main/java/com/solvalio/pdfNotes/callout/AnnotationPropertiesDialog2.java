/*
 * Builds a modal, resizable annotation properties dialog whose widgets are created lazily by
 * getters and cached in fields, so each getter returns the same instance on every call. The
 * constructors call initialize, which pulls the whole component tree in through getContentPanel: a
 * tabbed pane with an Appearance placeholder, a General tab and a Status History tab, then an
 * options row and the OK/Cancel buttons. Subclasses fill the Appearance tab through
 * setAppearancePanel and implement applyDefaults. Callers read and write the fields, date, history
 * and check boxes through the public getters. showSimpleLayout trims the dialog to the Appearance
 * tab for editing tool defaults.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.gui.InputField;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.panels.annotations.AnnotationTreeItem;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

public abstract class AnnotationPropertiesDialog2 extends AbstractDialog {
	private JPanel contentPanel;
	private JTabbedPane tabbedPane;
	private JPanel notePanel;
	private JScrollPane commentScrollPane;
	private JTextArea commentArea;
	private JLabel commentLabel;
	private JLabel modifiedLabel;
	private JLabel dateLabel;
	private JPanel propertiesPanel;
	private JLabel authorLabel;
	private InputField authorField;
	private JLabel subjectLabel;
	private InputField subjectField;
	private JCheckBox lockedCheckBox;
	private JCheckBox saveAsDefaultCheckBox;
	private JPanel historyPanel;
	private JScrollPane historyScrollPane;
	private JTree historyTree;
	private JPanel optionsPanel;
	protected JCheckBox toolStickyCheckBox;
	protected JCheckBox showPropDialogCheckBox;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Shared MigLayout insets string for the tab panels, appended to other constraints in
	 * getPropertiesPanel and getHistoryPanel; it is protected so subclasses can lay out their
	 * appearance panels the same way.
	 */
	protected final static String panelLayoutConstraints = "ins 20 10 n 10";
	protected final static String gapTopConstraints = "gaptop 10";
	/**
	 * One shared formatter with a short date style and a medium time style in the default locale;
	 * it is used only by setModifiedDate.
	 */
	private final static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	public AnnotationPropertiesDialog2(Dialog owner) {
		super(owner);
		initialize();
	}

	public AnnotationPropertiesDialog2(Frame owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		setModal(true);
		// Setting the content pane here forces every lazily created panel, tab and button to be
		// built before the dialog is ever shown.
		setContentPane(getContentPanel());
		setTitle(Resources.translator.getString("AnnotationProperties"));
		setResizable(true);

		// Enter triggers OK unless the focused component consumes the key itself.
		getRootPane().setDefaultButton(getOkButton());

		addComponentListener(new ComponentAdapter () {
			public void componentShown(ComponentEvent e) {
				/*
				 * Give focus to the comment edit box when dialog is shown, but
				 * only if the comment area is visible
				 */
				if (getCommentArea().isVisible()) {
					getCommentArea().grabFocus();
				}
			}
		});
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// With hidemode 2, invisible components get zero size and zero gaps; the column spec
			// pushes the options panel to the left and the buttons to the right.
			contentPanel.setLayout(new MigLayout("fill, hidemode 2", "[]push[]"));
			// The tabbed pane spans both columns and ends the row, so the options and the buttons
			// share the second row.
			contentPanel.add(getTabbedPane(), "grow, wrap, span");
			contentPanel.add(getOptionsPanel());
			contentPanel.add(getButtonPanel(), "aligny bottom");
		}

		return contentPanel;
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			// The Appearance tab starts with no component; setAppearancePanel replaces index 0, so
			// this tab must stay first.
			tabbedPane.addTab(Resources.translator.getString("Appearance"), null);
			tabbedPane.addTab(Resources.translator.getString("General"), getPropertiesPanel());
			tabbedPane.addTab(Resources.translator.getString("StatusHistory"), getHistoryPanel());
		}

		return tabbedPane;
	}

	protected JPanel getNotePanel() {
		if (notePanel == null) {
			// Nothing in this class adds the note panel to the layout; subclasses reach it through
			// this protected getter, and hidePropertiesPanel hides it.
			notePanel = new JPanel(new MigLayout("fill, ins n 0 0 0"));

			commentLabel = new JLabel();
			commentLabel.setText(Resources.translator.getString("NoteComment") + ":");
			notePanel.add(commentLabel, "wrap");
			notePanel.add(getCommentScrollPane(), "grow");
		}

		return notePanel;
	}

	public JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new MigLayout());
			// hidemode 3 takes hidden boxes out of the layout entirely, so the sticky and
			// show-dialog boxes, which start invisible, take no room until showSimpleLayout
			// reveals them.
			optionsPanel.add(getToolStickyCheckBox(), "hidemode 3");
			optionsPanel.add(getShowPropDialogCheckBox(), "hidemode 3");
			// A Swing component has only one parent, and getContentPanel builds the tabbed pane
			// first, so this add moves the locked box out of the General tab and into the options
			// row.
			optionsPanel.add(getLockedCheckBox(), "hidemode 3");
		}
		return optionsPanel;
	}

	private com.solvalio.pdfNotes.textedit.ButtonPanel getButtonPanel() {
		// A new button panel is built on each call; getContentPanel calls this once, inside its
		// null check.
		com.solvalio.pdfNotes.textedit.ButtonPanel buttonPanel = com.solvalio.pdfNotes.textedit.ButtonPanel.create();
		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");
		return buttonPanel;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Resources.translator.getString("Ok")); //$NON-NLS-1$
		}

		return okButton;
	}

	protected void setAppearancePanel(JPanel panel) {
		// Index 0 is the Appearance tab that getTabbedPane creates with a null component.
		getTabbedPane().setComponentAt(0, panel);
	}

	protected abstract void applyDefaults();

	/**
	 * Used for editing tool defaults rather than one annotation: it hides the note panel, drops
	 * the General and Status History tabs, hides the save-as-default and locked boxes, shows the
	 * tool behaviour boxes and fixes the dialog size.
	 */
	public void showSimpleLayout() {
		hidePropertiesPanel(false);
		getTabbedPane().remove(getPropertiesPanel());
		getTabbedPane().remove(getHistoryPanel());
		getSaveAsDefaultCheckBox().setVisible(false);
		getLockedCheckBox().setVisible(false);
		getToolStickyCheckBox().setVisible(true);
		getShowPropDialogCheckBox().setVisible(true);

		setResizable(false);
	}

	/**
	 * This method initializes saveAsDefaultCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */

	public JCheckBox getSaveAsDefaultCheckBox() {
		if (saveAsDefaultCheckBox == null) {
			saveAsDefaultCheckBox = new JCheckBox(Resources.translator.getString("SaveAsDefault"));
		}

		return saveAsDefaultCheckBox;
	}

	/**
	 * * This method initializes showPropDialogCheckBox *
	 * 
	 * @return javax.swing.JCheckBox
	 */

	public JCheckBox getShowPropDialogCheckBox() {
		if (showPropDialogCheckBox == null) {
			showPropDialogCheckBox = new JCheckBox(
					Resources.translator.getString("ShowPropDialog"));
			// Stays hidden until showSimpleLayout; because of hidemode 3 it takes no room in the
			// options row until then.
			showPropDialogCheckBox.setVisible(false);
		}
		return showPropDialogCheckBox;
	}

	/**
	 * * This method initializes toolStickyCheckBox *
	 * 
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getToolStickyCheckBox() {

		if (toolStickyCheckBox == null) {
			toolStickyCheckBox = new JCheckBox(
					Resources.translator.getString("ToolSelectionSticky"));
			toolStickyCheckBox.setVisible(false);
		}
		return toolStickyCheckBox;
	}

	/**
	 * This method initializes propertiesPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPropertiesPanel() {
		if (propertiesPanel == null) {
			modifiedLabel = new JLabel(Resources.translator.getString("Modified") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel = new JPanel();
			// A bare wrap breaks after the two columns in the column spec, so each label sits
			// right-aligned beside its field with a 10 pixel gap.
			propertiesPanel.setLayout(new MigLayout("wrap, " + panelLayoutConstraints, "[right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$

			authorLabel = new JLabel();
			authorLabel.setText(Resources.translator.getString("Author") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			subjectLabel = new JLabel();
			subjectLabel.setText(Resources.translator.getString("Subject") + ":"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(authorLabel);
			propertiesPanel.add(getAuthorField(), "w 150!"); //$NON-NLS-1$
			propertiesPanel.add(subjectLabel);
			propertiesPanel.add(getSubjectField(), "w 150!"); //$NON-NLS-1$
			// The Modified label and date start 15 pixels lower, setting them apart from the text
			// fields.
			propertiesPanel.add(modifiedLabel, "gaptop 15");
			propertiesPanel.add(getDateLabel(), "gaptop 15");
			propertiesPanel.add(getLockedCheckBox());
		}
		return propertiesPanel;
	}

	/**
	 * A null date clears the label instead of formatting anything.
	 */
	public void setModifiedDate(Date date) {
		if (date != null) {
			getDateLabel().setText(dateFormat.format(date));
		} else {
			getDateLabel().setText(""); //$NON-NLS-1$
		}
	}

	private JLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new JLabel();
		}

		return dateLabel;
	}

	public void hideAnnotationFields() {
		showSimpleLayout();
	}

	public void setupForNewAnnotation() {
		showSimpleLayout();
	}

	public void refreshLayout() {
		showSimpleLayout();
	}

	public JTextArea getContentsField() {
		return getCommentArea();
	}

	public InputField getCreatorField() {
		return getAuthorField();
	}

	public JCheckBox getStickyCheckBox() {
		return getToolStickyCheckBox();
	}

	public JCheckBox getShowDialogCheckBox() {
		return getShowPropDialogCheckBox();
	}

	public JCheckBox getSaveDefaultsCheckBox() {
		return getSaveAsDefaultCheckBox();
	}

	public JCheckBox getSetAsDefaultCheckBox() {
		return getSaveAsDefaultCheckBox();
	}

	protected void hidePropertiesPanel(boolean hideNotePanel) {
		getNotePanel().setVisible(false);
	}

	/**
	 * This method initializes commentScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getCommentScrollPane() {
		if (commentScrollPane == null) {
			commentScrollPane = new JScrollPane();
			commentScrollPane.setViewportView(getCommentArea());
		}

		return commentScrollPane;
	}

	/**
	 * This method initializes commentArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	public JTextArea getCommentArea() {
		if (commentArea == null) {
			// Three rows sets the preferred height of the comment box inside its scroll pane.
			commentArea = new com.solvalio.pdfNotes.textedit.TabFocusTextArea();
			commentArea.setRows(3);
		}

		return commentArea;
	}

	/**
	 * This method initializes authorField
	 * 
	 * @return InputField
	 */
	public InputField getAuthorField() {
		if (authorField == null) {
			authorField = new InputField();
			// Editability is read from AnnotationTools once, when the field is first created;
			// later changes to that setting do not reach an existing field.
			boolean editable = AnnotationTools.isAuthorEditable();
			authorField.setEditable(editable);
		}

		return authorField;
	}

	/**
	 * This method initializes subjectField
	 * 
	 * @return InputField
	 */
	public InputField getSubjectField() {
		if (subjectField == null) {
			subjectField = new InputField();
		}

		return subjectField;
	}

	/**
	 * This method initializes historyPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getHistoryPanel() {
		if (historyPanel == null) {
			historyPanel = new JPanel();
			historyPanel.setLayout(new MigLayout("fill, " + panelLayoutConstraints)); //$NON-NLS-1$
			historyPanel.add(getHistoryScrollPane(), "grow");
		}

		return historyPanel;
	}

	/**
	 * This method initializes historyScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getHistoryScrollPane() {
		if (historyScrollPane == null) {
			historyScrollPane = new JScrollPane();
			historyScrollPane.setViewportView(getHistoryTree());
			// A tiny preferred size keeps the history tree from inflating the packed dialog; the
			// grow constraint in getHistoryPanel then stretches it to the space the tab receives.
			historyScrollPane.setPreferredSize(new Dimension(10, 10));

		}

		return historyScrollPane;
	}

	/**
	 * This method initializes historyTree
	 * 
	 * @return javax.swing.JTree
	 */

	private JTree getHistoryTree() {
		if (historyTree == null) {
			// An empty Hashtable gives an empty tree until setHistory installs a real model.
			historyTree = new JTree(new Hashtable());
			historyTree.setRootVisible(false);

			historyTree.setCellRenderer(new HistoryTreeCellRenderer());
			// Mode 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so only one row can be selected
			// at a time.
			historyTree.getSelectionModel().setSelectionMode(1);
		}

		return historyTree;
	}

	/**
	 * Rebuilds the Status History tree from the annotation's status map, with one branch per key
	 * in the map's sorted key order and one leaf per status annotation in that key's Vector. A
	 * null map returns at once, and an empty map leaves the current tree model in place.
	 */
	public void setHistory(Annotation2 ann) {
		TreeMap replies = ann.getStatusHistory();
		if (replies == null)
			return;

		Iterator<?> itr = replies.keySet().iterator();
		if (itr.hasNext()) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
			while (itr.hasNext()) {
				// Keys are cast to String, so the map must be keyed by strings; a null key is
				// skipped.
				String key = (String) itr.next();
				if (key != null) {
					DefaultMutableTreeNode sKey = new DefaultMutableTreeNode(key + " History");

					// The three known status kinds get a translated label looked up as the key
					// plus History, e.g. Review uses the resource ReviewHistory; any other key
					// shows as the raw key followed by a space and History.
					if (PdfUtil.keysMatch(key, "Marked")
							|| PdfUtil.keysMatch(key, "Review") || PdfUtil.keysMatch(key, "MigrationStatus"))
						sKey = new DefaultMutableTreeNode(
								Resources.translator.getString(key + "History"));

					root.add(sKey);

					Vector<?> vReplies = (Vector<?>) replies.get(key);
					for (int i = 0; i < vReplies.size(); i++) {
						// Each leaf wraps one status annotation in an AnnotationTreeItem, and the
						// default renderer shows that item's toString text.
						sKey.add(new DefaultMutableTreeNode(
								new AnnotationTreeItem((Annotation2) vReplies.get(i))));
					}
				}
			}
			// The model is replaced only after every node is built, so the tree never shows a
			// partial history.
			getHistoryTree().setModel(new DefaultTreeModel(root));
		}

	}

	/**
	 * This method initializes lockedCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getLockedCheckBox() {
		if (lockedCheckBox == null) {
			lockedCheckBox = new JCheckBox(Resources.translator.getString("Locked"));
		}

		return lockedCheckBox;
	}

	private class HistoryTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			// Clearing the icon after the default setup draws history rows as plain text, with no
			// folder or leaf icons.
			setIcon(null);

			return this;
		}

	}

}
