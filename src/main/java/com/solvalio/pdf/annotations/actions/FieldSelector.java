package com.solvalio.pdf.annotations.actions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Picks the fields a reset or submit action acts on from its Fields array (field dictionaries
 * or full names).
 */
public class FieldSelector {
	/**
	 * @param exclude
	 *            true to take every field except the listed ones
	 * @param list
	 *            the Fields array; null means all fields
	 * @param fields
	 *            the top level fields of the form
	 * @return the terminal fields acted on
	 */
	public static List selectFields(boolean exclude, PdfArray list, List fields) throws PDFException {
		Vector all = new Vector();
		for (int i = 0; i < fields.size(); i++) {
			((FormField2) fields.get(i)).collectDescendants(all);
		}
		if (list == null) {
			return all;
		}
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			PdfObject o = list.get(i);
			names.add(o instanceof PdfDictionary ? FormField2.getFullNameOf((PdfDictionary) o) : o.getText());
		}
		Vector result = new Vector();
		for (int i = 0; i < all.size(); i++) {
			FormField2 f = (FormField2) all.get(i);
			if (isListed(f, names) != exclude) {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * A field is listed when it or one of its parents is named.
	 */
	private static boolean isListed(FormField2 f, Set<String> names) {
		for (FormField2 p = f; p != null; p = p.getParentField()) {
			if (names.contains(p.getFullFieldName())) {
				return true;
			}
		}
		return false;
	}
}
