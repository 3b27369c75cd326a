/*
 * Tests FileUploadPOST2.upload against a local HttpReceiver that records each request. The upload
 * is a POST to the URL's path with a multipart body. The bean's document goes in the part "upload"
 * under the given file name, and each query parameter goes in a decoded part of its own. upload
 * returns true when the server accepts and false when it cannot be reached. The last test sends
 * SubmitFormAction through handleAction, once to the receiver and once to a mailto address whose
 * mail lands in a folder named by a system property.
 */
package com.solvalio.pdfNotes.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.actions.SubmitFormAction;

import hosts.http.HttpReceiver;

class FileUploadPOST2Test {
	/**
	 * One page with a text field named "name" whose value is Ann Lee; the widget is both the field
	 * and the page's only annotation.
	 */
	private static final byte[] FORM = ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>", //$NON-NLS-1$
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Annots [4 0 R] >>", //$NON-NLS-1$ //$NON-NLS-2$
			"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (Ann Lee) /Rect [10 10 200 40] /P 3 0 R >>"); //$NON-NLS-1$
	/**
	 * JUnit builds a new test instance per test method, so each test gets its own receiver, which
	 * stopServer stops afterwards.
	 */
	private final HttpReceiver server;

	FileUploadPOST2Test() throws Exception {
		server = new HttpReceiver();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	/** A notes bean holding a one-page document 200 wide. */
	private static PDFNotesBean beanWithDocument() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(200, 300);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		doc.saveToStream(pdf);
		PDFNotesBean bean = new PDFNotesBean();
		bean.loadPDF(new ByteArrayInputStream(pdf.toByteArray()));
		return bean;
	}

	@Test
	void theDocumentAndTheQueryParametersReachTheServer() throws Exception {
		PDFNotesBean bean = beanWithDocument();
		// The query is not part of the request path; user=ann+lee decodes with the plus as a
		// space, and case=7 becomes a part of its own.
		URL url = new URL(server.getURL() + "store?user=ann+lee&case=7"); //$NON-NLS-1$
		assertTrue(new FileUploadPOST2().upload(bean, "report.pdf", url)); //$NON-NLS-1$

		assertEquals(1, server.getRequests().size());
		HttpReceiver.Request request = server.getRequests().get(0);
		assertEquals("POST", request.method); //$NON-NLS-1$
		assertEquals("/store", request.path); //$NON-NLS-1$
		assertEquals("ann lee", new String(request.parts.get("user").data, StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("7", new String(request.parts.get("case").data, StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		HttpReceiver.Part upload = request.parts.get("upload"); //$NON-NLS-1$
		assertEquals("report.pdf", upload.fileName); //$NON-NLS-1$
		PdfDocument received = new PdfDocument(new ByteArrayInputStream(upload.data), null);
		assertEquals(1, received.getPageCount());
		// The received bytes are parsed as a PDF, and the width of 200 shows that the bean's
		// document was sent.
		assertEquals(200, (int) received.getIPage(0).getDisplayWidth());
	}

	@Test
	void aNameAndAParameterWithAccentsReachTheServerAsWritten() throws Exception {
		// Percent-encoded UTF-8 bytes in the query must come out as the accented letters, and the
		// non-ASCII file name must survive the multipart header.
		URL url = new URL(server.getURL() + "store?user=Ren%C3%A9e+Gr%C3%BCn"); //$NON-NLS-1$
		assertTrue(new FileUploadPOST2().upload(beanWithDocument(), "r\u00e9sum\u00e9.pdf", url)); //$NON-NLS-1$

		HttpReceiver.Request request = server.getRequests().get(0);
		assertEquals("Ren\u00e9e Gr\u00fcn", new String(request.parts.get("user").data, StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("r\u00e9sum\u00e9.pdf", request.parts.get("upload").fileName); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void theUploadedDocumentIsTheDocumentWithItsFormAndFilledValues() throws Exception {
		PDFNotesBean bean = new PDFNotesBean();
		bean.loadPDF(new ByteArrayInputStream(FORM));
		((TextField) bean.getDocument().getAcroForm().getField("name")).setValue("Bo Day"); //$NON-NLS-1$ //$NON-NLS-2$
		// The field was changed in memory after loading, so the received value shows that upload
		// writes the current document rather than the loaded bytes.
		assertTrue(new FileUploadPOST2().upload(bean, "form.pdf", new URL(server.getURL()))); // the address the receiver prints, no query //$NON-NLS-1$

		PdfDocument received = new PdfDocument(new ByteArrayInputStream(server.getRequests().get(0).parts.get("upload").data), null); //$NON-NLS-1$
		assertEquals("Bo Day", ((TextField) received.getAcroForm().getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// as a file save writes it, with the demo mark
		assertTrue(received.getPageTextRuns(0).toString().contains("Example Vendor")); //$NON-NLS-1$
	}

	@Test
	void aServerThatCannotBeReachedGivesFalse() throws Exception {
		PDFNotesBean bean = beanWithDocument();
		URL url = new URL(server.getURL() + "store?user=x"); //$NON-NLS-1$
		// Stopping the receiver first makes the connection fail, and upload reports this as false
		// instead of throwing.
		server.stop();

		assertFalse(new FileUploadPOST2().upload(bean, "report.pdf", url)); //$NON-NLS-1$
	}

	@Test
	void aSubmitFormActionPostsTheFieldsAndAMailtoOneReachesTheMailHost(@TempDir File outbox) throws Exception {
		PDFNotesBean bean = new PDFNotesBean();
		bean.loadPDF(new ByteArrayInputStream(FORM));
		// Set before the actions run so the mailto submission writes its mail into the temp
		// folder, and cleared afterwards so later tests do not inherit it.
		System.setProperty("solvalio.mail.outbox", outbox.getPath()); //$NON-NLS-1$
		// assertTimeoutPreemptively runs the block on another thread and fails if it takes over 30
		// seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			// HTML format (flag 3): the fields go as a url-encoded POST body.
			bean.handleAction(new SubmitFormAction(new URL(server.getURL() + "forms"), 4)); //$NON-NLS-1$
			bean.handleAction(new SubmitFormAction(new URL("mailto:forms@example.org"), 4)); //$NON-NLS-1$
		});
		System.clearProperty("solvalio.mail.outbox"); //$NON-NLS-1$

		HttpReceiver.Request request = server.getRequests().get(0);
		assertEquals("POST", request.method); //$NON-NLS-1$
		// The field's value Ann Lee is form-encoded with a plus for the space.
		assertEquals("name=Ann+Lee", new String(request.body, StandardCharsets.US_ASCII)); //$NON-NLS-1$
		// Exactly one mail file is in the folder, and its text starts with the To header for the
		// mailto address.
		File[] mails = outbox.listFiles();
		assertEquals(1, mails.length);
		String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(mail.startsWith("To: forms@example.org"), mail); //$NON-NLS-1$
	}
}
