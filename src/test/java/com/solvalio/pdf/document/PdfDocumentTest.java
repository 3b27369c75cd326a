/*
 * Checks PdfDocument's whole-document operations by building documents, changing them and mostly
 * reading the result back from saved bytes. The document helper makes pages whose widths encode
 * their position, and widths reads them back as a comma list. Together they let page order be
 * checked as one string after moves, deletions and merges. Other tests cover info, copying pages
 * with nested resources, merging form resources, bookmarks, text, encryption, layers, form fields,
 * flattening, annotation order and attachments.
 */
package com.solvalio.pdf.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.io.EncryptionSettings;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.ViewerKit;

import java.awt.Font;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDocumentTest {

	/** A document whose pages have widths 100, 200, ... so their order can be read back. */
	private static PdfDocument document(int pages) throws PDFException {
		PdfDocument doc = new PdfDocument();
		for (int i = 1; i <= pages; i++) {
			// Page i gets width 100 * i, so three pages read back as "100,200,300".
			doc.addBlankPage(100 * i, 500);
		}
		return doc;
	}

	/**
	 * Saving and parsing again makes later assertions see what the written file holds, not only
	 * the in-memory objects.
	 */
	private static PdfDocument reload(PdfDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		return new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	private static String widths(PdfDocument doc) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < doc.getPageCount(); i++) {
			// The width is truncated to int, and no comma is written before the first value.
			sb.append(sb.length() > 0 ? "," : "").append((int) doc.getIPage(i).getDisplayWidth());
		}
		return sb.toString();
	}

	@Test
	void savedPagesAndInfoLoadAgainFromFileAndStream(@TempDir Path dir) throws Exception {
		PdfDocument doc = document(3);
		doc.getDocumentInfo().setTitle("Quarterly");
		File file = dir.resolve("out.pdf").toFile();
		doc.saveToFile(file.getPath());

		PdfDocument fromFile = new PdfDocument(file.getPath(), null);
		assertEquals("100,200,300", widths(fromFile));
		assertEquals(500, (int) fromFile.getIPage(0).getDisplayHeight());
		assertEquals("Quarterly", fromFile.getDocumentInfo().getTitle());
		// The count read from the document info has to agree with the three pages saved.
		assertEquals(3, fromFile.getDocumentInfo().getPageCount());

		PdfDocument fromStream = new PdfDocument(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), null);
		assertEquals(3, fromStream.getPageCount());
		assertEquals("100,200,300", widths(new PdfDocument(file.toURI().toURL(), null)));
	}

	@Test
	void movedAndDeletedPagesKeepTheirOrderInTheSavedFile() throws Exception {
		PdfDocument doc = reload(document(4));
		// From 100,200,300,400, moving index 0 to index 3 gives 200,300,400,100; removing index 1
		// then gives 200,400,100.
		doc.movePage(0, 3);
		doc.removePage(1);
		assertEquals("200,400,100", widths(doc));
		assertEquals("200,400,100", widths(reload(doc)));
		// With three pages left, index 5 is out of range and must raise PDFException, not be
		// clamped.
		assertThrows(PDFException.class, () -> doc.movePage(0, 5));
	}

	@Test
	void mergedDocumentHoldsThePagesOfBoth() throws Exception {
		PdfDocument doc = reload(document(2));
		PdfDocument other = reload(document(3));
		doc.appendDocument(other);
		doc.appendPage(other.getPageObject(0));
		// The other document's 100,200,300 follows the original 100,200, and appending other's
		// first page again adds one more 100.
		assertEquals("100,200,100,200,300,100", widths(reload(doc)));
		// Appending a document to itself must raise PDFException.
		assertThrows(PDFException.class, () -> doc.appendDocument(doc));
	}

	@Test
	void pageCopiedIntoAnotherDocumentLeavesItsOwnAsItWas() throws Exception {
		// The page's content only calls form XObject X1, and the text and font live in X1's own
		// resources, so a copy must carry nested resources to keep the words.
		PdfDocument source = new PdfDocument(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Resources 4 0 R /Contents 6 0 R >>",
				"<< /XObject << /X1 5 0 R >> >>",
				ViewerKit.stream("/Type /XObject /Subtype /Form /BBox [0 0 300 300] /Resources << /Font << /F1 7 0 R >> >>",
						"BT /F1 12 Tf 20 40 Td (copied words) Tj ET"),
				ViewerKit.stream("", "/X1 Do"), "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")), null);
		PdfDocument doc = new PdfDocument();
		doc.appendPage(source.getPageObject(0));
		assertTrue(reload(doc).getPageTextRuns(0).toString().contains("copied words"));
		// The source is reloaded too, to show copying left its own page able to produce the same
		// text.
		assertTrue(reload(source).getPageTextRuns(0).toString().contains("copied words"));
	}

	@Test
	void copiedWidgetPointsAtTheCopiedPage() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.appendPage(new PdfDocument(new ByteArrayInputStream(FormPdf.pdf("5 0 R", "5 0 R",
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /FT /Tx /T (city) /Rect [72 700 272 720] >>")), null).getPageObject(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		// one page object only: no copy of the old page comes along through the widget's /P
		assertEquals(2, new String(out.toByteArray(), "ISO-8859-1").split("/Type /Page\n", -1).length);
		assertEquals(1, new PdfDocument(new ByteArrayInputStream(out.toByteArray()), null).getAcroForm().getFieldList().size());
	}

	@Test
	void formResourcesJoiningAnotherFormBringTheirObjects() throws Exception {
		// Way 0 appends the whole other document and way 1 only its page; both paths must merge
		// the other form's default resources.
		for (int way = 0; way < 2; way++) {
			PdfDocument doc = new PdfDocument(new ByteArrayInputStream(FormPdf.pdf("5 0 R", "5 0 R",
					"<< /Type /Annot /Subtype /Widget /P 3 0 R /FT /Tx /T (city) /Rect [72 700 272 720] >>")), null);
			PdfDocument other = new PdfDocument(new ByteArrayInputStream(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm 4 0 R >>",
					"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [6 0 R] >>",
					"<< /Fields [6 0 R] /DR << /Encoding << /PDFDocEncoding 5 0 R >> /Font << /ZaDb 7 0 R >> >> >>", "<< /Type /Encoding /Differences [24 /breve] >>",
					"<< /Type /Annot /Subtype /Widget /P 3 0 R /FT /Btn /T (ok) /AS /Off /Rect [72 600 92 620] " + FormPdf.states("Yes") + " >>",
					"<< /Type /Font /Subtype /Type1 /BaseFont /ZapfDingbats >>")), null);
			if (way == 0)
				doc.appendDocument(other);
			else
				doc.appendPage(other.getPageObject(0));
			PdfDictionary resources = ((AcroFormImpl) reload(doc).getAcroForm()).getDefaultResources();
			PdfDictionary encodings = (PdfDictionary) resources.get("Encoding");
			// the encoding itself, not the object that took its old number
			assertTrue(((PdfDictionary) encodings.get("PDFDocEncoding")).get("Type").isName("Encoding"), "way " + way);
			// the fonts of both forms
			PdfDictionary fonts = (PdfDictionary) resources.get("Font");
			assertTrue(fonts.get("Helv") != null && fonts.get("ZaDb") != null, "way " + way + ": " + fonts);
		}
	}

	@Test
	void pageBookmarksGoToTheirPages() throws Exception {
		PdfDocument doc = document(2);
		doc.createPageBookmarks();
		PdfDocument read = reload(doc);
		Bookmark root = read.getRootBookmark();
		assertNotNull(root);
		// Child 1 is the second bookmark, and its first action must go to page index 1.
		assertEquals(1, ((com.solvalio.pdfViewer.actions.GotoPageAction) ((com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode) root)
				.getChildBookmarkAt(1).getActions().get(0)).getPage().getPageIndex());
		// items are indirect objects, each linked to its parent and neighbours
		com.solvalio.pdf.objects.PdfDictionary outline = ((com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode) root).getDictionary();
		com.solvalio.pdf.objects.PdfDictionary second = (com.solvalio.pdf.objects.PdfDictionary) outline.get("Last");
		// getRaw is checked rather than get, so First must be stored as an indirect reference
		// instead of an inline dictionary.
		assertTrue(outline.getRaw("First") instanceof com.solvalio.pdf.objects.PdfReference);
		// With two pages, Last's Prev must be the same object as the outline's First, and Last's
		// Parent the outline itself.
		assertSame(outline.get("First"), second.get("Prev"));
		assertSame(outline, second.get("Parent"));
	}

	@Test
	void drawnTextIsExtractedAfterSaving() throws Exception {
		PdfDocument doc = document(1);
		doc.getPageObject(0).drawText("Hello layered world", new Font("Helvetica", Font.PLAIN, 12), Color.black, 20, 40, null);
		PdfDocument read = reload(doc);
		assertTrue(read.getText(0).contains("Hello layered"), read.getText(0));
	}

	@Test
	void encryptedDocumentOpensOnlyWithItsPassword() throws Exception {
		PdfDocument doc = document(2);
		// The settings object is taken as the test builds it; only the user password is used later
		// to open the result.
		doc.setEncryption(new EncryptionSettings("user", "owner", -4, EncryptionSettings.AES_128));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);

		// The password source is a lambda that returns the candidate passwords as an array.
		PdfDocument read = new PdfDocument(new ByteArrayInputStream(out.toByteArray()), () -> new String[] { "user" });
		assertEquals("100,200", widths(read));
		// A wrong password must raise PDFException instead of opening an unreadable document.
		assertThrows(PDFException.class, () -> new PdfDocument(new ByteArrayInputStream(out.toByteArray()), () -> new String[] { "wrong" }));
	}

	@Test
	void addedLayerIsListedAfterSaving() throws Exception {
		PdfDocument doc = document(1);
		doc.addLayer("Notes", 0);
		PdfDocument read = reload(doc);
		assertEquals(1, read.getLayerCount());
		assertEquals("Notes", read.getLayer(0).getName());
		// The layer added with 0 loads back as not visible.
		assertTrue(!read.getLayer(0).isVisible());
	}

	@Test
	void formFieldMadeOnAPageIsInTheSavedForm() throws Exception {
		PdfDocument doc = document(1);
		assertNotNull(doc.getPageObject(0).createFormField("city", "text", new Rectangle2D.Double(20, 20, 100, 20)));
		// An unknown kind returns null and must leave nothing behind, so the reloaded form has one
		// field and the page one annotation.
		assertNull(doc.getPageObject(0).createFormField("odd", "nosuchkind", new Rectangle2D.Double(20, 60, 100, 20)));
		PdfDocument read = reload(doc);
		assertEquals(1, read.getAcroForm().getFieldList().size());
		assertNotNull(read.getAcroForm().getField("city"));
		assertEquals(1, read.getIPage(0).getAnnotations().size());
	}

	@Test
	void flattenedFormLeavesItsFieldsLooksInThePageContent() throws Exception {
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(FormPdf.pdf("5 0 R", "5 0 R",
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Tx /T (city) /V (Zurich) /Rect [72 700 272 720] /AP << /N 6 0 R >> >>",
				ViewerKit.stream("/Type /XObject /Subtype /Form /BBox [0 0 200 20] /Resources << /Font << /Helv << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >>",
						"BT /Helv 12 Tf 2 5 Td (Zurich) Tj ET"))), null);
		doc.flattenForm(true, true);
		PdfDocument read = reload(doc);
		// After flattening both fields and comments, neither the AcroForm nor the widget
		// annotation survives, yet the value remains as page text.
		assertNull(read.getAcroForm());
		assertEquals(0, read.getIPage(0).getAnnotations().size());
		assertTrue(read.getPageTextRuns(0).toString().contains("Zurich"));
	}

	@Test
	void reorderedAnnotationsAreSavedInTheirNewOrder() throws Exception {
		String w = "<< /Type /Annot /Subtype /Widget /P 3 0 R /FT /Tx /Rect [72 700 272 720] /T ";
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(FormPdf.pdf("5 0 R 6 0 R 7 0 R", "5 0 R 6 0 R 7 0 R",
				w + "(a) >>", w + "(b) >>", w + "(c) >>")), null);
		// A subList is a view backed by the list it came from, so the moved annotations are copied
		// into their own Vector before the reorder.
		java.util.Vector moved = new java.util.Vector(doc.getPageObject(0).getAnnotations().subList(0, 1));
		// Moving "a" to position 3 of the three annotations puts it after "b" and "c".
		doc.getPageObject(0).reorderAnnotations(moved, 3);
		assertEquals("[b, c, a]", doc.getPageObject(0).getAnnotations().toString());
		assertEquals("[b, c, a]", reload(doc).getPageObject(0).getAnnotations().toString());
	}

	@Test
	void layerContentIsPaintedWhileItsLayerShows() throws Exception {
		PdfDocument doc = document(1);
		Graphics2D g = doc.getPageObject(0).createLayerGraphics(doc.addLayer("Red", 1));
		g.setColor(Color.red);
		g.fillRect(10, 10, 50, 50);
		PdfDocument read = reload(doc);
		Page page = read.getPageObject(0);
		// At 72 dpi, pixel (35, 35) lies inside the red square drawn on the layer with "Red" and
		// 1.
		assertEquals(0xFF0000, page.renderImage(72).getRGB(35, 35) & 0xFFFFFF);
		read.getLayer(0).setVisible(false);
		// The same Page is rendered again after hiding the layer, so visibility is read at render
		// time, not when the page is loaded.
		assertEquals(0xFFFFFF, page.renderImage(72).getRGB(35, 35) & 0xFFFFFF);
	}

	@Test
	void detachedAttachmentLeavesTheOtherOfTheSameName(@TempDir Path dir) throws Exception {
		File file = dir.resolve("notes.txt").toFile();
		PdfDocument doc = document(1);
		Files.write(file.toPath(), "first".getBytes("ISO-8859-1"));
		doc.attachFile(file);
		Files.write(file.toPath(), "second".getBytes("ISO-8859-1"));
		// The same path is attached twice with different contents, so both attachments carry the
		// name "notes.txt".
		doc.attachFile(file);
		// Index 1 is the second attachment, so detaching it must keep the first one even though
		// the names are the same.
		assertTrue(doc.detachFile((IEmbeddedFile) doc.getEmbeddedFiles().get(1)));
		PdfDocument read = reload(doc);
		assertEquals(1, read.getEmbeddedFiles().size());
		IEmbeddedFile kept = (IEmbeddedFile) read.getEmbeddedFiles().get(0);
		// Reading "first" shows the attachment that was kept holds the bytes written before the
		// first attach.
		assertEquals("first", new String(kept.getInputStream().readAllBytes(), "ISO-8859-1"));
	}
}
