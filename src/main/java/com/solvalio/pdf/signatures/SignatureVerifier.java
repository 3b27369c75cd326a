package com.solvalio.pdf.signatures;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.xref.OffsetTokenReader;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Verifies the signature of a signature field: the file bytes named by its ByteRange are fed in
 * (update, from any reader of the file), and finish checks the PKCS#7 (CMS) signature in Contents
 * over them with the signing certificate it carries.
 */
public class SignatureVerifier {
	private final SignatureField2 field;
	private long[] byteRange;
	private byte[] contents;
	private final ByteArrayOutputStream signedBytes = new ByteArrayOutputStream();
	private long bytesSeen;
	private SignatureValidity validity;
	private Exception exception;
	private boolean contentAppended;
	private String signerName;
	private boolean prepared;

	public SignatureVerifier(SignatureField2 field) {
		this.field = field;
	}

	/**
	 * Reads ByteRange and Contents of the signature dictionary; a missing or broken entry leaves
	 * the validity with its exception.
	 */
	public void prepare() {
		prepared = true;
		signedBytes.reset();
		bytesSeen = 0;
		exception = null;
		validity = null;
		try {
			PdfDictionary sig = field.getSignatureDictionary();
			if (sig == null) {
				throw new PDFException("The field is not signed"); //$NON-NLS-1$
			}
			PdfObject br = sig.get("ByteRange"); //$NON-NLS-1$
			PdfObject c = sig.get("Contents"); //$NON-NLS-1$
			if (!(br instanceof PdfArray) || !(c instanceof PdfEncoding)) {
				throw new PDFException("The signature has no ByteRange or Contents"); //$NON-NLS-1$
			}
			double[] r = ((PdfArray) br).toDoubleArray();
			if (r.length < 4 || r.length % 2 != 0 || r[0] != 0 || r[2] < r[1]) {
				throw new PDFException("Invalid ByteRange"); //$NON-NLS-1$
			}
			byteRange = new long[r.length];
			for (int i = 0; i < r.length; i++) {
				byteRange[i] = (long) r[i];
			}
			contents = ((PdfEncoding) c).getBytes();
		} catch (PDFException e) {
			exception = e;
			validity = new SignatureValidity(SignatureValidity.UNKNOWN, e.getMessage(), null);
			validity.setException(e);
		}
	}

	/**
	 * Takes the next bytes of the file.
	 *
	 * @param fileOffset
	 *            the position of buf[0] in the file
	 */
	public void update(byte[] buf, int fileOffset, int len) {
		if (!prepared) {
			prepare();
		}
		bytesSeen = Math.max(bytesSeen, (long) fileOffset + len);
		if (byteRange == null) {
			return;
		}
		for (int i = 0; i + 1 < byteRange.length; i += 2) {
			long start = Math.max(byteRange[i], fileOffset);
			long end = Math.min(byteRange[i] + byteRange[i + 1], (long) fileOffset + len);
			if (start < end) {
				signedBytes.write(buf, (int) (start - fileOffset), (int) (end - start));
			}
		}
	}

	/**
	 * Checks the signature over the bytes taken, and whether bytes follow the signed range.
	 */
	public void finish() {
		if (!prepared) {
			prepare();
		}
		if (exception != null) {
			return;
		}
		long signedEnd = byteRange[byteRange.length - 2] + byteRange[byteRange.length - 1];
		contentAppended = bytesSeen > signedEnd;
		try {
			boolean ok = verifySignature(signedBytes.toByteArray(), contents);
			validity = new SignatureValidity(ok ? SignatureValidity.VALID : SignatureValidity.INVALID, ok ? "Signature is valid" : "Document has been altered or corrupted since it was signed", null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			exception = e;
			validity = new SignatureValidity(SignatureValidity.INVALID, "Signature could not be verified: " + e.getMessage(), null); //$NON-NLS-1$
			validity.setException(e);
		}
		validity.setContentAppended(contentAppended);
	}

	/**
	 * Verifies a detached CMS signature over the data with the certificate it carries.
	 *
	 * @return true if the digest and the signature match
	 */
	public boolean verifySignature(byte[] data, byte[] pkcs7) throws Exception {
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), trim(pkcs7));
		Store<X509CertificateHolder> certs = signed.getCertificates();
		Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
		if (signers.isEmpty()) {
			return false;
		}
		for (Iterator<SignerInformation> it = signers.iterator(); it.hasNext();) {
			SignerInformation signer = it.next();
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> match = certs.getMatches(signer.getSID());
			if (match.isEmpty()) {
				return false;
			}
			X509CertificateHolder cert = match.iterator().next();
			signerName = commonName(cert.getSubject());
			try {
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
					return false;
				}
			} catch (CMSSignerDigestMismatchException e) {
				// the signed bytes were changed
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the DER bytes of Contents without the zero padding of its placeholder
	 */
	static byte[] trim(byte[] pkcs7) {
		if (pkcs7.length < 4 || (pkcs7[0] & 0xff) != 0x30) {
			return pkcs7;
		}
		int len;
		int first = pkcs7[1] & 0xff;
		int header;
		if (first < 0x80) {
			len = first;
			header = 2;
		} else {
			int n = first & 0x7f;
			if (n == 0) {
				return pkcs7;
			}
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (pkcs7[2 + i] & 0xff);
			}
			header = 2 + n;
		}
		int total = header + len;
		if (total >= pkcs7.length) {
			return pkcs7;
		}
		byte[] r = new byte[total];
		System.arraycopy(pkcs7, 0, r, 0, total);
		return r;
	}

	private static String commonName(X500Name name) {
		RDN[] cn = name.getRDNs(BCStyle.CN);
		return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : name.toString();
	}

	/**
	 * Verifies the field against the whole file read from the reader.
	 */
	public void verify(SignatureField2 sig, OffsetTokenReader reader) throws IOException {
		prepare();
		byte[] buf = new byte[8192];
		int offset = 0;
		reader.setPosition(0);
		int n;
		while ((n = reader.read(buf, 0, buf.length)) > 0) {
			update(buf, offset, n);
			offset += n;
		}
		finish();
	}

	/**
	 * @return the result; null until finish ran (or prepare failed)
	 */
	public SignatureValidity getValidity() {
		if (validity == null) {
			validity = new SignatureValidity(SignatureValidity.UNKNOWN, "Signature has not been verified", null); //$NON-NLS-1$
		}
		return validity;
	}

	public Exception getException() {
		return exception;
	}

	public boolean isContentAppended() {
		return contentAppended;
	}

	public String getSignerName() {
		return signerName;
	}

	public long[] getByteRange() {
		return byteRange;
	}
}
