/*
 * Text field that records its text when it gains focus. On losing focus it keeps the new text only
 * if it parses as a locale number or as an integer fraction a/b; otherwise it restores the
 * recorded text. getNumericValue reads the same two formats and returns 0 when neither fits.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JTextField;

/**
 * Text field accepting a number or a fraction; invalid input is reverted when
 * the focus is lost.
 */
public class NumberField extends JTextField {
	private String lastText;
	/**
	 * Shared by every field and built for the default locale, so the decimal and grouping
	 * characters follow that locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	public NumberField() {
		super();
		installFocusHandler();
	}

	private void installFocusHandler() {
		this.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				lastText = getText();
			}

			public void focusLost(FocusEvent e) {
				try {
					// parseWhole requires the whole text to be a number, so text such as "12abc" fails.
					parseWhole(getText());
				} catch (ParseException e1) {
					// try to parse as fraction
					try {
						String text = getText();
						// An index of zero or less rejects text with no slash and text that starts
						// with a slash.
						if (text == null || text.indexOf("/") <= 0) //$NON-NLS-1$
							throw new NumberFormatException("Not a valid format"); //$NON-NLS-1$
						Integer.parseInt(text.substring(0, text.indexOf("/"))); //$NON-NLS-1$
						Integer.parseInt(text.substring(text.indexOf("/") + 1)); //$NON-NLS-1$

					} catch (NumberFormatException ex) {
						// Restores the text recorded at focus gain. If the field never gained
						// focus, lastText is null.
						setText(lastText);
					}
				}
			}

		});
	}

	public double getNumericValue() {
		double ret = 0;
		try {
			ret = parseWhole(getText()).doubleValue();
		} catch (ParseException e1) {
			// try to parse as fraction
			try {
				String text = getText();
				if (text != null && text.indexOf("/") > 0) //$NON-NLS-1$
					ret = Integer.parseInt(text.substring(0, text.indexOf("/"))) / (float) Integer.parseInt(text.substring(text.indexOf("/") + 1)); //$NON-NLS-1$//$NON-NLS-2$

			} catch (NumberFormatException ex) {

			}
		}
		// Stays 0 when neither format parses, including text with no slash.
		return ret;
	}

	private static Number parseWhole(String text) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Number n = numberFormat.parse(text, pos);
		if (n == null || pos.getIndex() != text.length())
			throw new ParseException(text, pos.getIndex());
		return n;
	}
}
