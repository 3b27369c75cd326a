/*
 * Modal properties dialog for link annotations. Border width and colour controls sit above either
 * an action chooser or a custom action list, followed by OK and Cancel. The actionMode flag, fixed
 * at construction, chooses between the two layouts and also whether the window can be resized. In
 * action mode, four radio buttons sit above a card panel. Its cards are the web link, go-to-page
 * and remote go-to panels borrowed from an ActionDialog, plus the custom list. Controls are
 * created lazily and exposed through getters so callers can reach them.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.gui.InputField;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.URLAction;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LinkPropertiesDialog2 extends AbstractDialog {
	private JPanel mainPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel appearancePanel = null;
	private JLabel borderWidthLabel = null;
	private JSpinner borderWidthSpinner = null;
	private JLabel borderColorLabel = null;
	private ColorChooser borderColorButton = null;
	private JPanel actionPanel = null;
	private ActionListPanel customPanel = null;
	private boolean actionMode;
	private JRadioButton urlRadio = null;
	private JRadioButton gotoRadio = null;
	private JRadioButton remoteRadio = null;
	private JRadioButton customRadio = null;
	private ButtonGroup radioGroup = null;
	private JPanel cardPanel = null;
	private ActionDialog annotationEditor = null;

	private LinkPropertiesDialog2(Frame ownerFrame, boolean actionMode) {
		super(ownerFrame);
		// actionMode must be set before initGui runs, because setResizable and createMainPanel
		// both read it.
		this.actionMode = actionMode;
		initGui();
	}

	private LinkPropertiesDialog2(Dialog ownerDialog, boolean actionMode) {
		super(ownerDialog);
		this.actionMode = actionMode;
		initGui();
	}

	public static LinkPropertiesDialog2 createForWindow(Window parentWindow,
			boolean actionMode) {
		LinkPropertiesDialog2 dialog;
		if (parentWindow instanceof Frame) {
			dialog = new LinkPropertiesDialog2((Frame) parentWindow,
					actionMode);
		} else if (parentWindow instanceof Dialog) {
			dialog = new LinkPropertiesDialog2((Dialog) parentWindow,
					actionMode);
		} else {
			dialog = new LinkPropertiesDialog2((Frame) null, actionMode);
		}
		// Packing happens here, after construction, so the dialog is sized to its finished
		// content.
		dialog.pack();
		return dialog;
	}

	private void initGui() {
		setModal(true);
		setResizable(!actionMode);
		setContentPane(createMainPanel());
		setTitle(Messages.translator.getString("Link") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ Resources.translator.getString("AnnotationProperties")); //$NON-NLS-1$
		// Makes OK the root pane's default button, so Enter activates it.
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel createMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new net.miginfocom.swing.MigLayout("fill")); //$NON-NLS-1$
			mainPanel.add(getAppearancePanel(), "growx, wrap"); //$NON-NLS-1$
			// The custom list appears in only one place per mode: inside the card panel in action
			// mode, directly in the main panel otherwise. A Swing component can have only one
			// parent, so both cannot hold it.
			if (actionMode) {
				mainPanel.add(getActionPanel(), "growx, wrap"); //$NON-NLS-1$
			} else {
				mainPanel.add(getCustomPanel(), "grow, wrap"); //$NON-NLS-1$
				mainPanel.add(new JSeparator(), "gapleft 10, growx, gapright 10, wrap"); //$NON-NLS-1$
			}
			mainPanel.add(createButtonPanel(), "growx"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public JPanel getAppearancePanel() {
		if (appearancePanel == null) {
			appearancePanel = new JPanel();
			borderColorLabel = new JLabel();
			borderColorLabel.setText(Resources.translator
					.getString("BorderColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			borderWidthLabel = new JLabel();
			borderWidthLabel.setText(Resources.translator
					.getString("BorderWidth") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel
					.setLayout(new net.miginfocom.swing.MigLayout(
							"wrap, insets 0 0 0 0", "para[right][]")); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel.setBorder(BorderFactory
					.createTitledBorder(Resources.translator
							.getString("Appearance"))); //$NON-NLS-1$
			appearancePanel.add(borderWidthLabel);
			appearancePanel.add(getBorderWidthSpinner(), "sg"); //$NON-NLS-1$
			appearancePanel.add(borderColorLabel);
			appearancePanel.add(getBorderColorButton());
		}
		return appearancePanel;
	}

	public ColorChooser getBorderColorButton() {
		if (borderColorButton == null) {
			borderColorButton = new ColorChooser(false);
		}
		return borderColorButton;
	}

	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0,
					0.0, 1000.0, 1.0));
		}
		return borderWidthSpinner;
	}

	private ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = ButtonPanel.create();
		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonPanel;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Resources.translator.getString("Ok")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	public JPanel getActionPanel() {
		if (actionPanel == null) {
			actionPanel = new JPanel(new net.miginfocom.swing.MigLayout());
			actionPanel.setBorder(BorderFactory
					.createTitledBorder(Resources.translator.getString("Action"))); //$NON-NLS-1$
			actionPanel.add(getUrlRadio(), "wrap"); //$NON-NLS-1$
			actionPanel.add(getGotoRadio(), "wrap"); //$NON-NLS-1$
			actionPanel.add(getRemoteRadio(), "wrap"); //$NON-NLS-1$
			actionPanel.add(getCustomRadio(), "wrap"); //$NON-NLS-1$
			// Each card is registered under its radio button's text, so the selected radio's text
			// is the name to pass to the CardLayout to show that card. The custom panel is added
			// without the separator wrapper that addCard uses.
			addCard(getAnnotationEditor().getWebLinkPanel(),
					getUrlRadio().getText());
			addCard(getAnnotationEditor().getGotoPagePanel(),
					getGotoRadio().getText());
			addCard(getAnnotationEditor().getRemoteGotoPanel(),
					getRemoteRadio().getText());
			getCardPanel().add(getCustomPanel(), getCustomRadio().getText());
			actionPanel.add(getCardPanel());
			// The group makes the four radios mutually exclusive; nothing here selects one
			// initially.
			createButtonGroup();
		}
		return actionPanel;
	}

	private void addCard(JPanel card, String cardName) {
		// Wraps a borrowed panel under a separator. Adding it here takes it out of any container
		// inside the ActionDialog, since a Swing component has one parent.
		JPanel p = new JPanel();
		p.setLayout(new net.miginfocom.swing.MigLayout("insets 10 0 0 0, fill")); //$NON-NLS-1$
		p.add(new JSeparator(), "growx, wrap 10"); //$NON-NLS-1$
		p.add(card, "grow"); //$NON-NLS-1$
		getCardPanel().add(p, cardName);
	}

	public ActionDialog getAnnotationEditor() {
		if (annotationEditor == null) {
			// Created with a null argument and never shown here. It only supplies the action
			// panels and the fields returned by the getters below, which therefore act on
			// components living in this dialog's cards.
			annotationEditor = ActionDialog.create(null);
		}
		return annotationEditor;
	}

	public InputField getLinkTargetField() {
		// These delegating getters return the ActionDialog's components, so values written to them
		// appear in the matching cards.
		return getAnnotationEditor().getUrlField();
	}

	public JFormattedTextField getPageNumberField() {
		return getAnnotationEditor().getPageNumberField();
	}

	public InputField getRemoteTargetField() {
		return getAnnotationEditor().getDocumentPathField();
	}

	public JFormattedTextField getRemotePageField() {
		return getAnnotationEditor().getRemotePageField();
	}

	public JButton getRemoteBrowseButton() {
		return getAnnotationEditor().getBrowseButton();
	}

	private ButtonGroup createButtonGroup() {
		if (radioGroup == null) {
			radioGroup = new ButtonGroup();
			radioGroup.add(getUrlRadio());
			radioGroup.add(getGotoRadio());
			radioGroup.add(getRemoteRadio());
			radioGroup.add(getCustomRadio());
		}
		return radioGroup;
	}

	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel();
			// CardLayout shows one card at a time; nothing here switches cards, so the choice must
			// be made by name from outside.
			cardPanel.setLayout(new CardLayout());
		}
		return cardPanel;
	}

	public ActionListPanel getCustomPanel() {
		if (customPanel == null) {
			customPanel = new ActionListPanel();
		}
		return customPanel;
	}

	public JRadioButton getUrlRadio() {
		if (urlRadio == null) {
			urlRadio = new JRadioButton();
			// The radio texts come from the action classes' type descriptions and double as card
			// names, so changing a description renames its card.
			urlRadio.setText(URLAction.ACTION_TYPE_DESCRIPTION);
		}
		return urlRadio;
	}

	public JRadioButton getGotoRadio() {
		if (gotoRadio == null) {
			gotoRadio = new JRadioButton();
			gotoRadio.setText(GotoPageAction.ACTION_TYPE_DESCRIPTION);
		}
		return gotoRadio;
	}

	public JRadioButton getRemoteRadio() {
		if (remoteRadio == null) {
			remoteRadio = new JRadioButton();
			remoteRadio.setText(GotoPageRemoteAction.ACTION_TYPE_DESCRIPTION);
		}
		return remoteRadio;
	}

	public JRadioButton getCustomRadio() {
		if (customRadio == null) {
			customRadio = new JRadioButton();
			// Unlike the other three, the custom radio's text is a localized message rather than
			// an action type description.
			customRadio.setText(Messages.translator.getString("Customlink")); //$NON-NLS-1$
		}
		return customRadio;
	}
}
