/*
 * Reads a URL's bytes on demand by fetching fixed-size sectors with HTTP Range requests and
 * caching each sector through loadSector and storeSector, which subclasses may override to keep
 * sectors elsewhere. length() runs first in every read, and getSector relies on the length field
 * that it sets. When a HEAD request gives no length, the whole body is downloaded once and cut
 * into sectors. When a range request comes back without status 206 but holds the whole document,
 * that body is also cut into all its sectors, so later reads hit the cache.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.source.PDFContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Content of a URL read on demand in sectors with HTTP range requests; sectors are kept in memory.
 * A server that ignores the range gets the whole document read at once.
 */
public class URLContent implements PDFContent {

	protected final URL url;

	protected final int sectorSize;

	private long length = -1;

	private final Map<Long, byte[]> sectors = new HashMap<Long, byte[]>();

	public URLContent(URL url, int sectorSize) {
		this.url = url;
		// A zero or negative sector size falls back to 65536 bytes.
		this.sectorSize = sectorSize > 0 ? sectorSize : 65536;
	}

	@Override
	public synchronized long length() throws IOException {
		// A length of -1 means the size has not been asked for yet.
		if (length < 0) {
			URLConnection uc = url.openConnection();
			if (uc instanceof HttpURLConnection)
				((HttpURLConnection) uc).setRequestMethod("HEAD");
			// getContentLengthLong gives -1 when the server sends no length, and that case falls
			// through to a full download.
			length = uc.getContentLengthLong();
			if (uc instanceof HttpURLConnection)
				((HttpURLConnection) uc).disconnect();
			if (length < 0)
				readWhole();
		}
		return length;
	}

	@Override
	public synchronized int read(long pos, byte[] buf, int off, int len) throws IOException {
		long total = length();
		if (pos >= total || pos < 0)
			return -1;
		// The copy is clipped to the end of the document; for example, total 100, pos 90 and len
		// 50 give n = 10.
		int n = (int) Math.min(len, total - pos);
		int done = 0;
		while (done < n) {
			long sector = (pos + done) / sectorSize;
			byte[] data = getSector(sector);
			// This is the offset inside the sector; for example, with sectors of 65536 bytes,
			// position 70000 is in sector 1 at offset 4464.
			int inSector = (int) ((pos + done) - sector * sectorSize);
			int k = Math.min(n - done, data.length - inSector);
			// A stored sector shorter than expected stops the loop, and the bytes copied so far
			// are returned.
			if (k <= 0)
				break;
			System.arraycopy(data, inSector, buf, off + done, k);
			done += k;
		}
		return done;
	}

	private byte[] getSector(long sector) throws IOException {
		byte[] data = loadSector(sector);
		if (data == null) {
			long start = sector * sectorSize;
			// The HTTP range end is inclusive and clamped to the last byte; for example, length
			// 100000 and sector 1 request bytes 65536-99999.
			long end = Math.min(start + sectorSize, length) - 1;
			URLConnection uc = url.openConnection();
			uc.setRequestProperty("Range", "bytes=" + start + "-" + end);
			byte[] body;
			try (InputStream in = uc.getInputStream()) {
				body = readAll(in);
			}
			boolean partial = uc instanceof HttpURLConnection && ((HttpURLConnection) uc).getResponseCode() == 206;
			// A response that is not partial but as long as the whole document means the range was
			// ignored. Documents of one sector or less are simply stored as that sector.
			if (!partial && body.length == length && length > sectorSize) {
				storeAll(body);
				return loadSector(sector);
			}
			data = body;
			storeSector(sector, data);
		}
		return data;
	}

	private void readWhole() throws IOException {
		byte[] body;
		try (InputStream in = url.openStream()) {
			body = readAll(in);
		}
		length = body.length;
		storeAll(body);
	}

	private void storeAll(byte[] body) throws IOException {
		// Each slice is one sector long except a shorter last one. An empty body stores nothing.
		for (long s = 0; s * sectorSize < body.length; s++) {
			int start = (int) (s * sectorSize);
			byte[] d = new byte[Math.min(sectorSize, body.length - start)];
			System.arraycopy(body, start, d, 0, d.length);
			storeSector(s, d);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		// The loop stops when read returns -1 at the end of the stream.
		while ((n = in.read(b)) > 0)
			bos.write(b, 0, n);
		return bos.toByteArray();
	}

	/**
	 * @return the cached sector, or null when it has not been read yet
	 */
	protected byte[] loadSector(long sector) throws IOException {
		return sectors.get(sector);
	}

	protected void storeSector(long sector, byte[] data) throws IOException {
		sectors.put(sector, data);
	}
}
