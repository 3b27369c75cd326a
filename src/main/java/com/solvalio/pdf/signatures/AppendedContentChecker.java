package com.solvalio.pdf.signatures;

import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.source.PDFSource;

import java.io.IOException;

/**
 * Looks at the bytes that follow a signed revision of the file: only white space and a lone
 * end-of-file marker do not count as a change.
 */
public class AppendedContentChecker {
	private final PDFSource source;

	public AppendedContentChecker(PDFSource source) {
		this.source = source;
	}

	/**
	 * @return true if content that changes the document follows the signed range of the field
	 */
	public boolean coversSignature(SignatureField2 sig) {
		long[] range = sig.getVerifier().getByteRange();
		if (range == null || source == null) {
			return false;
		}
		long end = range[range.length - 2] + range[range.length - 1];
		try {
			long len = source.getContent().length();
			if (len <= end) {
				return false;
			}
			byte[] tail = new byte[(int) Math.min(len - end, 1 << 20)];
			int n = source.getContent().read(end, tail, 0, tail.length);
			String s = new String(tail, 0, Math.max(0, n), "ISO-8859-1").trim(); //$NON-NLS-1$
			return s.length() > 0 && !"%%EOF".equals(s); //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
	}
}
