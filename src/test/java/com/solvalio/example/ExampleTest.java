/*
 * Runs the Example program's commands in-process and checks what they do. It makes a PDF from a
 * text file, assembles it into a two-page copy and extracts its text. It also opens the viewer and
 * notes windows, whose painted content and close handling are inspected through Swing.
 */
package com.solvalio.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.ViewerNavigationTest;

class ExampleTest {

	/**
	 * Captures everything main prints by swapping System.out for a UTF-8 buffer, and restores the
	 * old stream in finally so a failing command cannot leave output redirected.
	 */
	private static String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Example.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	void theLibraryStartsMakeAssembleAndReadADocument(@TempDir Path dir) throws Exception {
		File text = dir.resolve("in.txt").toFile();
		Files.write(text.toPath(), "Hello example\nsecond line\n".getBytes("UTF-8"));
		String made = dir.resolve("made.pdf").toString(), twice = dir.resolve("twice.pdf").toString();

		assertTrue(run("document", text.getPath(), made).contains("1 page"));
		// The assembler command writes twice.pdf with two pages taken from the one-page file,
		// which the next line confirms by reading it back.
		assertTrue(run("assembler", made, twice).contains("2 page"));
		assertEquals(2, new PdfDocument(twice, null).getPageCount());
		assertTrue(run("text", twice).contains("Hello example"));
	}

	@Test
	void theViewerAndNotesWindowsPaintTheFirstPage(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("square.pdf").toFile();
		Files.write(pdf.toPath(), ViewerNavigationTest.pdf(1));
		for (String bean : new String[] { "viewer", "notes" }) {
			run(bean, pdf.getPath());
			// The window just opened is taken to be the last entry of Frame.getFrames.
			JFrame frame = (JFrame) Frame.getFrames()[Frame.getFrames().length - 1];
			BufferedImage shot = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			boolean blue = false;
			// Painting can lag behind the window opening, so the content pane is painted into an
			// image on the event thread up to 50 times, 200 ms apart (about 10 seconds), until the
			// page's blue square appears.
			for (int attempt = 0; attempt < 50 && !blue; attempt++) {
				Thread.sleep(200);
				SwingUtilities.invokeAndWait(() -> {
					Graphics2D g = shot.createGraphics();
					frame.getContentPane().paint(g);
					g.dispose();
				});
				blue = contains(shot, Color.blue);
			}
			SwingUtilities.invokeAndWait(frame::dispose);
			assertTrue(blue, bean + " shows the page's blue square");
		}
	}

	@Test
	void closingTheNotesWindowWithChangesAsksAndCancelKeepsIt(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("square.pdf").toFile();
		Files.write(pdf.toPath(), ViewerNavigationTest.pdf(1));
		run("notes", pdf.getPath());
		JFrame frame = (JFrame) Frame.getFrames()[Frame.getFrames().length - 1];
		// The bean is the first component of the content pane; marking its document modified is
		// what makes closing ask before it goes.
		PDFNotesBean bean = (PDFNotesBean) frame.getContentPane().getComponent(0);
		((PdfDocument) bean.getDocument()).setModified(true);
		// The close is posted with invokeLater, not invokeAndWait, because the dialog it raises
		// would block the wait; the test thread stays free to find the dialog and press Cancel.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		ViewerKit.click(ViewerKit.dialog(), "Cancel");
		ViewerKit.settle();
		assertTrue(frame.isShowing() && bean.getDocument() != null, "cancel keeps the window and its document");
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	/**
	 * Compares RGB without alpha and stops at the first matching pixel.
	 */
	private static boolean contains(BufferedImage img, Color c) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff))
					return true;
		return false;
	}
}
