/*
 * Lets the user record, load, play back and save a sound clip for a SoundAnnotation through a
 * SoundRecorderDialog. showDialog builds one recorder, initDialog wires the dialog's buttons to
 * actionPerformed, and the Save and Cancel handlers set result before disposing the dialog. The
 * fields inputLine and outputLine are null while idle, and non-null while recording or playing.
 * Background threads write the recording to a temporary WAV file and refresh the status label
 * every half second, locking on this recorder while they read those lines. A finished recording or
 * a loaded file ends up as raw frames in audioData, described by audioFormat.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.IconLoader;

public class AudioRecorder extends Thread implements ActionListener {
	protected TargetDataLine inputLine;
	protected SourceDataLine outputLine;
	protected AudioInputStream recordStream;
	private Thread recordWriter;
	protected File tempFile;
	private SoundAnnotation annotation;
	protected SoundRecorderDialog dialog;
	byte[] audioData;
	protected AudioFormat audioFormat;
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String SAVE_COMMAND = "Save";
	private static final String LOAD_FILE_COMMAND = "LoadFile";
	private static final String PLAY_COMMAND = "Play";
	private static final String RECORD_COMMAND = "Record";
	private int result;
	public static final int RESULT_CANCELLED = -1;
	public static final int RESULT_SAVED = 0;

	/**
	 * Formats that selectMicrophone tries in array order, stopping at the first one the chosen
	 * mixer accepts. The arguments are sample rate, bits per sample, channels, signed and
	 * big-endian.
	 */
	private static AudioFormat[] supportedFormats = {
			// First choose 16-bit 11.025kHz mono
			new AudioFormat(11025, 16, 1, true, false),
			new AudioFormat(11025, 16, 1, true, true),
			new AudioFormat(11025, 16, 1, false, true),
			new AudioFormat(11025, 16, 1, false, false),
			// Next try 16-bit 22.050 kHz mono
			new AudioFormat(22050, 16, 1, true, false),
			new AudioFormat(22050, 16, 1, true, true),
			new AudioFormat(22050, 16, 1, false, true),
			new AudioFormat(22050, 16, 1, false, false),
			// Next try 16-bit 11.025 kHz stereo
			new AudioFormat(11025, 16, 2, true, false),
			new AudioFormat(11025, 16, 2, true, true),
			new AudioFormat(11025, 16, 2, false, true),
			new AudioFormat(11025, 16, 2, false, false),
			// Finally try 16-bit 22.050 kHz stereo
			new AudioFormat(22050, 16, 2, true, false),
			new AudioFormat(22050, 16, 2, true, true),
			new AudioFormat(22050, 16, 2, false, true),
			new AudioFormat(22050, 16, 2, false, false) };

	/**
	 * Two decimal places: a position of 2,500,000 microseconds is shown as "2.50".
	 */
	protected static final DecimalFormat timeFormat = new DecimalFormat("0.00");

	public static int showDialog(Window parent, SoundAnnotation annotation,
			boolean allowSave) {
		AudioRecorder rec = new AudioRecorder();
		return rec.initDialog(parent, annotation, allowSave);
	}

	/**
	 * Returns result as soon as setVisible returns. If the dialog closes by any path other than
	 * Save or Cancel, result keeps its default of 0, which equals RESULT_SAVED.
	 */
	private int initDialog(Window parent, SoundAnnotation annot, boolean allowSave) {
		this.annotation = annot;
		dialog = SoundRecorderDialog.createForWindow(parent);

		// Centres the dialog over its parent. With an 800x600 parent at (100,50) and a 400x300
		// dialog, the offsets are 200 and 150, so the dialog lands at (300,200).
		int ownerOffsetX = (parent.getWidth() - dialog.getWidth()) / 2;
		int ownerOffsetY = (parent.getHeight() - dialog.getHeight()) / 2;
		dialog.setLocation(parent.getX() + ownerOffsetX, parent.getY()
				+ ownerOffsetY);
		// Fills the microphone combo before the dialog is shown, so selectMicrophone always has an
		// entry to read.
		populateMicrophones();
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(SAVE_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getLoadFileButton().setActionCommand(LOAD_FILE_COMMAND);
		dialog.getLoadFileButton().addActionListener(this);
		dialog.getPlayButton().setActionCommand(PLAY_COMMAND);
		dialog.getPlayButton().addActionListener(this);
		dialog.getRecordButton().setActionCommand(RECORD_COMMAND);
		dialog.getRecordButton().addActionListener(this);

		// Without save rights the user can still record and play, but cannot keep the result or
		// load a file.
		if (!allowSave) {
			dialog.getOkButton().setEnabled(false);
			dialog.getLoadFileButton().setEnabled(false);
		}

		dialog.setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		// Commands are matched by reference (==). This works because initDialog set these same
		// constant strings as the buttons' action commands.
		if (e.getActionCommand() == SAVE_COMMAND) {
			// Ends any running recording and loads it into audioData first, so a take still in
			// progress is included in what setContent stores.
			stopRecording(true);
			stopPlayback(false);
			annotation.setContent(audioData, audioFormat);
			result = RESULT_SAVED;
			dialog.dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			stopPlayback(false);
			stopRecording(false);
			result = RESULT_CANCELLED;
			dialog.dispose();
		} else if (e.getActionCommand() == LOAD_FILE_COMMAND) {
			chooseAudioFile();
		} else if (e.getActionCommand() == PLAY_COMMAND) {
			// Play and Record toggle: a non-null line means that operation is running, so a second
			// press stops it.
			if (outputLine == null) {
				startPlayback();
			} else {
				stopPlayback(false);
			}

		} else if (e.getActionCommand() == RECORD_COMMAND) {
			if (inputLine == null) {
				startRecording();
			} else {
				stopRecording(true);
			}
		}
	}

	public void startRecording() {
		// Sets both inputLine and audioFormat, or leaves inputLine null when no usable line or
		// format was found.
		selectMicrophone();

		if (inputLine == null) {
			JOptionPane.showMessageDialog(dialog, com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("Therearenomicrophonesavailable"));
			return;
		}

		dialog.getRecordButton().setIcon(IconLoader.getIcon("/images/stop16.png"));
		// Play stays disabled while recording; stopRecording enables it again.
		dialog.getPlayButton().setEnabled(false);

		try {
			inputLine.open(audioFormat);
		} catch (LineUnavailableException ex) {
			inputLine = null;
			stopRecording(false);
			JOptionPane
					.showMessageDialog(
							dialog,
							com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("Unabletogetmicrophone") + " " + ex.getMessage());
			return;
		}

		// The stream reads straight from the open line. It ends when stopRecording closes the
		// line, and that lets the writer thread below finish the file.
		recordStream = new AudioInputStream(inputLine);
		inputLine.start();

		recordWriter = new Thread() {
			public void run() {
				try {
					tempFile = File.createTempFile("snd", ".wav");
					AudioSystem.write(recordStream, AudioFileFormat.Type.WAVE,
							tempFile);
				} catch (IOException e) {
					// If the file cannot be written, recording stops without trying to load the
					// partial file.
					stopRecording(false);
				}
			};
		};
		recordWriter.start();

		new Thread() {
			public void run() {
				// Polls until stopRecording sets inputLine to null. The second check under the
				// lock stops the label from reading a line that was closed during the sleep.
				while (inputLine != null) {
					try {
						// Update the times every 1/2 second
						Thread.sleep(500);
					} catch (Throwable ex) {
					}

					synchronized (AudioRecorder.this) {
						if (inputLine != null)
							dialog.getNoAudioLabel()
									.setText(
											"Recording: "
													+ timeFormat.format(inputLine
															.getMicrosecondPosition() / 1000000.0)
													+ " seconds");
					}
				}

			};
		}.start();
	}

	/**
	 * Replaces audioData and audioFormat with the file's sample frames. It reads one frame at a
	 * time and stops at the first short read, so a trailing partial frame is dropped.
	 */
	private void loadAudio(File file) throws IOException,
			UnsupportedAudioFileException {
		audioFormat = AudioSystem.getAudioFileFormat(file).getFormat();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int frameSize = audioFormat.getFrameSize();
		byte[] buffer = new byte[frameSize];

		AudioInputStream stream = AudioSystem.getAudioInputStream(file);
		while (stream.read(buffer) == frameSize)
			out.write(buffer);

		audioData = out.toByteArray();
	}

	/**
	 * Clearing inputLine under the lock ends the label thread's loop. With copyToData false the
	 * temporary file is kept and audioData is left unchanged.
	 */
	protected void stopRecording(boolean copyToData) {
		synchronized (this) {
			if (inputLine != null) {
				inputLine.stop();
				inputLine.close();
				inputLine = null;
			}
		}

		// The file is complete only once the writer thread has seen the end of the closed line.
		if (copyToData && recordWriter != null) {
			try {
				recordWriter.join();
			} catch (InterruptedException ex) {
			}
		}
		if (copyToData && tempFile != null) {
			try {
				loadAudio(tempFile);
			} catch (Throwable ex) {
				JOptionPane
						.showMessageDialog(
								dialog,
								com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("Errorreadingaudio") + " " + ex.getMessage());

			}
			// The temporary file is deleted and forgotten whether or not loading succeeded.
			tempFile.delete();
			tempFile = null;
		}

		dialog.getRecordButton().setIcon(IconLoader.getIcon("/images/record16.png"));
		dialog.getPlayButton().setEnabled(true);
		updateLengthLabel();
	}

	public void startPlayback() {
		// Returns without any message when nothing has been recorded or loaded.
		if (audioData == null || audioFormat == null)
			return;

		dialog.getRecordButton().setEnabled(false);
		dialog.getPlayButton().setIcon(IconLoader.getIcon("/images/stop16.png"));

		try {
			// The SourceDataLine class is looked up once and cached in the static field, which all
			// recorders share.
			Class clazz = sourceLineClass;
			if (clazz == null)
				try {
					clazz = Class
							.forName("javax.sound.sampled.SourceDataLine");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}

			sourceLineClass = clazz;

			DataLine.Info info = new DataLine.Info(sourceLineClass, audioFormat);
			// If no line supports the format, nothing is opened, outputLine stays null and
			// stopPlayback puts the buttons back.
			if (AudioSystem.isLineSupported(info)) {
				outputLine = (SourceDataLine) AudioSystem.getLine(info);
				outputLine.open(audioFormat);
				outputLine.start();

				new Thread() {
					public void run() {
						// write blocks until all of audioData has been queued to the line.
						// stopPlayback(true) then drains it so the clip plays to the end before
						// the line is closed.
						outputLine.write(audioData, 0, audioData.length);
						stopPlayback(true);
					};
				}.start();

				new Thread() {
					public void run() {
						// Clip length in seconds is bytes times 8, divided by bits per sample,
						// sample rate and channel count.
						double durationSeconds = audioData.length * 8.0
								/ audioFormat.getSampleSizeInBits()
								/ audioFormat.getSampleRate()
								/ audioFormat.getChannels();
						while (outputLine != null) {
							try {
								// Update the times every 1/2 second
								Thread.sleep(500);
							} catch (Throwable ex) {
							}

							synchronized (AudioRecorder.this) {
								if (outputLine != null) {
									double curPlaying = outputLine
											.getMicrosecondPosition() / 1000000.0;
									dialog.getNoAudioLabel().setText(
											"Playing: "
													+ timeFormat
															.format(curPlaying)
													+ " of "
													+ timeFormat
															.format(durationSeconds)
													+ " seconds");
								}
							}
						}
					}
				}.start();
			} else {
				stopPlayback(false);
			}
		} catch (Throwable ex) {
			stopPlayback(false);
			JOptionPane.showMessageDialog(dialog, ex.getMessage());
		}
	}

	/**
	 * playToEnd is true only when the writer thread finishes. A user stop passes false, so flush
	 * discards any audio still buffered instead of waiting for it.
	 */
	protected void stopPlayback(boolean playToEnd) {
		synchronized (this) {
			if (outputLine != null) {
				if (playToEnd)
					outputLine.drain();

				outputLine.stop();
				outputLine.flush();
				outputLine.close();
				outputLine = null;
			}
		}

		dialog.getRecordButton().setEnabled(true);
		dialog.getPlayButton().setIcon(IconLoader.getIcon("/images/play16.png"));
		updateLengthLabel();
	}

	protected void updateLengthLabel() {
		if (audioData != null && audioFormat != null) {
			// For 16-bit mono at 11025 Hz, 44100 bytes give 44100*8/16/11025/1 = 2.00 seconds.
			double durationSeconds = audioData.length * 8.0
					/ audioFormat.getSampleSizeInBits()
					/ audioFormat.getSampleRate() / audioFormat.getChannels();

			dialog.getNoAudioLabel().setText(
					"Length: " + timeFormat.format(durationSeconds)
							+ " seconds");
		} else {
			dialog.getNoAudioLabel().setText("<No Audio>");
		}
	}

	private void chooseAudioFile() {
		// The file filter offers every audio file extension that AudioSystem can write.
		AudioFileFormat.Type[] allowedTypes = AudioSystem.getAudioFileTypes();
		String[] extensions = new String[allowedTypes.length];

		for (int j = 0; j < allowedTypes.length; j++)
			extensions[j] = allowedTypes[j].getExtension();

		String filename = FileDialogs.chooseFilePath(
				dialog, null, false, FileDialogs.DEFAULT_OPTION, extensions, "pdf");
		if (filename != null) {
			try {
				File file = new File(filename);
				// After this message loadAudio is still called. It then fails, and the catch below
				// clears audioData and audioFormat.
				if (!file.exists())
					JOptionPane.showMessageDialog(dialog, com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("Filedoesnotexist") + " "
							+ file.getName());

				loadAudio(file);
				updateLengthLabel();
			} catch (Throwable ex) {
				audioFormat = null;
				audioData = null;
				JOptionPane.showMessageDialog(dialog, ex.getMessage());
			}
		}
	}

	/**
	 * Lists every mixer that can supply a TargetDataLine, caching that class in the static field.
	 */
	private void populateMicrophones() {
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		Class input = targetLineClass;
		if (input == null)
			try {
				input = Class.forName("javax.sound.sampled.TargetDataLine");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		targetLineClass = input;

		Line.Info inputInfo = new Line.Info(input);

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int i = 0; i < mixers.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixers[i]);
			if (mixer.isLineSupported(inputInfo)) {
				model.addElement(new MicrophoneOption(mixer, mixers[i]));
			}
		}

		// A placeholder entry with a null mixer keeps the combo non-empty. selectMicrophone then
		// reports that no microphone is selected.
		if (model.getSize() == 0)
			model.addElement(new MicrophoneOption(null, null));

		dialog.getMicCombo().setModel(model);
		dialog.getMicCombo().setSelectedIndex(0);
	}

	/**
	 * Both fields are cleared first, so any early return leaves inputLine null, which
	 * startRecording checks.
	 */
	private void selectMicrophone() {
		inputLine = null;
		audioFormat = null;

		MicrophoneOption mixerEntry = (MicrophoneOption) dialog.getMicCombo()
				.getSelectedItem();

		if (mixerEntry == null || mixerEntry.getMixer() == null) {
			JOptionPane.showMessageDialog(dialog, com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("NoMicrophoneSelected"));
			return;
		}

		// Find a supported format taking account of the sampling rate
		for (int i = 0; i < supportedFormats.length; i++) {
			try {
				inputLine = findTargetLine(supportedFormats[i], mixerEntry
						.getMixer());
				if (inputLine != null) {
					audioFormat = supportedFormats[i];
					break;
				}
			} catch (LineUnavailableException ex) {
			}
		}

		// If didn't find one, just use anything the mixer supports
		try {
			// Fallback: takes any target line from the mixer and picks its first format whose rate
			// is unspecified or below 44000 Hz. If neither exists, it uses the line's current
			// format.
			if (audioFormat == null) {
				Mixer mixer = mixerEntry.getMixer();
				Class input = targetLineClass;
				if (input == null)
					try {
						input = Class
								.forName("javax.sound.sampled.TargetDataLine");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				targetLineClass = input;

				inputLine = (TargetDataLine) mixer.getLine(new Line.Info(input));
				if (inputLine != null) {
					DataLine.Info inputInfo = (DataLine.Info) inputLine
							.getLineInfo();
					AudioFormat[] formats = inputInfo.getFormats();
					for (int j = 0; j < formats.length; j++) {
						if (formats[j].getSampleRate() == -1.0f) {
							// An unspecified rate (-1) is replaced by 11025 Hz, keeping the listed
							// sample size and channel count. Signed is true only for PCM_SIGNED.
							audioFormat = new AudioFormat(11025.0f, formats[j]
									.getSampleSizeInBits(), formats[j]
									.getChannels(), (formats[j].getEncoding() == AudioFormat.Encoding.PCM_SIGNED),
									formats[j].isBigEndian());
							break;
						} else if (formats[j].getSampleRate() < 44000.0f) {
							audioFormat = formats[j];
							break;
						}
					}

					if (audioFormat == null)
						audioFormat = inputLine.getFormat();
				}
			}
		} catch (LineUnavailableException ex) {
		}
	}

	/**
	 * Returns a line from the first DataLine entry that lists a format with the same sample size,
	 * channels, encoding and byte order, and with an equal or unspecified rate.
	 * Returns null if there is no match; the line is not opened here.
	 */
	private TargetDataLine findTargetLine(AudioFormat format, Mixer forMixer)
			throws LineUnavailableException {
		Line.Info lines[] = forMixer.getTargetLineInfo();

		for (int i = 0; i < lines.length; i++) {
			if (lines[i] instanceof DataLine.Info) {
				DataLine.Info info = (DataLine.Info) lines[i];
				AudioFormat formats[] = info.getFormats();

				for (int j = 0; j < formats.length; j++) {
					// If the sample rate was unspecified, accept any rate
					if ((formats[j].getSampleRate() == format.getSampleRate() || formats[j]
							.getSampleRate() == -1.0f)
							&& (formats[j].getSampleSizeInBits() == format
									.getSampleSizeInBits())
							&& (formats[j].getChannels() == format
									.getChannels())
							&& (formats[j].getEncoding() == format.getEncoding())
							&& (formats[j].isBigEndian() == format.isBigEndian())) {
						return (TargetDataLine) forMixer.getLine(lines[i]);
					}
				}
			}
		}

		return null;
	}

	static Class sourceLineClass;
	static Class targetLineClass;
}
