package com.solvalio.pdf.annotations.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window that tells a signature's state: the validity icon, the details text (signer, date,
 * reason, location) and the Details and Close buttons.
 */
public class SignatureInfoDialog extends JDialog {
	private final JLabel iconLabel = new JLabel();
	private final JTextArea textArea = new JTextArea(8, 40);
	private final JButton detailsButton = new JButton(com.solvalio.pdf.util.Messages.translator.getString("Details")); //$NON-NLS-1$
	private final JButton closeButton = new JButton(com.solvalio.pdf.util.Messages.translator.getString("Close")); //$NON-NLS-1$

	public SignatureInfoDialog(Frame owner) {
		super(owner, com.solvalio.pdf.util.Messages.translator.getString("SignatureInfo"), true); //$NON-NLS-1$
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JPanel center = new JPanel(new BorderLayout(8, 8));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(iconLabel, BorderLayout.WEST);
		center.add(new JScrollPane(textArea), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(detailsButton);
		buttons.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(closeButton);
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public JButton getDetailsButton() {
		return detailsButton;
	}

	public JButton getCloseButton() {
		return closeButton;
	}
}
