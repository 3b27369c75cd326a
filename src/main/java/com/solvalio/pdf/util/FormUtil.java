/*
 * Helpers for a document's interactive form.
 */
package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

public class FormUtil {

	/**
	 * Removes from the catalog what only a form needs once its fields are gone: the XFA
	 * rendering flag and the usage rights that enabled filling it.
	 */
	public static void clearForm(PdfDictionary root) throws PDFException {
		root.remove("NeedsRendering"); //$NON-NLS-1$
		PdfObject perms = root.get("Perms"); //$NON-NLS-1$
		if (perms instanceof PdfDictionary) {
			((PdfDictionary) perms).remove("UR"); //$NON-NLS-1$
			((PdfDictionary) perms).remove("UR3"); //$NON-NLS-1$
			if (((PdfDictionary) perms).size() == 0) {
				root.remove("Perms"); //$NON-NLS-1$
			}
		}
	}
}
