/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGImageDecoder (the old Sun JPEG
 * codec). Decodes with the ImageIO JPEG reader: decodeAsRaster gives the samples as stored (no
 * colour conversion), decodeAsBufferedImage the converted image.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder {
	private final InputStream source;

	JPEGImageDecoder(InputStream source) {
		this.source = source;
	}

	public InputStream getInputStream() {
		return source;
	}

	public Raster decodeAsRaster() throws IOException {
		ImageReader reader = openReader();
		try {
			return reader.readRaster(0, null);
		} finally {
			reader.dispose();
		}
	}

	public BufferedImage decodeAsBufferedImage() throws IOException {
		ImageReader reader = openReader();
		try {
			return reader.read(0);
		} finally {
			reader.dispose();
		}
	}

	private ImageReader openReader() throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(source);
		Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (in == null || !readers.hasNext())
			throw new IOException("No JPEG reader");
		ImageReader reader = (ImageReader) readers.next();
		reader.setInput(in, false, true);
		return reader;
	}
}
