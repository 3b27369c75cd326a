package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Locale;

/**
 * The scale of a measuring annotation: the /Measure dictionary's first X number format, a factor
 * from points to a unit.
 */
class Measure {
	double factor = 1.0 / 72;
	String unit = "in"; //$NON-NLS-1$

	void read(PdfDictionary dict) throws PDFException {
		PdfDictionary m = (PdfDictionary) dict.get("Measure"); //$NON-NLS-1$
		if (m == null) {
			return;
		}
		PdfArray x = (PdfArray) m.get("X"); //$NON-NLS-1$
		if (x != null && x.size() > 0) {
			PdfDictionary nf = (PdfDictionary) x.get(0);
			PdfObject c = nf.get("C"); //$NON-NLS-1$
			if (c != null) {
				factor = c.doubleValue();
			}
			PdfObject u = nf.get("U"); //$NON-NLS-1$
			if (u != null) {
				unit = u.getText();
			}
		}
	}

	void write(PdfDictionary dict) {
		PdfDictionary nf = new PdfDictionary();
		nf.put("Type", new PdfName("NumberFormat")); //$NON-NLS-1$ //$NON-NLS-2$
		nf.put("C", new PdfNumber(factor)); //$NON-NLS-1$
		nf.put("U", new PdfEncoding(unit)); //$NON-NLS-1$
		PdfArray x = new PdfArray();
		x.add(nf);
		PdfDictionary m = new PdfDictionary();
		m.put("Type", new PdfName("Measure")); //$NON-NLS-1$ //$NON-NLS-2$
		m.put("Subtype", new PdfName("RL")); //$NON-NLS-1$ //$NON-NLS-2$
		m.put("R", new PdfEncoding("1 pt = " + label(factor))); //$NON-NLS-1$ //$NON-NLS-2$
		m.put("X", x); //$NON-NLS-1$
		m.put("D", x); //$NON-NLS-1$
		m.put("A", x); //$NON-NLS-1$
		dict.put("Measure", m); //$NON-NLS-1$
	}

	String label(double value) {
		return String.format(Locale.US, "%.2f %s", value, unit); //$NON-NLS-1$
	}

	String areaLabel(double value) {
		return String.format(Locale.US, "%.2f sq %s", value, unit); //$NON-NLS-1$
	}
}
