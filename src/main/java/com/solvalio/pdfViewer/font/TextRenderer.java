package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.text.PositionedText;
import com.solvalio.pdf.text.TextMetrics;
import com.solvalio.pdfViewer.font.encoding.TextRun;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Draws, measures and lays out the strings of one font at one size.
 */
public interface TextRenderer {

	/**
	 * @return true when the font has a glyph (with a width) for every character of the text
	 */
	boolean canFit(String text);

	/**
	 * @return the advance of the drawn string
	 */
	double drawText(char[] text, ContentStreamWriter csWriter, Stroke concreteStroke, AffineTransform combinedTextTransform);

	PositionedText layoutGlyphs(char[] text, TextMeasurer state);

	TextMetrics layoutText(char[] text, TextMeasurer state);

	double textWidth(char[] text, TextMeasurer state);

	TextLayout newLayout(TextMeasurer state, FontRenderContext frc, char[] charCodes);

	TextLayout newLayoutFromRuns(TextMeasurer state, FontRenderContext frc, PdfArray runs);

	TextRenderer derive(FontMetricsInfo fontState, TextRun textRun, float fontSize);
}
