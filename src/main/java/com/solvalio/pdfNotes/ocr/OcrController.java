/*
 * Collects the OCR choices. showDialog opens the options dialog with the full page range filled
 * in, blocks until OK or Cancel closes it, and returns JOptionPane.OK_OPTION or CANCEL_OPTION. On
 * OK the range becomes a list of 1-based page numbers and the selected item's code becomes the
 * language, which getPages and getLanguage return afterwards; getPages stays null until OK is
 * pressed.
 */
package com.solvalio.pdfNotes.ocr;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * When OCR is requested, shows the options dialog and gathers the information needed to 
 * do the processing
 *
 */
public class OcrController implements ActionListener {
	private OcrOptionsDialog optionsDialog;
	private PDFNotesBean bean;
	private int result = JOptionPane.CANCEL_OPTION;
	private Vector pages;
	/**
	 * Kept as the language when the combo box has no selection.
	 */
	private String language = "eng"; //$NON-NLS-1$
	
	/**
	 * New controller 
	 * @param bean The PDFNotes bean it will be acting on
	 */
	public OcrController(PDFNotesBean bean) {
		this.bean = bean;
	}
	
	/**
	 * Show the options dialog and return the result when the user clicks ok/cancel
	 * @return The result of the dialog
	 */	
	public int showDialog() {
		optionsDialog = OcrOptionsDialog.create(SwingUtilities.windowForComponent(bean));

		optionsDialog.getFromField().setText(Integer.toString(1));
		optionsDialog.getToField().setText(Integer.toString(bean.getPageCount()));
		
		optionsDialog.getOkButton().addActionListener(this);
		optionsDialog.getCancelButton().addActionListener(this);

		// The dialog is modal, so this call blocks until actionPerformed disposes it.
		optionsDialog.setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == optionsDialog.getOkButton()) {
			result = JOptionPane.OK_OPTION;

			int fromPage = parsePageNumber(optionsDialog.getFromField(), 1);
			int toPage = parsePageNumber(optionsDialog.getToField(), bean.getPageCount());
			// A reversed range is swapped, so from 7 to 3 yields pages 3 to 7.
			if (toPage < fromPage) {
				int temp = fromPage;
				fromPage = toPage;
				toPage = temp;
			}
			
			pages = new Vector();
			for (int i=fromPage; i<=toPage; i++) {
				pages.add(new Integer(i));
			}
			
			if (optionsDialog.getLanguageCombo().getSelectedItem() != null) {
				language = ((LanguageItem)optionsDialog.getLanguageCombo().getSelectedItem()).getCode();
			}
		}
		optionsDialog.dispose();
	}
	
	/**
	 * Parse the contents of the given text field and return it
	 * @param txtField The text field to parse
	 * @param def Default value to return if the parse fails 
	 * @return The parsed number of the default value if the parse fails
	 */
	private int parsePageNumber(JTextField txtField, int def) {
		// Non-numbers and values outside 1 to the page count both give def. For example, '0' in
		// the from field becomes 1, and 'abc' in the to field becomes the page count.
		int ret = def;
		try {
			ret = Integer.parseInt(txtField.getText());
			// Make sure the page is within range
			if (ret < 1 || ret > bean.getPageCount()) {
				ret = def;
			}
		} catch (NumberFormatException e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * @return The language code
	 */
	public String getLanguage() {
		return language;
	}
	
	/**
	 * @return The page numbers to perform OCR on, starting at 1
	 */
	public Vector getPages() {
		return pages;
	}
}
