/*
 * Opens a sound note's properties dialog through SoundPropertiesController, picks red and presses
 * OK. It then checks the return code, the note's colour, the sound tool's default colour, and that
 * undo brings the old colour back. The note holds a 2000-byte silent 16-bit mono clip and is added
 * straight to the page of a one-page blank document.
 */
package com.solvalio.pdfNotes.callout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.SoundTool;

class SoundPropertiesControllerTest {
	private final JFrame frame = new JFrame();

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void thePropertiesDialogRecolorsTheNoteUndoablyAndKeepsTheColourAsToolDefault() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(300, 300);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		doc.saveToStream(pdf);
		PDFNotesBean bean = new PDFNotesBean();
		frame.getContentPane().add(bean);
		bean.loadPDF(new ByteArrayInputStream(pdf.toByteArray()));
		Page page = (Page) bean.getDocument().getIPage(0);
		SoundAnnotation note = new SoundAnnotation(0, null);
		note.setContent(new byte[2000], new AudioFormat(11025, 16, 1, true, false));
		page.addAnnotation(note);
		Color before = note.getColor();

		// 99 is a sentinel that stays unless showSoundDialog returns; after OK the test expects 0.
		AtomicInteger result = new AtomicInteger(99);
		// showSoundDialog blocks while its modal dialog is up, so it runs on its own thread while
		// the test polls up to 200 times, 50 ms apart, for the dialog.
		Thread shown = new Thread(() -> result.set(new SoundPropertiesController().showSoundDialog(frame, bean, 0, true, note, "Sound", true))); //$NON-NLS-1$
		shown.start();
		SoundPropertiesDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof SoundPropertiesDialog && w.isShowing())
					dialog = (SoundPropertiesDialog) w;
		}
		SoundPropertiesDialog shownDialog = dialog;
		SwingUtilities.invokeAndWait(() -> {
			shownDialog.getColorChooser().setColor(Color.red);
			shownDialog.getOkButton().doClick();
		});
		// Waits at most 5 s for showSoundDialog to return.
		shown.join(5000);

		assertEquals(0, result.get());
		assertEquals(Color.red, note.getColor());
		assertEquals(Color.red, SoundTool.getDefaultColor());
		SwingUtilities.invokeAndWait(() -> bean.getUndoManager().undo());
		assertEquals(before, note.getColor());
		// The default colour is static, so it is reset here to keep red from carrying into later
		// tests.
		SoundTool.setDefaultColor(Color.yellow);
	}
}
