package com.solvalio.pdf.form.acroform;

import com.solvalio.pdfViewer.ViewerKit;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a one-page PDF with an interactive form: object 1 is the catalog, 2 the page tree, 3 the
 * page, 4 the AcroForm; the given objects follow from number 5 on.
 */
public class FormPdf {

	/** A check box / radio appearance dictionary with the states on and Off. */
	public static String states(String on) {
		return "/AP << /N << /" + on + " << /Length 0 >>\nstream\n\nendstream /Off << /Length 0 >>\nstream\n\nendstream >> >>";
	}

	public static byte[] pdf(String fields, String annots, String... objects) {
		List<String> bodies = new ArrayList<String>();
		bodies.add("<< /Type /Catalog /Pages 2 0 R /AcroForm 4 0 R >>");
		bodies.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		bodies.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [" + annots + "] >>");
		bodies.add("<< /Fields [" + fields + "] /DA (/Helv 0 Tf 0 g) /DR << /Font << /Helv << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> >>");
		for (String o : objects)
			bodies.add(o);
		return ViewerKit.pdf(bodies.toArray(new String[0]));
	}
}
