package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.SoundAnnotation;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * A small window that plays the sound of a sound annotation, with the player's play button and
 * progress slider.
 */
public class SoundDialog extends JDialog {
	private final AudioPlayer player;

	public SoundDialog(Window owner, SoundAnnotation sound, String title) {
		super(owner, title, Dialog.ModalityType.MODELESS);
		player = new AudioPlayer(sound.getContent(), sound.getFormat());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(player.getPanel(), BorderLayout.CENTER);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	public AudioPlayer getPlayer() {
		return player;
	}

	/**
	 * Shows the window and starts playing.
	 */
	public void play() {
		setVisible(true);
		player.startPlayback();
	}

	public void stop() {
		player.stopPlayback();
	}
}
