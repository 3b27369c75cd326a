package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.ListField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A list box (FT Ch without the Combo flag): one value, or several with MultiSelect.
 */
public class ListBoxField extends ChoiceFieldBase implements ListField {
	protected ListBoxField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static ListBoxField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		if (d.get("DA") == null) { //$NON-NLS-1$
			d.put("DA", new com.solvalio.pdf.objects.PdfEncoding("/Helv 0 Tf 0 g")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ListBoxField f = new ListBoxField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (ListBoxField) register(acroForm, parent, f);
	}

	/**
	 * @return the display text of an option
	 */
	public String getDisplayOption(int index) {
		return getDisplayOptionAt(index);
	}

	/**
	 * Selects the option shown as the display text: the only value, or one more value of a
	 * multiple selection.
	 */
	public void selectOption(String displayText) throws PDFException {
		String export = getExportValue(displayText);
		if (isMultiSelect()) {
			Vector v = getValues() != null ? new Vector(getValues()) : new Vector();
			if (!v.contains(export)) {
				v.add(export);
			}
			setValues(v);
		} else {
			setValue(export);
		}
	}
}
