package com.solvalio.pdfprocess.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStreamObject;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.function.UnaryOperator;

/**
 * The signature dictionary of a new signature (adbe.pkcs7.detached). It is written with a
 * fixed-width ByteRange and a zero-filled Contents; once the whole file is written, sign fills
 * both: the ByteRange covers the file except Contents, and Contents receives the CMS signature
 * (SHA-256 with the digital ID's key, the certificate chain included) of those bytes.
 */
public class SignatureBuilder extends PdfDictionary {
	/** Room for the DER signature, in bytes; written as twice as many hex digits. */
	public static final int CONTENTS_SIZE = 8192;
	private static final String BYTE_RANGE_PLACEHOLDER = "/ByteRange [0 0000000000 0000000000 0000000000]"; //$NON-NLS-1$

	private final SigningInformation info;
	private final Date signingDate = new Date();

	public SignatureBuilder(SigningInformation info) {
		this.info = info;
		put("Type", new PdfName("Sig")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Filter", new PdfName("Adobe.PPKLite")); //$NON-NLS-1$ //$NON-NLS-2$
		put("SubFilter", new PdfName("adbe.pkcs7.detached")); //$NON-NLS-1$ //$NON-NLS-2$
		put("M", new PdfEncoding(Annotation2.formatDate(signingDate))); //$NON-NLS-1$
		String name = getSignerName();
		if (name != null) {
			put("Name", new PdfEncoding(name)); //$NON-NLS-1$
		}
		if (info.getReason() != null) {
			put("Reason", new PdfEncoding(info.getReason())); //$NON-NLS-1$
		}
		if (info.getLocation() != null) {
			put("Location", new PdfEncoding(info.getLocation())); //$NON-NLS-1$
		}
		if (info.getContactInformation() != null) {
			put("ContactInfo", new PdfEncoding(info.getContactInformation())); //$NON-NLS-1$
		}
	}

	/**
	 * @return the common name of the signing certificate
	 */
	public String getSignerName() {
		try {
			Certificate[] chain = info.getCertificateChain();
			if (chain != null && chain.length > 0 && chain[0] instanceof X509Certificate) {
				String dn = ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
				for (String part : dn.split(",")) { //$NON-NLS-1$
					if (part.trim().startsWith("CN=")) { //$NON-NLS-1$
						return part.trim().substring(3);
					}
				}
				return dn;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Writes the dictionary with the ByteRange and Contents placeholders; strings of a signature
	 * dictionary are written unencrypted.
	 */
	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		StringBuilder sb = new StringBuilder("<<"); //$NON-NLS-1$
		for (String key : keySet()) {
			sb.append('/').append(key).append(' ');
			try {
				java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
				get(key).write(b, null);
				sb.append(new String(b.toByteArray(), StandardCharsets.ISO_8859_1));
			} catch (PDFException e) {
				throw new IOException(e);
			}
			sb.append(' ');
		}
		sb.append(BYTE_RANGE_PLACEHOLDER).append(" /Contents <"); //$NON-NLS-1$
		char[] zeros = new char[CONTENTS_SIZE * 2];
		Arrays.fill(zeros, '0');
		sb.append(zeros).append(">>>"); //$NON-NLS-1$
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Signs a written file: fills the ByteRange and the Contents of this dictionary's
	 * placeholders (the last ones in the file) in place.
	 *
	 * @return the same array, signed
	 */
	public byte[] sign(byte[] file) throws PDFException {
		String text = new String(file, StandardCharsets.ISO_8859_1);
		int br = text.lastIndexOf(BYTE_RANGE_PLACEHOLDER);
		if (br < 0) {
			throw new PDFException("No signature placeholder in the file"); //$NON-NLS-1$
		}
		int contentsStart = text.indexOf('<', br + BYTE_RANGE_PLACEHOLDER.length());
		int contentsEnd = text.indexOf('>', contentsStart) + 1;
		String range = String.format("/ByteRange [0 %010d %010d %010d]", contentsStart, contentsEnd, file.length - contentsEnd); //$NON-NLS-1$
		byte[] rb = range.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(rb, 0, file, br, rb.length);
		byte[] data = new byte[contentsStart + file.length - contentsEnd];
		System.arraycopy(file, 0, data, 0, contentsStart);
		System.arraycopy(file, contentsEnd, data, contentsStart, file.length - contentsEnd);
		byte[] sig = createSignature(data);
		if (sig.length > CONTENTS_SIZE) {
			throw new PDFException("The signature does not fit its placeholder"); //$NON-NLS-1$
		}
		byte[] hex = PdfEncoding.toHexString(sig, false, true).getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(hex, 0, file, contentsStart + 1, hex.length);
		return file;
	}

	/**
	 * @return the detached CMS signature of the data with the digital ID
	 */
	public byte[] createSignature(byte[] data) throws PDFException {
		try {
			PrivateKey key = info.getPrivateKey();
			Certificate[] chain = info.getCertificateChain();
			X509Certificate cert = (X509Certificate) chain[0];
			String alg = "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(new JcaContentSignerBuilder(alg).build(key), cert));
			gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
			CMSSignedData signed = gen.generate(new CMSProcessableByteArray(data), false);
			return signed.getEncoded("DER"); //$NON-NLS-1$
		} catch (Exception e) {
			throw new PDFException("Signing failed: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the visible appearance of the signed field: the image of the signing information,
	 * or the signer, date and reason as text.
	 *
	 * @return the appearance stream, or null when the field has no visible widget
	 */
	public PdfDictionary createAppearance(Object document, SignatureField2 field, Image image, Object options) {
		if (field == null || field.getWidgets().isEmpty()) {
			return null;
		}
		Rectangle2D r = ((FormWidget) field.getWidgets().get(0)).getRectangle();
		if (r.getWidth() <= 0 || r.getHeight() <= 0) {
			return null;
		}
		double size = Math.max(4, Math.min(10, r.getHeight() / 4));
		StringBuilder sb = new StringBuilder("q BT /Helv ").append(FormWidget.numberFormat.format(size)).append(" Tf 0 g "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("2 ").append(FormWidget.numberFormat.format(r.getHeight() - size - 2)).append(" Td ").append(FormWidget.numberFormat.format(size * 1.2)).append(" TL\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] lines = { "Digitally signed by " + getSignerName(), "Date: " + Annotation2.formatDate(signingDate).substring(2), info.getReason() != null ? "Reason: " + info.getReason() : null }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String line : lines) {
			if (line != null) {
				sb.append(new String(PdfEncoding.toLiteral(line, true, false), StandardCharsets.ISO_8859_1)).append(" Tj T*\n"); //$NON-NLS-1$
			}
		}
		sb.append("ET Q\n"); //$NON-NLS-1$
		PdfStreamObject form = new PdfStreamObject();
		form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("BBox", new PdfArray(new double[] { 0, 0, r.getWidth(), r.getHeight() })); //$NON-NLS-1$
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		font.put("BaseFont", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("Helv", font); //$NON-NLS-1$
		PdfDictionary res = new PdfDictionary();
		res.put("Font", fonts); //$NON-NLS-1$
		form.put("Resources", res); //$NON-NLS-1$
		form.setData(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		return form;
	}
}
