/*
 * Keeps each fetched sector in a random-access temporary file at the same offset it has in the
 * document. A map records which sectors were written and their lengths, so an unwritten sector
 * reads as null and is fetched.
 */
package com.solvalio.pdf.xref;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Like URLContent, but the sectors read are kept in a temporary file instead of memory.
 */
public class URLTempFileContent extends URLContent {

	private final RandomAccessFile file;

	/**
	 * This maps a sector number to the bytes written for it. The last sector may be shorter than
	 * sectorSize.
	 */
	private final Map<Long, Integer> stored = new HashMap<Long, Integer>();

	public URLTempFileContent(URL url, File tempFile, int sectorSize) throws IOException {
		super(url, sectorSize);
		this.file = new RandomAccessFile(tempFile, "rw");
	}

	@Override
	protected byte[] loadSector(long sector) throws IOException {
		Integer len = stored.get(sector);
		if (len == null)
			return null;
		byte[] data = new byte[len];
		file.seek(sector * sectorSize);
		file.readFully(data);
		return data;
	}

	@Override
	protected void storeSector(long sector, byte[] data) throws IOException {
		file.seek(sector * sectorSize);
		file.write(data);
		stored.put(sector, data.length);
	}
}
