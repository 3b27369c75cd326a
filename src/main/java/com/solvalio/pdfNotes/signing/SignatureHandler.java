/*
 * Runs the interactive signing flow: a confirmation step, then the choice of a PKCS#12 or PFX
 * digital ID file, unlocking it with a password, and gathering certificate, reason, location and
 * contact details into a SigningInformation. The handler registers itself as the action listener
 * on both dialogs' buttons, and actionPerformed records the outcome in the shared result field.
 * Both dialogs are modal, so confirm and chooseSigningInfo block at setVisible until a listener
 * disposes the dialog, then read result or signingInfo. Callers use confirm first, then
 * chooseSigningInfo, and afterwards getResult and getSelectedFile.
 */
package com.solvalio.pdfNotes.signing;

import com.solvalio.security.digitalid.DigitalIDInfo;
import com.solvalio.security.digitalid.KeyStoreUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.FileFilters;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class SignatureHandler implements ActionListener {

	private KeyStore keyStore;
	/**
	 * Holds DigitalIDInfo entries in the same order as the certificate table rows, so a selected
	 * row index picks its entry directly.
	 */
	private Vector certificates;
	private SigningInformation signingInfo;
	/**
	 * Set to one of the RESULT_ constants by the dialog flow.
	 */
	private int result;

	public final static int RESULT_CANCEL = -1;
	public final static int RESULT_CONTINUE = 0;
	public final static int RESULT_SIGN_AND_SAVE = 1;
	public final static int RESULT_SIGN_AND_SAVE_AS = 2;

	/**
	 * Starts as the file passed to chooseSigningInfo and is replaced by the file chosen in Save
	 * As.
	 */
	private File selectedFile;
	private SignConfirmDialog confirmDialog;
	private SignatureInfoDialog signatureDialog;

	/**
	 * Display the user with a confirm dialog that they must agree to before
	 * continuing w/ the signing.
	 */
	public boolean confirm(Window aOwner) {
		confirmDialog = SignConfirmDialog.create(aOwner);
		confirmDialog.setLocationRelativeTo(aOwner);
		// Listeners must be attached before setVisible, because the modal call returns only after
		// one of them disposes the dialog.
		confirmDialog.getCancelButton().addActionListener(this);
		confirmDialog.getContinueButton().addActionListener(this);
		result = RESULT_CANCEL;
		confirmDialog.setVisible(true);

		// Read after the modal dialog closes, so it holds the value set by the button that was
		// pressed, or RESULT_CANCEL if the window was closed.
		if (result == RESULT_CANCEL) {
			return false;
		}

		confirmDialog = null;
		return true;
	}

	/**
	 * Returns the signing informaton for the file including the certificate,
	 * reason, contact info, and location. This method takes care of all user
	 * interaction to gather the correct data. Returns null if the user cancels
	 * choosing the digital ID file or its password.
	 */
	public SigningInformation chooseSigningInfo(Window aOwner, File aFileToSave) {
		String[] password;
		String passwordS;
		selectedFile = aFileToSave;

		// get the PKCS#12 file
		File p12File = FileDialogs.chooseFile(aOwner, null, true, FileDialogs.OPEN,
				new String[] { "p12", "pfx" }, null); //$NON-NLS-1$ //$NON-NLS-2$
		if (p12File == null) {
			return null;
		}

		// get the password for the p12 file
		while (true) {
			// Repeats until the key store loads and its IDs are read, showing the exception
			// message after each failure; only cancelling the password prompt leaves early,
			// returning null.
			try {
				password = PasswordDialog.showAndGetPassword(Resources.translator.getString("FilePassword"), aOwner); 
				if (password == null || password.length < 0) {
					return null;
				}
				passwordS = password[0];
				keyStore = KeyStoreUtil.loadKeyStore(p12File, passwordS);
				certificates = KeyStoreUtil.getDigitalIDs(keyStore);
				break;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(aOwner, new StringBuffer(String.valueOf(Resources.translator.getString("Erroropeningfile")))  //$NON-NLS-1$
						.append(" PKCS#12 ").append(e.getMessage()).toString()); 
			}
		}

		// show the signature dialog
		signatureDialog = SignatureInfoDialog.create(aOwner);
		// The file password is reused as the default ID password shown in the dialog.
		populateSignatureDialog(signatureDialog, certificates, passwordS);
		signatureDialog.getSignAndSaveButton().addActionListener(this);
		signatureDialog.getSignAndSaveAsButton().addActionListener(this);
		signatureDialog.getCancelButton().addActionListener(this);
		signatureDialog.pack();
		signatureDialog.setLocationRelativeTo(aOwner);
		// Blocks until a listener disposes the dialog; signingInfo is assigned only when
		// finishSigning gets as far as building it.
		signatureDialog.setVisible(true);

		// return signing info saved from selections in the signature dialog
		return result == RESULT_CANCEL ? null : signingInfo;
	}

	public int getResult() {
		return result;
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	@Override
	public void actionPerformed(ActionEvent aE) {
		// Each branch checks that the dialog reference is set before comparing the event source by
		// identity against that dialog's cached buttons.
		if (confirmDialog != null && aE.getSource() == confirmDialog.getCancelButton()) {
			result = RESULT_CANCEL;
			confirmDialog.dispose();
		} else if (confirmDialog != null && aE.getSource() == confirmDialog.getContinueButton()) {
			result = RESULT_CONTINUE;
			confirmDialog.dispose();
		} else if (signatureDialog != null && aE.getSource() == signatureDialog.getCancelButton()) {
			result = RESULT_CANCEL;
			signatureDialog.dispose();
		} else if (signatureDialog != null && aE.getSource() == signatureDialog.getSignAndSaveButton()) {
			// For the two sign buttons, finishSigning disposes the dialog, so a failed check
			// leaves it open with result set to RESULT_CANCEL.
			result = RESULT_SIGN_AND_SAVE;
			finishSigning(false);
		} else if (signatureDialog != null && aE.getSource() == signatureDialog.getSignAndSaveAsButton()) {
			result = RESULT_SIGN_AND_SAVE_AS;
			finishSigning(true);
		}
	}

	/**
	 * Finish negotiating w/ the user to verify selected signing information.
	 * 
	 * @param aSaveAs
	 *            : true if a dialog should appear asking the user for the file
	 *            to which to save the signed document.
	 */
	private void finishSigning(boolean aSaveAs) {
		DigitalIDInfo certificate;
		String data;
		int selectedRow = signatureDialog.getCertTable().getSelectedRow();
		// The result stays cancelled unless this attempt completes.
		int pending = result;
		result = RESULT_CANCEL;

		// getSelectedRow returns -1 when no row is selected, and the table's single selection mode
		// allows at most one row.
		if (selectedRow == -1) {
			JOptionPane.showMessageDialog(signatureDialog, Resources.translator.getString("PleasechooseaDigitalIDfromthelist")); 
			return;
		}

		try {
			certificate = (DigitalIDInfo) certificates.get(selectedRow);

			// The ID password comes from the password field, which populateSignatureDialog
			// pre-fills with the file password but the user may edit.
			signingInfo = new SigningInformation(keyStore, certificate.alias, new String(
					signatureDialog.getPasswordField().getPassword()));

			// set the reason field
			data = (String) signatureDialog.getReasonCombo().getSelectedItem();
			if (data != null && data.trim().length() > 0 && !data.equalsIgnoreCase("<none>")) { //$NON-NLS-1$
				signingInfo.setReason(data);
			}

			// set the location
			data = signatureDialog.getLocationField().getText();
			if (data != null && data.trim().length() > 0) {
				signingInfo.setLocation(data);
			}

			// set the contact info
			data = signatureDialog.getContactField().getText();
			if (data != null && data.trim().length() > 0) {
				signingInfo.setContactInformation(data);
			}

			if (aSaveAs) {
				String fileStr = null;
				if (selectedFile != null) {
					fileStr = selectedFile.getAbsolutePath();
				}
				File chosen = FileDialogs.saveFile(signatureDialog, fileStr, true, FileDialogs.SAVE, 
					FileFilters.getFilters(), FileFilters.getFilters()[0], "pdf");  //$NON-NLS-1$
				// Returning here keeps the signature dialog open, so the user can press a button
				// again.
				if (chosen == null) {
					return;
				}
				selectedFile = chosen;

			}
			// Reached only when every step succeeded; the handlers below show a message and leave
			// the dialog open.
			result = pending;
			signatureDialog.dispose();
		} catch (PDFException e) {
			JOptionPane.showMessageDialog(signatureDialog, e.getMessage());
		} catch (GeneralSecurityException e) {
			JOptionPane.showMessageDialog(signatureDialog, new StringBuffer(String.valueOf(Resources.translator.getString(
					"ErroropeningdigitalID"))).append( //$NON-NLS-1$
					e.getMessage()).toString());
		}
	}

	/**
	 * Populate the signature dialog.
	 */
	private void populateSignatureDialog(SignatureInfoDialog aSigningDlg, Vector aCertificates, String aPassword) {
		// Overriding isCellEditable makes the table display-only, so clicks select rows instead of
		// starting an edit.
		DefaultTableModel tablemodel = new DefaultTableModel() {
			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};
		tablemodel.addColumn(Resources.translator.getString("SignAlias"));
		tablemodel.addColumn(Resources.translator.getString("SignName"));
		tablemodel.addColumn(Resources.translator.getString("SignIssuer"));
		tablemodel.addColumn(Resources.translator.getString("SignExpires"));

		for (int i = 0; i < aCertificates.size(); i++) {
			DigitalIDInfo certificate = (DigitalIDInfo) aCertificates.get(i);
			tablemodel.addRow(new String[] { certificate.alias, certificate.name, certificate.issuer,
					certificate.expires.toString() });
		}
		aSigningDlg.getCertTable().setModel(tablemodel);
		// When there is at least one ID, the first row is preselected and the password pre-filled,
		// so pressing a sign button at once uses the first ID; with no IDs, finishSigning asks the
		// user to choose one.
		if (tablemodel.getRowCount() > 0) {
			aSigningDlg.getCertTable().setRowSelectionInterval(0, 0);
			aSigningDlg.getPasswordField().setText(aPassword);
		}

		Vector reasons = new Vector();
		// The entries fill the combo in this order, and the combo model selects the first one at
		// the start.
		reasons.addElement(Resources.translator.getString("SignReasonNone")); 
		reasons.addElement(Resources.translator.getString("SignReasonApprove")); 
		reasons.addElement(Resources.translator.getString("SignReasonAuthor")); 
		reasons.addElement(Resources.translator.getString("SignReasonReview")); 
		reasons.addElement(Resources.translator.getString("SignReasonAccuracy")); 
		reasons.addElement(Resources.translator.getString("SignReasonAgree")); 
		aSigningDlg.getReasonCombo().setModel(new DefaultComboBoxModel(reasons));
	}

}
