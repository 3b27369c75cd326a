package com.solvalio.pdfNotes.callout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;

import hosts.sound.SoundCard;

class AudioRecorderTest {
	private final JFrame frame = new JFrame();

	@AfterEach
	void closeWindows() {
		frame.dispose();
	}

	private static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static SoundRecorderDialog showingDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof SoundRecorderDialog && w.isShowing()) {
					return (SoundRecorderDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the recorder dialog did not open"); //$NON-NLS-1$
	}

	@Test
	void aRecordingPlaysThroughTheSpeakerAndIsSavedToTheAnnotation() throws Exception {
		frame.setSize(400, 300);
		SoundAnnotation annotation = new SoundAnnotation(0, null);
		AtomicInteger result = new AtomicInteger(99);
		Thread shown = new Thread(() -> result.set(AudioRecorder.showDialog(frame, annotation, true)));
		shown.start();
		SoundRecorderDialog dialog = showingDialog();

		click(dialog.getRecordButton());
		Thread.sleep(1000);
		click(dialog.getRecordButton());
		assertTrue(dialog.getNoAudioLabel().getText().startsWith("Length: "), dialog.getNoAudioLabel().getText()); //$NON-NLS-1$

		SoundCard.getPlayed();
		click(dialog.getPlayButton());
		Thread.sleep(200);
		for (int i = 0; i < 100 && !dialog.getRecordButton().isEnabled(); i++) {
			Thread.sleep(100);
		}
		byte[] played = SoundCard.getPlayed();

		click(dialog.getOkButton());
		shown.join(5000);
		assertEquals(AudioRecorder.RESULT_SAVED, result.get());
		// 16-bit mono at 11025 Hz: about a second of samples, all of which reached the speaker.
		assertEquals(11025, annotation.getFormat().getSampleRate());
		assertTrue(annotation.getContent().length > 15000, "recorded " + annotation.getContent().length + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(annotation.getContent(), played);
	}
}
