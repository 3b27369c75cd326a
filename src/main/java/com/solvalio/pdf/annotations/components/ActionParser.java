package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.util.Vector;

/**
 * Looks through additional actions for scripts.
 */
public class ActionParser {
	/**
	 * @return true if an action of the additional-actions dictionary (or one chained by Next) is
	 *         a JavaScript action
	 */
	public static boolean containsJavaScript(PdfDictionary additionalActions, Vector fieldTree, RenderContext rc, Object context) throws PDFException {
		if (additionalActions == null) {
			return false;
		}
		for (String key : additionalActions.keySet()) {
			if (isScript(additionalActions.get(key), 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isScript(PdfObject o, int depth) throws PDFException {
		if (o == null || depth > 64) {
			return false;
		}
		if (o instanceof PdfArray) {
			PdfArray a = (PdfArray) o;
			for (int i = 0; i < a.size(); i++) {
				if (isScript(a.get(i), depth + 1)) {
					return true;
				}
			}
			return false;
		}
		if (!(o instanceof PdfDictionary)) {
			return false;
		}
		PdfDictionary d = (PdfDictionary) o;
		PdfObject s = d.get("S"); //$NON-NLS-1$
		if (s != null && "JavaScript".equals(s.getStringValue())) { //$NON-NLS-1$
			return true;
		}
		return isScript(d.get("Next"), depth + 1); //$NON-NLS-1$
	}
}
