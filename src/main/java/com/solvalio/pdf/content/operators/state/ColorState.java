package com.solvalio.pdf.content.operators.state;

import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

/**
 * The colour space of a fill or stroke colour, and the pattern's resource name when the colour
 * is a pattern.
 */
public class ColorState {
	public PdfColorSpace colorSpace;
	public String pattern;

	public ColorState(PdfColorSpace colorSpace) {
		this.colorSpace = colorSpace;
	}

	public ColorState(PdfColorSpace colorSpace, String pattern) {
		this.colorSpace = colorSpace;
		this.pattern = pattern;
	}
}
