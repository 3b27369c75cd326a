package com.solvalio.assemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.pdf.document.PdfDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PdfAssemblerTest {

	private static PdfAssembler assembler(int pages) throws Exception {
		PdfDocument doc = new PdfDocument();
		for (int i = 1; i <= pages; i++) {
			doc.addBlankPage(100 * i, 500);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		return new PdfAssembler(new ByteArrayInputStream(out.toByteArray()), null);
	}

	private static PdfDocument read(ByteArrayOutputStream out) throws Exception {
		return new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	@Test
	void appendedAndExtractedPagesArriveInOrder() throws Exception {
		PdfAssembler target = assembler(1);
		PdfAssembler source = assembler(3);
		target.appendPages(source, 1, 2);
		target.appendPage(source, 0);
		target.deletePage(0);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		target.saveToStream(out);
		PdfDocument saved = read(out);
		assertEquals(3, saved.getPageCount());
		assertEquals(200, (int) saved.getIPage(0).getDisplayWidth());
		assertEquals(300, (int) saved.getIPage(1).getDisplayWidth());
		assertEquals(100, (int) saved.getIPage(2).getDisplayWidth());

		target.setPageMode(PdfAssembler.useOutlines);
		target.setPageLayout(PdfAssembler.twoColumnLeft);
		target.addPageBookmark(target.getOutline(), 2);
		out.reset();
		target.saveToStream(out);
		saved = read(out);
		assertEquals("UseOutlines", saved.getPageMode());
		assertEquals("TwoColumnLeft", saved.getPageLayout());
		assertNotNull(saved.getRootBookmark());

		ByteArrayOutputStream part = new ByteArrayOutputStream();
		source.extractPages(1, 2, part);
		assertEquals(2, read(part).getPageCount());
	}
}
