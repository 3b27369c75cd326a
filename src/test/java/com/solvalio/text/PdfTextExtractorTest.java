package com.solvalio.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.document.PdfDocument;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PdfTextExtractorTest {

	@Test
	void textOfEachPageIsFoundAndSearched() throws Exception {
		PdfDocument doc = new PdfDocument();
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		doc.addBlankPage(300, 300).drawText("first page words", font, Color.black, 20, 40, null);
		doc.addBlankPage(300, 300).drawText("second page words", font, Color.black, 20, 40, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		PdfTextExtractor extractor = new PdfTextExtractor(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(2, extractor.getPageCount());
		assertTrue(extractor.getText(1).contains("second page"), extractor.getText(1));
		assertEquals(1, extractor.findTextOnPage(0, "first", false, false).size());
		assertEquals(2, extractor.findText2(0, "words").size());
	}
}
