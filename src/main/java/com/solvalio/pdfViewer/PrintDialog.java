/*
 * Shows a modal dialog of five print-option check boxes, filled from the document's current
 * PrintSettings, and records whether Print was pressed. showDialog drives the flow. It reads the
 * document's settings, or a default when there are none, and blocks on setVisible until a button
 * disposes the dialog. It then stores the checked options back on the document and only then calls
 * job.print. The approved flag is the only state the buttons change. getSettings reads the check
 * boxes afresh on each call.
 */
package com.solvalio.pdfViewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.PrintSettings;

/**
 * The viewer's print options, asked after the system print dialog: turn pages to fit the paper,
 * shrink or enlarge them to the margins, centre them, print the annotations. Print runs the job.
 */
public class PrintDialog extends JDialog {
	private final JCheckBox autoRotate = new JCheckBox("Auto-rotate pages"); //$NON-NLS-1$
	private final JCheckBox shrink = new JCheckBox("Shrink large pages to the margins"); //$NON-NLS-1$
	private final JCheckBox expand = new JCheckBox("Enlarge small pages to the margins"); //$NON-NLS-1$
	private final JCheckBox center = new JCheckBox("Centre pages"); //$NON-NLS-1$
	private final JCheckBox annotations = new JCheckBox("Print annotations"); //$NON-NLS-1$
	private final JButton printButton = new JButton("Print"); //$NON-NLS-1$
	private final JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
	/**
	 * Set only by the Print button; Cancel or closing the window leaves it false, so showDialog
	 * returns without printing.
	 */
	private boolean approved;

	public PrintDialog(Window owner, PrintSettings settings) {
		// Application modality makes setVisible(true) in showDialog block until the dialog is
		// disposed or hidden, so approved is settled by the time it returns.
		super(owner, "Print", ModalityType.APPLICATION_MODAL); //$NON-NLS-1$
		JPanel options = new JPanel(new GridLayout(0, 1));
		options.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		options.add(autoRotate);
		options.add(shrink);
		options.add(expand);
		options.add(center);
		options.add(annotations);
		autoRotate.setSelected(settings.m_AutoRotate);
		shrink.setSelected(settings.m_ShrinkToMargins);
		expand.setSelected(settings.m_ExpandToMargins);
		center.setSelected(settings.m_CenterInPage);
		annotations.setSelected(settings.isPrintAnnotations());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(printButton);
		buttons.add(cancelButton);
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		// Pressing Enter triggers Print, which sets approved as well.
		getRootPane().setDefaultButton(printButton);
		printButton.addActionListener(e -> {
			approved = true;
			dispose();
		});
		cancelButton.addActionListener(e -> dispose());
		// pack sizes the dialog to its one-column grid first, because setLocationRelativeTo
		// centres it using that final size.
		pack();
		setLocationRelativeTo(owner);
	}

	public JButton getPrintButton() {
		return printButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public boolean isApproved() {
		return approved;
	}

	/** The settings chosen. */
	public PrintSettings getSettings() {
		// A new PrintSettings is built on every call, so changing the returned object does not
		// affect the check boxes.
		PrintSettings settings = new PrintSettings(autoRotate.isSelected(), shrink.isSelected(), expand.isSelected(),
				center.isSelected());
		settings.setPrintAnnotations(annotations.isSelected());
		return settings;
	}

	/**
	 * Asks for the options of the viewer's document and, when approved, prints it through the job
	 * (whose pages are the document's).
	 */
	public static void showDialog(PDFViewerBean viewer, PrinterJob job) throws PrinterException {
		PrintSettings current = viewer.getDocument().getPrintSettings();
		// A document with no saved settings starts with auto-rotate, shrink and centre on and
		// enlarge off.
		if (current == null)
			current = new PrintSettings(true, true, false, true);
		// The owner is the viewer's window, or null when the viewer is not inside a window.
		PrintDialog dialog = new PrintDialog(SwingUtilities.getWindowAncestor(viewer), current);
		dialog.setVisible(true);
		if (!dialog.isApproved())
			return;
		// The chosen settings are saved on the document before print runs and stay saved even if
		// printing then fails.
		viewer.getDocument().setPrintSettings(dialog.getSettings());
		try {
			job.print();
		} catch (PrinterException e) {
			// The printer error is shown to the user, then rethrown so the caller still sees the
			// failure.
			JOptionPane.showMessageDialog(viewer, e.getMessage());
			throw e;
		}
	}
}
