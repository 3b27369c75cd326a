/*
 * Edits one PDF action in a dialog and rebuilds an Action from what the user enters. showDialog
 * creates the controls, fills the action-type, trigger, form-field and named-action lists, loads
 * the given action into the matching panel, and then shows the dialog. Every control routes its
 * events back to this object through actionPerformed and itemStateChanged. Save runs buildAction,
 * which turns the fields of the selected type into a new Action stored in the shared action field
 * and sets result to RESULT_OK. Callers read getAction and getTrigger afterwards, so showDialog
 * must run first because every other method uses the controls it creates.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.NamedAction;
import com.solvalio.pdfViewer.actions.NullAction;
import com.solvalio.pdfViewer.actions.ResetForm;
import com.solvalio.pdfViewer.actions.SetOCGState;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.actions.URLAction;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/**
 * Serves as the listener for every button, radio, combo and menu item in the dialog, telling
 * events apart by their action command string.
 */
public class ActionDialog2 implements ActionListener, ItemListener {
	/**
	 * Created in showDialog; all other methods dereference it, so calling them before showDialog
	 * throws a NullPointerException.
	 */
	private ActionDialog controls;
/**
 * Holds the action passed to showDialog until Save replaces it with the one buildAction creates,
 * so after Cancel getAction returns the original action unchanged.
 */
private Action action;
public static final int RESULT_OK = 0;
public static final int RESULT_CANCEL = 1;
/**
 * Starts as RESULT_CANCEL and becomes RESULT_OK only in the Save handler, so closing the dialog
 * any other way reports a cancel.
 */
private int result = RESULT_CANCEL;
/**
 * The file behind the document's source; stored paths are made relative to it on save and resolved
 * back against it on load.
 */
private File baseFile;
/**
 * Provides pages for go-to-page actions and the AcroForm fields listed for hide/show and submit.
 */
private IPDFDocument document;

	/**
	 * actionPerformed compares commands with ==, so each control's command must be set from one of
	 * these constants, as showDialog does, for the identity test to match.
	 */
	private static final String CMD_ADD = "Add";
	private static final String CMD_SAVE = "Save";
	private static final String CMD_CANCEL = "Cancel";
	private static final String CMD_SHOW_RADIO = "rbShow";
	private static final String CMD_HIDE_RADIO = "rbHide";
	private static final String CMD_BROWSE_FILE = "BrowseFile";
	private static final String CMD_HTTP_TEMPLATE = "HttpTemplate";
	private static final String CMD_FTP_TEMPLATE = "FtpTemplate";
	private static final String CMD_FILE_TEMPLATE = "FileTemplate";
	private static final String CMD_MAILTO_TEMPLATE = "MailtoTemplate";
	private static final String CMD_TEMPLATE_POPUP = "TemplatePopup";
	private static final String CMD_CHANGE_EXPORT = "ChangeExport";
	
