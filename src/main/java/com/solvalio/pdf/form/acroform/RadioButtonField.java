package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.ToggleWidget;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A group of radio buttons (FT Btn with the Radio flag). The value is the on value of the one
 * selected button; selecting the selected button again keeps it unless NoToggleToOff is clear.
 */
public class RadioButtonField extends FormField2 implements RadioButtonGroupField {
	public static final int FLAG_NO_TOGGLE_TO_OFF = 1 << 14;
	public static final int FLAG_RADIOS_IN_UNISON = 1 << 25;

	protected RadioButtonField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static RadioButtonField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, CheckBoxField.FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		d.put("Ff", new com.solvalio.pdf.objects.PdfInteger(FLAG_RADIO | FLAG_NO_TOGGLE_TO_OFF)); //$NON-NLS-1$
		if (d.get("V") == null) { //$NON-NLS-1$
			d.put("V", new PdfName(ToggleWidget.OFF)); //$NON-NLS-1$
		}
		RadioButtonField f = new RadioButtonField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (RadioButtonField) register(acroForm, parent, f);
	}

	@Override
	public String getFieldType() {
		return CheckBoxField.FIELD_TYPE;
	}

	@Override
	public String getValue() {
		return value != null ? value : ToggleWidget.OFF;
	}

	@Override
	public boolean isEmpty() {
		return ToggleWidget.OFF.equals(getValue());
	}

	public boolean isNoToggleToOff() {
		return (getFieldFlags() & FLAG_NO_TOGGLE_TO_OFF) != 0;
	}

	/**
	 * @return the on values of the buttons, in widget order
	 */
	public Vector getOptions() {
		Vector v = new Vector();
		for (int i = 0; i < getWidgets().size(); i++) {
			String on = ((ToggleWidget) getWidgets().get(i)).getOnValue();
			if (!v.contains(on)) {
				v.add(on);
			}
		}
		return v;
	}

	/**
	 * Selects the button with the on value; a value no button has selects none. Off is refused
	 * while NoToggleToOff is set and a button is on.
	 */
	@Override
	public void applyValue(String newValue, boolean dispatch, boolean generateAppearance) throws PDFException {
		String v = newValue != null && getOptions().contains(newValue) ? newValue : ToggleWidget.OFF;
		if (ToggleWidget.OFF.equals(v) && isNoToggleToOff() && !isEmpty() && dispatch) {
			return;
		}
		super.applyValue(v, dispatch, generateAppearance);
	}

	@Override
	protected void writeValue(String v) {
		fieldDict.put("V", new PdfName(v)); //$NON-NLS-1$
		markDirty();
	}
}
