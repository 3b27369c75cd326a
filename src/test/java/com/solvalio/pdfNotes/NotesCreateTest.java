package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Annotations drawn with the toolbar tools on a page, saved and read back, undone and redone (jobs 19, 22). */
class NotesCreateTest {
	static final byte[] PDF = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>");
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
		Component glass = bean.getRootPane().getGlassPane();
		ViewerKit.drag(glass, at(x0, y0, glass), at(x1, y1, glass));
		ViewerKit.settle();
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
