/*
 * Plays a raw audio byte array through a Java Sound SourceDataLine, with a play/stop button and a
 * progress slider in one panel. startPlayback opens the line and starts two threads: one writes
 * all the data, drains it, then calls stopPlayback; the other sets the slider every half second.
 * The shared line field is null while stopped, and closing it or reading its position happens
 * under the instance lock.
 */
package com.solvalio.pdf.annotations.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

import com.solvalio.pdf.util.IconLoader;

public class AudioPlayer implements ActionListener {
	private JSlider slider = null;
	private JButton playButton = null;
	private JPanel panel = null;
	private Icon playIcon = new ImageIcon(getClass().getResource("/images/play16.png")); //$NON-NLS-1$
	private Icon stopIcon = new ImageIcon(getClass().getResource("/images/stop16.png")); //$NON-NLS-1$

	private SourceDataLine line = null;
	private boolean playing = false;
	private byte data[] = null;
	private AudioFormat format = null;

	private static String PLAY_COMMAND = "Play"; //$NON-NLS-1$

	/**
	 * Constructor
	 * @param data raw audio data
	 * @param format format of the audio data
	 */
	public AudioPlayer(byte data[], AudioFormat format) {
		this.data = data;
		this.format = format;

		getPlayButton().setActionCommand(PLAY_COMMAND);
		getPlayButton().addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// A null line means nothing is playing, so the one button both starts and stops.
		if (e.getActionCommand() == PLAY_COMMAND) {
			if (line == null) {
				startPlayback();
			} else {
				stopPlayback();
			}
		}
	}

	/**
	 * Runs on the writer thread when playback ends, or on the UI thread when the user presses
	 * stop; the null check under the lock makes a second call leave the line alone.
	 */
	public void stopPlayback() {
		playing = false;
		synchronized (this) {
			if (line != null) {
				line.stop();
				line.close();
				line = null;
			}
		}
		getPlayButton().setIcon(playIcon);
		getSlider().setValue(0);
	}

	public void startPlayback() {
		// Without data or a format, nothing happens and the button keeps its play icon.
		if (data == null || format == null) {
			return;
		}

		playing = true;

		getPlayButton().setIcon(stopIcon);
		// play it
		try {
			Class dataLineClass = SourceDataLine.class;
			DataLine.Info dataLineInfo = 
					new DataLine.Info(dataLineClass, format);
			if (AudioSystem.isLineSupported(dataLineInfo)) {
				line = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
				line.open(format);
				line.start();

				// source line has been correctly initialized
				final SourceDataLine playLine = line;
				Thread thread = new Thread() {
					public void run() {
						// do the streaming
						playLine.write(data, 0, 
								data.length);
						// drain waits until the queued audio has played, so the reset comes only
						// after the sound ends.
						playLine.drain();
						stopPlayback();
					}
				};
				thread.start();

				Thread thread2 = new Thread() {
					public void run() {
						while (line != null) {
							try {
								Thread.sleep(500);
							} catch (Throwable t) {
							}

							synchronized (AudioPlayer.this) {
								if (line != null) {
									// The position as a share of the full length, on the JSlider's
									// default 0 to 100 range: 3 s into a 12 s clip gives 3/12*100
									// = 25.
									int value = (int)((line.getMicrosecondPosition() / 1000000.0) / getDurationSeconds() * 100);
									getSlider().setValue(value);
								}
							}
						}
					}
				};
				thread2.start();
			} else {
				// When the system has no matching line, this restores the stopped state.
				stopPlayback();
			}
		} catch (Throwable e) {
			// Any failure while opening or starting the line is shown in a dialog over the panel.
			JOptionPane.showMessageDialog(getPanel(), e.getMessage());
		}
	}

	/**
	 * Compute the length of the audio data in seconds
	 */
	public double getDurationSeconds() {
		if (data == null || format == null) {
			return 0;
		}
		// Bytes times 8 gives bits, and dividing by bits per sample, sample rate and channels
		// gives seconds: 176400 bytes of 16-bit, 44100 Hz stereo is 1411200/16/44100/2 = 1.0 s.
		double durationSeconds = ((double)data.length) * 8
				/ format.getSampleSizeInBits() / format.getSampleRate()
				/ format.getChannels();
		return durationSeconds;
	}

	public boolean isPlaying() {
		return playing;
	}

	public JSlider getSlider() {
		if (slider == null) {
			slider = new JSlider();
			slider.setValue(0);
		}
		return slider;
	}

	public JButton getPlayButton() {
		if (playButton == null) {
			playButton = new JButton();
			playButton.setFocusable(false);
			playButton.setPreferredSize(new Dimension(24, 22));
			playButton.setMargin(new Insets(0, 0, 0, 0));
			playButton.setIcon(IconLoader.getIcon("/images/play16.png")); //$NON-NLS-1$
			playButton.setText(""); //$NON-NLS-1$
		}
		return playButton;
	}
	
	public JPanel getPanel() {
		if (panel == null) {
			// Built once: the button sits on the left and the slider fills the rest.
			panel = new JPanel(new BorderLayout(5,0));
			panel.add(getPlayButton(), BorderLayout.WEST);
			panel.add(getSlider(), BorderLayout.CENTER);
		}
		return panel;
	}

	public JPanel getControlPanel() {
		return getPanel();
	}

	/**
	 * Stops playing, so the next play starts from the beginning.
	 */
	public void refreshPreview() {
		stopPlayback();
	}
}
