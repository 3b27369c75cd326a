package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.AnnotationData;

/**
 * Makes the paintable normal appearance of an appearance dictionary (AP), as a stamp read from a
 * stamp file is shown.
 */
public class AppearanceBuilder {
	/**
	 * @return the appearance of the N entry (its first state when N holds states), or null
	 */
	public static AnnotationData build(PdfDictionary appearanceStates, ElementContext ec, AppearanceContext ac) throws PDFException {
		if (appearanceStates == null) {
			return null;
		}
		PdfObject n = appearanceStates.get("N"); //$NON-NLS-1$
		if (n instanceof PdfDictionary && !(n instanceof PdfStreamObject)) {
			PdfDictionary states = (PdfDictionary) n;
			for (String key : states.keySet()) {
				if (states.get(key) instanceof PdfStreamObject) {
					n = states.get(key);
					break;
				}
			}
		}
		if (!(n instanceof PdfStreamObject)) {
			return null;
		}
		if (ac == null && ec != null) {
			ac = ec.getAppearanceContext();
		}
		return new AnnotationData((PdfStreamObject) n, ac);
	}
}
