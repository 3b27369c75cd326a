/*
 * Builds combo box fields on ChoiceFieldBase, either from a loaded dictionary or as new fields
 * through create, which fills in a one-widget field dictionary, sets the combo flag and a default
 * appearance, then registers the field with the form.
 */
package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.ComboField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;

/**
 * A combo box (FT Ch with the Combo flag): one value, from the options or, when editable, typed.
 */
public class ComboBoxField extends ChoiceFieldBase implements ComboField {
	protected ComboBoxField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static ComboBoxField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		// Ff is replaced, not merged, so any flags already in a passed-in dictionary are lost.
		d.put("Ff", new PdfInteger(FLAG_COMBO)); //$NON-NLS-1$
		// An existing DA is kept; otherwise Helvetica, automatic size, black.
		if (d.get("DA") == null) { //$NON-NLS-1$
			d.put("DA", new com.solvalio.pdf.objects.PdfEncoding("/Helv 0 Tf 0 g")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// With a null acroForm the field gets no appearance or render context.
		ComboBoxField f = new ComboBoxField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (ComboBoxField) register(acroForm, parent, f);
	}
}
