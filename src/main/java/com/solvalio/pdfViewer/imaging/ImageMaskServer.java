package com.solvalio.pdfViewer.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.SampleUnpacker;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.image.StreamImage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * A stencil mask (/ImageMask true): 1-bit samples that mark where the fill colour is painted.
 * With the default Decode [0 1] a sample of 0 paints; Decode [1 0] inverts that. The image is
 * black where it paints and transparent elsewhere.
 */
public class ImageMaskServer extends StreamImage {
	private final int width;
	private final int height;
	private final boolean inverted;

	public ImageMaskServer(PdfStreamObject stream) throws PDFException {
		super(stream);
		width = intValue(stream.get("width"));
		height = intValue(stream.get("height"));
		PdfObject decode = stream.get("decode");
		inverted = decode instanceof PdfArray && ((PdfArray) decode).size() > 0 && ((PdfArray) decode).get(0).doubleValue() > 0;
	}

	private static int intValue(PdfObject o) {
		return o == null ? 1 : Math.max(1, o.intValue());
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected BufferedImage renderScaled(int desiredWidth, int desiredHeight) throws PDFException {
		byte[] samples = SampleUnpacker.unpack(stream.getDecodedData(), 1, width, height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < pixels.length; i++) {
			boolean paint = (samples[i] == 0) != inverted;
			pixels[i] = paint ? 0xFF000000 : 0;
		}
		return image;
	}

	protected boolean hasTransparency() {
		return true;
	}
}
