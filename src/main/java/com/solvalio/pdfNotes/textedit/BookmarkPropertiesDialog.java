/*
 * A modal, non-resizable dialog for bookmark properties. It has an Action tab with a title field
 * and an action list editor, an Appearance tab with a color chooser and bold and italic toggles,
 * and an OK and Cancel bar. Each component is built lazily by its getter and is public, so callers
 * fill in values and attach listeners. The dialog itself reads no values and installs no button
 * handlers.
 */
package com.solvalio.pdfNotes.textedit;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.gui.InputField;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.callout.ActionListPanel;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import com.solvalio.pdf.gui.ToolbarToggleButton;

/**
 * Dialog for editing the properties of a bookmark.
 * 
 */
public class BookmarkPropertiesDialog extends AbstractDialog {

	private JPanel contentPanel = null;
	private JTabbedPane tabbedPane = null;
	private JPanel actionPanel = null;
	private JLabel titleLabel = null;
	private InputField titleField = null;
	private JLabel actionsLabel = null;
	private ActionListPanel actionEditor = null;
	private JPanel appearancePanel = null;
	private JLabel colorLabel = null;
	private ColorChooser colorButton = null;
	private JLabel styleLabel = null;
	private ToolbarToggleButton boldButton = null;
	private ToolbarToggleButton italicButton = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	public BookmarkPropertiesDialog(Dialog parent) {
		super(parent);
		initComponents();
	}

	public BookmarkPropertiesDialog(Frame parent) {
		super(parent);
		initComponents();
	}

	/**
	 * Create a BookmarkPropertiesDialog from a Window
	 * 
	 * @param parent
	 *            parent component
	 * @return a packed BookmarkPropertiesDialog for the given window
	 */
	public static BookmarkPropertiesDialog create(Window parent) {
		BookmarkPropertiesDialog dlg;
		// Uses the window as owner when it is a Frame or Dialog; any other window, or null, gives
		// an ownerless dialog. The result is packed.
		if (parent instanceof Frame)
			dlg = new BookmarkPropertiesDialog((Frame) parent);
		else if (parent instanceof Dialog)
			dlg = new BookmarkPropertiesDialog((Dialog) parent);
		else
			dlg = new BookmarkPropertiesDialog((Frame) null);

		dlg.pack();
		return dlg;
	}

	private void initComponents() {
		setModal(true);
		setResizable(false);
		setTitle(Resources.translator.getString("BookmarkProperties"));//$NON-NLS-1$
		setContentPane(getMainPanel());
		// OK is the root pane's default button, so Enter triggers it.
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel getMainPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new MigLayout());
			// The tabs span the full width and take the extra space; the button bar sits below
			// them.
			contentPanel.add(getTabs(), "grow, wrap, span");//$NON-NLS-1$
			contentPanel.add(getButtonBar(), "growx");
		}
		return contentPanel;
	}

	private JTabbedPane getTabs() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// Tabs stay on one row and scroll instead of wrapping.
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.addTab(Resources.translator.getString("Action"), getActionTab()); //$NON-NLS-1$
			tabbedPane.addTab(Resources.translator.getString("Appearance"), getAppearanceTab()); //$NON-NLS-1$
		}
		return tabbedPane;
	}

	private JPanel getActionTab() {
		if (actionPanel == null) {
			// The labels are created once, inside the same null check as the panel.
			titleLabel = new JLabel();
			titleLabel.setText(Resources.translator.getString("BookmarkTitle") + ":"); //$NON-NLS-1$ //$NON-NLS-2$

			actionsLabel = new JLabel();
			actionsLabel.setText(Resources.translator.getString("BookmarkActions")); //$NON-NLS-1$

			actionPanel = new JPanel();
			actionPanel.setLayout(new MigLayout("fill"));

			actionPanel.add(titleLabel, "split, gapright 10");
			actionPanel.add(getTitleField(), "growx, wrap");
			actionPanel.add(actionsLabel, "wrap");
			// The action editor takes the remaining space in the tab.
			actionPanel.add(getActionEditor(), "grow, wrap");

		}
		return actionPanel;
	}

	private JPanel getAppearanceTab() {
		if (appearancePanel == null) {
			colorLabel = new JLabel();
			colorLabel.setText(Resources.translator.getString("TextColor") + ":"); //$NON-NLS-1$ 
			styleLabel = new JLabel();
			styleLabel.setText(Resources.translator.getString("TextStyle") + " :"); //$NON-NLS-1$ 

			appearancePanel = new JPanel();
			appearancePanel.setLayout(new MigLayout());

			appearancePanel.add(colorLabel);
			appearancePanel.add(getColorButton(), "w 60, wrap");
			appearancePanel.add(styleLabel);
			// Bold and italic share size group BI, so both toggles are laid out at the same size.
			appearancePanel.add(getBoldButton(), "split, sg BI");
			appearancePanel.add(getItalicButton(), "sg BI, wrap");
		}
		return appearancePanel;
	}

	public ActionListPanel getActionEditor() {
		if (actionEditor == null) {
			actionEditor = new ActionListPanel();
		}
		return actionEditor;
	}

	private ButtonPanel getButtonBar() {
		// A new bar is built on each call, unlike the cached getters; getMainPanel calls it only
		// once.
		ButtonPanel buttonBar = ButtonPanel.create();
		// The ok and cancel tags let MigLayout order the buttons by the platform's convention.
		buttonBar.addButton(getOkButton(), "tag ok");
		buttonBar.addButton(getCancelButton(), "tag cancel");
		return buttonBar;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Resources.translator.getString("Ok"));
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel"));
		}
		return cancelButton;
	}

	public InputField getTitleField() {
		if (titleField == null) {
			titleField = new InputField();
		}
		return titleField;
	}

	public ToolbarToggleButton getBoldButton() {
		if (boldButton == null) {
			boldButton = new ToolbarToggleButton();
			// The label is wrapped in HTML with non-breaking spaces to pad it on both sides.
			boldButton.setText("<html>" + "&nbsp;" + Resources.translator.getString("BoldB") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			boldButton.setFont(new Font("Lucida Bright",
					Font.BOLD, 11));
		}
		return boldButton;
	}

	public ToolbarToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new ToolbarToggleButton();
			italicButton.setText("<html>" + "&nbsp;" + Resources.translator.getString("ItalicI") + "&nbsp;</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			// The italic toggle uses a bold italic font, matching the bold toggle's weight.
			italicButton.setFont(new Font("Lucida Bright",
					Font.BOLD | Font.ITALIC, 11));
		}
		return italicButton;
	}

	public ColorChooser getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorChooser(false);
		}
		return colorButton;
	}

}
