/*
 * Describes a Type1 Helvetica font with a PDF dictionary, derives it at size 10 and pairs it with
 * an AWT SansSerif program in a GlyphRenderer. The tests check the advance returned when drawing,
 * the width returned by layout, and the text that each laid-out glyph carries once a Unicode map
 * is set.
 */
package com.solvalio.pdfViewer.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdfViewer.font.encoding.TextRun;
import com.solvalio.pdfViewer.font.glyph.FontProgram;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class GlyphRendererTest {

	@Test
	void glyphRunAdvancesByTheDictionaryWidthsAndSpacing() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Subtype", new PdfName("Type1"));
		dict.put("BaseFont", new PdfName("Helvetica"));
		dict.put("FirstChar", new PdfInteger(32));
		// Widths starts at FirstChar 32, so index 0 is the space (250) and index 33 is code 65,
		// 'A' (600); the zeros cover codes 33 to 64.
		dict.put("Widths", new PdfArray(new int[] { 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 600 }));
		// Widths are thousandths of the text size, so at size 10 'A' advances 6 and the space 2.5.
		FontMetricsInfo font = FontMetricsInfo.createFont(dict).deriveFont(10);
		GlyphRenderer renderer = new GlyphRenderer(new FontProgram(new Font("SansSerif", Font.PLAIN, 1)), font,
				new TextRun(font, null, 0, false), 10, null);

		// Only the returned advance is checked, so a 10 by 10 image is enough; the spacing values
		// must be set in this writer's graphics state, where drawText reads them.
		ContentStreamWriter csw = new ContentStreamWriter(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		csw.getGraphicsState().textState.charSpacing = 1;
		csw.getGraphicsState().textState.wordSpacing = 2;
		// "A A": 6 + 1, 2.5 + 1 + 2 (word spacing on the space), 6 + 1
		assertEquals(19.5, renderer.drawText("A A".toCharArray(), csw, null, new AffineTransform()), 1e-9);

		// With a fresh TextMeasurer the layout width is the plain sum of widths over 1000, 0.6 +
		// 0.25 + 0.6 = 1.45, without the size factor and without the spacing set on the writer.
		TextMeasurer state = new TextMeasurer();
		assertEquals(0.6 + 0.25 + 0.6, renderer.layoutText("A A".toCharArray(), state).getWidth(), 1e-9);
	}

	@Test
	void eachLaidOutGlyphCarriesTheTextOfItsOwnCode() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Subtype", new PdfName("Type1"));
		dict.put("BaseFont", new PdfName("Helvetica"));
		FontMetricsInfo font = FontMetricsInfo.createFont(dict).deriveFont(10);
		// Code 'A' maps to the two characters "fi", while 'B' has no entry and keeps its own
		// character.
		font.setUnicodeMap(Collections.singletonMap(Integer.valueOf('A'), "fi"));
		GlyphRenderer renderer = new GlyphRenderer(new FontProgram(new Font("SansSerif", Font.PLAIN, 1)), font,
				new TextRun(font, null, 0, false), 10, null);
		// Only the first line of the layout is read; each entry is one glyph of the input codes in
		// order.
		List<TextLayout.GlyphEntry> line = (List<TextLayout.GlyphEntry>) ((LayoutBase) renderer.newLayout(new TextMeasurer(), null,
				"AB".toCharArray())).lines.get(0);
		assertEquals("fi", line.get(0).text);
		assertEquals("B", line.get(1).text);
	}
}
