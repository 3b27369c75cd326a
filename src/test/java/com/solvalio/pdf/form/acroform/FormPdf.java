package com.solvalio.pdf.form.acroform;

import java.nio.charset.StandardCharsets;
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
		StringBuilder sb = new StringBuilder("%PDF-1.7\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < bodies.size(); i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(bodies.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(bodies.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			sb.append(String.format("%010d 00000 n \n", o));
		sb.append("trailer\n<< /Size ").append(bodies.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
