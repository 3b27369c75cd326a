/*
 * Tests sound notes against the SoundCard class, whose getPlayed returns the bytes sent to
 * playback. The first test picks the sound tool, clicks the page to open the recorder, and records
 * for about a second. It then confirms both dialogs, checks the resulting sound annotation, and
 * checks that its widget plays exactly the recorded bytes. The second test gives the recorder a
 * 24-bit clip directly and checks that the record button is enabled afterwards. Every window is
 * disposed after each test.
 */
package com.solvalio.pdfNotes.callout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.annotations.ui.SoundWidget;
import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;

import hosts.sound.SoundCard;

class AudioRecorderTest {
	private final JFrame frame = new JFrame();

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing every window also removes dialogs a failing test left open, so they cannot be
		// found by the next test's polling.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Polls all windows up to 200 times, 50 ms apart (about 10 s), for a showing window of the
	 * given class, and fails with an AssertionError if none appears.
	 */
	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " did not open"); //$NON-NLS-1$
	}

	@Test
	void theSoundToolRecordsThroughTheMicrophoneAndTheNotePlaysIt() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		doc.saveToStream(pdf);
		// The one-element array lets the lambda, which runs on the event thread, hand the bean
		// back to the test thread.
		PDFNotesBean[] made = new PDFNotesBean[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new PDFNotesBean();
			frame.getContentPane().add(made[0]);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
		PDFNotesBean bean = made[0];
		bean.loadPDF(new ByteArrayInputStream(pdf.toByteArray()));
		SwingUtilities.invokeAndWait(() -> frame.validate());

		// Pick the sound tool and click on the page: the recorder opens.
		SwingUtilities.invokeAndWait(() -> bean.actionPerformed(new ActionEvent(bean, 0, "Sound"))); //$NON-NLS-1$
		Component glass = bean.getRootPane().getGlassPane();
		JComponent page = bean.getPageView(1);
		// The tool takes its mouse events on the glass pane, so the point 100 pixels in from the
		// page's top left is converted from the page's parent to glass pane coordinates.
		Point p = SwingUtilities.convertPoint(page.getParent(), page.getX() + 100, page.getY() + 100, glass);
		// Sent from a separate thread because the click opens the modal recorder, which would
		// otherwise hold up the test thread before showing can find it.
		new Thread(() -> {
			long t = System.currentTimeMillis();
			glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, t, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		}).start();

		SoundRecorderDialog recorder = showing(SoundRecorderDialog.class);
		// The first click starts recording and the second, a second later, stops it, after which
		// the label reports a length.
		click(recorder.getRecordButton());
		Thread.sleep(1000);
		click(recorder.getRecordButton());
		assertTrue(recorder.getNoAudioLabel().getText().startsWith("Length: "), recorder.getNoAudioLabel().getText()); //$NON-NLS-1$
		click(recorder.getOkButton());
		// The recorder's OK opens the properties dialog, and its OK places the note.
		click(showing(SoundPropertiesDialog.class).getOkButton());

		SoundAnnotation annotation = null;
		// Polls up to 100 times, 50 ms apart, for the note to reach the page.
		for (int i = 0; i < 100 && annotation == null; i++) {
			Thread.sleep(50);
			if (bean.getDocument().getIPage(0).getAnnotations().size() > 0)
				annotation = (SoundAnnotation) bean.getDocument().getIPage(0).getAnnotations().get(0);
		}
		// 16-bit mono at 11025 Hz: about a second of samples.
		assertEquals(11025, annotation.getFormat().getSampleRate());
		// One second at 11025 samples of 2 bytes is 22050 bytes, so more than 15000 bytes means
		// roughly two thirds of a second or more was kept.
		assertTrue(annotation.getContent().length > 15000, "recorded " + annotation.getContent().length + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, bean.getDocument().getIPage(0).getAnnotations().size());

		// Clicking the note's widget plays every recorded sample through the speaker.
		SoundCard.getPlayed();
		SoundWidget played = new SoundWidget(annotation, null, bean);
		SwingUtilities.invokeAndWait(() -> played.showPopup(0, 0));
		// Waits up to 5 s for playback to start, then up to 10 s for it to end, so the comparison
		// sees the whole clip.
		for (int i = 0; i < 100 && !played.getSoundPlayer().isPlaying(); i++)
			Thread.sleep(50);
		for (int i = 0; i < 100 && played.getSoundPlayer().isPlaying(); i++)
			Thread.sleep(100);
		assertArrayEquals(annotation.getContent(), SoundCard.getPlayed());
	}

	@Test
	void aClipNoSpeakerCanPlayLeavesPlayAndRecordReady() throws Exception {
		// The fields are set directly, without recording: 3 * 4410 bytes is 4410 frames of 3
		// bytes, which is a tenth of a second at 44100 Hz.
		AudioRecorder recorder = new AudioRecorder();
		SwingUtilities.invokeAndWait(() -> {
			recorder.dialog = SoundRecorderDialog.createForWindow(frame);
			// as loaded from a 24-bit WAV file, which the sound card does not play
			recorder.audioFormat = new AudioFormat(44100, 24, 1, true, false);
			recorder.audioData = new byte[3 * 4410];
			recorder.startPlayback();
		});
		assertTrue(recorder.dialog.getRecordButton().isEnabled(), "record is enabled again");
	}
}
