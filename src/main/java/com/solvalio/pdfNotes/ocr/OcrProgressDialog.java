/*
 * Modal dialog that shows OCR status through a read-only log, a progress bar and one stop button.
 * setProgress and appendLog only queue their change with invokeLater, so a worker thread can call
 * them and the updates reach the event thread in call order. The stop button is exposed so the
 * worker can attach its own handler and relabel it; the dialog adds no handler itself. The
 * succeeded flag is a plain field that starts false.
 */
package com.solvalio.pdfNotes.ocr;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdfNotes.textedit.ButtonPanel;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class OcrProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private JProgressBar progressBar = null;
	private JLabel statusLabel = null;
	private JScrollPane scrollPane = null;
	private JTextArea logArea = null;
	private JButton stopButton = null;
	private boolean succeeded;
	
	/**
	 * Create dialog
	 * @param parent parent window
	 * @return the dialog
	 */
	public static OcrProgressDialog create(Window parent) {
		OcrProgressDialog dialog = null;
		if (parent instanceof Dialog) {
			dialog = new OcrProgressDialog((Dialog)parent);
		} else if (parent instanceof Frame) {
			dialog = new OcrProgressDialog((Frame)parent);
		} else {
			dialog = new OcrProgressDialog((Frame)null);
		}
		return dialog;
	}

	/**
	 * Dialog with parent dialog
	 * @param dialog parent dialog
	 */
	private OcrProgressDialog(Dialog dialog) {
		super(dialog);
		initialize();
	}

	/**
	 * Dialog with parent frame
	 * @param frame parent frame
	 */
	private OcrProgressDialog(Frame frame) {
		super(frame);
		initialize();
	}

	/**
     * Initialize the dialog and its components.
     *
     */
	private void initialize() {
		setContentPane(getContentPanel());
		// Because the dialog is modal, setVisible(true) blocks its caller until the dialog is
		// hidden or disposed.
		setModal(true);
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(Resources.translator.getString("Status") + ":" ); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel = new JPanel();
			contentPanel.setLayout(new MigLayout("fill")); //$NON-NLS-1$

			contentPanel.add(statusLabel, "gaptop 10, wrap"); //$NON-NLS-1$
			// The log pane starts at 300 by 100 and takes any extra space when the dialog grows.
			contentPanel.add(getScrollPane(), "w 300, h 100, grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getProgressBar(), "growx, wrap"); //$NON-NLS-1$
			contentPanel.add(createButtonBar(), "growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	/**
	 * Sets the progress bar value
	 * @param percent
	 */
	public void setProgress(final int percent) {
		SwingUtilities.invokeLater(new Runnable() { 
			@Override
			public void run() {
				// JProgressBar's default range is 0 to 100, so the value passed in is a
				// percentage.
				getProgressBar().setValue(percent); 
			}
		});
	}
	
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
		}
		return progressBar;
	}

    private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getLogArea());
		}
		return scrollPane;
    }
    
    private JTextArea getLogArea() {
    	if (logArea == null) {
    		logArea = new JTextArea();
    		logArea.setEditable(false);
    	}
    	return logArea;
    }
    
    public synchronized void appendLog(final String message) {
    	SwingUtilities.invokeLater(new Runnable() {
    		@Override
    		public void run() {
    			try {
					// Each message goes at the current end of the document followed by a newline.
					// A BadLocationException here is only printed.
					getLogArea().getDocument().insertString(getLogArea().getDocument().getLength(), message + "\n", null); //$NON-NLS-1$
				} catch (BadLocationException e) {
					e.printStackTrace();
				}    		
    		}
    	});
    }

	/**
	 * Shows the wait cursor over the dialog while busy.
	 */
	public void setBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}

	/**
	 * Starts false and changes only through setSucceeded.
	 */
	public boolean isSucceeded() {
		return succeeded;
	}

	public JButton getStopButton() {
		if (stopButton == null) {
			// Created on the first call and then shared, so createButtonBar places this same
			// instance and callers get the button that is on screen.
			stopButton = new JButton(Resources.translator.getString("Stop")); //$NON-NLS-1$
		}
		
		return stopButton;
	}
	
	private ButtonPanel createButtonBar() {
		ButtonPanel buttonBar = ButtonPanel.create();
		buttonBar.addButton(getStopButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}
}
