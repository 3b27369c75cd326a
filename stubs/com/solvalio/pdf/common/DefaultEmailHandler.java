/*
 * Stand-in for the mail client host: the viewer's default handler for form data sent to a
 * mailto: address. It builds the MIME message (the data as a Base64 attachment) and drops it as
 * an .eml file into the outbox folder (-Dsolvalio.mail.outbox, by default "outbox" in the temp
 * folder), where a mail client or a test picks it up.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdfViewer.actions.ISubmitActionEmailHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DefaultEmailHandler implements ISubmitActionEmailHandler {

	public static File getOutbox() {
		String dir = System.getProperty("solvalio.mail.outbox"); //$NON-NLS-1$
		return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "outbox"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void sendEmail(String address, String subject, byte[] data, String fileName, String mimeType) throws Exception {
		if (address == null || address.trim().length() == 0) {
			throw new IOException("No e-mail address to send the data to"); //$NON-NLS-1$
		}
		String to = address.trim();
		if (to.regionMatches(true, 0, "mailto:", 0, 7)) { //$NON-NLS-1$
			to = to.substring(7);
		}
		String boundary = "=_" + UUID.randomUUID(); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		sb.append("To: ").append(to).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Subject: ").append(subject == null ? "" : subject).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("MIME-Version: 1.0\r\n"); //$NON-NLS-1$
		sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("--").append(boundary).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n"); //$NON-NLS-1$
		sb.append("Form data attached: ").append(fileName).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("--").append(boundary).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Content-Type: ").append(mimeType == null ? "application/octet-stream" : mimeType); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("; name=\"").append(fileName).append("\"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Content-Transfer-Encoding: base64\r\n"); //$NON-NLS-1$
		sb.append("Content-Disposition: attachment; filename=\"").append(fileName).append("\"\r\n\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(Base64.getMimeEncoder().encodeToString(data == null ? new byte[0] : data)).append("\r\n"); //$NON-NLS-1$
		sb.append("--").append(boundary).append("--\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

		File outbox = getOutbox();
		if (!outbox.isDirectory() && !outbox.mkdirs()) {
			throw new IOException("Cannot create the outbox " + outbox); //$NON-NLS-1$
		}
		File message = File.createTempFile("mail", ".eml", outbox); //$NON-NLS-1$ //$NON-NLS-2$
		try (OutputStream out = new FileOutputStream(message)) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
