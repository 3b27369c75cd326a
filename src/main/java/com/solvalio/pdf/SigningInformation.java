package com.solvalio.pdf;

import java.awt.Image;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * What a signature is made with: the key store entry holding the private key and certificate
 * chain, plus the reason, location and contact details written into the signature.
 */
public class SigningInformation {

	private KeyStore keyStore;
	private String alias;
	private String password;
	private String reason;
	private String location;
	private String contactInformation;
	private boolean certifyingSignature;
	private Image signatureAppearance;

	/**
	 * @throws PDFException when the key store holds no private key under the alias
	 * @throws GeneralSecurityException when the password does not open the key
	 */
	public SigningInformation(KeyStore keyStore, String alias, String password) throws PDFException, GeneralSecurityException {
		this.keyStore = keyStore;
		this.alias = alias;
		this.password = password;
		if (!keyStore.isKeyEntry(alias)) {
			throw new PDFException("No private key for " + alias); //$NON-NLS-1$
		}
		getPrivateKey();
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String getAlias() {
		return alias;
	}

	public PrivateKey getPrivateKey() throws GeneralSecurityException {
		return (PrivateKey) keyStore.getKey(alias, password != null ? password.toCharArray() : null);
	}

	public Certificate[] getCertificateChain() throws GeneralSecurityException {
		return keyStore.getCertificateChain(alias);
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContactInformation() {
		return contactInformation;
	}

	public void setContactInformation(String contactInformation) {
		this.contactInformation = contactInformation;
	}

	public boolean isCertifyingSignature() {
		return certifyingSignature;
	}

	public void setCertifyingSignature(boolean certifyingSignature) {
		this.certifyingSignature = certifyingSignature;
	}

	public Image getSignatureAppearance() {
		return signatureAppearance;
	}

	public void setSignatureAppearance(Image signatureAppearance) {
		this.signatureAppearance = signatureAppearance;
	}
}
