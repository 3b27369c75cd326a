package com.solvalio.document.content;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

/**
 * A graphics state parameter dictionary for opacity and blend mode.
 */
public class ExtGState extends PdfDictionary {

	/**
	 * @param fillAlpha the fill opacity (ca)
	 * @param strokeAlpha the stroke opacity (CA)
	 * @param blendMode the blend mode name, or null for Normal
	 */
	public ExtGState(double fillAlpha, double strokeAlpha, String blendMode) {
		put("Type", new PdfName("ExtGState"));
		put("ca", new PdfNumber(fillAlpha));
		put("CA", new PdfNumber(strokeAlpha));
		if (blendMode != null)
			put("BM", new PdfName(blendMode));
	}
}
