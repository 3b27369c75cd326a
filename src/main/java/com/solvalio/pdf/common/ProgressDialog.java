/*
 * A modal dialog with a status line and a progress bar, optionally with a cancel button. It can be
 * passed as the options of a comment load, which then shows its progress.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.util.DocumentOptions;
import com.solvalio.pdf.util.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JDialog implements DocumentOptions {
	private final JLabel statusLabel = new JLabel(" "); //$NON-NLS-1$
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JButton cancelButton = new JButton(Messages.translator.getString("Cancel")); //$NON-NLS-1$
	private ActionListener cancelListener;

	private ProgressDialog(Window owner) {
		super(owner, Messages.translator.getString("Progress"), ModalityType.MODELESS); //$NON-NLS-1$
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(statusLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);
		cancelButton.setVisible(false);
		cancelButton.addActionListener(e -> {
			if (cancelListener != null) {
				cancelListener.actionPerformed(e);
			}
			dispose();
		});
		setContentPane(panel);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(360, 130);
	}

	/**
	 * Creates a progress dialog over the given window (which may be null).
	 */
	public static ProgressDialog create(Window owner) {
		return new ProgressDialog(owner instanceof Frame || owner instanceof Dialog ? owner : null);
	}

	/**
	 * Shows or hides the cancel button; the listener is told when it is pressed.
	 */
	public void setCancellable(boolean cancellable, ActionListener listener) {
		cancelListener = listener;
		cancelButton.setVisible(cancellable);
		setDefaultCloseOperation(cancellable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Shows the status text and the progress in percent.
	 */
	public void setStatus(int percent, String status) {
		runOnEdt(() -> {
			statusLabel.setText(status);
			progressBar.setValue(percent);
		});
	}

	public void setProgress(int percent) {
		runOnEdt(() -> progressBar.setValue(percent));
	}

	public int getProgress() {
		return progressBar.getValue();
	}

	private static void runOnEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
