/*
 * Builds a page whose only content is an image of the words, runs OcrWorker on it with English,
 * and uses findText to check that each word is found once after the first run and still only once
 * after a second run. The test is skipped when OCRBridge reports that it is not loaded.
 */
package com.solvalio.pdfNotes.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;

class OcrWorkerTest {

	/** A page holding only a picture of the words, as a scanner would give it. */
	private static PdfDocument scannedDocument() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 144);
		// 2550 by 600 pixels drawn on a 612 by 144 point page gives 2550 / 612 ≈ 4.17 pixels per
		// point, which is 300 pixels per inch.
		BufferedImage scan = new BufferedImage(2550, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scan.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, scan.getWidth(), scan.getHeight());
		g.setColor(Color.black);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SERIF, Font.PLAIN, 150));
		g.drawString("INVOICE NUMBER 4711", 100, 350);
		g.dispose();
		page.drawImage(scan, 0, 0, 612, 144, null, null, null);
		return doc;
	}

	private static void runOcr(PdfDocument doc) {
		Vector<Integer> pages = new Vector<Integer>();
		// OcrWorker is given 1-based page numbers, while hits passes 0 to getPageObject for the
		// same page.
		pages.add(1);
		new OcrWorker(doc, OcrProgressDialog.create(null), pages, "eng", "scan.pdf").run(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A null result from findText counts as no hits.
	 */
	private static int hits(PdfDocument doc, String word) throws Exception {
		Vector found = doc.getPageObject(0).findText(word, false, false);
		return found == null ? 0 : found.size();
	}

	@Test
	void ocrMakesTheWordsOfAScannedPageSearchableOnce() throws Exception {
		assumeTrue(OCRBridge.isLoaded(), "the tesseract program with its English data is not installed"); //$NON-NLS-1$
		PdfDocument doc = scannedDocument();
		assertEquals(0, hits(doc, "INVOICE")); //$NON-NLS-1$

		runOcr(doc);
		assertEquals(1, hits(doc, "INVOICE")); //$NON-NLS-1$
		assertEquals(1, hits(doc, "4711")); //$NON-NLS-1$

		// The page now holds invisible text, so a second run leaves it as it is.
		runOcr(doc);
		assertEquals(1, hits(doc, "INVOICE")); //$NON-NLS-1$
		assertTrue(OcrLanguages.getInstalledLanguages().contains("eng")); //$NON-NLS-1$
	}
}
