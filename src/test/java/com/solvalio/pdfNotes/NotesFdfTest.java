package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.beans.NoDialogNotesBean;
import com.solvalio.pdfNotes.settings.PencilTool;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Comments exported from the notes bean as FDF and XFDF open again with their PDF (job 24). */
class NotesFdfTest {

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static PDFNotesBean bean() throws Exception {
		return (PDFNotesBean) new ViewerKit(NoDialogNotesBean::new).viewer;
	}

	@Test
	void exportedCommentsLoadWithTheirDocument(@TempDir Path dir) throws Exception {
		Path pdf = dir.resolve("form.pdf"); //$NON-NLS-1$
		Files.write(pdf, FormPdf.pdf("", "")); //$NON-NLS-1$ //$NON-NLS-2$
		PDFNotesBean bean = bean();
		bean.loadPDF(pdf.toString());
		SquareAnnotation square = new SquareAnnotation("a square", null); //$NON-NLS-1$
		square.setBounds(100, 100, 100, 50);
		((PdfDocument) bean.getDocument()).getPageObject(0).addAnnotation(square);
		bean.exportAnnotsAsFDF(dir.resolve("notes.fdf").toString()); //$NON-NLS-1$
		bean.exportAnnotsAsXFDF(dir.resolve("notes.xfdf").toString()); //$NON-NLS-1$

		for (String file : new String[] { "notes.fdf", "notes.xfdf" }) { //$NON-NLS-1$ //$NON-NLS-2$
			PDFNotesBean other = bean();
			if (file.endsWith(".fdf")) //$NON-NLS-1$
				other.loadFDF(dir.resolve(file).toString());
			else
				other.loadXFDF(dir.resolve(file).toString());
			PdfDocument doc = (PdfDocument) other.getDocument();
			assertEquals("form.pdf", doc.getPDFSource().getName(), file); //$NON-NLS-1$
			Annotation2 back = (Annotation2) doc.getAnnotationsOnPage(1).lastElement();
			assertEquals("a square", back.getContents(), file); //$NON-NLS-1$
			assertEquals(square.getRectangle(), back.getRectangle(), file);
		}
		// Linux gives an I/O error on reading this file, which the Open dialog reports
		Path unreadable = Files.createSymbolicLink(dir.resolve("bad.xfdf"), Path.of("/proc/self/mem")); //$NON-NLS-1$ //$NON-NLS-2$
		PDFException e = assertThrows(PDFException.class, () -> bean().loadDocument(unreadable.toString()));
		assertEquals("Error reading XFDF file " + unreadable, e.getMessage()); //$NON-NLS-1$
	}

