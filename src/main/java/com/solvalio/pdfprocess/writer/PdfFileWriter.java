package com.solvalio.pdfprocess.writer;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdfprocess.signing.SignatureBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The file behind an editable document: sets and clears password security, takes a pending
 * signature that is applied to the bytes of the next save, and records version changes so that
 * an incremental save states the new version in the catalog.
 */
public class PdfFileWriter extends PdfFile {

	private SignatureBuilder signature;
	private boolean versionChanged;

	public PdfFileWriter(PDFSource source, IPassword password) throws PDFException, IOException {
		super(source, password);
	}

	public PdfFileWriter(PdfArray idArray) {
		super(idArray);
	}

	/**
	 * Encrypts the file with the standard security handler when it is saved. The revision is one
	 * of the EncryptionSettings levels.
	 */
	public void setSecurity(String userPassword, String ownerPassword, PasswordPermissions permissions, String docId, int revision)
			throws PDFException {
		byte[] id = getFileId() != null ? getFileId().getBytes() : docId.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		setSecurityHandler(new SecurityHandler(userPassword, ownerPassword, permissions.getPermissions(), id, revision));
	}

	/**
	 * Saves the file without encryption from now on.
	 */
	public void clearSecurity() {
		setSecurityHandler(null);
		getTrailer().remove("Encrypt");
	}

	/**
	 * The signature is computed over the bytes of the next save.
	 */
	public void setSignature(SignatureBuilder signature) {
		this.signature = signature;
	}

	public void setVersionChanged(boolean versionChanged) {
		this.versionChanged = versionChanged;
	}

	public boolean isVersionChanged() {
		return versionChanged;
	}

	/**
	 * A full save writes a new file from the objects in use; it is no longer linearized.
	 */
	public void prepareFullSave() {
		setLinearized(false);
	}

	@Override
	public void save(OutputStream os) throws IOException, PDFException {
		if (signature == null) {
			super.save(os);
		} else {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			super.save(buf);
			writeSigned(buf.toByteArray(), os);
		}
		versionChanged = false;
	}

	@Override
	public void saveIncremental(OutputStream os) throws IOException, PDFException {
		if (versionChanged) {
			// The header of the original file stays, so the new version goes into the catalog.
			PdfDictionary catalog = (PdfDictionary) getTrailer().get("Root");
			catalog.put("Version", new PdfName(getMajorVersion() + "." + getMinorVersion()));
			if (catalog.getReference() != null) {
				markModified(catalog.getReference());
			}
		}
		if (signature == null) {
			super.saveIncremental(os);
		} else {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			super.saveIncremental(buf);
			writeSigned(buf.toByteArray(), os);
		}
		versionChanged = false;
	}

	private void writeSigned(byte[] data, OutputStream os) throws IOException, PDFException {
		try {
			os.write(signature.sign(data));
		} finally {
			signature = null;
		}
	}
}
