/*
 * Tests digital signing of a PDF signature field in two ways. The first test works directly on the
 * library. It builds a one-entry PKCS#12 digital ID in a temporary folder and signs the single
 * signature widget of a generated form. It then saves, parses the saved bytes again and checks the
 * signature, and finally changes one byte and expects the check to fail. The second test drives
 * the same flow through the notes viewer's menus and dialogs and reads the result from the
 * signature pane's Details message. It handles the dialogs strictly in the order they appear,
 * using `next` to wait for each new dialog after the last one it answered.
 */
package com.solvalio.pdfprocess.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.panels.SignaturePanelNotes;
import com.solvalio.pdfNotes.signing.SignConfirmDialog;
import com.solvalio.pdfNotes.signing.SignatureInfoDialog;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.panels.bookmarks.SignaturePane;
import com.solvalio.security.digitalid.DigitalIDInfo;
import com.solvalio.security.digitalid.KeyStoreUtil;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureBuilderTest {

	/** A PKCS#12 digital ID with a self-signed certificate. */
	private static File makeDigitalId(Path dir) throws Exception {
		// The key pair is RSA 2048. The certificate uses the same name as subject and issuer, has
		// serial 1, runs from now until 86,400,000 ms (one day) later, and is signed with its own
		// private key, so it is self-signed.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer"); //$NON-NLS-1$
		Date now = new Date();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()))); //$NON-NLS-1$
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		// A KeyStore must be loaded before entries can be set; loading from null starts an empty
		// store.
		ks.load(null, null);
		// The same password guards the key entry and the whole store, because each test later
		// passes that one string both to load the store and to SigningInformation.
		ks.setKeyEntry("me", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert }); //$NON-NLS-1$ //$NON-NLS-2$
		File f = dir.resolve("id.p12").toFile(); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, "pw".toCharArray()); //$NON-NLS-1$
		}
		return f;
	}

	@Test
	void signedFieldVerifiesAfterSavingAndFailsWhenAltered(@TempDir Path dir) throws Exception {
		// Exactly one ID is expected: the single entry `makeDigitalId` wrote.
		KeyStore ks = KeyStoreUtil.loadKeyStore(makeDigitalId(dir), "pw"); //$NON-NLS-1$
		Vector<DigitalIDInfo> ids = KeyStoreUtil.getDigitalIDs(ks);
		assertEquals(1, ids.size());
		SigningInformation info = new SigningInformation(ks, ids.get(0).alias, "pw"); //$NON-NLS-1$
		info.setReason("approved"); //$NON-NLS-1$

		// The form has one widget of field type /Sig named "sig", with a rectangle from 72,600 to
		// 272,650, so 200 by 50 units.
		byte[] pdf = FormPdf.pdf("5 0 R", "5 0 R", "<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Sig /T (sig) /Rect [72 600 272 650] >>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf), null);
		SignatureField field = (SignatureField) doc.getAcroForm().getField("sig"); //$NON-NLS-1$
		assertFalse(field.hasBeenSigned());
		assertEquals(1, doc.getAcroForm().getSignatureFields().size());
		// The signature is checked only on a fresh parse of the saved bytes, so the result
		// reflects what went into the file and not the in-memory document.
		doc.signField(field, info);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		byte[] signed = out.toByteArray();

		SignatureField2 back = (SignatureField2) new PdfDocument(new ByteArrayInputStream(signed), null).getAcroForm().getField("sig"); //$NON-NLS-1$
		assertTrue(back.hasBeenSigned());
		assertTrue(back.getSignatureValidity().isValid(), back.getSignatureValidity().getValidityText());
		// The signer name is expected to be the certificate's CN from `makeDigitalId`.
		assertEquals("Test Signer", back.getSignName()); //$NON-NLS-1$
		assertEquals("approved", back.getSignReason()); //$NON-NLS-1$

		// a changed byte in the signed range breaks the signature
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("(approved)") + 1; //$NON-NLS-1$
		signed[at] = 'A';
		SignatureField2 altered = (SignatureField2) new PdfDocument(new ByteArrayInputStream(signed), null).getAcroForm().getField("sig"); //$NON-NLS-1$
		assertFalse(altered.getSignatureValidity().isValid());
	}

	/** The dialog showing now that is not the one before. */
	private static JDialog next(JDialog before) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, until `ViewerKit.dialog()` returns a
		// different dialog object than `before`. The comparison is by identity, so a dialog
		// reopened as a new object also counts.
		for (int i = 0; i < 100; i++) {
			JDialog d = ViewerKit.dialog();
			if (d != before)
				return d;
			Thread.sleep(100);
		}
		throw new AssertionError("no next dialog");
	}

	@Test
	void theNotesBeanSignsAFieldWithADigitalIdFileAndThePaneVerifiesIt(@TempDir Path dir) throws Exception {
		File id = makeDigitalId(dir);
		File pdf = dir.resolve("form.pdf").toFile(); //$NON-NLS-1$
		// The form is written to disk because the bean loads from a path, and signing saves back
		// over that same file.
		Files.write(pdf.toPath(), FormPdf.pdf("5 0 R", "5 0 R", "<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Sig /T (sig) /Rect [72 600 272 650] >>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The kit is closed in the finally block, so the viewer's windows go away even when an
		// assertion fails.
		ViewerKit kit = new ViewerKit(PDFNotesBean::new);
		PDFNotesBean bean = (PDFNotesBean) kit.viewer;
		try {
			bean.loadPDF(pdf.getPath());
			SignaturePane pane = (SignaturePane) bean.getSignaturePanel();
			JList<?> list = ViewerKit.find(pane, JList.class);
			assertEquals(1, list.getModel().getSize(), "the pane lists the field");
			// a right click on the field on the page opens its menu, which signs it
			for (int i = 0; i < 100 && bean.getPageView(1).getComponentCount() == 0; i++)
				Thread.sleep(50);
			// The loop above waits up to 100 × 50 ms for page 1's view to get a child. If it never
			// does, `getComponent(0)` throws ArrayIndexOutOfBoundsException instead of a clear
			// assertion.
			Component onPage = bean.getPageView(1).getComponent(0);
			// A synthetic button-3 press with popupTrigger true, at 10,10 inside the widget. It is
			// dispatched with invokeAndWait on the event thread, so the menu has had its chance to
			// show before `isShowing` is checked.
			SwingUtilities.invokeAndWait(() -> onPage.dispatchEvent(new MouseEvent(onPage, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3)));
			JPopupMenu menu = ((SignaturePanelNotes) bean.getSignaturePanel()).getSignatureContextMenuNotes().getPopupMenu();
			assertTrue(menu.isShowing(), "the field's menu shows");
			// The click runs through `ViewerKit.later`, and its FutureTask is awaited only after
			// the last dialog is answered. This leaves the test thread free to answer each dialog
			// the click opens.
			FutureTask<Object> sign = ViewerKit.later(() -> {
				ViewerKit.click(menu, "Apply signature"); //$NON-NLS-1$
				return null;
			});
			// Expected order of dialogs: confirm, file chooser, password, signature info,
			// overwrite question. Each step looks for the dialog that follows the one just
			// handled.
			JDialog confirm = ViewerKit.dialog();
			SwingUtilities.invokeAndWait(() -> ((SignConfirmDialog) confirm).getContinueButton().doClick());
			JDialog chooser = next(confirm);
			SwingUtilities.invokeAndWait(() -> {
				JFileChooser fc = ViewerKit.find(chooser, JFileChooser.class);
				// Setting the file and approving it acts like choosing the ID file in the chooser.
				fc.setSelectedFile(id);
				fc.approveSelection();
			});
			JDialog password = next(chooser);
			SwingUtilities.invokeAndWait(() -> ViewerKit.find(password, JPasswordField.class).setText("pw")); //$NON-NLS-1$
			ViewerKit.click(password, "OK"); //$NON-NLS-1$
			JDialog info = next(password);
			SwingUtilities.invokeAndWait(() -> ((SignatureInfoDialog) info).getSignAndSaveButton().doClick());
			ViewerKit.click(next(info), "Yes"); // the demo version's warning before a file is overwritten //$NON-NLS-1$
			// Waits at most 30 s; a timeout throws TimeoutException, and an exception in the
			// signing flow comes out wrapped in ExecutionException.
			sign.get(30, TimeUnit.SECONDS);

			// Reading the file again from disk shows that the signature was saved, not only
			// applied in the viewer.
			SignatureField2 back = (SignatureField2) new PdfDocument(pdf.getPath(), null).getAcroForm().getField("sig"); //$NON-NLS-1$
			assertTrue(back.getSignatureValidity().isValid(), back.getSignatureValidity().getValidityText());
			assertTrue(((SignatureField) list.getModel().getElementAt(0)).hasBeenSigned(), "the pane shows the signed field");
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
			// Details opens a message dialog, so it is clicked through `later` as well, and the
			// dialog is disposed before the task is awaited.
			FutureTask<Object> details = ViewerKit.later(() -> {
				ViewerKit.click(pane, "Details"); //$NON-NLS-1$
				return null;
			});
			JDialog verified = ViewerKit.dialog();
			assertEquals("Field: sig\nThe signature is valid.", ViewerKit.find(verified, javax.swing.JOptionPane.class).getMessage()); //$NON-NLS-1$
			SwingUtilities.invokeAndWait(verified::dispose);
			details.get(20, TimeUnit.SECONDS);
			// The pane's field is already signed, so signing it again must throw PDFException.
			assertThrows(PDFException.class, () -> bean.signDocument((SignatureField) list.getModel().getElementAt(0)), "a signed field is not signed again");

			// the file changed in its signed bytes: the pane tells the signature is not valid
			byte[] signed = Files.readAllBytes(pdf.toPath());
			// `at + 2` is the '2' of "612", so the file text becomes "613 792".
			int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("612 792"); //$NON-NLS-1$
			signed[at + 2] = '3';
			Files.write(pdf.toPath(), signed);
			// The changed file is loaded again so the pane rebuilds its list and verifies from the
			// altered bytes.
			bean.loadPDF(pdf.getPath());
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
			details = ViewerKit.later(() -> {
				ViewerKit.click(pane, "Details"); //$NON-NLS-1$
				return null;
			});
			JDialog altered = ViewerKit.dialog();
			assertEquals("Field: sig\nThe signature is not valid: Document has been altered or corrupted since it was signed", //$NON-NLS-1$
					ViewerKit.find(altered, javax.swing.JOptionPane.class).getMessage());
			SwingUtilities.invokeAndWait(altered::dispose);
			details.get(20, TimeUnit.SECONDS);
		} finally {
			kit.close();
		}
	}
}