	/**
	 * Drawn with their tools, each kind comes back from XFDF with its geometry (a callout's arrow and
	 * inner box too), colours, width, line ends and font.
	 */
	@Test
	void drawnKindsComeBackFromXfdfWithTheirEntries(@TempDir Path dir) throws Exception {
		Path pdf = dir.resolve("plain.pdf"); //$NON-NLS-1$
		Files.write(pdf, NotesCreateTest.PDF);
		NotesCreateTest t = new NotesCreateTest();
		t.bean = bean();
		t.bean.loadPDF(pdf.toString());
		SwingUtilities.invokeAndWait(() -> t.bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		AnnotToolbar tools = t.bean.getAnnotToolbar();
		t.draw(tools.getjbSquare(), 100, 100, 200, 150);
		t.draw(tools.getjbArrow(), 50, 150, 150, 200);
		t.clicks(tools.getjbPolygon(), 300, 150, 400, 150, 350, 220);
		t.draw(tools.getjbPencil(), 450, 300, 550, 350);
		Thread.sleep(300 + PencilTool.getTimerDelay());
		t.draw(tools.getjbFreeText(), 100, 400, 250, 450);
		t.draw(tools.getjbCallOut(), 300, 400, 450, 450);
		Vector drawn = ((PdfDocument) t.bean.getDocument()).getPageObject(0).getAnnotations();
		((Annotation2) drawn.get(0)).setInternalColor(Color.YELLOW);
		((Annotation2) drawn.get(0)).setBorderWidth(3);
		t.bean.exportAnnotsAsXFDF(dir.resolve("notes.xfdf").toString()); //$NON-NLS-1$

		PDFNotesBean other = bean();
		other.loadPDF(pdf.toString());
		other.importAnnotsFromXFDF(dir.resolve("notes.xfdf").toString()); //$NON-NLS-1$
		Vector back = ((PdfDocument) other.getDocument()).getPageObject(0).getAnnotations();
		assertEquals(6, back.size());
		for (int i = 0; i < 6; i++)
			for (String key : new String[] { "IC", "L", "LE", "IT", "Vertices", "InkList", "DA", "Q", "CL", "RD", "F", "BS" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
				PdfDictionary a = ((Annotation2) drawn.get(i)).getDictionary(), b = ((Annotation2) back.get(i)).getDictionary();
				assertEquals(String.valueOf(a.get(key)), String.valueOf(b.get(key)), a.get("Subtype") + " /" + key); //$NON-NLS-1$ //$NON-NLS-2$
			}
	}

	/** The blue pixels of the shot between two points of the page (PDF units from its top left). */
	private static int blue(ViewerKit kit, BufferedImage shot, double x0, double y0, double x1, double y1) {
		Point from = kit.onPage(1, x0, y0, kit.viewer), to = kit.onPage(1, x1, y1, kit.viewer);
		int blue = 0;
		for (int x = from.x; x < to.x; x++)
			for (int y = from.y; y < to.y; y++)
				blue += new Color(shot.getRGB(x, y)).getBlue() > 150 && new Color(shot.getRGB(x, y)).getRed() < 100 ? 1 : 0;
		return blue;
	}

	/** Fields flattened with the comments (flattenFields(true, false)) are drawn by the page, their widgets gone with the form. */
	@Test
	void fieldsFlattenedWithTheCommentsAreDrawnByThePage() throws Exception {
		ViewerKit kit = new ViewerKit(NoDialogNotesBean::new);
		PDFNotesBean bean = (PDFNotesBean) kit.viewer;
		bean.loadPDF(new ByteArrayInputStream(FormPdf.pdf("5 0 R", "5 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Tx /T (city) /V (Zurich) /DA (/Helv 12 Tf 0 0 1 rg) /Rect [72 700 272 720] >>"))); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
		SwingUtilities.invokeAndWait(() -> {
			try {
				bean.getMutableDocument().flattenFields(true, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		ViewerKit.settle();
		assertEquals(0, ((PdfDocument) bean.getDocument()).getPageObject(0).getAnnotations().size(), "no widget left");
		assertTrue(blue(kit, ViewerKit.shot(bean), 72, 72, 272, 92) > 20, "the field's value"); //$NON-NLS-1$
	}

	/**
	 * Flattened from the notes bean, comments and a field show where they were, drawn by the page:
	 * a square, a field's value, a highlight and a free text in its own font; undone, they are
	 * comments again.
	 */
	@Test
	void flattenedCommentsAndFieldsShowWhereTheyWere() throws Exception {
		ViewerKit kit = new ViewerKit(NoDialogNotesBean::new);
		PDFNotesBean bean = (PDFNotesBean) kit.viewer;
		bean.loadPDF(new ByteArrayInputStream(FormPdf.pdf("5 0 R", "5 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Tx /T (city) /V (Zurich) /DA (/Helv 12 Tf 0 0 1 rg) /Rect [72 700 272 720] >>"))); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		SquareAnnotation square = new SquareAnnotation("", null); //$NON-NLS-1$
		square.setBounds(100, 500, 100, 50);
		square.setInternalColor(Color.YELLOW);
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		quads.add(new Point2D[] { new Point2D.Double(300, 720), new Point2D.Double(400, 720), new Point2D.Double(300, 700), new Point2D.Double(400, 700) });
		FreeTextAnnotation text = new FreeTextAnnotation("iiiii", null); //$NON-NLS-1$
		text.setBounds(100, 300, 150, 40);
		text.setFont(new Font("Monospaced", Font.PLAIN, 12)); //$NON-NLS-1$
		text.setTextColor(Color.BLUE);
		PdfDocument doc = (PdfDocument) bean.getDocument();
		for (Annotation2 a : new Annotation2[] { square, new TextAnnotation2(null, quads, TextAnnotation2.HIGHLIGHT, null, null), text })
			doc.getPageObject(0).addAnnotation(a);
		ViewerKit.settle();
		Point inSquare = kit.onPage(1, 150, 267, bean), below = kit.onPage(1, 150, 320, bean);
		for (int step = 0; step < 2; step++) {
			BufferedImage shot = ViewerKit.shot(bean);
			assertEquals(Color.YELLOW.getRGB(), shot.getRGB(inSquare.x, inSquare.y), "the square's inside, step " + step); //$NON-NLS-1$
			assertEquals(Color.WHITE.getRGB(), shot.getRGB(below.x, below.y), "below the square, step " + step); //$NON-NLS-1$
			assertTrue(blue(kit, shot, 72, 72, 272, 92) > 20, "the field's value, step " + step); //$NON-NLS-1$
			// the page's own image: the square at its size, not at the view's
			BufferedImage image = ((Page) doc.getPageObject(0)).renderImage(72);
			assertEquals(0xffff00, image.getRGB(150, 267) & 0xffffff, "the page image's square, step " + step); //$NON-NLS-1$
			assertEquals(0xffffff, image.getRGB(206, 267) & 0xffffff, "right of the page image's square, step " + step); //$NON-NLS-1$
			if (step == 0)
				SwingUtilities.invokeAndWait(() -> {
					try {
						bean.getMutableDocument().flattenFields(false, true);
						bean.getMutableDocument().flattenAnnotations();
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				});
			ViewerKit.settle();
		}
		assertEquals(0, doc.getPageObject(0).getAnnotations().size());
		BufferedImage after = ViewerKit.shot(bean);
		Point mark = kit.onPage(1, 350, 82, bean);
		assertEquals(new Color(255, 255, 153), new Color(after.getRGB(mark.x, mark.y)), "the highlight, as see-through as shown"); //$NON-NLS-1$
		assertTrue(blue(kit, after, 120, 452, 136, 470) > 5, "five i's in Courier run past a Helvetica line"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		doc.getPageObject(0).removeAnnotation(square);
		assertEquals(0xffffff, ((Page) doc.getPageObject(0)).renderImage(72).getRGB(150, 267) & 0xffffff, "unflattened, the square's drawing left"); //$NON-NLS-1$
	}
}
