package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.util.PdfOutputStream;

import java.io.IOException;
import java.util.List;

/**
 * Writes a list of values as a PDF array of text strings.
 */
class ArrayWriter {
	static void write(List values, PdfOutputStream dest) throws IOException {
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(new String(PdfEncoding.toLiteral(String.valueOf(values.get(i)), true, false)));
		}
		sb.append("]\n"); //$NON-NLS-1$
		dest.write(sb.toString());
	}
}
