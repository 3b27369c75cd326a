/*
 * Builds a two-page PDF in memory, with one line of text drawn on each page, and reads it back
 * with PdfTextExtractor. The first test checks page count, per-page and whole-document text,
 * search flags, words, runs, lines and rectangle queries. Page indexes are zero-based, and each
 * hit or run reports its page. The second test encrypts the file with one permission bit cleared
 * and checks that extraction refuses the user password until the owner password is authenticated.
 */
package com.solvalio.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.io.EncryptionSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PdfTextExtractorTest {

	@Test
	void textOfEachPageIsFoundAndSearched() throws Exception {
		PdfDocument doc = new PdfDocument();
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		// Each page is 300 by 300, and its text is drawn at 20,40.
		doc.addBlankPage(300, 300).drawText("first page words", font, Color.black, 20, 40, null);
		doc.addBlankPage(300, 300).drawText("second page words", font, Color.black, 20, 40, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		// The second argument supplies passwords; this file is not encrypted, so none is given.
		PdfTextExtractor extractor = new PdfTextExtractor(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(2, extractor.getPageCount());
		assertTrue(extractor.getText(1).contains("second page"), extractor.getText(1));
		assertEquals(1, extractor.findTextOnPage(0, "first", false, false).size());
		// `findText2` from page 0 finds "words" on both pages, so the second hit reports page
		// index 1.
		Vector words = extractor.findText2(0, "words");
		assertEquals(2, words.size());
		assertEquals(1, ((TextPosition) words.get(1)).getPageIndex());
		assertEquals(1, ((TextPosition) extractor.findTextOnPage(1, "second", false, false).get(0)).getPageIndex());
		// "FIRST" with the first flag set finds nothing although "first" matched, so that flag
		// makes matching case-sensitive. "wor" with the second flag set finds nothing, so that
		// flag requires whole words.
		assertEquals(0, extractor.findTextOnPage(0, "FIRST", true, false).size());
		assertEquals(0, extractor.findTextOnPage(0, "wor", false, true).size());

		assertTrue(extractor.getPageWords(0).contains("first"));
		assertTrue(extractor.getPageTextRuns(0).toString().contains("first page words"));
		Vector runs = extractor.getAllTextRuns();
		assertEquals(extractor.getPageTextRuns(0).size() + extractor.getPageTextRuns(1).size(), runs.size());
		// each run and line tells its page
		assertEquals(0, ((TextPosition) runs.get(0)).getPageIndex());
		assertEquals(1, ((TextPosition) runs.get(runs.size() - 1)).getPageIndex());
		assertEquals(1, ((TextPosition) extractor.getPageLines(1).get(0)).getPageIndex());
		// the demo line on top, the drawn words, the diagonal demo mark whole in one line
		assertEquals(3, extractor.getPageLines(0).size());
		assertTrue(extractor.getPageTextRuns(0).toString().contains("Example Vendor"), extractor.getPageTextRuns(0).toString());
		assertTrue(extractor.getText().contains("second page"));
		// areas are in page display space (y down from the top)
		assertTrue(extractor.getTextInArea2(0, new Rectangle2D.Double(10, 25, 200, 20)).contains("first page"));
		assertNull(extractor.getTextInArea2(0, new Rectangle2D.Double(260, 260, 35, 35)));
	}

	@Test
	void textIsRefusedWhereTheFileForbidsCopyingUntilTheOwnerPasswordIsGiven() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(300, 300).drawText("secret words", new Font("Helvetica", Font.PLAIN, 12), Color.black, 20, 40, null);
		// The permission value keeps every bit of -4 except the one worth 16, which is the
		// permission the test name ties to copying text. Passwords are "user" and "owner", with
		// AES-128.
		doc.setEncryption(new EncryptionSettings("user", "owner", -4 & ~16, EncryptionSettings.AES_128));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		// The supplier gives only the user password, so the file opens but the copy restriction
		// still applies.
		PdfTextExtractor extractor = new PdfTextExtractor(new ByteArrayInputStream(out.toByteArray()), () -> new String[] { "user" });
		assertThrows(PDFPermissionException.class, () -> extractor.getText(0));
		assertThrows(PDFPermissionException.class, () -> extractor.getPageWords(0));
		// A wrong password returns false and lifts nothing; the owner password returns true and
		// lets text be read.
		assertFalse(extractor.authenticate("wrong"));
		assertTrue(extractor.authenticate("owner"));
		assertTrue(extractor.getText(0).contains("secret"));
	}
}
