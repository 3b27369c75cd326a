/*
 * Exercises PdfAssembler by building small PDFs in memory, running page, outline, form and
 * opening-view operations on them, then saving to a byte stream and parsing the result again with
 * PdfDocument, so each check sees what was actually written. Generated pages differ in width, so
 * page order is read back from display widths.
 */
package com.solvalio.assemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PdfAssemblerTest {

	/**
	 * Builds a document of the given number of pages, where page i is 100·i points wide and
	 * labelled "page i". It saves and reparses the document so the assembler starts from a parsed
	 * file; for 3 pages the widths are 100, 200 and 300.
	 */
	private static PdfAssembler assembler(int pages) throws Exception {
		PdfDocument doc = new PdfDocument();
		for (int i = 1; i <= pages; i++) {
			doc.addBlankPage(100 * i, 500).drawText("page " + i, new Font("Helvetica", Font.PLAIN, 12), Color.black, 20, 40, null);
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
		// Trace: the target starts with its own 100-wide page. It gains source pages 1 and 2
		// (widths 200 and 300; the range counts from 0 and includes both ends), then source page 0
		// (width 100). Deleting page 0 drops the original, leaving 200, 300, 100.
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
		// One bookmark goes on the outline and one link goes on a new root child named End; they
		// are read back as the saved root's first and second children.
		target.addPageBookmark(target.getOutline(), 2);
		target.linkToPage(target.getRootBookmark().addChildBookmark("End"), 3);
		// reset empties the buffer so the second save is not parsed behind the first file's bytes.
		out.reset();
		target.saveToStream(out);
		saved = read(out);
		assertEquals("UseOutlines", saved.getPageMode());
		assertEquals("TwoColumnLeft", saved.getPageLayout());
		// bookmark and link page numbers count from 1
		assertEquals(1, ((GotoPageAction) ((BookmarkNode) saved.getRootBookmark()).getChildBookmarkAt(0).getActions().get(0)).getPage().getPageIndex());
		assertEquals(2, ((GotoPageAction) ((BookmarkNode) saved.getRootBookmark()).getChildBookmarkAt(1).getActions().get(0)).getPage().getPageIndex());

		ByteArrayOutputStream part = new ByteArrayOutputStream();
		// Pages 1 and 2 of the still three-page source go to a separate stream; extraction leaves
		// the source's page count as it was, which the deletion below relies on.
		source.extractPages(1, 2, part);
		assertEquals(2, read(part).getPageCount());
		// a range is deleted from its end, so each number still names the page it named before
		source.deletePages(0, 1);
		out.reset();
		source.saveToStream(out);
		// Deleting pages 0 and 1, widths 100 and 200, leaves only the 300-wide page, now at index
		// 0.
		assertEquals(300, (int) read(out).getIPage(0).getDisplayWidth());
		// the pages copied out are copies: the source's pages keep their own content
		assertTrue(read(out).getPageTextRuns(0).toString().contains("page 3"));
	}

	@Test
	void extractedFormPageKeepsTheFormsFontAndItsFieldsParent() throws Exception {
		// A one-page form: object 4 is the AcroForm, whose /DR names object 6 as font Helv; widget
		// 5 is the standalone field ok; and object 7 is field r, whose kids are widgets 8 and 9,
		// the first on state a. Extraction renumbers the objects, so the checks below go by
		// content, not by number.
		PdfAssembler form = new PdfAssembler(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm 4 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [5 0 R 8 0 R 9 0 R] >>",
				"<< /Fields [5 0 R 7 0 R] /DA (/Helv 0 Tf 0 g) /DR << /Font << /Helv 6 0 R >> >> >>",
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /FT /Btn /T (ok) /AS /Off /Rect [72 600 92 620] " + FormPdf.states("Yes") + " >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /FT /Btn /Ff 49152 /T (r) /V /a /Kids [8 0 R 9 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Btn /P 3 0 R /Parent 7 0 R /AS /a /Rect [72 500 92 520] " + FormPdf.states("a") + " >>",
				"<< /Type /Annot /Subtype /Widget /FT /Btn /P 3 0 R /Parent 7 0 R /AS /Off /Rect [72 400 92 420] " + FormPdf.states("b") + " >>")), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		form.extractPages(0, 0, out);
		AcroFormImpl saved = (AcroFormImpl) read(out).getAcroForm();
		// the form's font is the font, not the object that took its number in the new file
		PdfObject helv = ((PdfDictionary) saved.getDefaultResources().get("Font")).get("Helv");
		assertTrue(((PdfDictionary) helv).get("Type").isName("Font"), helv.toString());
		// the copied field is a kid of the field it was grouped under
		assertEquals("form1.ok", FormField2.getFullNameOf(((FormField2) saved.getFieldList().get(0)).getDictionary()));
		// a field of two widgets, each repeating its /FT, is one kid with its value, listed once
		assertEquals(2, saved.getFieldList().size());
		FormField2 radio = (FormField2) saved.getFieldList().get(1);
		// The value a comes from the /V of object 7, the parent of both widgets, not from either
		// widget.
		assertEquals("form1.r=a", radio.getFullFieldName() + "=" + radio.getValue());
	}

	@Test
	void openingPageAndViewAreWhatTheDocumentOpensWith() throws Exception {
		PdfAssembler assembler = assembler(3);
		// Page 2 and the fit constant are written as what the saved document opens on, read back
		// as initial page 2 and magnification Fit.
		assembler.setCurrentPage(2);
		assembler.setOpenAction(PdfAssembler.fit);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assembler.saveToStream(out);
		PdfDocument saved = read(out);
		assertEquals(2, saved.getInitialPage());
		assertEquals("Fit", saved.getMagnification());

		// 9 is past the last of three pages, and the save keeps the earlier page 2, as the check
		// below shows; the zoom "150" is written as a magnification that parses to 150.
		assembler.setCurrentPage(9);
		assembler.setOpenAction("150");
		out.reset();
		assembler.saveToStream(out);
		saved = read(out);
		assertEquals(2, saved.getInitialPage());
		assertEquals(150, Double.parseDouble(saved.getMagnification()));
	}
}
