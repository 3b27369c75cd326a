/*
 * Lists the document's signature fields in a JList backed by a DefaultListModel. loadDocument
 * refills the list from the AcroForm, while the add and update methods change single rows without
 * a reload. The Details button and a double click both go to showSelectedDetails, which opens a
 * message dialog for the selected field. Only a signed SignatureField2 gets a verification line;
 * other signed fields show just their name.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.PanelToolbar;
import com.solvalio.pdfViewer.panels.SignaturePanel;

/**
 * The signatures pane: the signature fields of the document, signed or not; Details (or a
 * double click) shows whether a signature verifies.
 */
public class SignaturePane extends PanelBase implements SignaturePanel {
	private final PanelToolbar toolbar = new PanelToolbar();
	private final DefaultListModel<SignatureField> fields = new DefaultListModel<SignatureField>();
	private final JList<SignatureField> list = new JList<SignatureField>(fields);

	public SignaturePane(PDFViewerBean viewer, SplitSidebar sidebar, JPanel cardPanel) {
		super(viewer, sidebar, cardPanel);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		JButton details = new ToolbarButton(new Dimension(60, PanelToolbar.BUTTON_GROUP.height));
		details.setText("Details"); //$NON-NLS-1$
		// Shares showSelectedDetails with the double-click handler, so with no row selected
		// neither does anything.
		details.addActionListener(e -> showSelectedDetails());
		toolbar.getButtons().add(details);
		add(toolbar, BorderLayout.PAGE_START);
		add(new JScrollPane(list), BorderLayout.CENTER);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				SignatureField field = (SignatureField) value;
				// Each row is the full field name, read through the FormField cast, followed by "
				// - signed" or " - not signed".
				String text = ((FormField) field).getFullFieldName() + (field.hasBeenSigned() ? " - signed" : " - not signed"); //$NON-NLS-1$ //$NON-NLS-2$
				return super.getListCellRendererComponent(l, text, index, isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					showSelectedDetails();
			}
		});
	}

	private void showSelectedDetails() {
		SignatureField field = list.getSelectedValue();
		if (field != null) {
			// The dialog gets the enclosing window as its parent only when that window is a Frame.
			// Otherwise null is passed, and showSignatureDetails falls back to this pane.
			java.awt.Window w = SwingUtilities.getWindowAncestor(this);
			showSignatureDetails(w instanceof Frame ? (Frame) w : null, field);
		}
	}

	@Override
	protected String getPaneTitle() {
		return "Signatures"; //$NON-NLS-1$
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	public void loadDocument(IPDFDocument document) {
		fields.clear();
		// Only an AcroFormImpl supplies signature fields here; any other form, or none, leaves the
		// list empty. The document must not be null, since getAcroForm is called on it.
		if (document.getAcroForm() instanceof AcroFormImpl) {
			Vector sigs = ((AcroFormImpl) document.getAcroForm()).getSignatureFields();
			if (sigs != null)
				for (int i = 0; i < sigs.size(); i++)
					fields.addElement((SignatureField) sigs.get(i));
		}
	}

	public void refreshSignatures() {
		// Without a document the rows stay as they are. The repaint redraws labels whose signed
		// state may have changed inside an unchanged row.
		if (hasDocument())
			loadDocument(viewer.getDocument());
		list.repaint();
	}

	public void addSignatureField(SignatureField field) {
		// contains compares with equals, so adding the same field twice still leaves one row.
		if (!fields.contains(field))
			fields.addElement(field);
	}

	/** The field changed (signed or cleared): its row is shown again. */
	public void updateSignatureField(SignatureField field) {
		// An unknown field is appended. A known field is set again at its index, which makes the
		// model fire a change so the row is redrawn.
		int i = fields.indexOf(field);
		if (i < 0)
			addSignatureField(field);
		else
			fields.set(i, field);
	}

	public void signatureFieldAdded(Frame parent, PDFViewerBean viewer, SignatureField field, boolean showProperties) {
		addSignatureField(field);
		// resolveActive(true) respects the policy: an always-active or automatic pane becomes
		// active, and a never-active pane stays inactive.
		setActive(resolveActive(true));
	}

	/** Tells the field's name, whether it is signed and whether its signature verifies. */
	public void showSignatureDetails(Frame parent, SignatureField field) {
		StringBuffer text = new StringBuffer("Field: ").append(((FormField) field).getFullFieldName()).append('\n'); //$NON-NLS-1$
		if (!field.hasBeenSigned()) {
			text.append("The field is not signed."); //$NON-NLS-1$
		} else if (field instanceof SignatureField2) {
			SignatureValidity validity = ((SignatureField2) field).getVerifier().getValidity();
			// For an invalid signature, the verifier's validity text is appended as the reason.
			text.append(validity.isValid() ? "The signature is valid." : "The signature is not valid: " + validity.getValidityText()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		JOptionPane.showMessageDialog(parent != null ? parent : this, text.toString(), "Signature", //$NON-NLS-1$
				JOptionPane.INFORMATION_MESSAGE);
	}

	public boolean isEmpty() {
		return fields.isEmpty();
	}

	public void clear() {
		fields.clear();
	}
}
