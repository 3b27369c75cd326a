package com.solvalio.pdfprocess.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.signatures.SignatureVerifier;
import com.solvalio.security.digitalid.DigitalIDInfo;
import com.solvalio.security.digitalid.KeyStoreUtil;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	void signThenVerify(@TempDir Path dir) throws Exception {
		KeyStore ks = KeyStoreUtil.loadKeyStore(makeDigitalId(dir), "pw"); //$NON-NLS-1$
		Vector<DigitalIDInfo> ids = KeyStoreUtil.getDigitalIDs(ks);
		assertEquals(1, ids.size());
		SigningInformation info = new SigningInformation(ks, ids.get(0).alias, "pw"); //$NON-NLS-1$
		info.setReason("approved"); //$NON-NLS-1$
		SignatureBuilder sig = new SignatureBuilder(info);
		assertEquals("Test Signer", sig.getSignerName());

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write("%PDF-1.7\n1 0 obj\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		sig.write(file, null);
		file.write("\nendobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		byte[] signed = sig.sign(file.toByteArray());

		String text = new String(signed, StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("/ByteRange \\[(\\d+) (\\d+) (\\d+) (\\d+)\\] /Contents <([0-9A-F]+)>").matcher(text); //$NON-NLS-1$
		assertTrue(m.find(), text.substring(0, 200));
		int a = Integer.parseInt(m.group(2)), b = Integer.parseInt(m.group(3)), c = Integer.parseInt(m.group(4));
		assertEquals(signed.length, b + c);
		byte[] data = new byte[a + c];
		System.arraycopy(signed, 0, data, 0, a);
		System.arraycopy(signed, b, data, a, c);
		byte[] pkcs7 = new BigInteger(m.group(5), 16).toByteArray();
		byte[] der = pkcs7[0] == 0 ? java.util.Arrays.copyOfRange(pkcs7, 1, pkcs7.length) : pkcs7;

		SignatureVerifier verifier = new SignatureVerifier(null);
		assertTrue(verifier.verifySignature(data, der));
		assertEquals("Test Signer", verifier.getSignerName());
		data[20] ^= 1;
		assertFalse(verifier.verifySignature(data, der));
	}
}
