/*
 * Modal, fixed-size properties dialog for file attachment annotations. It shows an icon combo, a
 * transparency percentage spinner, the attached file's name, and OK and Cancel buttons. The owner
 * window picks the constructor, and initGui lays out and packs the dialog during construction, so
 * it is ready to show when createForWindow returns. Controls are created lazily by getters that
 * return the same instances placed in the panel.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.gui.AbstractDialog;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.textedit.ColorChooser;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog displayed for FileAttachment properties editing 
 */
public class FileAttachmentDialog extends AbstractDialog {
	private JPanel mainPanel = null;
	private ColorChooser iconPicker = null;
	private JSpinner transparencySpinner = null;
	private JLabel transparencyLabel = null;
	private JLabel percentLabel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel iconLabel = null;
	private JComboBox iconCombo = null;
	private JLabel fileLabel = null;
	private JLabel filenameLabel = null;

	private FileAttachmentDialog(Frame ownerFrame) {
		super(ownerFrame);
		initGui();
	}

	private FileAttachmentDialog(Dialog ownerDialog) {
		super(ownerDialog);
		initGui();
	}

	public static FileAttachmentDialog createForWindow(Window parentWindow) {
		if (parentWindow instanceof Frame) {
			return new FileAttachmentDialog((Frame) parentWindow);
		} else if (parentWindow instanceof Dialog) {
			return new FileAttachmentDialog((Dialog) parentWindow);
		} else {
			// Windows that are neither Frame nor Dialog, and null, produce an unowned dialog.
			return new FileAttachmentDialog((Frame) null);
		}
	}

	private void initGui() {
		setModal(true);
		setResizable(false);
		setContentPane(createMainPanel());
		setTitle("Annotation Properties");
		// OK becomes the default button, so Enter confirms.
		getRootPane().setDefaultButton(getOkButton());
		// Packing last sizes the window to the panel built just above, and setResizable(false)
		// keeps that size.
		pack();
	}

	private JPanel createMainPanel() {
		// Built only once. The labels created here are held in fields, while the filename label
		// and icon combo are obtained through their public getters.
		if (mainPanel == null) {
			fileLabel = new JLabel();
			fileLabel.setText("File:");
			iconLabel = new JLabel();
			iconLabel.setText("Icon:");
			percentLabel = new JLabel();
			percentLabel.setText("%");
			transparencyLabel = new JLabel();
			transparencyLabel.setText(Resources.translator.getString("Transparency")
					+ ":");
			mainPanel = new JPanel();
			mainPanel
					.setLayout(new net.miginfocom.swing.MigLayout("fill", "[]10[]20[][]",
							"[][]push[]"));
			mainPanel.add(iconLabel, "align right");
			mainPanel.add(getIconCombo(), "growx, w 120:n");
			mainPanel.add(transparencyLabel);
			mainPanel.add(getTransparencySpinner(), "split");
			mainPanel.add(percentLabel, "span, wrap");
			mainPanel.add(fileLabel, "align right");
			mainPanel.add(getFilenameLabel(), "span, wrap");
			mainPanel.add(createButtonPanel(), "span, growx");
		}
		return mainPanel;
	}

	public JLabel getFilenameLabel() {
		if (filenameLabel == null) {
			filenameLabel = new JLabel();
			// Starts with placeholder text; setting the real file name is left to callers through
			// this getter.
			filenameLabel.setText("Filename");
		}
		return filenameLabel;
	}

	public ColorChooser getIconPicker() {
		if (iconPicker == null) {
			iconPicker = new ColorChooser(false);
		}
		return iconPicker;
	}

	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			// Integer model from 0 to 100 in steps of 5, starting at 0, so getValue returns an
			// Integer percentage.
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0,
					100, 5));
		}
		return transparencySpinner;
	}

	private ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = ButtonPanel.create();
		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonPanel;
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
			cancelButton.setText(Messages.translator.getString("Cancel"));
		}
		return cancelButton;
	}

	public JComboBox getIconCombo() {
		if (iconCombo == null) {
			// Created empty; the icon choices are added by callers.
			iconCombo = new JComboBox<>();
		}
		return iconCombo;
	}
}
