package com.solvalio.pdfNotes.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfNotes.PDFNotesBean;

import hosts.http.HttpReceiver;

class FileUploadPOST2Test {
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
		assertEquals(200, (int) received.getIPage(0).getDisplayWidth());
	}

	@Test
	void aServerThatCannotBeReachedGivesFalse() throws Exception {
		PDFNotesBean bean = beanWithDocument();
		URL url = new URL(server.getURL() + "store?user=x"); //$NON-NLS-1$
		server.stop();

		assertFalse(new FileUploadPOST2().upload(bean, "report.pdf", url)); //$NON-NLS-1$
	}
}
