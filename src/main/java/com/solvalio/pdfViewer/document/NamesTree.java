/*
 * Flattens a PDF name tree into one table. The constructor walks the root; read takes each node's
 * Names array as key/value pairs and recurses into dictionary Kids one level deeper. toValue turns
 * JavaScript action dictionaries into JSActions. The table is filled once at construction, and
 * getNames returns that same table.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.actions.JSAction;

import java.util.Hashtable;

/**
 * Reads a name tree (Names and Kids entries) into a table from name to value. JavaScript action
 * values become JSActions; other values stay PDF objects.
 */
public class NamesTree {

	private Hashtable names = new Hashtable();

	public NamesTree(PdfDictionary root) throws PDFException {
		read(root, 0);
	}

	private void read(PdfDictionary node, int depth) throws PDFException {
		// Guards against a tree whose kids loop back on themselves.
		if (node == null || depth > 64) {
			return;
		}
		PdfObject obj = node.get("Names");
		if (obj instanceof PdfArray) {
			PdfArray arr = (PdfArray) obj;
			// Pairs are read two at a time, and a trailing key with no value is skipped: size 5
			// reads the pairs at 0 and 2 only.
			for (int i = 0; i + 1 < arr.size(); i += 2) {
				PdfObject key = arr.get(i);
				PdfObject value = arr.get(i + 1);
				if (key != null && value != null) {
					// A duplicate key keeps the value read last, since a later put replaces the
					// earlier one.
					names.put(key.getText(), toValue(value));
				}
			}
		}
		obj = node.get("Kids");
		if (obj instanceof PdfArray) {
			PdfArray kids = (PdfArray) obj;
			for (int i = 0; i < kids.size(); i++) {
				PdfObject kid = kids.get(i);
				if (kid instanceof PdfDictionary) {
					read((PdfDictionary) kid, depth + 1);
				}
			}
		}
	}

	private static Object toValue(PdfObject value) throws PDFException {
		// Streams are dictionaries too, and they are returned as they are.
		if (value instanceof PdfDictionary && !(value instanceof PdfStreamObject)) {
			PdfDictionary dict = (PdfDictionary) value;
			PdfObject s = dict.get("S");
			if (s != null && "JavaScript".equals(s.getString())) {
				PdfObject js = dict.get("JS");
				if (js instanceof PdfEncoding) {
					return new JSAction(((PdfEncoding) js).getText());
				} else if (js instanceof PdfStreamObject) {
					return new JSAction(((PdfStreamObject) js).getData());
				}
			}
		}
		return value;
	}

	public Hashtable getNames() {
		return names;
	}
}
