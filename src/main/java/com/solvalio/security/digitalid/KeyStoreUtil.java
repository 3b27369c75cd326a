/*
 * Opens a PKCS#12 key store from a file and lists the key entries whose certificate is X.509 as
 * DigitalIDInfo records of alias, subject, issuer and expiry. The char[] overload turns the
 * password into a String and delegates, and a null password reaches KeyStore.load as null.
 */
package com.solvalio.security.digitalid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads digital IDs from PKCS#12 files.
 */
public class KeyStoreUtil {
	/**
	 * @return the PKCS#12 key store of the file, opened with the password
	 */
	public static KeyStore loadKeyStore(File p12, String password) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		InputStream in = new FileInputStream(p12);
		try {
			// A wrong password or a damaged file makes load throw. The stream is closed in finally
			// either way.
			ks.load(in, password != null ? password.toCharArray() : null);
		} finally {
			in.close();
		}
		return ks;
	}

	public static KeyStore loadKeyStore(File p12, char[] password) throws IOException, GeneralSecurityException {
		return loadKeyStore(p12, password != null ? new String(password) : null);
	}

	/**
	 * @return the key entries that have an X.509 certificate, as digital IDs
	 */
	public static Vector<DigitalIDInfo> getDigitalIDs(KeyStore ks) throws GeneralSecurityException {
		Vector<DigitalIDInfo> ids = new Vector<DigitalIDInfo>();
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
			String alias = e.nextElement();
			// Certificate-only entries carry no private key, so they are not listed.
			if (!ks.isKeyEntry(alias)) {
				continue;
			}
			Certificate c = ks.getCertificate(alias);
			if (c instanceof X509Certificate) {
				X509Certificate x = (X509Certificate) c;
				// The names are in the RFC 2253 form of X500Principal.getName.
				ids.add(new DigitalIDInfo(alias, x.getSubjectX500Principal().getName(), x.getIssuerX500Principal().getName(), x.getNotAfter()));
			}
		}
		// The vector is empty when no entry qualifies.
		return ids;
	}
}
