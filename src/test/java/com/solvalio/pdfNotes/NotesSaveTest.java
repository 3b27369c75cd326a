/*
 * Drives the notes bean through save, save as, revert, close and open, and checks the written
 * files by reopening them with PdfDocument or by counting byte patterns. Each bean call that shows
 * a modal prompt runs on the event thread, while the test thread clicks through the prompt. The
 * shared NotesCreateTest instance supplies the bean, the drawing helper and the sample PDF, and it
 * is opened before and closed after every test. load always writes to doc.pdf in the temporary
 * directory, so a save without a new name writes back to that file.
 */
package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.ui.SingleLineFieldEditor;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Save, save as, revert and the unsaved-changes prompts of the notes bean; incremental and full saves (job 23). */
class NotesSaveTest {
	/**
	 * Helper instance whose bean every test here works on; open and close bracket each test.
	 */
	final NotesCreateTest kit = new NotesCreateTest();
	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception {
		kit.open();
	}

	@AfterEach
	void close() throws Exception {
		kit.close();
	}

	/**
	 * The file is always doc.pdf, so a later plain save or the toolbar's Save overwrites it. The
	 * fit-width zoom and the settle give the page view its final size before any square is drawn.
	 */
	void load(byte[] pdf) throws Exception {
		File f = dir.resolve("doc.pdf").toFile();
		Files.write(f.toPath(), pdf);
		kit.bean.setIncrementalLoad(false); // the page's components are there once the file is loaded
		kit.bean.loadPDF(f.getPath());
		SwingUtilities.invokeAndWait(() -> kit.bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
	}

	/**
	 * Drags a 100 by 50 square with the square tool, so square(100, 100) runs from (100, 100) to
	 * (200, 150).
	 */
	void square(double x, double y) throws Exception {
		kit.draw(kit.bean.getAnnotToolbar().getjbSquare(), x, y, x + 100, y + 50);
	}

	/** Runs the call on the event thread, answers the dialog it opens with the button, and waits for the call. */
	static <T> T answering(Callable<T> call, String... buttons) throws Exception {
		// The task is queued with invokeLater instead of invokeAndWait because the call blocks in
		// a modal dialog, and the test thread must stay free to click it.
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		// Buttons are pressed in the given order, one per dialog. After each click the loop waits
		// up to 50 x 50 ms = 2.5 s for that dialog to hide before it looks for the next one.
		for (String button : buttons) {
			JDialog d = ViewerKit.dialog();
			ViewerKit.click(d, button);
			for (int i = 0; i < 50 && d.isShowing(); i++)
				Thread.sleep(50);
		}
		// get rethrows a failure of the call wrapped in an ExecutionException, and throws a
		// TimeoutException if no result arrives within 20 seconds.
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Reads the file from disk, so the count shows what was written and not what the bean holds in
	 * memory; a page without an Annots entry counts as 0.
	 */
	static int annots(File f) throws Exception {
		PdfArray a = (PdfArray) new PdfDocument(f.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		return a == null ? 0 : a.size();
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so binary PDF data can be searched byte for byte. The
	 * search restarts one past each hit, so overlapping matches count as well: "aa" in "aaa"
	 * counts 2.
	 */
	static int count(byte[] data, String s) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int n = 0;
		for (int i = text.indexOf(s); i >= 0; i = text.indexOf(s, i + 1))
			n++;
		return n;
	}

	/**
	 * Follows one document from start to end: save to doc.pdf, save as to copy.pdf, revert from
	 * copy.pdf, then cancel on close, discard on load and discard on close.
	 */
	@Test
	void saveSaveAsRevertAndThePromptsForUnsavedChanges() throws Exception {
		load(NotesCreateTest.PDF);
		File doc = dir.resolve("doc.pdf").toFile();
		square(100, 100);
		assertTrue(kit.bean.isModified());

		// Plain save writes back to doc.pdf, the file load put the document in, after one prompt
		// answered Yes.
		assertTrue(answering(() -> kit.bean.save(), "Yes"), "save, after the demo version's warning");
		assertFalse(kit.bean.isModified());
		assertEquals(1, annots(doc));
		assertTrue(count(Files.readAllBytes(doc.toPath()), "(Example Vendor) Tj") > 0, "the demo mark is on the saved page");

		File copy = dir.resolve("copy.pdf").toFile();
		// Save as shows a file chooser. The inner invokeLater is queued before saveAs runs, and it
		// runs once the modal chooser pumps events, selecting copy.pdf and approving it. No button
		// names are passed because nothing else has to be answered.
		assertTrue(answering(() -> {
			SwingUtilities.invokeLater(() -> {
				try {
					JFileChooser chooser = ViewerKit.find(ViewerKit.dialog(), JFileChooser.class);
					chooser.setSelectedFile(copy);
					chooser.approveSelection();
				} catch (InterruptedException e) {
					// The Runnable cannot throw checked exceptions, so the interrupt from the
					// dialog lookup becomes an AssertionError.
					throw new AssertionError(e);
				}
			});
			return kit.bean.saveAs();
		}), "save as");
		assertEquals(1, annots(copy));
		// The source is now copy.pdf, so the revert below rereads copy.pdf with its one square.
		assertEquals(copy.getName(), kit.bean.getDocument().getPDFSource().getName(), "the document is now the copy");

		square(300, 300);
		assertEquals(2, kit.bean.getDocument().getIPage(0).getAnnotations().size());
		// revert asks for confirmation first; Revert drops the second, unsaved square.
		answering(() -> {
			kit.bean.revert();
			return null;
		}, "Revert");
		assertEquals(1, kit.bean.getDocument().getIPage(0).getAnnotations().size(), "revert reads the file again");
		Annotation2 read = (Annotation2) kit.bean.getDocument().getIPage(0).getAnnotations().get(0);
		// The read-back annotation's component may still be null right after revert, so this polls
		// up to 100 times, sleeping 50 ms and settling each time.
		for (int i = 0; i < 100 && read.getComponent() == null; i++) {
			Thread.sleep(50);
			ViewerKit.settle();
		}
		JComponent square = read.getComponent();
		assertEquals(kit.bean.getPageView(1), square.getParent(), "the square read back has its editor on the page");
		// The left and right edges of the editor must match page x 100 and 200, the first square's
		// span, within 2 pixels.
		assertEquals(kit.at(100, 100, kit.bean.getPageView(1)).x, square.getX(), 2);
		assertEquals(kit.at(200, 100, kit.bean.getPageView(1)).x, square.getX() + square.getWidth(), 2);
		assertFalse(kit.bean.isModified());

		square(300, 300);
		// The new square makes close(true) prompt, and Cancel makes it return false.
		assertFalse(answering(() -> kit.bean.close(true), "Cancel"), "cancel keeps the document open");
		// Loading with unsaved changes prompts to save; No discards the square, and the load
		// switches the source from copy.pdf back to doc.pdf.
		answering(() -> {
			kit.bean.loadPDF(doc.getPath());
			return null;
		}, "No");
		assertEquals(doc.getName(), kit.bean.getDocument().getPDFSource().getName(), "opening another file after the revert asks to save, not to revert");
		square(300, 300);
		// copy.pdf still holds only the first square, so neither the discard on load nor the close
		// wrote to it.
		assertTrue(answering(() -> kit.bean.close(true), "No"), "no closes without saving");
		assertEquals(1, annots(copy));
	}

	/** Closing the prompt for unsaved changes, as with its window's close button, cancels opening another file. */
	@Test
	void closingThePromptForUnsavedChangesKeepsThem() throws Exception {
		load(NotesCreateTest.PDF);
		square(100, 100);
		File other = dir.resolve("other.pdf").toFile();
		Files.write(other.toPath(), NotesCreateTest.PDF);
		// Runs on the event thread like answering, but the prompt is closed with a window event
		// and not with a button.
		FutureTask<Object> task = new FutureTask<Object>(() -> {
			kit.bean.loadPDF(other.getPath());
			return null;
		});
		SwingUtilities.invokeLater(task);
		JDialog d = ViewerKit.dialog();
		// WINDOW_CLOSING sent on the event thread acts as the title bar's close button does.
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		// The load call returns without opening other.pdf.
		task.get(20, TimeUnit.SECONDS);
		assertEquals("doc.pdf", kit.bean.getDocument().getPDFSource().getName(), "the document stays open");
		assertEquals(1, kit.bean.getDocument().getIPage(0).getAnnotations().size(), "with its unsaved square");
		assertTrue(kit.bean.isModified());
	}

	@Test
	void usageRightsSaveIncrementallyOtherwiseTheFileIsRewritten() throws Exception {
		// A catalog with a /Perms /UR3 usage-rights entry that allows creating annotations. The
		// loop saves this file and the plain sample, and only the first one is expected to be
		// saved incrementally.
		byte[] rights = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /Perms << /UR3 << /Reference [<< /TransformMethod /UR3 /TransformParams << /Annots [/Create] >> >>] >> >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>");
		for (byte[] pdf : new byte[][] { rights, NotesCreateTest.PDF }) {
			kit.bean.loadPDF(new ByteArrayInputStream(pdf));
			ViewerKit.settle();
			square(100, 100);
			File out = dir.resolve("out.pdf").toFile();
			kit.bean.saveDocument(out.getPath());
			byte[] saved = Files.readAllBytes(out.toPath());
			// An incremental save appends to the original bytes, so the output starts with them
			// and has a second %%EOF; a full rewrite has a single %%EOF and different leading
			// bytes.
			boolean incremental = pdf == rights;
			assertEquals(incremental, Arrays.equals(pdf, Arrays.copyOf(saved, pdf.length)), "the original bytes come first");
			assertEquals(incremental ? 2 : 1, count(saved, "%%EOF"));
			// After the checks the document's modified flag is cleared, so the next loadPDF in the
			// loop does not stop at the unsaved-changes prompt and block this thread.
			assertEquals(1, annots(out));
			((PdfDocument) kit.bean.getDocument()).setModified(false);
		}
	}

	@Test
	void aSaveLeavesUntouchedStickyNotesAndRepliesAsRead() throws Exception {
		// A sticky note (object 4) and a reply to it (IRT 4 0 R, RT /R), both left untouched; the
		// square drawn next gives the save something to write.
		load(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 5 0 R] >>",
				"<< /Type /Annot /Subtype /Text /Rect [400 650 420 670] /Contents (note) /NM (n1) >>",
				"<< /Type /Annot /Subtype /Text /Rect [400 650 420 670] /Contents (reply) /IRT 4 0 R /RT /R /NM (n2) >>"));
		square(100, 100);
		File out = dir.resolve("out.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray annots = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		for (int i = 0; i < 2; i++)
			assertEquals("[400 650 420 670]", String.valueOf(((PdfDictionary) annots.get(i)).get("Rect")).replace(".0", ""), "note " + i);
		PdfDictionary reply = (PdfDictionary) annots.get(1);
		// getRaw gives the IRT value as the reference text, so the comparison sees "4 0 R" and not
		// the resolved dictionary.
		assertEquals("4 0 R /R", reply.getRaw("IRT") + " " + reply.get("RT"), "the reply still refers to its note");
	}

	@Test
	void textFieldsTypedInAndUntouchedKeepTheirValuesInTheSavedFile() throws Exception {
		// Common start of both widget dictionaries: text fields (FT Tx) on page object 3, with a
		// default appearance of Helvetica 12 in black.
		String w = "<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) /FT /Tx ";
		// The name field has the value Bob and the who field has none; their rectangles sit at y
		// 700 and 600, 100 points apart.
		load(FormPdf.pdf("5 0 R 6 0 R", "5 0 R 6 0 R", w + "/T (name) /Rect [72 700 272 720] /V (Bob) >>", w + "/T (who) /Rect [72 600 272 620] >>"));
		SingleLineFieldEditor who = null; // the lower field
		// Screen y grows downward, so the editor with the largest y is the lower field, who at PDF
		// y 600.
		for (Component c : kit.bean.getPageView(1).getComponents())
			if (c instanceof SingleLineFieldEditor && (who == null || c.getY() > who.getY()))
				who = (SingleLineFieldEditor) c;
		Component field = who;
		SwingUtilities.invokeAndWait(() -> {
			// Press, release and click at (5, 5) inside the field with button 1 and a click count
			// of 1, the events one real click produces.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				field.dispatchEvent(new MouseEvent(field, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		ViewerKit.settle();
		assertTrue(who.isActive(), "the click opens the field's editor");
		JTextField editor = ViewerKit.find(who, JTextField.class);
		SwingUtilities.invokeAndWait(() -> editor.setText("Grace"));
		answering(() -> { // the toolbar's Save, after the demo version's warning
			kit.bean.getEditToolbar().getjbSave().doClick();
			return null;
		}, "Yes");
		ViewerKit.settle();
		// The toolbar's Save writes to doc.pdf, the file load wrote.
		byte[] saved = Files.readAllBytes(dir.resolve("doc.pdf"));
		// Each value must appear exactly once: the typed value is written, and the untouched one
		// is kept and not duplicated.
		assertEquals(1, count(saved, "/V (Grace)"), "the typed value");
		assertEquals(1, count(saved, "/V (Bob)"), "the untouched value");
		// the toolbar's Print prints both values (the page has nothing else dark), 100 points apart
		System.setProperty("printer.output.dir", Files.createDirectory(dir.resolve("printed")).toString());
		// Printing shows two dialogs, each answered with Print.
		answering(() -> {
			kit.bean.getToolbar().getjbPrint().doClick();
			return null;
		}, "Print", "Print");
		BufferedImage page = ImageIO.read(dir.resolve("printed").toFile().listFiles()[0]);
		int top = -1, bottom = -1;
		// A pixel counts as dark when its red and blue parts are both under 100; top is the first
		// dark row and bottom the last.
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) >> 16 & 0xFF) < 100 && (page.getRGB(x, y) & 0xFF) < 100) {
					top = top < 0 ? y : top;
					bottom = y;
				}
		// A gap of more than 50 rows between the first and last dark row means both values printed
		// and not just one.
		assertTrue(top >= 0 && bottom - top > 50, "printed values from row " + top + " to " + bottom);
	}
}
