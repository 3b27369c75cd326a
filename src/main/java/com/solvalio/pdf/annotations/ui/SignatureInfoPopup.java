/*
 * Builds and shows a dialog describing one signature field, and handles its button clicks. show
 * finds the owning frame, creates a new dialog and fills its text from the field. It then wires
 * Close, and also Details when a viewer panel has been set through setViewer, to actionPerformed.
 * The viewer is static, so one setViewer call affects every popup; without it the Details button
 * is hidden. Each show replaces the dialog and field held by the instance, and actionPerformed
 * acts on the latest ones.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.panels.SignaturePanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Manages the single signature info dialog
 */
public class SignatureInfoPopup implements ActionListener {
	
	/**
	 * Panel used to show the signature details
	 */
	public static SignaturePanel viewer = null;

	/**
	 * The details dialog for the signature
	 */
	private SignatureInfoDialog dialog;
	/**
	 * The currently selected signature field
	 */
	private SignatureField2 field;
	
	/**
	 * Kept from the last show so the Details action can use the same owner frame; it is null when
	 * the component is not inside a Frame.
	 */
	private Frame parentFrame;
	
	/**
	 * Set the panel used to show the signature details
	 */
	public static void setViewer(SignaturePanel panel) {
		viewer = panel;
	}
	
	/**
	 * Display the signature details dialog
	 * @param parentComponent 
	 */
	public void show(JComponent parentComponent, int xOffset, int yOffset, SignatureField2 sigField) {
		parentFrame = findFrame(parentComponent);
		
		dialog = new SignatureInfoDialog(parentFrame);
		dialog.setLocation(parentComponent.getLocationOnScreen().x + xOffset, parentComponent.getLocationOnScreen().y + yOffset);
		

		field = sigField;
		// The field is stored before any listener is attached, so a button click always refers to
		// the field being displayed.
		fillDetails(sigField);
		
		dialog.getCloseButton().addActionListener(this);
		// With no viewer there is nowhere to show details, so the button is hidden rather than
		// wired.
		if (viewer == null) {
			dialog.getDetailsButton().setVisible(false);
		} else {
			dialog.getDetailsButton().addActionListener(this);
		}

		//	Give the close button the focus once the dialog is opened
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				dialog.getCloseButton().grabFocus();
			}
		});
		
		// pack sizes the dialog to its content before it is centred on the parent frame and made
		// visible.
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}

	/**
	 * Find the parent frame for the component
	 * @param comp
	 * @return
	 */
	private Frame findFrame(JComponent comp) {
		Window w = SwingUtilities.windowForComponent(comp);
		// A dialog window, or a component not yet in any window, yields null, so the dialog is
		// then created without a Frame owner.
		if (w == null || !(w instanceof Frame)) {
			return null;
		} else {
			return (Frame) w;
		}
	}
	
	/**
	 * Fill the dialog with the signature details
	 */
	private void fillDetails(SignatureField2 sigField) {
		// Unsigned fields get only a message and a disabled Details button; the validity icon is
		// left unset.
		if (!sigField.hasBeenSigned()) {
			dialog.getTextArea().setText(Messages.BUNDLE.getString("SignatureFieldHasNotBeenSigned")); //$NON-NLS-1$
			dialog.getDetailsButton().setEnabled(false);
		} else {
			SignatureValidity validInfo = sigField.getSignatureInfo().getValidity();
			dialog.getIconLabel().setIcon(validInfo.getLargeIcon());
			
			// Layout: the validity text, a blank line, then one "label:<tab>value" line each for
			// signer, date, reason and location, with no newline after the last.
			StringBuffer details = new StringBuffer(validInfo.getValidityText());
			details.append("\n\n"); //$NON-NLS-1$
			details.append(Messages.BUNDLE.getString("Signer")).append(":").append("\t").append(sigField.getSignName()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			
			if (sigField.getSignDateTime() != null) {
				details.append(Messages.BUNDLE.getString("Date")).append(":").append("\t").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(sigField.getSignDateTime())).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				details.append(Messages.BUNDLE.getString("Date")).append(":").append("\t").append(valueOrNotAvailable(null)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			details.append(Messages.BUNDLE.getString("Reason")).append(":").append("\t").append(valueOrNotAvailable(sigField.getSignReason())).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			details.append(Messages.BUNDLE.getString("Location")).append(":").append("\t").append(valueOrNotAvailable(sigField.getSignLocation())); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			dialog.getTextArea().setText(details.toString());
			// Moving the caret to the start keeps the top of the details in view instead of the
			// end.
			dialog.getTextArea().getCaret().setDot(0);
		}
	}

	/**
	 * A missing reason or location becomes the localized not-available text wrapped in angle
	 * brackets; an empty string is returned as is.
	 */
	private String valueOrNotAvailable(String string) {
		if (string == null) {
			return new StringBuffer("<").append(Messages.BUNDLE.getString("NotAvailable")).append(">").toString();//$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return string;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the buttons of the most recently shown dialog.
		if (e.getSource() == dialog.getCloseButton()) {
			dialog.dispose();
		} else if (e.getSource() == dialog.getDetailsButton()) {
			viewer.showSignatureDetails(parentFrame, field);
		}
	}
	
}
