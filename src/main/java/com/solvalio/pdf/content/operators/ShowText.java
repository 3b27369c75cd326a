package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.geom.AffineTransform;

/**
 * Shows a string (Tj); with line spacing given, moves to the next line first (' and ").
 */
public class ShowText extends TextOperator {
	private char[] text;
	private final float[] spacing;

	/**
	 * @param text the character codes (one byte each)
	 * @param spacing null for Tj, an empty array for ', {word spacing, char spacing} for "
	 */
	public ShowText(char[] text, float[] spacing) {
		this.text = text;
		this.spacing = spacing;
	}

	public ShowText(String text, float[] spacing) {
		this(text.toCharArray(), spacing);
	}

	public char[] getText() {
		return text;
	}

	public void setText(char[] text) {
		this.text = text;
	}

	public void draw(ContentStreamWriter csw) {
		if (spacing != null) {
			TextMeasurer ts = csw.getGraphicsState().textState;
			if (spacing.length >= 2) {
				ts.wordSpacing = spacing[0];
				ts.charSpacing = spacing[1];
			}
			ts.lineMatrix.concatenate(AffineTransform.getTranslateInstance(0, -ts.leading));
			ts.textMatrix = new AffineTransform(ts.lineMatrix);
		}
		super.draw(csw);
	}

	protected void show(ContentStreamWriter csw) {
		csw.showText(text);
	}

	public void writeTo(PdfContentStream out) {
		if (spacing != null && spacing.length >= 2)
			writeNumbers(out, spacing);
		writeString(out, text);
		out.writeOperator(spacing == null ? "Tj" : spacing.length >= 2 ? "\"" : "'");
	}
}
