package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.actions.FieldSelector;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdfViewer.actions.ISubmitActionEmailHandler;
import com.solvalio.pdfViewer.actions.SubmitFormAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends the data of a form as a submit-form action says: the fields it names (or all but them),
 * as FDF, XFDF or HTML form data, posted to a web address (GET for HTML with the GetMethod flag)
 * or mailed to a mailto: address through the e-mail handler.
 */
public class FormSubmitter {
	public static final int FLAG_EXCLUDE = 1;
	public static final int FLAG_INCLUDE_NO_VALUE_FIELDS = 1 << 1;
	public static final int FLAG_EXPORT_FORMAT = 1 << 2;
	public static final int FLAG_GET_METHOD = 1 << 3;
	public static final int FLAG_XFDF = 1 << 5;

	public static final String MIME_FDF = "application/vnd.fdf"; //$NON-NLS-1$
	public static final String MIME_XFDF = "application/vnd.adobe.xfdf"; //$NON-NLS-1$
	public static final String MIME_HTML = "application/x-www-form-urlencoded"; //$NON-NLS-1$

	/**
	 * Submits the form.
	 *
	 * @param context
	 *            the submitting viewer's context (not needed to send the data)
	 * @param version
	 *            the product version, sent as the user agent
	 */
	public static void submit(SubmitFormAction action, AcroForm form, Object context, ISubmitActionEmailHandler emailHandler, String version) throws PDFException {
		URL url = action.getSubmitURL();
		if (url == null || form == null) {
			throw new PDFException("Nothing to submit"); //$NON-NLS-1$
		}
		int flags = action.getFlags();
		byte[] data = createData(action, (AcroFormImpl) form);
		String mime = getMimeType(flags);
		try {
			if ("mailto".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
				if (emailHandler == null) {
					throw new PDFException("No e-mail handler to send the form data"); //$NON-NLS-1$
				}
				String ext = MIME_HTML.equals(mime) ? "txt" : MIME_XFDF.equals(mime) ? "xfdf" : "fdf"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				emailHandler.sendEmail(url.getPath(), "Form data", data, "form." + ext, mime); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			boolean get = MIME_HTML.equals(mime) && (flags & FLAG_GET_METHOD) != 0;
			URLConnection c = get ? new URL(url.toString() + (url.getQuery() == null ? "?" : "&") + new String(data, StandardCharsets.US_ASCII)).openConnection() : url.openConnection(); //$NON-NLS-1$ //$NON-NLS-2$
			if (version != null) {
				c.setRequestProperty("User-Agent", version); //$NON-NLS-1$
			}
			if (!get) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", mime); //$NON-NLS-1$
				if (c instanceof HttpURLConnection) {
					((HttpURLConnection) c).setRequestMethod("POST"); //$NON-NLS-1$
				}
				OutputStream out = c.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			if (c instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) c).getResponseCode();
				if (code >= 400) {
					throw new PDFException("The server refused the form data (" + code + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			InputStream in = c.getInputStream();
			in.close();
		} catch (PDFException e) {
			throw e;
		} catch (Exception e) {
			throw new PDFException("Form data could not be sent: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public static String getMimeType(int flags) {
		if ((flags & FLAG_XFDF) != 0) {
			return MIME_XFDF;
		}
		return (flags & FLAG_EXPORT_FORMAT) != 0 ? MIME_HTML : MIME_FDF;
	}

	/**
	 * @return the bytes sent for the action: the selected fields in the action's format
	 */
	public static byte[] createData(SubmitFormAction action, AcroFormImpl form) throws PDFException {
		int flags = action.getFlags();
		boolean empty = (flags & FLAG_INCLUDE_NO_VALUE_FIELDS) != 0;
		List fields = FieldSelector.selectFields((flags & FLAG_EXCLUDE) != 0, action.getFields(), form.getFields());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			String mime = getMimeType(flags);
			if (MIME_XFDF.equals(mime)) {
				form.writeXFDF(out, null, empty, fields);
			} else if (MIME_FDF.equals(mime)) {
				form.writeFDF(out, null, empty, fields);
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < fields.size(); i++) {
					FormField2 f = (FormField2) fields.get(i);
					if (!f.shouldExport(empty)) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					f.appendHtmlFormData(sb, empty);
				}
				out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException e) {
			throw new PDFException(e);
		}
		return out.toByteArray();
	}
}
