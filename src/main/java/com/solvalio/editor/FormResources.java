package com.solvalio.editor;

import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * The resources of a form XObject whose content is edited.
 */
public class FormResources extends AppearanceContext {
	private final PdfDictionary form;

	/**
	 * @param form the form XObject
	 * @param resources its resource dictionary
	 */
	public FormResources(PdfDictionary form, PdfDictionary resources) {
		super(resources);
		this.form = form;
	}

	public PdfDictionary getForm() {
		return form;
	}
}
