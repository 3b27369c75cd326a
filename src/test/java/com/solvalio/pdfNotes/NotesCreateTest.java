package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfNotes.settings.StickyNoteTool;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Annotations drawn with the toolbar tools on a page, saved and read back, undone and redone (jobs 19, 22). */
class NotesCreateTest {
	static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			ViewerKit.stream("", "BT /F1 24 Tf 72 700 Td (Hello World of text) Tj ET"),
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
	JFrame frame = new JFrame();
	PDFNotesBean bean;

	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			bean = new NoDialogNotesBean();
			frame.getContentPane().add(bean);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
		bean.loadPDF(new ByteArrayInputStream(PDF));
		SwingUtilities.invokeAndWait(() -> bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	Point at(double x, double y, Component c) {
		JComponent page = bean.getPageView(1);
		Insets in = page.getInsets();
		double s = (page.getWidth() - in.left - in.right) / 612.0;
		return SwingUtilities.convertPoint(page, new Point((int) (in.left + x * s), (int) (in.top + y * s)), c);
	}

	void draw(JToggleButton tool, double x0, double y0, double x1, double y1) throws Exception {
		SwingUtilities.invokeAndWait(tool::doClick);
		drag(x0, y0, x1, y1);
	}

	/** Drags on the page off the event thread, answering OK to each properties dialog it opens. */
	void drag(double x0, double y0, double x1, double y1) throws Exception {
		Component glass = bean.getRootPane().getGlassPane();
		FutureTask<Object> drag = ViewerKit.later(() -> {
			ViewerKit.drag(glass, at(x0, y0, glass), at(x1, y1, glass));
			return null;
		});
		while (!drag.isDone()) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					ViewerKit.click((JDialog) w, "OK");
			Thread.sleep(50);
		}
		drag.get();
		ViewerKit.settle();
	}

