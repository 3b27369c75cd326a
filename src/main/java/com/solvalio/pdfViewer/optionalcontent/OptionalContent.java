/*
 * Decides whether content with an OC entry shows, reading each group's state from the LayerGroups.
 * A membership dictionary is judged by its VE expression when present, otherwise by counting
 * visible OCGs under its policy. Unknown groups, missing layers and read errors all count as
 * visible.
 */
package com.solvalio.pdfViewer.optionalcontent;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.images.LayerGroups;
import com.solvalio.pdf.util.LayerImpl;

/**
 * The optional content an object belongs to (an OC entry): a group, or a membership dictionary
 * (OCMD) whose groups are combined by its policy P (AnyOn, AllOn, AnyOff, AllOff) or its
 * visibility expression VE. Whether the object shows follows the layers' current visibility.
 */
public class OptionalContent {

	private PdfDictionary oc;
	private LayerGroups layers;

	public OptionalContent(PdfDictionary oc, LayerGroups layers) {
		this.oc = oc;
		this.layers = layers;
	}

	public boolean isVisible() {
		try {
			return isVisible(oc, 0);
		} catch (PDFException e) {
			// A broken OC entry must not hide content.
			return true;
		}
	}

	private boolean isVisible(PdfDictionary dict, int depth) throws PDFException {
		PdfObject type = dict.get("Type");
		// Anything not typed OCMD is taken as a single group.
		if (type == null || !"OCMD".equals(type.getString())) {
			return isGroupVisible(dict);
		}
		PdfObject ve = dict.get("VE");
		// VE wins over OCGs and P; past depth 32 the OCGs rule is used instead.
		if (ve instanceof PdfArray && depth < 32) {
			return evaluate((PdfArray) ve, depth + 1);
		}
		PdfObject ocgs = dict.get("OCGs");
		PdfArray groups;
		if (ocgs instanceof PdfArray) {
			groups = (PdfArray) ocgs;
		} else if (ocgs instanceof PdfDictionary) {
			groups = new PdfArray();
			groups.add(ocgs);
		} else {
			return true;
		}
		PdfObject p = dict.get("P");
		String policy = p != null ? p.getString() : "AnyOn";
		int on = 0;
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			PdfObject g = groups.get(i);
			if (g instanceof PdfDictionary) {
				count++;
				if (isGroupVisible((PdfDictionary) g)) {
					on++;
				}
			}
		}
		if ("AllOn".equals(policy)) {
			return on == count;
		} else if ("AnyOff".equals(policy)) {
			return on < count;
		} else if ("AllOff".equals(policy)) {
			return on == 0;
		}
		// AnyOn and any unknown policy: 3 groups with 1 on gives true; with no groups AllOn and
		// AllOff also give true, AnyOff false.
		return count == 0 || on > 0;
	}

	private boolean evaluate(PdfArray expr, int depth) throws PDFException {
		if (expr.size() == 0 || depth > 32) {
			return true;
		}
		String op = expr.get(0).getString();
		if ("Not".equals(op)) {
			return !operand(expr.get(1), depth);
		}
		boolean and = "And".equals(op);
		// And starts true; any other operator starts false and ORs, so [/And on off] is false and
		// [/Or off on] true.
		boolean result = and;
		for (int i = 1; i < expr.size(); i++) {
			boolean v = operand(expr.get(i), depth);
			result = and ? result && v : result || v;
		}
		return result;
	}

	private boolean operand(PdfObject o, int depth) throws PDFException {
		if (o instanceof PdfArray) {
			return evaluate((PdfArray) o, depth + 1);
		}
		// Operands that are neither arrays nor dictionaries count as visible.
		return !(o instanceof PdfDictionary) || isGroupVisible((PdfDictionary) o);
	}

	private boolean isGroupVisible(PdfDictionary group) {
		LayerImpl layer = layers != null ? layers.getGroup(group) : null;
		return layer == null || layer.isVisible();
	}
}
