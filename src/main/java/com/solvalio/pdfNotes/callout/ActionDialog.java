/*
 * Builds a modal Swing dialog for defining an action: an event selector, an action selector, a
 * CardLayout area that shows one editor panel at a time, and OK/Cancel buttons. Every component is
 * created lazily by its getter on first call and reused afterwards. Callers reach the editors,
 * fields and menu items through the public getters and attach behaviour to them, since this class
 * adds no listeners of its own. Only the blank panel is placed into the card area here; each
 * editor panel gets a component name that can serve as its card key. Instances come only from
 * create, which also packs the dialog.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.gui.InputField;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.textedit.HelpButton;
import com.solvalio.pdfNotes.textedit.TabFocusTextArea;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class ActionDialog extends AbstractDialog {

	private javax.swing.JPanel mainPanel = null;
	private JButton okButton = null;
	private JComboBox eventCombo = null;
	private JComboBox actionCombo = null;
	private JLabel eventLabel = null;
	private JLabel actionLabel = null;
	private JPanel cardPanel = null;
	private JPanel gotoPagePanel = null;
	private JFormattedTextField pageNumberField = null;
	private JLabel pageNumberLabel = null;
	private JPanel remoteGotoPanel = null;
	private JFormattedTextField remotePageField = null;
	private JLabel remotePageLabel = null;
	private JLabel documentLabel = null;
	private JButton browseButton = null;
	private InputField documentPathField = null;
	private JPanel visibilityPanel = null;
	private JRadioButton hideRadio = null;
	private JRadioButton showRadio = null;
	private JList layerList = null;
	private JScrollPane layerScrollPane = null;
	private JPanel webLinkPanel = null;
	private InputField urlField = null;
	private JLabel urlLabel = null;
	private JPanel blankPanel = null;
	private JPanel openFilePanel = null;
	private JLabel fileLabel = null;
	private JButton fileBrowseButton = null;
	private InputField filePathField = null;
	private JButton cancelButton = null;
	private JPanel javascriptPanel = null;
	private JScrollPane javascriptScrollPane = null;
	private JTextArea javascriptArea = null;
	private JPanel submitFormPanel = null;
	private JPanel layerVisibilityPanel = null;
	private JPanel namedActionPanel = null;
	private JScrollPane namedActionScrollPane = null;
	private JList namedActionList = null;
	private JTextField submitUrlField = null;
	private HelpButton submitUrlHintField = null;
	private JRadioButton fdfRadio = null;
	private JRadioButton htmlRadio = null;
	private JRadioButton xfdfRadio = null;
	private JRadioButton pdfRadio = null;
	private JCheckBox allFieldsCheck = null;
	private JScrollPane fieldsScrollPane = null;
	private JList fieldsList = null;
	private JRadioButton includeRadio = null;
	private JRadioButton excludeRadio = null;
	private JCheckBox sendEmptyCheck = null;
	private JPanel formatPanel = null;
	private JPanel fieldsPanel = null;
	private JButton templatesButton = null;
	private JPopupMenu popupMenu = null;
	private JMenuItem openUrlItem = null;
	private JMenuItem openFtpItem = null;
	private JMenuItem openFileItem = null;
	private JMenuItem sendEmailItem = null;

	private HelpButton linkExamplesField;

	/**
	 * Private, so create is the only way to get a dialog; both constructors make it modal before
	 * initialize builds the content.
	 */
	private ActionDialog(Dialog owner) {
		super(owner);
		setModal(true);
		initialize();
	}

	private ActionDialog(Frame owner) {
		super(owner);
		setModal(true);
		initialize();
	}

	/**
	 * Chooses the constructor by the owner's runtime type. A Frame or a Dialog becomes the owner;
	 * any other Window, or null, gives an ownerless dialog through the Frame constructor with
	 * null.
	 */
	public static ActionDialog create(Window owner){
		ActionDialog dlg;
		if (owner instanceof Frame)
			dlg = new ActionDialog((Frame)owner);
		else if (owner instanceof Dialog)
			dlg = new ActionDialog((Dialog)owner);
		else
			dlg = new ActionDialog((Frame)null);

		// Packing after construction sizes the window to the MigLayout preferred sizes of the
		// content built in initialize; the dialog is not resizable, so this size stays.
		dlg.pack();
		return dlg;
	}

	private void initialize() {
		setModal(true);
		setResizable(false);
		setTitle(Resources.translator.getString("Action"));
		setContentPane(getMainPanel());
		// Making OK the root pane default button lets Enter trigger it from any focused field that
		// does not consume Enter.
		getRootPane().setDefaultButton(getOkButton());
	}

	public JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new MigLayout());
			// hidemode 3 makes an invisible component take no space in the layout, so the hidden
			// event row collapses fully until a caller shows it.
			mainPanel.add(getEventLabel(), "hidemode 3, split, center");
			mainPanel.add(getEventCombo(), "hidemode 3, center, sg 1, wrap");
			mainPanel.add(getActionLabel(), "hidemode 3, split, center");
			// The action combo has no hidemode and starts visible, while its label starts hidden,
			// so by default the combo appears alone on its row.
			mainPanel.add(getActionCombo(), "center, sg 1, wrap");
			// The card panel sits on its own row above the button bar, which spans all columns and
			// grows to the dialog width.
			mainPanel.add(getCardPanel(), "wrap");
			mainPanel.add(createButtonBar(), "span, growx");
		}
		return mainPanel;
	}

	private ButtonPanel createButtonBar() {
		ButtonPanel buttonBar = ButtonPanel.create();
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

	public JComboBox getEventCombo() {
		if (eventCombo == null) {
			eventCombo = new JComboBox();
			// Starts hidden, together with the event label, so the event row only appears once a
			// caller makes both visible.
			eventCombo.setVisible(false);
		}
		return eventCombo;
	}

	public JLabel getEventLabel() {
		if (eventLabel == null) {
			eventLabel = new JLabel(Resources.translator.getString("Event") + ":");
			eventLabel.setVisible(false);
		}
		return eventLabel;
	}

	public JLabel getActionLabel() {
		if (actionLabel == null) {
			actionLabel = new JLabel(Resources.translator.getString("Action") + ":");
			actionLabel.setVisible(false);
		}
		return actionLabel;
	}
	public JComboBox getActionCombo() {
		if (actionCombo == null) {
			actionCombo = new JComboBox();
		}
		return actionCombo;
	}

	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel();
			cardPanel.setLayout(new CardLayout());
			// The blank card is registered under its own component name, so CardLayout.show must
			// be given that same name to show it again.
			cardPanel.add(getBlankPanel(), getBlankPanel().getName());
			// The etched border outlines the card area whichever card is showing.
			cardPanel.setBorder(BorderFactory.createEtchedBorder());
		}
		return cardPanel;
	}

	public JPanel getGotoPagePanel() {
		if (gotoPagePanel == null) {
			pageNumberLabel = new JLabel();
			pageNumberLabel.setText(Resources.translator.getString("PageNumber") + ":");

			gotoPagePanel = new JPanel(new MigLayout());

			gotoPagePanel.add(pageNumberLabel);
			// A fixed width of 60 pixels keeps the page field narrow whatever number it holds.
			gotoPagePanel.add(getPageNumberField(), "w 60");

			// The name is the only key that links this panel to a card once it is added to the
			// card panel.
			gotoPagePanel.setName("jpGoToPage");
		}
		return gotoPagePanel;
	}

	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			// The integer format makes the field accept whole numbers only; text that does not
			// parse is reverted when the edit is committed.
			NumberFormat format = NumberFormat.getIntegerInstance();
			pageNumberField = new JFormattedTextField(format);
			// setText only sets the shown text; with the default commit policy the field's value
			// is updated from it when the edit is committed, for example on focus loss.
			pageNumberField.setText("1");
		}
		return pageNumberField;
	}

	public JPanel getRemoteGotoPanel() {
		if (remoteGotoPanel == null) {
			documentLabel = new JLabel();
			documentLabel.setText(Resources.translator.getString("Document") + ":");
			remotePageLabel = new JLabel();
			remotePageLabel.setText(Resources.translator.getString("PageNumber") + ":");

			// Three columns: labels right-aligned in the first, a 200-pixel column for the inputs,
			// and a last one for the browse button; fillx lets the panel fill the card width.
			remoteGotoPanel = new JPanel(new MigLayout("fillx", "[right][200][]"));

			remoteGotoPanel.add(remotePageLabel);
			// The page field wraps, so the document row below lines up its label, path field and
			// browse button in the same three columns.
			remoteGotoPanel.add(getRemotePageField(), "w 60, wrap");
			remoteGotoPanel.add(documentLabel);
			remoteGotoPanel.add(getDocumentPathField(), "growx");
			remoteGotoPanel.add(getBrowseButton());

			remoteGotoPanel.setName("jpGotoPageRemote");
		}
		return remoteGotoPanel;
	}
	public JFormattedTextField getRemotePageField() {
		if (remotePageField == null) {
			NumberFormat format = NumberFormat.getIntegerInstance();
			remotePageField = new JFormattedTextField(format);
			remotePageField.setText("1");
		}
		return remotePageField;
	}
	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			// Only the text is set here; whatever the button opens has to be wired by the caller.
			browseButton.setText("...");
		}
		return browseButton;
	}
	public InputField getDocumentPathField() {
		if (documentPathField == null) {
			documentPathField = new InputField();
		}
		return documentPathField;
	}

	public JPanel getVisibilityPanel() {
		if (visibilityPanel == null) {
			// flowy lays components top to bottom, so wrap starts a new column rather than a new
			// row.
			visibilityPanel = new JPanel(new MigLayout("fill, flowy"));
			// split keeps Show and Hide stacked in one cell; the wrap after Hide puts the layer
			// list in the next column, where it grows to fill the space.
			visibilityPanel.add(getShowRadio(), "split");
			visibilityPanel.add(getHideRadio(), "wrap");
			visibilityPanel.add(getLayerScrollPane(), "grow");
			visibilityPanel.setName("jpHideShow");

			// Show and Hide are mutually exclusive; Hide starts selected.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getShowRadio());
			bg.add(getHideRadio());
		}
		return visibilityPanel;
	}
	public JRadioButton getHideRadio() {
		if (hideRadio == null) {
			hideRadio = new JRadioButton();
			// Hide starts selected, so a new visibility action defaults to hiding.
			hideRadio.setSelected(true);
			hideRadio.setText(Messages.translator.getString("Hide"));
		}
		return hideRadio;
	}
	public JRadioButton getShowRadio() {
		if (showRadio == null) {
			showRadio = new JRadioButton();
			showRadio.setText(Messages.translator.getString("Show"));
		}
		return showRadio;
	}

	public JList getLayerList() {
		if (layerList == null) {
			layerList = new JList();
			// Several layers can be picked at once, in separate ranges, so one action can cover
			// many layers.
			layerList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		return layerList;
	}
	private JScrollPane getLayerScrollPane() {
		if (layerScrollPane == null) {
			layerScrollPane = new JScrollPane();
			layerScrollPane.setViewportView(getLayerList());
		}
		return layerScrollPane;
	}

	public JPanel getWebLinkPanel() {
		if (webLinkPanel == null) {

			urlLabel = new JLabel();
			urlLabel.setText(Resources.translator.getString("URL") + ":");

			webLinkPanel = new JPanel(new MigLayout("fillx"));

			// split 3 packs the label, URL field and help button into one cell; the field takes
			// the leftover width through growx.
			webLinkPanel.add(urlLabel, "split 3");
			webLinkPanel.add(getUrlField(), "growx");
			// The help button is centred vertically against the taller text field.
			webLinkPanel.add(getLinkExamplesField(), "aligny center, wrap");

			webLinkPanel.setName("jpWebLink");
		}
		return webLinkPanel;
	}

	public InputField getUrlField() {
		if (urlField == null) {
			urlField = new InputField();

		}
		return urlField;
	}
	public JPanel getBlankPanel() {
		if (blankPanel == null) {
			blankPanel = new JPanel();
			// This name is the card key used in getCardPanel for the card shown first.
			blankPanel.setName("jpBlank");
		}
		return blankPanel;
	}
	public JPanel getOpenFilePanel() {
		if (openFilePanel == null) {

			fileLabel = new JLabel();
			fileLabel.setText(Resources.translator.getString("File") + ":");

			openFilePanel = new JPanel(new MigLayout("fillx"));
			openFilePanel.setName("jpOpenFile");
			openFilePanel.add(fileLabel);
			openFilePanel.add(getFilePathField(), "growx");
			openFilePanel.add(getFileBrowseButton());
		}
		return openFilePanel;
	}
	public JButton getFileBrowseButton() {
		if (fileBrowseButton == null) {
			fileBrowseButton = new JButton();
			fileBrowseButton.setText("...");
		}
		return fileBrowseButton;
	}
	public InputField getFilePathField() {
		if (filePathField == null) {
			filePathField = new InputField();
		}
		return filePathField;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel"));
		}
		return cancelButton;
	}

	public JMenuItem getOpenUrlItem() {
		if (openUrlItem == null) {
			// Each menu item is built with just its translated label; none gets a listener in this
			// class.
			openUrlItem = new JMenuItem(Resources.translator.getString("OpenAnUrl"));
		}
		return openUrlItem;
	}
	public JMenuItem getOpenFtpItem() {
		if (openFtpItem == null) {
			openFtpItem = new JMenuItem(Resources.translator.getString("OpenAFtp"));
		}
		return openFtpItem;
	}
	public JMenuItem getOpenFileItem() {
		if (openFileItem == null) {
			openFileItem = new JMenuItem(Resources.translator.getString("OpenAFile"));
		}
		return openFileItem;
	}
	public JMenuItem getSendEmailItem() {
		if (sendEmailItem == null) {
			sendEmailItem = new JMenuItem(Resources.translator.getString("SendAnEmail"));
		}
		return sendEmailItem;
	}
	public HelpButton getLinkExamplesField() {
		if (linkExamplesField == null) {
			linkExamplesField = new HelpButton();
			// The help text is a translated heading followed by fixed example lines joined with
			// newline characters, one example per line.
			linkExamplesField.setHelpText(Resources.translator.getString("LinkExamples") + ":\n" +
					"http:\\\\www.company.example" + "\n" +
					"ftp:\\\\ftp.site.com" + "\n" +
					"file:c:\\company\\temp.txt" + "\n" +
					"mailto:user@mail.example");
		}
		return linkExamplesField;
	}
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Items are added in the order file, FTP, URL, e-mail, which is the order they appear
			// in the menu.
			popupMenu = new JPopupMenu();
			popupMenu.add(getOpenFileItem());
			popupMenu.add(getOpenFtpItem());
			popupMenu.add(getOpenUrlItem());
			popupMenu.add(getSendEmailItem());
		}
		return popupMenu;
	}
	public JButton getTemplatesButton() {
		if (templatesButton == null) {
			// A ToolbarButton built with a 12 by 10 dimension, which keeps this drop-down trigger
			// small next to a field.
			templatesButton = new ToolbarButton(new Dimension(12, 10));
			templatesButton.setToolTipText(Resources.translator.getString("Templates"));
			// The icon is looked up from the classpath root, so the image has to be packaged at
			// that path for the button to get its icon.
			templatesButton.setIcon(new ImageIcon(getClass().getResource("/images/down.png")));
		}
		return templatesButton;
	}
	public JPanel getJavascriptPanel() {
		if (javascriptPanel == null) {
			javascriptPanel = new JPanel(new MigLayout("fill, flowy"));
			javascriptPanel.add(getJavascriptScrollPane(), "grow");
			javascriptPanel.setName("jpJavascript");
		}
		return javascriptPanel;
	}

	private JScrollPane getJavascriptScrollPane() {
		if (javascriptScrollPane == null) {
			javascriptScrollPane = new JScrollPane();
			javascriptScrollPane.setViewportView(getJavascriptArea());
		}
		return javascriptScrollPane;
	}
	public JTextArea getJavascriptArea() {
		if (javascriptArea == null) {
			// A TabFocusTextArea is used in place of a plain text area; five rows set its
			// preferred height, and the scroll pane handles longer scripts.
			javascriptArea = new TabFocusTextArea();
			javascriptArea.setRows(5);
		}
		return javascriptArea;
	}

	public JPanel getSubmitFormPanel() {
		if (submitFormPanel == null) {
			submitFormPanel = new JPanel(new MigLayout("fill"));

			JLabel label = new JLabel(Resources.translator.getString("URL") + ":");

			// First row: label, submit URL field and hint button share one cell, with the field
			// growing to fill it.
			submitFormPanel.add(label, "split 3");
			submitFormPanel.add(getSubmitUrlField(), "growx");
			submitFormPanel.add(getSubmitUrlHintField(), "wrap");

			// Second row: the format choices sit beside the fields panel, which grows into the
			// remaining space.
			submitFormPanel.add(getFormatPanel(), "split, aligny center");
			submitFormPanel.add(getFieldsPanel(), "grow");

			submitFormPanel.setName("jpSubmitForm");
		}
		return submitFormPanel;
	}

	public JTextField getSubmitUrlField() {
		if (submitUrlField == null) {
			submitUrlField = new JTextField();
		}
		return submitUrlField;
	}

	public HelpButton getSubmitUrlHintField() {
		if (submitUrlHintField == null) {
			submitUrlHintField = new HelpButton();
			submitUrlHintField.setHelpText(Resources.translator.getString("LinkExamples") + ":\n" +
					"http:\\\\www.company.example" + "\n" +
					"ftp:\\\\ftp.site.com" + "\n" +
					"file:c:\\company\\temp.txt" + "\n" +
					"mailto:user@mail.example");
		}
		return submitUrlHintField;
	}

	private JPanel getFormatPanel() {
		if (formatPanel == null) {
			formatPanel = new JPanel(new MigLayout());
			formatPanel.add(getFdfRadio(), "wrap");
			formatPanel.add(getXfdfRadio(), "wrap");
			formatPanel.add(getPdfRadio(), "wrap");
			formatPanel.add(getHtmlRadio(), "wrap");

			// Grouping the four radios keeps exactly one export format selected; the group is kept
			// alive by the buttons' models, so no field holds it.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getFdfRadio());
			bg.add(getHtmlRadio());
			bg.add(getXfdfRadio());
			bg.add(getPdfRadio());
		}
		return formatPanel;
	}

	public JRadioButton getFdfRadio() {
		if (fdfRadio == null) {
			fdfRadio = new JRadioButton("FDF");
			// FDF is the format selected by default.
			fdfRadio.setSelected(true);
		}
		return fdfRadio;
	}

	public JRadioButton getHtmlRadio() {
		if (htmlRadio == null) {
			htmlRadio = new JRadioButton("HTML");
		}
		return htmlRadio;
	}

	public JRadioButton getXfdfRadio() {
		if (xfdfRadio == null) {
			xfdfRadio = new JRadioButton("XFDF");
		}
		return xfdfRadio;
	}

	public JRadioButton getPdfRadio() {
		if (pdfRadio == null) {
			pdfRadio = new JRadioButton("PDF");
		}
		return pdfRadio;
	}

	private JPanel getFieldsPanel() {
		if (fieldsPanel == null) {
			fieldsPanel = new JPanel(new MigLayout("fill, flowy"));

			fieldsPanel.setBorder(BorderFactory.createTitledBorder(Resources.translator.getString("Fields")));
			// The checkbox, both radios and the empty-fields checkbox are stacked in one cell;
			// gapbottom 20 sets the checkbox apart from the options under it.
			fieldsPanel.add(getAllFieldsCheck(), "split, gapbottom 20");
			fieldsPanel.add(getIncludeRadio(), "gapleft 3");
			fieldsPanel.add(getExcludeRadio(), "gapleft 3");
			// In this flowy layout wrap starts the next column, so the field list appears to the
			// right of the options.
			fieldsPanel.add(getSendEmptyCheck(), "wrap, gapright 5");
			fieldsPanel.add(getFieldsScrollPane(), "growx");

			// Include and Exclude are mutually exclusive; Include starts selected.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getIncludeRadio());
			bg.add(getExcludeRadio());
		}
		return fieldsPanel;
	}

	public JCheckBox getAllFieldsCheck() {
		if (allFieldsCheck == null) {
			allFieldsCheck = new JCheckBox(Resources.translator.getString("AllFields"));
			// All Fields starts checked, which is why the include/exclude radios, the empty-fields
			// checkbox and the field list all start disabled.
			allFieldsCheck.setSelected(true);
		}
		return allFieldsCheck;
	}
	public JRadioButton getIncludeRadio() {
		if (includeRadio == null) {
			includeRadio = new JRadioButton(Resources.translator.getString("Include"));
			includeRadio.setSelected(true);
			// Starts disabled to match the checked All Fields default; this class itself never
			// enables it.
			includeRadio.setEnabled(false);
		}
		return includeRadio;
	}
	public JRadioButton getExcludeRadio() {
		if (excludeRadio == null) {
			excludeRadio = new JRadioButton(Resources.translator.getString("Exclude"));
			excludeRadio.setEnabled(false);
		}
		return excludeRadio;
	}
	public JCheckBox getSendEmptyCheck() {
		if (sendEmptyCheck == null) {
			sendEmptyCheck = new JCheckBox(Resources.translator.getString("SendEmptyFields"));
			sendEmptyCheck.setEnabled(false);
		}
		return sendEmptyCheck;
	}
	public JList getFieldsList() {
		if (fieldsList == null) {
			fieldsList = new JList();
			fieldsList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Disabled like the other field options while All Fields is checked; several fields
			// can be chosen when it is enabled.
			fieldsList.setEnabled(false);
		}
		return fieldsList;
	}
	private JScrollPane getFieldsScrollPane() {
		if (fieldsScrollPane == null) {
			fieldsScrollPane = new JScrollPane();
			fieldsScrollPane.setViewportView(getFieldsList());
		}
		return fieldsScrollPane;
	}

	public JPanel getLayerVisibilityPanel() {
		if (layerVisibilityPanel == null) {
			layerVisibilityPanel = new JPanel(new MigLayout("fill, flowy"));
			// Only the layout and the card name are set; the panel holds no children when created
			// here.
			layerVisibilityPanel.setName("jpSetLayerVisibility");
		}
		return layerVisibilityPanel;
	}

	public JPanel getNamedActionPanel() {
		if (namedActionPanel == null) {
			namedActionPanel = new JPanel(new MigLayout("fill, flowy"));
			namedActionPanel.add(getNamedActionScrollPane(), "grow");
			namedActionPanel.setName("jpNamedAction");
		}
		return namedActionPanel;
	}

	public JList getNamedActionList() {
		if (namedActionList == null) {
			namedActionList = new JList();
			// Single selection, so one named action is chosen at a time.
			namedActionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		}
		return namedActionList;
	}

	private JScrollPane getNamedActionScrollPane() {
		if (namedActionScrollPane == null) {
			namedActionScrollPane = new JScrollPane();
			namedActionScrollPane.setViewportView(getNamedActionList());
		}
		return namedActionScrollPane;
	}
}
