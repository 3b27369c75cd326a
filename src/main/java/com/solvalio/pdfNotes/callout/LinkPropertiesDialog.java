/*
 * Shows the properties of a link annotation in LinkPropertiesDialog2 (border colour and width,
 * and the link's actions) and applies the choices on Ok as one AnnotationPropertyChange.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.URLAction;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.ListModel;

/**
 * Controller for LinkPropertiesDialog2: showDialog fills it and shows it, and actionPerformed
 * turns the values of the controls into one AnnotationPropertyChange on Ok.
 */
public class LinkPropertiesDialog implements ActionListener {
	private LinkPropertiesDialog2 dialog;
	private LinkAnnotation link;
	private PDFViewerBean viewer;
	private int pageIndex;
	private boolean recordUndo;
	private IPDFDocument doc;
	/**
	 * Closing the dialog without pressing Ok or Cancel leaves the result at cancel.
	 */
	private int result = DimensionController.RESULT_CANCEL;

	public LinkPropertiesDialog() {
	}

	/**
	 * @param actionMode true to show the action editor in place of the custom action list
	 * @return 0 after Ok, -1 after Cancel
	 */
	public int showDialog(Window parent, PDFViewerBean viewer, int pageIndex, boolean recordUndo, LinkAnnotation link,
			boolean canModify, boolean actionMode, IPDFDocument doc, String title) {
		this.viewer = viewer;
		this.link = link;
		this.pageIndex = pageIndex;
		this.recordUndo = recordUndo;
		this.doc = doc;

		dialog = LinkPropertiesDialog2.createForWindow(parent, actionMode);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.getBorderColorButton().setColor(link.getBorderColor());
		dialog.getBorderWidthSpinner().setValue(Double.valueOf(link.getBorderWidth()));
		// The custom action list is always loaded with the link's actions, so choosing the custom
		// card starts from the existing list.
		dialog.getCustomPanel().loadActions(dialog, link.getActions(), doc, false);
		if (actionMode) {
			// A link without actions counts as an empty list, so showAction selects the web link
			// radio.
			showAction(link.getActions() != null ? link.getActions() : Collections.EMPTY_LIST);
		}
		dialog.getBorderColorButton().setEnabled(canModify);
		dialog.getBorderWidthSpinner().setEnabled(canModify);
		dialog.getCustomPanel().setEnabled(canModify);

		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.getOkButton()) {
			HashMap<String, Object> changes = new HashMap<String, Object>();
			if (!PdfUtil.areEqual(dialog.getBorderColorButton().getColor(), link.getBorderColor())) {
				changes.put(AnnotationPropertyChange.KEY_OUTER_COLOR, dialog.getBorderColorButton().getColor());
			}
			double width = PdfUtil.toDouble(dialog.getBorderWidthSpinner().getValue());
			if (width != link.getBorderWidth()) {
				changes.put(AnnotationPropertyChange.KEY_WIDTH, Double.valueOf(width));
			}
			// The first selected radio decides the actions, in the order web link, go-to, remote
			// go-to. When none is selected, the custom list is used. The go-to page field counts
			// from 1, so page 3 is getIPage(2). The remote page number is passed as typed.
			List actions = dialog.getUrlRadio().isSelected() ? Collections.singletonList(new URLAction(dialog.getLinkTargetField().getText()))
					: dialog.getGotoRadio().isSelected() ? Collections.singletonList(new GotoPageAction(doc.getIPage(PdfUtil.toInt(dialog.getPageNumberField().getValue()) - 1)))
					: dialog.getRemoteRadio().isSelected() ? Collections.singletonList(new GotoPageRemoteAction(dialog.getRemoteTargetField().getText(), PdfUtil.toInt(dialog.getRemotePageField().getValue())))
					: listActions(dialog.getCustomPanel().getListModel());
			// A null action list counts as empty, so leaving an empty link as it is records no
			// change.
			List current = link.getActions() != null ? link.getActions() : Collections.EMPTY_LIST;
			if (!actions.equals(current)) {
				changes.put(AnnotationPropertyChange.KEY_ACTIONS, actions);
			}
			if (!changes.isEmpty()) {
				AnnotationPropertyChange change = new AnnotationPropertyChange(link, viewer, pageIndex, recordUndo, changes);
				// The change swaps its values into the annotation, so applying it is its undo step.
				change.undo();
				// The change is applied even when no undo is recorded; recording needs both
				// recordUndo and a notes bean.
				if (recordUndo && viewer instanceof PDFNotesBean) {
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).record(change);
				}
			}
			result = DimensionController.RESULT_OK;
			dialog.dispose();
		} else if (e.getSource() == dialog.getCancelButton()) {
			result = DimensionController.RESULT_CANCEL;
			dialog.dispose();
		}
	}

	/**
	 * In action mode each radio shows its card; a single go-to, remote go-to or web link action
	 * selects its radio and fills its fields, anything else is a custom list.
	 */
	private void showAction(List actions) {
		// The order of the radios must match the indexes chosen below: 0 web link, 1 go-to, 2
		// remote go-to, 3 custom.
		JRadioButton[] radios = { dialog.getUrlRadio(), dialog.getGotoRadio(), dialog.getRemoteRadio(), dialog.getCustomRadio() };
		for (int i = 0; i < radios.length; i++) {
			// Each radio shows the card whose name equals the radio's text, so the card names and
			// the radio labels must stay the same.
			radios[i].addActionListener(e -> ((CardLayout) dialog.getCardPanel().getLayout()).show(dialog.getCardPanel(), ((JRadioButton) e.getSource()).getText()));
		}
		// Only a list of exactly one action can fill a specific radio. Two or more actions always
		// go to the custom radio.
		Object action = actions.size() == 1 ? actions.get(0) : null;
		// Both page fields start at 1, so the radios that are not used still show a valid page.
		dialog.getPageNumberField().setValue(Integer.valueOf(1));
		dialog.getRemotePageField().setValue(Integer.valueOf(1));
		if (action instanceof GotoPageAction) {
			dialog.getPageNumberField().setValue(Integer.valueOf(((GotoPageAction) action).getPageNumber()));
		} else if (action instanceof GotoPageRemoteAction) {
			dialog.getRemoteTargetField().setText(((GotoPageRemoteAction) action).getFileName());
			dialog.getRemotePageField().setValue(Integer.valueOf(((GotoPageRemoteAction) action).getPageNumber()));
		} else if (action instanceof URLAction) {
			dialog.getLinkTargetField().setText(((URLAction) action).getURL());
		}
		// Example: one remote go-to action gives 2, an empty list gives 0, and two actions give 3.
		int selected = action instanceof GotoPageAction ? 1 : action instanceof GotoPageRemoteAction ? 2 : action instanceof URLAction || actions.isEmpty() ? 0 : 3;
		// doClick selects the radio and fires its listener, which shows the matching card.
		radios[selected].doClick();
	}

	/**
	 * Copies the entries of the custom list model in order into a new list.
	 */
	private static List listActions(ListModel model) {
		Vector actions = new Vector();
		for (int i = 0; i < model.getSize(); i++) {
			actions.add(model.getElementAt(i));
		}
		return actions;
	}
}
