package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.ToggleWidget;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;

/**
 * A check box (FT Btn, neither radio nor push button). Its value (V, a name) is the on value of
 * a checked widget or Off; a value that is no widget's on value unchecks the box.
 */
public class CheckBoxField extends FormField2 implements com.solvalio.pdf.form.CheckBoxField {
	public static final String FIELD_TYPE = "Btn"; //$NON-NLS-1$

	protected CheckBoxField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static CheckBoxField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		if (d.get("V") == null) { //$NON-NLS-1$
			d.put("V", new PdfName(ToggleWidget.OFF)); //$NON-NLS-1$
			d.put("AS", new PdfName(ToggleWidget.OFF)); //$NON-NLS-1$
		}
		CheckBoxField f = new CheckBoxField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (CheckBoxField) register(acroForm, parent, f);
	}

	@Override
	public String getFieldType() {
		return FIELD_TYPE;
	}

	@Override
	public String getValue() {
		return value != null ? value : ToggleWidget.OFF;
	}

	@Override
	public boolean isEmpty() {
		return ToggleWidget.OFF.equals(getValue());
	}

	/**
	 * Checks the widget whose on value is given; any other value means Off.
	 */
	@Override
	public void applyValue(String newValue, boolean dispatch, boolean generateAppearance) throws PDFException {
		String v = ToggleWidget.OFF;
		for (int i = 0; newValue != null && i < getWidgets().size(); i++) {
			if (newValue.equals(((ToggleWidget) getWidgets().get(i)).getOnValue())) {
				v = newValue;
			}
		}
		super.applyValue(v, dispatch, generateAppearance);
	}

	@Override
	protected void writeValue(String v) {
		fieldDict.put("V", new PdfName(v)); //$NON-NLS-1$
		markDirty();
	}

	/**
	 * @return true if a widget of the field is checked
	 */
	public boolean isChecked() {
		return !isEmpty();
	}
}
