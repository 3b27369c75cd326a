/*
 * Builds a modal, fixed-size properties dialog for a sound annotation, with an icon color chooser,
 * a read-only text area, the sound player's controls and an OK/Cancel row. Each part is created
 * lazily by its getter and kept in a field, so a getter always returns the same instance the
 * layout holds. The annotation is read only to build the player. The buttons, color chooser and
 * text area are public so callers can read values and attach their own handling.
 */
package com.solvalio.pdfNotes.callout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.annotations.ui.AudioPlayer;
import com.solvalio.pdf.annotations.widgets.SoundAnnotation;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class SoundPropertiesDialog extends AbstractDialog {

	private JPanel contentPanel = null;

	private JLabel label = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private ColorChooser colorChooser = null;

	private JScrollPane scrollPane = null;

	private JTextArea textArea = null;
	private AudioPlayer appearanceView = null;
	private SoundAnnotation annotation = null;

	/**
	 * The dialog constructors need a Frame or Dialog owner; any other window, or null, gives a
	 * dialog with no owner.
	 */
	public static SoundPropertiesDialog create(Window owner, SoundAnnotation annotation) {
		SoundPropertiesDialog dialog;

		if (owner instanceof Frame) {
			dialog = new SoundPropertiesDialog((Frame)owner, annotation);
		} else if (owner instanceof Dialog) {
			dialog = new SoundPropertiesDialog((Dialog)owner, annotation);
		} else {
			dialog = new SoundPropertiesDialog((Frame)null, annotation);
		}

		return dialog;
	}

	private SoundPropertiesDialog(Frame owner, SoundAnnotation annotation) {
		super(owner);
		configure(annotation);
	}

	private SoundPropertiesDialog(Dialog owner, SoundAnnotation annotation) {
		super(owner);
		configure(annotation);
	}

	/**
	 * Sets up the dialog for the given annotation
	 */
	private void configure(SoundAnnotation annotation) {
		// Stored first because getContentPanel reaches getAppearanceView, which reads the
		// annotation's content and would throw a NullPointerException if the field were still
		// null.
		this.annotation = annotation;
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
		setTitle(com.solvalio.pdf.util.Messages.translator.getString("Sound") + " - " + Resources.translator.getString("AnnotationProperties"));
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(getOkButton());
		// Packed after the content pane is set, so the size follows the preferred sizes, including
		// the 300 by 100 scroll pane.
		pack();
	}

	/**
	 * Builds the content panel
	 * 
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			label = new JLabel();
			label.setText(Resources.translator.getString("IconColor") + ":");

			contentPanel = new JPanel();
			contentPanel.setLayout(new MigLayout("fill"));
			// split puts the label and the color chooser in one cell; the chooser is fixed at 60
			// by 19 and ends the row.
			contentPanel.add(label, "split");
			contentPanel.add(getColorChooser(), "w 60, h 19, wrap");
			// The text area's scroll pane grows to fill the free space.
			contentPanel.add(getScrollPane(), "grow, wrap");
			contentPanel.add(getAppearanceView().getControlPanel(), "gapleft 30, gapright 30, growx, wrap");
			contentPanel.add(getButtonPanel(), "growx");
		}
		return contentPanel;
	}

	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	private ButtonPanel getButtonPanel() {
		// Builds a new panel on every call; getContentPanel calls it only once, when the panel is
		// first made.
		ButtonPanel buttonPanel = ButtonPanel.create();
		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");
		return buttonPanel;
	}

	/**
	 * Creates the OK button
	 * 
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Resources.translator.getString("Ok"));
		}
		return okButton;
	}

	/**
	 * Creates the cancel button
	 * 
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(com.solvalio.pdf.util.Messages.translator.getString("Cancel"));
		}
		return cancelButton;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTextArea());
			scrollPane.setPreferredSize(new Dimension(300, 100));
		}
		return scrollPane;
	}

	public JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			// Read-only with a tab width of 12 columns.
			textArea.setTabSize(12);
			textArea.setEditable(false);
		}
		return textArea;
	}

	public AudioPlayer getAppearanceView() {
		if (appearanceView == null) {
			// The player is built once from the annotation's content and format, so later changes
			// to the annotation do not reach it.
			appearanceView = new AudioPlayer(annotation.getContent(), annotation.getFormat());
		}
		return appearanceView;
	}

}
