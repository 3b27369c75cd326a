package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

/**
 * Selects a pattern colour space and a pattern in one step (/Pattern cs /name scn), to restore
 * a pattern colour after an edit.
 */
public class SetColorPattern extends DrawOperator {
	private final PdfColorSpace colorSpace;
	private final String pattern;
	private final boolean fill;

	/**
	 * @param colorSpace the pattern space's underlying space, or null
	 * @param pattern the pattern's resource name
	 * @param fill true for the fill colour
	 */
	public SetColorPattern(PdfColorSpace colorSpace, String pattern, boolean fill) {
		this.colorSpace = colorSpace;
		this.pattern = pattern;
		this.fill = fill;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean isFill() {
		return fill;
	}

	public void draw(ContentStreamWriter csw) {
		new PatternSetOperator(pattern, null, null, null, null, !fill).draw(csw);
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, "Pattern");
		out.writeOperator(fill ? "cs" : "CS");
		writeName(out, pattern);
		out.writeOperator(fill ? "scn" : "SCN");
	}
}
