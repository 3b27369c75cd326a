package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

/**
 * Selects the fill (cs) or stroke (CS) colour space; the colour becomes the space's initial
 * colour.
 */
public class ColorSpaceOperator extends DrawOperator {
	private final String name;
	private final PdfColorSpace colorSpace;
	private final boolean stroke;

	/**
	 * @param name the space's name in the stream (a family name or a resource name)
	 * @param colorSpace the space, or null for Pattern
	 */
	public ColorSpaceOperator(String name, PdfColorSpace colorSpace, boolean stroke) {
		this.name = name;
		this.colorSpace = colorSpace;
		this.stroke = stroke;
	}

	public String getName() {
		return name;
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void draw(ContentStreamWriter csw) {
		if (colorSpace != null)
			csw.getGraphicsState().setColor(colorSpace, colorSpace.getInitialColor(), stroke);
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, name);
		out.writeOperator(stroke ? "CS" : "cs");
	}
}
