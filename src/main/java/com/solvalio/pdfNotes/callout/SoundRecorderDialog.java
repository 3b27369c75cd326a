/*
 * Builds the modal sound recorder window. A bordered panel holds play and record buttons, a
 * no-audio message and a microphone combo, above a button bar with Ok, Cancel and load-file
 * buttons. Each getter creates its component once and caches it in a field, so it always returns
 * the same instance, and the public getters let a caller attach listeners and fill the combo.
 * Construction goes through createForWindow, which chooses the superclass constructor from the
 * type of the parent window.
 */
package com.solvalio.pdfNotes.callout;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.textedit.ButtonPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SoundRecorderDialog extends AbstractDialog {

	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JButton playButton = null;
	private JButton recordButton = null;
	private JPanel micPanel = null;
	private JLabel noAudioLabel = null;
	private JButton loadFileButton = null;
	private JComboBox micCombo = null;
	private JLabel micLabel = null;

	private SoundRecorderDialog(Frame dlgParent) {
		super(dlgParent);
		initComponents();
	}
	
	private SoundRecorderDialog(Dialog dlgParent) {
		super(dlgParent);
		initComponents();
	}
	
	public static SoundRecorderDialog createForWindow(Window dlgParent) {
		// A Frame or Dialog parent becomes the owner; any other window, or null, gives a dialog
		// with a null Frame owner.
		if (dlgParent instanceof Frame)
			return new SoundRecorderDialog((Frame)dlgParent);
		else if (dlgParent instanceof Dialog)
			return new SoundRecorderDialog((Dialog)dlgParent);
		else
			return new SoundRecorderDialog((Frame)null);
	}
		
	private void initComponents() {
		// The content pane is set before pack, so the window is sized to the built panels; Ok is
		// also made the root pane's default button.
		this.setModal(true);
		this.setResizable(false);
		this.setContentPane(getContentPanel());
		this.setTitle(Resources.translator.getString("SoundRecorder"));

		getRootPane().setDefaultButton(getOkButton());

		this.pack();
	}
	
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// The push gap between the two rows puts any extra height between the mic panel and
			// the button bar, and both grow to full width.
			contentPanel.setLayout(new MigLayout("fill", "", "[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			contentPanel.add(getMicPanel(), "growx, wrap"); //$NON-NLS-1$
			contentPanel.add(buildButtonBar(), "growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	private ButtonPanel buildButtonBar() {
		ButtonPanel bp = ButtonPanel.create();
		// The buttons carry the ok, cancel and other tags for the ButtonPanel.
		bp.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		bp.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		bp.addButton(getLoadFileButton(), "tag other"); //$NON-NLS-1$
		
		return bp;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Resources.translator.getString("Ok")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	public JButton getPlayButton() {
		if (playButton == null) {
			playButton = new JButton();
			// Icon-only and non-focusable, with zero margins inside a 20 by 20 preferred size.
			playButton.setFocusable(false);
			playButton.setIcon(IconLoader.load(SoundPropertiesController.PLAY_ICON));
			playButton.setPreferredSize(new Dimension(20, 20));
			playButton.setMargin(new Insets(0, 0, 0, 0));
			playButton.setBounds(new Rectangle(5, 5, 24, 22));
			playButton.setText(""); //$NON-NLS-1$
		}
		return playButton;
	}

	public JButton getRecordButton() {
		if (recordButton == null) {
			recordButton = new JButton();
			recordButton.setText(""); //$NON-NLS-1$
			recordButton.setIcon(IconLoader.load(SoundPropertiesController.RECORD_ICON));
			recordButton.setMargin(new Insets(0, 0, 0, 0));
			recordButton.setPreferredSize(new Dimension(20, 20));
			recordButton.setBounds(new Rectangle(29, 5, 24, 22));
			recordButton.setFocusable(false);
		}
		return recordButton;
	}


	/**
	 * This method initializes micPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMicPanel() {
		// micLabel is only created alongside the panel, since it has no getter of its own.
		if (micPanel == null) {
			micLabel = new JLabel();
			micLabel.setText(Resources.translator.getString("Mic") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			micPanel = new JPanel();
			// First row: play and record in two columns, a 10-pixel gap, then the no-audio label
			// ending the row. Second row: the right-aligned label spanning the two button columns,
			// then the combo, which grows from a 260-pixel minimum width.
			micPanel.setLayout(new MigLayout("fillx", "[][]10[]"));
			micPanel.setBorder(BorderFactory.createEtchedBorder());
			micPanel.add(getPlayButton());
			micPanel.add(getRecordButton());
			micPanel.add(getNoAudioLabel(), "wrap");
			
			micPanel.add(micLabel, "align right, span 2");
			micPanel.add(getMicCombo(), "growx, w 260:n");
		}
		return micPanel;
	}

	public JLabel getNoAudioLabel() {
		if (noAudioLabel == null) {
			noAudioLabel = new JLabel();
			noAudioLabel.setText(Resources.translator.getString("NoAudio")); //$NON-NLS-1$
		}
		return noAudioLabel;
	}

	/**
	 * This method initializes loadFileButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getLoadFileButton() {
		if (loadFileButton == null) {
			loadFileButton = new JButton();
			loadFileButton.setText(Resources.translator.getString("LoadFile")); //$NON-NLS-1$
		}
		return loadFileButton;
	}

	/**
	 * This method initializes micCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getMicCombo() {
		if (micCombo == null) {
			// Created with no items; nothing in this class fills it.
			micCombo = new JComboBox();
		}
		return micCombo;
	}

}