	PdfArray savedAnnots(Path dir) throws Exception {
		File out = dir.resolve("a.pdf").toFile();
		bean.saveDocument(out.getPath());
		return (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
	}

	static double[] numbers(Object array) throws Exception {
		return ((PdfArray) array).toDoubleArray();
	}

	/**
	 * Each kind's tool (toolbar command), a drag or click on the page (PDF units from the top left;
	 * the text runs from x 72 at y 700 up), and what the saved annotation holds: its subtype, its
	 * Rect (x0 y0 x1 y1, '-' for a side not checked) and the kind's own key.
	 */
	@ParameterizedTest
	@CsvSource({ "Note, 200, 150, 200, 150, Text, 200 - - 642, C",
			"FreeText, 100, 100, 200, 150, FreeText, 100 642 200 692, DA",
			"TypeWriter, 100, 100, 200, 150, FreeText, 100 642 200 692, IT=/FreeTextTypewriter",
			"Callout, 100, 100, 200, 150, FreeText, 94 - - 698, IT=/FreeTextCallout",
			"Highlight, 80, 70, 250, 100, Highlight, 72 - - -, QuadPoints",
			"Underline, 80, 70, 250, 100, Underline, 72 - - -, QuadPoints",
			"StrikeOut, 80, 70, 250, 100, StrikeOut, 72 - - -, QuadPoints",
			"Squiggly, 80, 70, 250, 100, Squiggly, 72 - - -, QuadPoints",
			"StrikeOutTextEdit, 80, 70, 250, 100, StrikeOut, 72 - - -, IRT",
			"StampApproved, 300, 400, 300, 400, Stamp, - - - -, Name=/Approved",
			"Link, 80, 70, 250, 100, Link, 80 692 250 722, BS",
			"AttachFileAnnot, 300, 400, 300, 400, FileAttachment, 300 - - 392, Name=/PushPin",
			"Sound, 300, 400, 300, 400, Sound, 300 - - 392, Name=/Speaker",
			"Signature, 80, 70, 250, 100, Widget, 80 692 250 722, FT=/Sig" })
	void eachKindDrawnWithItsToolIsSavedWhereDrawn(String command, double x0, double y0, double x1, double y1, String subtype,
			String rect, String key, @TempDir Path dir) throws Exception {
		AbstractButton tool = button(bean.getAnnotToolbar(), command);
		SwingUtilities.invokeAndWait(() -> {
			if (tool != null)
				tool.doClick();
			else
				bean.actionPerformed(new ActionEvent(bean, ActionEvent.ACTION_PERFORMED, command.intern()));
		});
		drag(x0, y0, x1, y1);
		PdfArray annots = savedAnnots(dir);
		PdfDictionary a = null;
		for (int i = 0; i < annots.size(); i++)
			if (("/" + subtype).equals(String.valueOf(((PdfDictionary) annots.get(i)).get("Subtype"))))
				a = (PdfDictionary) annots.get(i);
		assertNotNull(a, command + " saves a " + subtype + ": " + annots);
		double[] r = numbers(a.get("Rect"));
		String[] want = rect.split(" ");
		for (int i = 0; i < 4; i++)
			if (!want[i].equals("-"))
				assertEquals(Double.parseDouble(want[i]), r[i], 2.5, command + " Rect " + a.get("Rect"));
		if (subtype.equals("Stamp"))
			assertTrue(r[0] < 300 && r[2] > 300 && r[1] < 392 && r[3] > 392, "the stamp covers the click: " + a.get("Rect"));
		String[] kv = key.split("=");
		assertNotNull(a.get(kv[0]), command + " saves /" + kv[0]);
		if (kv.length > 1)
			assertEquals(kv[1], String.valueOf(a.get(kv[0])));
		if (command.equals("Callout")) {
			double[] cl = numbers(a.get("CL"));
			assertEquals(100, cl[cl.length - 2], 2.5, "the callout's arrow starts where the drag did: " + a.get("CL"));
			assertEquals(692, cl[cl.length - 1], 2.5, "the callout's arrow starts where the drag did: " + a.get("CL"));
		}
	}

	/** A tool made sticky stays selected after use: two clicks place two notes. */
	@Test
	void aStickyToolPlacesOneAnnotationPerClick(@TempDir Path dir) throws Exception {
		StickyNoteTool.setToolSticky(true);
		try {
			SwingUtilities.invokeAndWait(bean.getAnnotToolbar().getjbNote()::doClick);
			drag(100, 100, 100, 100);
			drag(300, 300, 300, 300);
			assertEquals(2, savedAnnots(dir).size());
		} finally {
			StickyNoteTool.setToolSticky(false);
		}
	}

	static AbstractButton button(Container c, String command) {
		if (c instanceof AnnotToolbar)
			for (Component item : ((AnnotToolbar) c).getJmAddStamps().getComponents())
				if (item instanceof AbstractButton && command.equals(((AbstractButton) item).getActionCommand()))
					return (AbstractButton) item;
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, command) != null)
				return button((Container) child, command);
		}
		return null;
	}

	@Test
	void aSquareDrawnWithTheToolIsSavedWhereDrawnAndUndoes(@TempDir Path dir) throws Exception {
		AnnotToolbar t = bean.getAnnotToolbar();
		draw(t.getjbSquare(), 100, 100, 200, 150);
		File out = dir.resolve("a.pdf").toFile();
		bean.saveDocument(out.getPath());
		PdfDocument doc = new PdfDocument(out.getPath(), null);
		PdfArray annots = (PdfArray) doc.getPageObject(0).getPageDictionary().get("Annots");
		assertEquals(1, annots.size());
		PdfDictionary square = (PdfDictionary) annots.get(0);
		assertEquals("Square", String.valueOf(square.get("Subtype")).replace("/", ""));
		PdfArray rect = (PdfArray) square.get("Rect");
		double[] drag = { 100, 642, 200, 692 };
		for (int i = 0; i < 4; i++)
			assertEquals(drag[i], Double.parseDouble(String.valueOf(rect.get(i))), 2, "the Rect covers the drag: " + rect);

		com.solvalio.pdf.dom.IPDFPage page = bean.getDocument().getIPage(0);
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		assertEquals(0, ((com.solvalio.pdf.document.Page) page).getAnnotations().size(), "undo takes the square away");
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().redo());
		assertEquals(1, ((com.solvalio.pdf.document.Page) page).getAnnotations().size(), "redo puts it back");
	}
}
