/*
 * Holds a font, its resource name and a size. Drawing stores all three in the text state of the
 * current graphics state, and writing emits the name, then the size, then Tf.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

/**
 * Selects the font and size (Tf).
 */
public class SetFont extends DrawOperator {
	private final FontMetricsInfo font;
	private final String resourceName;
	private final float size;

	/**
	 * @param font the font at its size
	 * @param resourceName the font's name in the resources
	 */
	public SetFont(FontMetricsInfo font, String resourceName) {
		// With no size given, the font's own size is used, and a null font gives size 0 rather
		// than failing.
		this(font, resourceName, font != null ? font.getSize() : 0);
	}

	public SetFont(FontMetricsInfo font, String resourceName, float size) {
		this.font = font;
		this.resourceName = resourceName;
		this.size = size;
	}

	public FontMetricsInfo getFont() {
		return font;
	}

	public String getResourceName() {
		return resourceName;
	}

	public float getSize() {
		return size;
	}

	public void draw(ContentStreamWriter csw) {
		TextMeasurer ts = csw.getGraphicsState().textState;
		ts.font = font;
		// The size is kept apart from the font, so a size passed to the three-argument constructor
		// wins over the font's own size in both drawing and writing.
		ts.fontSize = size;
		ts.fontName = resourceName;
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, resourceName);
		writeNumbers(out, size);
		out.writeOperator("Tf");
	}
}