	/**
	 * Positions in the event combo; they must follow the order in which populateTriggers adds the
	 * event names, because getTrigger maps a selected index straight back to a trigger name.
	 */
	private static final int TRIGGER_MOUSE_UP = 0;
	private static final int TRIGGER_MOUSE_DOWN = 1;
	private static final int TRIGGER_MOUSE_ENTERED = 2;
	private static final int TRIGGER_MOUSE_EXITED = 3;
	private static final int TRIGGER_BLUR = 4;
	private static final int TRIGGER_FOCUS = 5;

/**
 * Returns RESULT_OK or RESULT_CANCEL once setVisible returns; the value reflects the user's choice
 * only if the Save or Cancel handler has run by then.
 */
public int showDialog(Window parentWnd, Action initialAction, IPDFDocument doc, String trigger) {
	action = initialAction;
	document = doc;
	// Relative file paths in launch and remote go-to actions are resolved against this file.
	baseFile = FileUtil.toFile(doc.getPDFSource());
	controls = ActionDialog.create (parentWnd);
	
	// The type list must be in place before populateFields selects the initial action's type in
	// it.
	populateActionTypes();
	// Without a trigger the event combo keeps its default model and is not made visible, so
	// getTrigger then returns whatever index that combo reports.
	if (trigger != null) {
		populateTriggers(trigger);
	}
	
	// Each panel becomes a card keyed by its component name, which is the key showPanelFor later
	// passes to CardLayout.show.
	controls.getCardPanel().add (controls.getGotoPagePanel(), controls.getGotoPagePanel().getName());
	controls.getCardPanel().add (controls.getRemoteGotoPanel(), controls.getRemoteGotoPanel().getName());
	controls.getCardPanel().add (controls.getVisibilityPanel(), controls.getVisibilityPanel().getName());
	controls.getCardPanel().add (controls.getWebLinkPanel(), controls.getWebLinkPanel().getName());
	controls.getCardPanel().add (controls.getOpenFilePanel(), controls.getOpenFilePanel().getName());
	controls.getCardPanel().add (controls.getJavascriptPanel(), controls.getJavascriptPanel().getName());
	controls.getCardPanel().add (controls.getSubmitFormPanel(), controls.getSubmitFormPanel().getName());
	controls.getCardPanel().add (controls.getLayerVisibilityPanel(), controls.getLayerVisibilityPanel().getName());
	controls.getCardPanel().add (controls.getNamedActionPanel(), controls.getNamedActionPanel().getName());
	
	// Selecting a type in the combo fires CMD_ADD, which switches the visible card to that type's
	// panel.
	controls.getActionCombo().setActionCommand (CMD_ADD);
	controls.getActionCombo().addActionListener (this);
	controls.getOkButton().setActionCommand(CMD_SAVE);
	controls.getOkButton().addActionListener(this);
	controls.getCancelButton().setActionCommand(CMD_CANCEL);
	controls.getCancelButton().addActionListener(this);
	controls.getShowRadio().setActionCommand (CMD_SHOW_RADIO);
	controls.getShowRadio().addActionListener (this);
	controls.getHideRadio().setActionCommand (CMD_HIDE_RADIO);
	controls.getHideRadio().addActionListener (this);
	controls.getFileBrowseButton().setActionCommand(CMD_BROWSE_FILE);
	controls.getFileBrowseButton().addActionListener(this);
	controls.getBrowseButton().setActionCommand (CMD_BROWSE_FILE);
	controls.getBrowseButton().addActionListener (this);
	controls.getOpenFileItem().setActionCommand (CMD_FILE_TEMPLATE);
	controls.getOpenFileItem().addActionListener (this);
	controls.getOpenFtpItem().setActionCommand (CMD_FTP_TEMPLATE);
	controls.getOpenFtpItem().addActionListener (this);
	controls.getOpenUrlItem().setActionCommand (CMD_HTTP_TEMPLATE);
	controls.getOpenUrlItem().addActionListener (this);
	controls.getSendEmailItem().setActionCommand (CMD_MAILTO_TEMPLATE);
	controls.getSendEmailItem().addActionListener (this);
	controls.getTemplatesButton().setActionCommand (CMD_TEMPLATE_POPUP);
	controls.getTemplatesButton().addActionListener (this);
	
	controls.getFdfRadio().setActionCommand(CMD_CHANGE_EXPORT);
	controls.getFdfRadio().addActionListener(this);
	controls.getXfdfRadio().setActionCommand(CMD_CHANGE_EXPORT);
	controls.getXfdfRadio().addActionListener(this);
	controls.getHtmlRadio().setActionCommand(CMD_CHANGE_EXPORT);
	controls.getHtmlRadio().addActionListener(this);
	controls.getPdfRadio().setActionCommand(CMD_CHANGE_EXPORT);
	controls.getPdfRadio().addActionListener(this);
	
	// The all-fields check is watched through item events rather than action events, so it also
	// reacts when its state is changed in code.
	controls.getAllFieldsCheck().addItemListener(this);
	
	// The field and named-action lists are filled before populateFields, because that method
	// selects entries in them by value.
	populateFieldList();
	populateNamedActions();
	// Listeners are already attached here, so setting the radios and checks for the initial action
	// fires the same enabling logic a user click would.
	populateFields(initialAction);
	
	controls.pack();
	controls.setLocationRelativeTo(parentWnd);
	controls.setVisible(true);
	return result;
}

/**
 * The combo lists nine types; the combo's order is independent of the card order, since cards are
 * looked up by name.
 */
private void populateActionTypes() {
	Vector<String> actionTypes = new Vector<String>();
	actionTypes.add (GotoPageAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (GotoPageRemoteAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (HideShowAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (LaunchAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (URLAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (ResetForm.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (JSAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (SubmitFormAction.ACTION_TYPE_DESCRIPTION);
	actionTypes.add (NamedAction.ACTION_TYPE_DESCRIPTION);
	controls.getActionCombo().setModel(new DefaultComboBoxModel<String>(actionTypes));
}

/**
 * Fills the event combo with localized event names and selects the one that matches the trigger; a
 * trigger that matches none of the six leaves the combo's default selection.
 */
private void populateTriggers(String trigger) {
	Vector<String> events = new Vector<String>();
	events.add (Resources.translator.getString ("MouseUp"));
	events.add (Resources.translator.getString ("MouseDown"));
	events.add (Resources.translator.getString ("MouseEntered"));
	events.add (Resources.translator.getString ("MouseExited"));
	events.add (Resources.translator.getString ("MouseBlur"));
	events.add (Resources.translator.getString ("MouseFocus"));
	
	controls.getEventCombo().setModel(new DefaultComboBoxModel<String>(events));
	if (PdfUtil.matches (trigger, TriggerActions.MOUSE_UP))
		controls.getEventCombo().setSelectedIndex(TRIGGER_MOUSE_UP);
	else if (PdfUtil.matches (trigger, TriggerActions.MOUSE_DOWN))
		controls.getEventCombo().setSelectedIndex(TRIGGER_MOUSE_DOWN);
	else if (PdfUtil.matches (trigger, TriggerActions.MOUSE_ENTERED))
		controls.getEventCombo().setSelectedIndex(TRIGGER_MOUSE_ENTERED);
	else if (PdfUtil.matches (trigger, TriggerActions.MOUSE_EXITED))
		controls.getEventCombo().setSelectedIndex(TRIGGER_MOUSE_EXITED);
	else if (PdfUtil.matches (trigger, TriggerActions.BLUR))
		controls.getEventCombo().setSelectedIndex(TRIGGER_BLUR);
	else if (PdfUtil.matches (trigger, TriggerActions.FOCUS))
		controls.getEventCombo().setSelectedIndex(TRIGGER_FOCUS);
	// The event combo and the two labels are shown only on this path, that is, only when
	// showDialog received a trigger.
	controls.getEventCombo().setVisible (true);
	controls.getEventLabel().setVisible (true);
	controls.getActionLabel().setVisible (true);
}

/**
 * Returns the edited action after Save, otherwise the action passed to showDialog.
 */
public Action getAction() {
	return action;
}

/**
 * Maps the selected combo index back to a trigger name; for example, index 2 returns
 * TriggerActions.MOUSE_ENTERED.
 */
public String getTrigger() {
	int index = controls.getEventCombo().getSelectedIndex();
	if (index == TRIGGER_MOUSE_UP)
		return TriggerActions.MOUSE_UP;
	if (index == TRIGGER_MOUSE_DOWN)
		return TriggerActions.MOUSE_DOWN;
	if (index == TRIGGER_MOUSE_ENTERED)
		return TriggerActions.MOUSE_ENTERED;
	if (index == TRIGGER_MOUSE_EXITED)
		return TriggerActions.MOUSE_EXITED;
	if (index == TRIGGER_BLUR)
		return TriggerActions.BLUR;
	if (index == TRIGGER_FOCUS)
		return TriggerActions.FOCUS;
	// Reached when nothing is selected (index -1) or the index is outside 0 to 5.
	return null;
}

/**
 * Replaces the action field with a new action of the type selected in the combo, built from that
 * type's panel; when the type matches no branch, or is the layer-state type, the field is left as
 * it was.
 */
private void buildAction() {
	int pageNum;
	String filePath;
	
	String actionType = PdfUtil.asString(controls.getActionCombo().getSelectedItem());
	if (PdfUtil.isEqual (actionType, GotoPageAction.ACTION_TYPE_DESCRIPTION)) {
		// The field holds a one-based page number and getIPage takes a zero-based index, so
		// entering 3 targets getIPage(2); populateFields adds the 1 back when it loads an action.
		pageNum = PdfUtil.toInt(controls.getPageNumberField().getValue());
		action = new GotoPageAction(document.getIPage(pageNum - 1));
	} else if (PdfUtil.isEqual (actionType, GotoPageRemoteAction.ACTION_TYPE_DESCRIPTION)) {
		pageNum = PdfUtil.toInt(controls.getRemotePageField().getValue());
		// Stores the chosen file relative to the current document's file, and populateFields turns
		// it back into an absolute path for display.
		filePath = FileUtil.getRelativePath(new File(controls.getDocumentPathField().getText()), baseFile);
		action = new GotoPageRemoteAction (filePath, pageNum);
	} else if (PdfUtil.isEqual (actionType, URLAction.ACTION_TYPE_DESCRIPTION)) {
		String url = controls.getUrlField().getText();
		action = new URLAction (url);
	} else if (PdfUtil.isEqual (actionType, LaunchAction.ACTION_TYPE_DESCRIPTION)) {
		filePath = FileUtil.getRelativePath(new File(controls.getFilePathField().getText()), baseFile);
		action = new LaunchAction (filePath);
	} else if (PdfUtil.isEqual (actionType, HideShowAction.ACTION_TYPE_DESCRIPTION)) {
		Vector<Object> selectedFields = new Vector<Object>();
		// Copies every selected name from the list, which shares its model with the submit list
		// and so offers form field names.
		for (int i = 0; i < controls.getLayerList().getSelectedValues().length; ++i)
			selectedFields.add(controls.getLayerList().getSelectedValues()[i]);
		// The hide radio alone decides the mode; actionPerformed keeps the show radio as its
		// inverse.
		action = new HideShowAction(selectedFields, controls.getHideRadio().isSelected());
	} else if (PdfUtil.isEqual (actionType, ResetForm.ACTION_TYPE_DESCRIPTION)) {
		action = new ResetForm();
	} else if (PdfUtil.isEqual (actionType, JSAction.ACTION_TYPE_DESCRIPTION)) {
		action = new JSAction (controls.getJavascriptArea().getText());
	} else if (PdfUtil.isEqual (actionType, SubmitFormAction.ACTION_TYPE_DESCRIPTION)) {
		// For example, XFDF with a chosen field list, send-empty and exclude all selected gives 32
		// | 2 | 1 = 35, while PDF export alone gives 256 and no field list.
		int flags = 0;
		PdfArray fieldsArray = null;
		
		// submit flags: 32 = XFDF, 4 = HTML, 256 = PDF, 2 = send empty fields, 1 = exclude listed fields
		flags |= (controls.getXfdfRadio().isSelected() ? 32 : 0);
		flags |= (controls.getHtmlRadio().isSelected() ? 4 : 0);
		flags |= (controls.getPdfRadio().isSelected() ? 256 : 0);
		// A field subset, and the two flags that qualify it, apply only when exporting other than
		// PDF and when "all fields" is off; otherwise fieldsArray stays null and no field list is
		// attached.
		if (!controls.getPdfRadio().isSelected() && !controls.getAllFieldsCheck().isSelected()) {
			flags |= (controls.getSendEmptyCheck().isSelected() ? 2 : 0);
			flags |= (controls.getExcludeRadio().isSelected() ? 1 : 0);

			// Each selected field name is stored as a PdfEncoding string entry of the array.
			fieldsArray = new PdfArray();
			for (int i = 0; i < controls.getFieldsList().getSelectedValues().length; ++i)
				fieldsArray.add(new PdfEncoding(controls.getFieldsList().getSelectedValues()[i].toString()));
		}
		
		// The submit URL is parsed exactly as typed first.
		try {
			action = new SubmitFormAction(new URL(controls.getSubmitUrlField().getText()), flags);
			if (fieldsArray != null)
				((SubmitFormAction)action).setFields(fieldsArray);
		} catch (MalformedURLException malf) {
			try {
				URL url = new URL("http://" + controls.getSubmitUrlField().getText());
				action = new SubmitFormAction(url, flags);
				if (fieldsArray != null)
					((SubmitFormAction)action).setFields(fieldsArray);
			} catch (MalformedURLException malf2) {
				// If both parses fail, Save still closes the dialog but yields a NullAction
				// instead of a submit action.
				action = new NullAction();
			}
		}
	} else if (PdfUtil.isEqual (actionType, SetOCGState.ACTION_TYPE_DESCRIPTION)) {
		// layer state actions are not built here
	} else if (PdfUtil.isEqual (actionType, NamedAction.ACTION_TYPE_DESCRIPTION)) {
		// Stores the text form of the name selected in the named-action list.
		Object selectedName = controls.getNamedActionList().getSelectedValue();
		if (selectedName != null)
			action = new NamedAction(selectedName.toString());
	}
}

/**
 * Turns a stored, possibly relative path into an absolute one against baseFile; on any exception
 * the message is shown to the user and null is returned, which leaves the target text field empty.
 */
private String resolvePath (String destFileName) {
	String filePath = null;
	try {
		filePath = FileUtil.getAbsolutePath(destFileName, baseFile);
	} catch (Exception x) {
		JOptionPane.showMessageDialog(controls, x.getMessage());
	}
	return filePath;
}

/**
 * Loads the settings of forAction into its panel, the reverse of buildAction, and then shows that
 * panel.
 */
private void populateFields(Action forAction) {
	String actionTypeName = forAction.getActionTypeDesc();
	// Selecting the type fires CMD_ADD through the combo's listener; showPanelFor is still called
	// at the end so the right card shows even if the combo fires no event.
	controls.getActionCombo().setSelectedItem(actionTypeName);
	if (PdfUtil.isEqual (actionTypeName, GotoPageAction.ACTION_TYPE_DESCRIPTION)) {
		GotoPageAction gotoAction = (GotoPageAction)forAction;
		// Converts the stored zero-based page index to the one-based number shown to the user, so
		// index 0 appears as 1.
		controls.getPageNumberField().setValue(new Integer(gotoAction.getPage().getPageIndex() + 1));
	} else if (PdfUtil.isEqual (actionTypeName, GotoPageRemoteAction.ACTION_TYPE_DESCRIPTION)) {
		GotoPageRemoteAction gotoAction = (GotoPageRemoteAction)forAction;
		controls.getRemotePageField().setValue(new Integer(gotoAction.getPageNumber()));
		// The stored path may be relative to this document, so it is resolved before display.
		controls.getDocumentPathField().setText(resolvePath(gotoAction.getFileName()));
	} else if (PdfUtil.isEqual (actionTypeName, URLAction.ACTION_TYPE_DESCRIPTION)) {
		URLAction urlAction = (URLAction)forAction;
		controls.getUrlField().setText(urlAction.getURL());
	} else if (PdfUtil.isEqual (actionTypeName, LaunchAction.ACTION_TYPE_DESCRIPTION)) {
		LaunchAction launchAction = (LaunchAction)forAction;
		controls.getFilePathField().setText(resolvePath(launchAction.getFileName()));
	} else if (PdfUtil.isEqual (actionTypeName, HideShowAction.ACTION_TYPE_DESCRIPTION)) {
		HideShowAction hideshowAction = (HideShowAction)forAction;
		controls.getHideRadio().setSelected(hideshowAction.isHide());
		controls.getShowRadio().setSelected(!hideshowAction.isHide());
		if (hideshowAction.getFieldNames() != null) {
			int index;
			for (int i = 0; i < hideshowAction.getFieldNames().size(); ++i) {
				// Selects each stored field name by its position in the shared list model; a name
				// missing from the model yields index -1.
				index = ((DefaultListModel<Object>) controls.getLayerList().getModel()).indexOf(hideshowAction.getFieldNames().get(i));
				controls.getLayerList().addSelectionInterval(index, index);
			}
		}
	} else if (PdfUtil.isEqual (actionTypeName, ResetForm.ACTION_TYPE_DESCRIPTION)) {
		// a reset form action has no settings to show
	} else if (PdfUtil.isEqual (actionTypeName, JSAction.ACTION_TYPE_DESCRIPTION)) {
		JSAction jsAction = (JSAction)forAction;
		// Any exception while reading the script is swallowed, so the script area keeps its
		// previous text.
		try {
			controls.getJavascriptArea().setText(jsAction.getJavascript());
		} catch (Exception err) { }
	} else if (PdfUtil.isEqual (actionTypeName, SubmitFormAction.ACTION_TYPE_DESCRIPTION)) {
		SubmitFormAction submitAction = (SubmitFormAction)forAction;
		int flags = submitAction.getFlags();
		
		// The stored URL text is shown unchanged, including a protocol prefix buildAction may have
		// added.
		controls.getSubmitUrlField().setText(submitAction.getSubmitURL().toString());
		controls.getXfdfRadio().setSelected((flags & 0x20) != 0);
		controls.getHtmlRadio().setSelected((flags & 4) != 0);
		// doClick is used rather than setSelected so that the CMD_CHANGE_EXPORT handler runs and
		// disables the field-subset controls for PDF export.
		if ((flags & 0x100) != 0)
			controls.getPdfRadio().doClick();
		// A submit action with no field list means all fields, so the check mirrors whether
		// getFields returns null.
		controls.getAllFieldsCheck().setSelected(submitAction.getFields() == null);
		controls.getExcludeRadio().setSelected((flags & 1) != 0);
		controls.getSendEmptyCheck().setSelected((flags & 2) != 0);
		
		int index;
		if (submitAction.getFields() != null) {
			for (int i = 0; i < submitAction.getFields().size(); ++i) {
				try {
					// Field entries are matched through their values against the list model; a
					// failure for one entry is printed and the loop goes on to the next.
					index = ((DefaultListModel<Object>) controls.getFieldsList().getModel()).indexOf(submitAction.getFields().get(i).getValue());
					controls.getFieldsList().addSelectionInterval(index, index);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	} else if (PdfUtil.isEqual (actionTypeName, SetOCGState.ACTION_TYPE_DESCRIPTION)) {
		SetOCGState setocg = (SetOCGState)forAction;
	} else if (PdfUtil.isEqual (actionTypeName, NamedAction.ACTION_TYPE_DESCRIPTION)) {
		NamedAction namedAction = (NamedAction)forAction;
		controls.getNamedActionList().setSelectedValue(namedAction.getActionName(), true);
	}

	showPanelFor (actionTypeName);
}

/**
 * Builds a single list model of the full names of all non-null AcroForm fields; it stays empty
 * when the document has no AcroForm.
 */
private void populateFieldList() {
	DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	
	if (document.getAcroForm() != null) {
		Vector formFields = document.getAcroForm().getFieldList();
		FormField field;
		for (int i = 0; i < formFields.size(); ++i) {
			field = (FormField) formFields.get(i);
			if (field != null) {
				listModel.addElement(field.getFullFieldName());
			}
		}
	}

	// Both lists get the same model instance, so they always offer the same names while keeping
	// separate selections.
	controls.getLayerList().setModel (listModel);
	controls.getFieldsList().setModel(listModel);
}

/**
 * Lists every name returned by NamedAction.getNameList, in that order.
 */
private void populateNamedActions() {
	DefaultListModel<Object> listModel = new DefaultListModel<Object>();
	Vector allNames = NamedAction.getNameList();
	for (int i = 0; i < allNames.size(); ++i) {
		listModel.addElement(allNames.get(i));
	}
	controls.getNamedActionList().setModel(listModel);
}

/**
 * Switches the card panel to the panel for the given type name and, for the types that have one,
 * moves focus to the main input.
 */
private void showPanelFor (String actionTypeName) {
	CardLayout layout = (CardLayout) (controls.getCardPanel().getLayout());
	
	if (PdfUtil.isEqual (actionTypeName, GotoPageAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getGotoPagePanel().getName());
		controls.getPageNumberField().grabFocus();
	} else if (PdfUtil.isEqual (actionTypeName, GotoPageRemoteAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getRemoteGotoPanel().getName());
		controls.getRemotePageField().grabFocus();
	} else if (PdfUtil.isEqual (actionTypeName, URLAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getWebLinkPanel().getName());
		controls.getUrlField().grabFocus();
	} else if (PdfUtil.isEqual (actionTypeName, LaunchAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getOpenFilePanel().getName());
		controls.getFilePathField().grabFocus();
	} else if (PdfUtil.isEqual (actionTypeName, HideShowAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getVisibilityPanel().getName());
		controls.getHideRadio().grabFocus();
	} else if (PdfUtil.isEqual (actionTypeName, ResetForm.ACTION_TYPE_DESCRIPTION)) {
		// A reset-form action has no settings, so it shows the blank card.
		layout.show (controls.getCardPanel(), controls.getBlankPanel().getName());
	} else if (PdfUtil.isEqual (actionTypeName, JSAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getJavascriptPanel().getName());
	} else if (PdfUtil.isEqual (actionTypeName, SubmitFormAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getSubmitFormPanel().getName());
	} else if (PdfUtil.isEqual (actionTypeName, SetOCGState.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getLayerVisibilityPanel().getName());
	} else if (PdfUtil.isEqual (actionTypeName, NamedAction.ACTION_TYPE_DESCRIPTION)) {
		layout.show (controls.getCardPanel(), controls.getNamedActionPanel().getName());
	} else {
		layout.show (controls.getCardPanel(), controls.getBlankPanel().getName());
	}
}

/**
 * Dispatches on the command string set in showDialog; the mail template command is registered
 * there but matches no branch here.
 */
public void actionPerformed(ActionEvent event) {
	// Save builds the action before disposing, so getAction and showDialog's return value reflect
	// the edited settings.
	if (event.getActionCommand() == CMD_SAVE) {
		buildAction();
		result = RESULT_OK;
		controls.dispose();
	} else if (event.getActionCommand() == CMD_CANCEL) {
		result = RESULT_CANCEL;
		controls.dispose();
	} else if (event.getActionCommand() == CMD_ADD) {
		showPanelFor(PdfUtil.asString(controls.getActionCombo().getSelectedItem()));
	} else if (event.getActionCommand() == CMD_SHOW_RADIO) {
		// The show and hide radios are kept as exact opposites, so exactly one of them is selected
		// after either is clicked.
		controls.getHideRadio().setSelected(!controls.getShowRadio().isSelected());
	} else if (event.getActionCommand() == CMD_HIDE_RADIO) {
		controls.getShowRadio().setSelected(!controls.getHideRadio().isSelected());
	} else if (event.getActionCommand() == CMD_CHANGE_EXPORT) {
		// PDF export sends the whole document, so the field-subset controls are disabled; with
		// another format they are enabled only while "all fields" is off.
		controls.getAllFieldsCheck().setEnabled(!controls.getPdfRadio().isSelected());
		controls.getIncludeRadio().setEnabled(!controls.getPdfRadio().isSelected() && !controls.getAllFieldsCheck().isSelected());
		controls.getExcludeRadio().setEnabled(!controls.getPdfRadio().isSelected() && !controls.getAllFieldsCheck().isSelected());
		controls.getSendEmptyCheck().setEnabled(!controls.getPdfRadio().isSelected() && !controls.getAllFieldsCheck().isSelected());
		controls.getFieldsList().setEnabled(!controls.getPdfRadio().isSelected() && !controls.getAllFieldsCheck().isSelected());
	} else if (event.getActionCommand() == CMD_BROWSE_FILE) {
		String filePath;

		// One command serves both browse buttons; the visible panel decides which path field
		// receives the chosen file.
		if (controls.getOpenFilePanel().isVisible()) {
			filePath = FileDialogs.chooseFilePath(controls, controls.getFilePathField().getText(), true, FileDialogs.FILE_MODE, null, null);
			if (filePath != null) {
				controls.getFilePathField().setText(filePath);
			}
		} else if (controls.getRemoteGotoPanel().isVisible()) {
			// The remote go-to browser limits the file chooser to pdf files.
			filePath = FileDialogs.chooseFilePath(controls, controls.getDocumentPathField().getText(), true, FileDialogs.FILE_MODE, new String[]{"pdf"}, null);
			if (filePath != null) {
				controls.getDocumentPathField().setText(filePath);
			}
		}
	} else if (event.getActionCommand() == CMD_FILE_TEMPLATE) {
		// The templates insert placeholder text built from localized resource strings, for the
		// user to overwrite in the URL field.
		controls.getUrlField().setText("File: <" + Resources.translator.getString ("PathToAFile") + ">");
	} else if (event.getActionCommand() == CMD_FTP_TEMPLATE) {
		controls.getUrlField().setText("ftp: <" + Resources.translator.getString ("FtpSite")+ ">");
	} else if (event.getActionCommand() == CMD_HTTP_TEMPLATE) {
		controls.getUrlField().setText("http://www.<" + Resources.translator.getString ("FtpSite")+ ">");
	} else if (event.getActionCommand() == CMD_TEMPLATE_POPUP) {
		// The popup opens at the templates button's own x and y coordinates, placed relative to
		// the dialog.
		controls.getPopupMenu().show(controls, controls.getTemplatesButton().getX(), controls.getTemplatesButton().getY());
	}
}

/**
 * Enables the include/exclude radios, the send-empty check and the field list only while "all
 * fields" is off; unlike the export handler, this branch does not look at the PDF radio.
 */
public void itemStateChanged(ItemEvent event) {
	if (event.getSource() == controls.getAllFieldsCheck()) {
		controls.getIncludeRadio().setEnabled(!controls.getAllFieldsCheck().isSelected());
		controls.getExcludeRadio().setEnabled(!controls.getAllFieldsCheck().isSelected());
		controls.getSendEmptyCheck().setEnabled(!controls.getAllFieldsCheck().isSelected());
		controls.getFieldsList().setEnabled(!controls.getAllFieldsCheck().isSelected());
	}
}

}
