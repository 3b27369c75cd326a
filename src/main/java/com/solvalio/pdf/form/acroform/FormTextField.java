package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.form.impl.Barcode;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A text field (FT Tx). Its value is limited to MaxLen characters; the flags say multi-line,
 * password, file select, do-not-spell-check, do-not-scroll and comb. A field with a PMD barcode
 * entry draws a barcode of its value.
 */
public class FormTextField extends FormField2 implements TextField {
	public static final String FIELD_TYPE = "Tx"; //$NON-NLS-1$
	public static final int FLAG_MULTILINE = 1 << 12;
	public static final int FLAG_PASSWORD = 1 << 13;
	public static final int FLAG_FILE_SELECT = 1 << 20;
	public static final int FLAG_DO_NOT_SPELL_CHECK = 1 << 22;
	public static final int FLAG_DO_NOT_SCROLL = 1 << 23;
	public static final int FLAG_COMB = 1 << 24;

	private int maxLength;
	private Barcode barcode;
	private Vector listeners;

	protected FormTextField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	/**
	 * Makes a new text field with one widget at the bounds (page display space).
	 */
	public static FormTextField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		if (d.get("DA") == null) { //$NON-NLS-1$
			d.put("DA", new com.solvalio.pdf.objects.PdfEncoding("/Helv 0 Tf 0 g")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		FormTextField f = new FormTextField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (FormTextField) register(acroForm, parent, f);
	}

	@Override
	protected void loadFromDictionary(PdfDictionary fdict) throws PDFException {
		super.loadFromDictionary(fdict);
		PdfObject ml = fdict.get("MaxLen"); //$NON-NLS-1$
		maxLength = ml != null ? ml.intValue() : 0;
		PdfObject pmd = fdict.get("PMD"); //$NON-NLS-1$
		barcode = pmd instanceof PdfDictionary ? new Barcode((PdfDictionary) pmd) : null;
	}

	@Override
	public String getFieldType() {
		return FIELD_TYPE;
	}

	/**
	 * Sets the value; a value longer than MaxLen is cut to MaxLen characters.
	 */
	@Override
	public void applyValue(String newValue, boolean dispatch, boolean generateAppearance) throws PDFException {
		if (newValue != null && maxLength > 0 && newValue.length() > maxLength) {
			newValue = newValue.substring(0, maxLength);
		}
		super.applyValue(newValue, dispatch, generateAppearance);
		notifyListeners();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLen(int max) {
		maxLength = max;
		if (max > 0) {
			fieldDict.put("MaxLen", new PdfInteger(max)); //$NON-NLS-1$
		} else {
			fieldDict.remove("MaxLen"); //$NON-NLS-1$
		}
		markDirty();
	}

	public void setMaxLen(Integer max) {
		setMaxLen(max != null ? max.intValue() : 0);
	}

	private boolean flag(int f) {
		return (getFieldFlags() & f) != 0;
	}

	public boolean isMultiLine() {
		return flag(FLAG_MULTILINE);
	}

	public void setMultiLine(boolean on) {
		setFlag(FLAG_MULTILINE, on);
	}

	public boolean isPassword() {
		return flag(FLAG_PASSWORD);
	}

	public boolean isPasswordField() {
		return isPassword();
	}

	public void setPassword(boolean on) {
		setFlag(FLAG_PASSWORD, on);
	}

	public boolean isFileSelect() {
		return flag(FLAG_FILE_SELECT);
	}

	public void setFileSelect(boolean on) {
		setFlag(FLAG_FILE_SELECT, on);
	}

	public boolean isDoNotSpellCheck() {
		return flag(FLAG_DO_NOT_SPELL_CHECK);
	}

	public void setDoNotSpellCheck(boolean on) {
		setFlag(FLAG_DO_NOT_SPELL_CHECK, on);
	}

	public boolean isDoNotScroll() {
		return flag(FLAG_DO_NOT_SCROLL);
	}

	public void setDoNotScroll(boolean on) {
		setFlag(FLAG_DO_NOT_SCROLL, on);
	}

	/**
	 * A comb field spreads MaxLen characters over equal cells; it needs a MaxLen and none of
	 * multi-line, password and file select.
	 */
	public boolean isComb() {
		return flag(FLAG_COMB) && maxLength > 0 && !isMultiLine() && !isPassword() && !isFileSelect();
	}

	public void setComb(boolean on) {
		setFlag(FLAG_COMB, on);
	}

	/**
	 * @return true for a password field, whose value the saved file and the print must not keep
	 */
	public boolean isClearable() {
		return isPassword();
	}

	public boolean isBarcodeField() {
		return barcode != null;
	}

	public Barcode getBarcode() {
		return barcode;
	}

	/**
	 * @return the border width of the first widget, or the default when it has none
	 */
	public double getBorderWidth(double defaultWidth) {
		if (getWidgets().isEmpty()) {
			return defaultWidth;
		}
		double w = ((FormWidget) getWidgets().get(0)).getBorderWidth();
		return w > 0 ? w : defaultWidth;
	}

	/**
	 * @return the text inset: doubled for beveled and inset borders, which draw two lines
	 */
	public double adjustInset(double inset) {
		if (!getWidgets().isEmpty()) {
			char style = ((FormWidget) getWidgets().get(0)).getBorderStyle();
			if (style == 'B' || style == 'I') {
				return inset * 2;
			}
		}
		return inset;
	}

	/**
	 * @return the space above the first line: the margin plus the border
	 */
	public double getTopMargin(double margin) {
		return margin + getBorderWidth(0);
	}

	/**
	 * @return the vertical alignment of the text: multi-line fields start at the top, others
	 *         are centred unless a default is given
	 */
	public int getVerticalAlign(int defaultAlign) {
		return isMultiLine() ? javax.swing.SwingConstants.TOP : defaultAlign;
	}

	/**
	 * Marks every widget appearance stale, so it is written again on the next save or paint.
	 */
	public void invalidateAppearance() {
		for (int i = 0; i < getWidgets().size(); i++) {
			((FormWidget) getWidgets().get(i)).invalidateAppearance();
		}
	}

	public void addListener(FieldListener listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.add(listener);
		listener.onAttach();
	}

	private void notifyListeners() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				((FieldListener) listeners.get(i)).fieldUpdated();
			}
		}
	}

	/**
	 * @return the distance from the top of the text area to the first baseline: the line height
	 */
	public double getLeading(double lineHeight) {
		return lineHeight;
	}
}
