/*
 * Models a field that holds only a name (T) and groups child fields, with no field type or value
 * of its own. It counts as empty only when every kid is empty. createGroup builds the minimal
 * dictionary, constructs the field and returns what register gives back.
 */
package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdfViewer.document.RenderContext;

/**
 * A non-terminal field: a named group whose kids are fields.
 */
public class ParentField extends FormField2 {
	protected ParentField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	/**
	 * Makes a group field under the parent (top level when null) and registers it.
	 */
	public static ParentField createGroup(AcroFormImpl acroForm, FormField2 parent, String name) throws PDFException {
		// The dictionary holds only T: no FT, Ff or widget rectangle is added, unlike the create
		// methods of the terminal fields.
		PdfDictionary d = new PdfDictionary();
		d.put("T", new PdfEncoding(name)); //$NON-NLS-1$
		// The appearance context and viewer come from the form when there is one; with a null form
		// both are null, and type and row index are passed as 0.
		ParentField f = new ParentField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (ParentField) register(acroForm, parent, f);
	}

	@Override
	public String getFieldType() {
		// Null stands for the lack of an FT entry: a group has no field type of its own.
		return null;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		// Stops at the first kid that holds a value; a group with no kids is empty. Each kid is
		// cast to FormField2.
		for (int i = 0; i < getKids().size(); i++) {
			if (!((FormField2) getKids().get(i)).isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
