package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.io.ByteArrayInputStream;

/**
 * The decoded samples of a one-component image stream, with the image's width, height and bits
 * per component.
 */
public class StreamDecoder extends ByteArrayInputStream {
	private final int width;
	private final int height;
	private final int bitsPerComponent;

	private StreamDecoder(byte[] data, int width, int height, int bitsPerComponent) {
		super(data);
		this.width = width;
		this.height = height;
		this.bitsPerComponent = bitsPerComponent;
	}

	/**
	 * @return the stream's samples, all filters applied
	 */
	public static StreamDecoder openStream(PdfStreamObject stream) throws PDFException {
		return new StreamDecoder(stream.getDecodedData(), toInt(stream.get("width"), 0), toInt(stream.get("height"), 0),
				toInt(stream.get("bitspercomponent"), 8));
	}

	public static StreamDecoder decode(PdfStreamObject stream) throws PDFException {
		return openStream(stream);
	}

	private static int toInt(PdfObject o, int def) throws PDFException {
		return o == null ? def : o.resolve().intValue();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	/**
	 * @return the samples, one byte per pixel (for up to 8 bits per component; 16-bit samples keep
	 *         their high byte)
	 */
	public byte[] getSamples() {
		if (bitsPerComponent == 16) {
			byte[] out = new byte[width * height];
			for (int i = 0; i < out.length && 2 * i < count; i++)
				out[i] = buf[2 * i];
			return out;
		}
		return SampleUnpacker.unpack(buf, bitsPerComponent, width, height);
	}
}
