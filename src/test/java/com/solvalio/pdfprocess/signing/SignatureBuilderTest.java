package com.solvalio.pdfprocess.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.security.digitalid.DigitalIDInfo;
import com.solvalio.security.digitalid.KeyStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureBuilderTest {

	/** A PKCS#12 digital ID with a self-signed certificate. */
	private static File makeDigitalId(Path dir) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer"); //$NON-NLS-1$
		Date now = new Date();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()))); //$NON-NLS-1$
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		ks.load(null, null);
		ks.setKeyEntry("me", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert }); //$NON-NLS-1$ //$NON-NLS-2$
		File f = dir.resolve("id.p12").toFile(); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, "pw".toCharArray()); //$NON-NLS-1$
		}
		return f;
	}

	@Test
	void signedFieldVerifiesAfterSavingAndFailsWhenAltered(@TempDir Path dir) throws Exception {
		KeyStore ks = KeyStoreUtil.loadKeyStore(makeDigitalId(dir), "pw"); //$NON-NLS-1$
		Vector<DigitalIDInfo> ids = KeyStoreUtil.getDigitalIDs(ks);
		assertEquals(1, ids.size());
		SigningInformation info = new SigningInformation(ks, ids.get(0).alias, "pw"); //$NON-NLS-1$
		info.setReason("approved"); //$NON-NLS-1$

		byte[] pdf = FormPdf.pdf("5 0 R", "5 0 R", "<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Sig /T (sig) /Rect [72 600 272 650] >>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf), null);
		SignatureField field = (SignatureField) doc.getAcroForm().getField("sig"); //$NON-NLS-1$
		assertFalse(field.hasBeenSigned());
		assertEquals(1, doc.getAcroForm().getSignatureFields().size());
		doc.signField(field, info);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		byte[] signed = out.toByteArray();

		SignatureField2 back = (SignatureField2) new PdfDocument(new ByteArrayInputStream(signed), null).getAcroForm().getField("sig"); //$NON-NLS-1$
		assertTrue(back.hasBeenSigned());
		assertTrue(back.getSignatureValidity().isValid(), back.getSignatureValidity().getValidityText());
		assertEquals("Test Signer", back.getSignName()); //$NON-NLS-1$
		assertEquals("approved", back.getSignReason()); //$NON-NLS-1$

		// a changed byte in the signed range breaks the signature
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("(approved)") + 1; //$NON-NLS-1$
		signed[at] = 'A';
		SignatureField2 altered = (SignatureField2) new PdfDocument(new ByteArrayInputStream(signed), null).getAcroForm().getField("sig"); //$NON-NLS-1$
		assertFalse(altered.getSignatureValidity().isValid());
	}
}
