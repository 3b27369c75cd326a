/*
 * Builds the modal window in which the user picks a digital ID from a table and enters the ID
 * password, signing reason, location and contact information. Getters and builders create each
 * component once and cache it in a field, so repeated calls return the same instance. The public
 * getters let another class fill the table and combo, read the entered values and attach listeners
 * to the three buttons. The dialog reacts to none of its buttons itself, so closing it is left to
 * whoever listens. MigLayout stacks the ID table panel, the information panel and the button row
 * vertically.
 */
package com.solvalio.pdfNotes.signing;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.gui.InputField;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SignatureInfoDialog extends JDialog {

	private JPanel mainPanel = null;
	private JPanel digitalIdPanel = null;
	private JTable certTable = null;
	private JButton cancelButton = null;
	private JScrollPane tableScroll = null;
	private JLabel idPasswordLabel = null;
	private JPasswordField passwordField = null;
	private JLabel reasonLabel = null;
	private JComboBox reasonCombo = null;
	private JLabel locationLabel = null;
	private JLabel contactLabel = null;
	private InputField locationField = null;
	private InputField contactField = null;
	private JButton signAndSaveButton = null;
	private JButton signAndSaveAsButton = null;
	private JPanel infoPanel = null;
	private JPanel buttonPanel = null;

	/**
	 * The constructors are private, so instances come only from create, which picks the
	 * constructor that fits the owner type.
	 */
	private SignatureInfoDialog(Frame aOwner) {
		super(aOwner);
		init();
	}

	private SignatureInfoDialog(Dialog aOwner) {
		super(aOwner);
		init();
	}

	/**
	 * Creates a new SignatureInfoDialog based on the type of window given.
	 */
	public static SignatureInfoDialog create(Window aOwner) {
		// A Frame or Dialog owner is passed to the matching constructor; any other window, or
		// null, gives a dialog with no owner.
		if (aOwner instanceof Frame) {
			return new SignatureInfoDialog((Frame) aOwner);
		} else if (aOwner instanceof Dialog) {
			return new SignatureInfoDialog((Dialog) aOwner);
		} else {
			return new SignatureInfoDialog((Frame) null);
		}
	}

	private void init() {
		this.setTitle(Resources.translator.getString("SignatureInformation"));
		// Because the dialog is modal, showing it blocks the caller until a listener disposes it.
		this.setModal(true);
		this.setContentPane(buildMainPanel());
	}

	private JPanel buildMainPanel() {
		if (mainPanel == null) {
			// The labels are created here, before buildInfoPanel runs below, because
			// buildInfoPanel adds these fields directly without creating them.
			contactLabel = new JLabel();
			contactLabel.setText(new StringBuffer(String.valueOf(Resources.translator.getString("ContactInformation"))).append(":").toString()); //$NON-NLS-1$
			locationLabel = new JLabel();
			locationLabel.setText(new StringBuffer(String.valueOf(Resources.translator.getString("Location"))).append(":").toString()); //$NON-NLS-1$
			reasonLabel = new JLabel();
			reasonLabel.setText(new StringBuffer(String.valueOf(Messages.translator.getString("Reason"))).append(":").toString()); //$NON-NLS-1$ 
			idPasswordLabel = new JLabel();
			idPasswordLabel.setText(new StringBuffer(String.valueOf(Resources.translator.getString("IDPassword"))).append(":").toString()); //$NON-NLS-1$

			mainPanel = new JPanel();
			mainPanel.setLayout(new MigLayout("fill")); //$NON-NLS-1$
			// Under the fill layout, the table panel grows in both directions, the information
			// panel grows only horizontally, and the buttons stay centred on the last row.
			mainPanel.add(getDigitalIdPanel(), "grow, wrap"); //$NON-NLS-1$
			mainPanel.add(buildInfoPanel(), "growx, wrap"); //$NON-NLS-1$
			mainPanel.add(buildButtonPanel(), "align center");
		}
		return mainPanel;
	}

	private JPanel buildButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new MigLayout());
			// The shared size group "buttons" gives all three buttons one size, so the widest
			// label sets the width of each.
			buttonPanel.add(getSignAndSaveAsButton(), "sg buttons"); //$NON-NLS-1$
			buttonPanel.add(getSignAndSaveButton(), "sg buttons"); //$NON-NLS-1$
			buttonPanel.add(getCancelButton(), "sg buttons"); //$NON-NLS-1$
		}
		return buttonPanel;
	}

	/**
	 * This method initializes digitalIdPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getDigitalIdPanel() {
		if (digitalIdPanel == null) {
			digitalIdPanel = new JPanel();
			digitalIdPanel.setLayout(new MigLayout("fill")); //$NON-NLS-1$
			digitalIdPanel.setBorder(BorderFactory.createTitledBorder(Resources.translator.getString("DigitalIDs"))); //$NON-NLS-1$
			// The scrolled table gets a preferred size of 600 by 80 pixels and may grow with the
			// dialog.
			digitalIdPanel.add(buildTableScroll(), "w 600, h 80, grow"); //$NON-NLS-1$
		}
		return digitalIdPanel;
	}

	/**
	 * This method initializes certTable
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getCertTable() {
		if (certTable == null) {
			certTable = new JTable();
			// With single selection, getSelectedRow names exactly one ID, or returns -1 when no
			// row is selected.
			certTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return certTable;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.translator.getString("Cancel")); 
		}
		return cancelButton;
	}

	/**
	 * This method initializes tableScroll
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane buildTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			// Placing the table in a scroll pane viewport also shows its column headers above the
			// rows.
			tableScroll.setViewportView(getCertTable());
		}
		return tableScroll;
	}


	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	public JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setColumns(20);
		}
		return passwordField;
	}

	/**
	 * This method initializes reasonCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getReasonCombo() {
		if (reasonCombo == null) {
			reasonCombo = new JComboBox();
			// The combo is editable so the user can type a reason that is not in the list, and
			// getSelectedItem then returns the typed text.
			reasonCombo.setEditable(true);
		}
		return reasonCombo;
	}

	/**
	 * This method initializes locationField
	 */
	public InputField getLocationField() {
		if (locationField == null) {
			locationField = new InputField();
			locationField.setColumns(30);
		}
		return locationField;
	}

	/**
	 * This method initializes contactField
	 */
	public InputField getContactField() {
		if (contactField == null) {
			contactField = new InputField();
			contactField.setColumns(30);
		}
		return contactField;
	}

	/**
	 * This method initializes signAndSaveButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getSignAndSaveButton() {
		if (signAndSaveButton == null) {
			signAndSaveButton = new JButton();
			signAndSaveButton.setText(Resources.translator.getString("SignAndSave"));
		}
		return signAndSaveButton;
	}

	/**
	 * This method initializes signAndSaveAsButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getSignAndSaveAsButton() {
		if (signAndSaveAsButton == null) {
			signAndSaveAsButton = new JButton();
			signAndSaveAsButton.setText(new StringBuffer(String.valueOf(Resources.translator.getString("SignAndSaveAs"))) //$NON-NLS-1$
					.append("...").toString());   //$NON-NLS-1$
		}
		return signAndSaveAsButton;
	}

	private JPanel buildInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new JPanel();
			// The layout has two columns: labels right-aligned in the first, then a related gap
			// before the inputs in the second. Each "wrap" ends a row, giving four label-and-field
			// rows.
			infoPanel.setLayout(new MigLayout("fill", "[align right]rel[]")); //$NON-NLS-1$ //$NON-NLS-2$
			infoPanel.setBorder(BorderFactory.createTitledBorder(Resources.translator.getString("SignatureInformation"))); //$NON-NLS-1$
			infoPanel.add(idPasswordLabel, null);
			infoPanel.add(getPasswordField(), "wrap"); //$NON-NLS-1$
			infoPanel.add(reasonLabel, null);
			// Only the reason combo stretches across its column; the password and text fields keep
			// the widths set by their column counts of 20 and 30.
			infoPanel.add(getReasonCombo(), "growx, wrap"); //$NON-NLS-1$
			infoPanel.add(locationLabel, null);
			infoPanel.add(getLocationField(), "wrap"); //$NON-NLS-1$
			infoPanel.add(contactLabel, null);
			infoPanel.add(getContactField());
		}
		return infoPanel;
	}
}
