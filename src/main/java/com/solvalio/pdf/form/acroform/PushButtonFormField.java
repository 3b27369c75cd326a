/*
 * Models a button field flagged as a push button. It shares the checkbox field type, is never
 * exported, and reset leaves it as it is. create builds the dictionary with that type and the
 * flag, then constructs and registers the field.
 */
package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.PushButtonField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;

/**
 * A push button (FT Btn with the PushButton flag): it holds no value and is never exported; its
 * widgets run their actions when pressed.
 */
public class PushButtonFormField extends FormField2 implements PushButtonField {
	protected PushButtonFormField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static PushButtonFormField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		// The type is CheckBoxField's, the same one RadioButtonField uses; only the Ff flag set on
		// the next line tells a push button apart.
		PdfDictionary d = newFieldDictionary(dict, CheckBoxField.FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		// Ff is set to the push button flag alone, with no other flag bits.
		d.put("Ff", new PdfInteger(FLAG_PUSH_BUTTON)); //$NON-NLS-1$
		PushButtonFormField f = new PushButtonFormField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (PushButtonFormField) register(acroForm, parent, f);
	}

	@Override
	public String getFieldType() {
		// Reports the same button type as checkboxes and radio groups, so callers must look at the
		// flags to tell them apart.
		return CheckBoxField.FIELD_TYPE;
	}

	@Override
	public boolean shouldExport(boolean includeNoValueFields) {
		// Never exported, whatever includeNoValueFields asks.
		return false;
	}

	/**
	 * Does nothing: there is no value to restore.
	 */
	@Override
	public void reset() {
	}
}
