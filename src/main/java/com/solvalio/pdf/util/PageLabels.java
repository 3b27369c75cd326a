/*
 * Page labels from the document's /PageLabels number tree (PDF 32000 12.4.2).
 */
package com.solvalio.pdf.util;

import java.util.Locale;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

public class PageLabels {

	/**
	 * The label of the page with the given 0-based index, or null when the tree has no range for it.
	 */
	public static String getLabel(PdfDictionary pageLabels, int index) throws PDFException {
		Object[] range = new Object[2];
		findRange(pageLabels, index, range, 0);
		if (range[1] == null) {
			return null;
		}
		int start = ((Integer) range[0]).intValue();
		PdfDictionary style = (PdfDictionary) range[1];
		String prefix = PdfUtil.asString(style.get("P")); //$NON-NLS-1$
		int first = PdfUtil.toInt(style.get("St"), 1); //$NON-NLS-1$
		String s = PdfUtil.asString(style.get("S")); //$NON-NLS-1$
		int n = first + index - start;
		StringBuilder label = new StringBuilder(prefix == null ? "" : prefix); //$NON-NLS-1$
		if ("D".equals(s)) { //$NON-NLS-1$
			label.append(n);
		} else if ("R".equals(s)) { //$NON-NLS-1$
			label.append(toRoman(n));
		} else if ("r".equals(s)) { //$NON-NLS-1$
			label.append(toRoman(n).toLowerCase(Locale.ROOT));
		} else if ("A".equals(s)) { //$NON-NLS-1$
			label.append(toLetters(n, 'A'));
		} else if ("a".equals(s)) { //$NON-NLS-1$
			label.append(toLetters(n, 'a'));
		}
		return label.toString();
	}

	/** Keeps in range the greatest key not above index with its label dictionary. */
	private static void findRange(PdfDictionary node, int index, Object[] range, int depth) throws PDFException {
		if (node == null || depth > 32) {
			return;
		}
		PdfObject nums = node.get("Nums"); //$NON-NLS-1$
		if (nums instanceof PdfArray) {
			PdfArray a = (PdfArray) nums;
			for (int i = 0; i + 1 < a.size(); i += 2) {
				int key = PdfUtil.toInt(a.get(i), -1);
				PdfObject value = a.get(i + 1);
				if (key >= 0 && key <= index && value instanceof PdfDictionary
						&& (range[0] == null || key >= ((Integer) range[0]).intValue())) {
					range[0] = Integer.valueOf(key);
					range[1] = value;
				}
			}
		}
		PdfObject kids = node.get("Kids"); //$NON-NLS-1$
		if (kids instanceof PdfArray) {
			PdfArray a = (PdfArray) kids;
			for (int i = 0; i < a.size(); i++) {
				PdfObject kid = a.get(i);
				if (kid instanceof PdfDictionary) {
					findRange((PdfDictionary) kid, index, range, depth + 1);
				}
			}
		}
	}

	private static String toRoman(int n) {
		if (n <= 0) {
			return Integer.toString(n);
		}
		int[] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
		String[] digits = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			while (n >= values[i]) {
				sb.append(digits[i]);
				n -= values[i];
			}
		}
		return sb.toString();
	}

	/** A to Z, then AA to ZZ, and so on. */
	private static String toLetters(int n, char base) {
		if (n <= 0) {
			return Integer.toString(n);
		}
		char c = (char) (base + (n - 1) % 26);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= (n - 1) / 26; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
