package com.solvalio.pdf.render.ops;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ColorValue;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Paints a string at a point of the page in a font and colour of its own, outside the page's
 * content (messages and watermarks): it is not written to the content stream.
 */
public class DrawString extends DrawOperator implements NonImageOp {
	private final String text;
	private final double x;
	private final double y;
	private final FontMetricsInfo font;
	private final ColorValue color;
	private final int mode;
	private double rotation;

	/**
	 * @param mode the text rendering mode (0 fill, 1 stroke, 2 fill and stroke)
	 */
	public DrawString(String text, double x, double y, FontMetricsInfo font, ColorValue color, int mode) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		this.color = color;
		this.mode = mode;
	}

	/**
	 * @param degrees the rotation about (x, y) as seen on screen: negative turns the text
	 *            counter-clockwise, so -45 reads from bottom left to top right
	 */
	public void setRotation(double degrees) {
		rotation = degrees;
	}

	public void draw(ContentStreamWriter csw) {
		if (!csw.isVisible())
			return;
		Graphics2D g = (Graphics2D) csw.graphics.create();
		try {
			g.translate(x, y);
			g.rotate(Math.toRadians(-rotation));
			g.scale(1, -1);
			Font awt = font.getAwtFont();
			g.setFont(awt.deriveFont(AffineTransform.getScaleInstance(1, 1)).deriveFont(font.getSize()));
			g.setColor(color.toColor());
			if (mode != 1) {
				g.drawString(text, 0, 0);
			}
			if (mode == 1 || mode == 2) {
				g.draw(awt.deriveFont(font.getSize()).createGlyphVector(g.getFontRenderContext(), text).getOutline());
			}
		} finally {
			g.dispose();
		}
	}

	public void writeTo(PdfContentStream out) {
	}
}
