/*
 * Checks that each PDFSource can back a CrossRefTable: the file-based sources, an input stream, a
 * whole-URL download, and on-demand URL reads by byte range. The pdf helper builds a small file
 * with an exact xref table. assertOpens follows Root to the page tree. A loopback HttpServer
 * answers HEAD with the length, Range requests with 206 partial content, and plain GETs with the
 * whole file.
 */
package com.solvalio.pdf.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.xref.CrossRefTable;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFSourcesTest {

	/**
	 * Each offset is taken just before its object is written, so the 20-byte xref entries point
	 * exactly at obj.
	 */
	static byte[] pdf() {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int o1 = sb.length();
		sb.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		int o2 = sb.length();
		sb.append("2 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n");
		// padding so that an on-demand read needs several sectors
		for (int i = 0; i < 600; i++)
			sb.append("% padding line ").append(i).append('\n');
		int xref = sb.length();
		sb.append("xref\n0 3\n0000000000 65535 f \n").append(String.format("%010d 00000 n \n%010d 00000 n \n", o1, o2));
		sb.append("trailer\n<< /Size 3 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static void assertOpens(PDFSource src) throws Exception {
		CrossRefTable t = new CrossRefTable(src, null);
		PdfDictionary pages = (PdfDictionary) ((PdfDictionary) t.getTrailer().get("Root")).get("Pages");
		// The source name serves as the failure message.
		assertTrue(pages.get("Type").isName("Pages"), src.getName());
	}

	@Test
	void opensFromFileStreamAndUrl() throws Exception {
		byte[] data = pdf();
		File f = File.createTempFile("src", ".pdf");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), data);
		assertOpens(new FilePDFSource(f));
		assertOpens(new RAFilePDFSource(f));
		assertOpens(new MBBPDFSource(f));
		assertOpens(new InputStreamPDFSource(new ByteArrayInputStream(data)));

		List<String> ranges = new ArrayList<String>();
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/docs/a.pdf", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(200, -1);
			} else if (range != null) {
				ranges.add(range);
				// Dropping the 6-character bytes= prefix leaves from-to; to is clipped to the last
				// index. For example, bytes=0-1023 sends 1024 bytes, and a range that runs past
				// the end sends only what is left.
				String[] r = range.substring(6).split("-");
				int from = Integer.parseInt(r[0]), to = Math.min(data.length - 1, Integer.parseInt(r[1]));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				ex.sendResponseHeaders(206, to - from + 1);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(data, from, to - from + 1);
				}
			} else {
				ex.sendResponseHeaders(200, data.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(data);
				}
			}
			ex.close();
		});
		server.start();
		try {
			URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
					+ "/docs/a.pdf?x=1");
			assertOpens(new URLPDFSource(url));
			for (int mode : new int[] { URLOnDemandPDFSource.STORE_BYTE_ARRAY, URLOnDemandPDFSource.STORE_TEMP_FILE }) {
				URLOnDemandPDFSource od = new URLOnDemandPDFSource(url, mode);
				// The sector size is set before opening, because each range request asks for
				// sectors of this size.
				od.setSectorSize(1024);
				assertEquals("a.pdf", od.getName());
				ranges.clear();
				assertOpens(od);
				// Opening must take more than one range request, but no more requests than the
				// file has whole 1024-byte sectors.
				assertTrue(ranges.size() > 1 && ranges.size() < data.length / 1024 + 1, ranges.toString());
			}
		} finally {
			// The server is stopped even if an assertion fails.
			server.stop(0);
		}
	}
}
