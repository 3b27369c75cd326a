/*
 * Builds a one-page document in memory, draws thirty numbered words on it, saves it to bytes and
 * parses it again, then checks that the extracted text holds both the drawn words and a demo mark.
 */
package com.solvalio.pdf.document;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DemoMarksTest {

	@Test
	void savedTextCarriesTheDemoMark() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addPage(612, 792);
		StringBuilder words = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			words.append("word").append(i).append(' ');
		}
		page.drawText(words.toString(), new Font("Helvetica", Font.PLAIN, 8), Color.black, 20, 400, new java.awt.geom.AffineTransform());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		PdfDocument read = new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
		String text = read.getText();
		assertTrue(text.contains("word1"), text);
		// The test never draws "DEMO" itself, so the text can hold it only if saving or reading
		// adds the mark.
		assertTrue(text.contains("DEMO"), text);
	}
}
