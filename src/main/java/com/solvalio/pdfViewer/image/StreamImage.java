package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.color.PixelFormat;
import com.solvalio.pdfViewer.color.RgbPixelFormat;

import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

/**
 * Base of the decoders of image streams. getImage(width, height) renders the image at that
 * size through renderScaled (or decodeRegion) and keeps the last result while memory allows;
 * images with a mask are rendered again each time, because the mask changes the pixels.
 */
public abstract class StreamImage extends ImageDecoder {
	protected PdfStreamObject stream;
	private SoftReference cached;
	private int cachedWidth;
	private int cachedHeight;

	public StreamImage(PdfStreamObject stream) {
		super(stream);
		this.stream = stream;
	}

	public BufferedImage getImage() {
		return getImage(getWidth(), getHeight());
	}

	/**
	 * @return the image rendered at the given size, or null when it cannot be decoded
	 */
	public synchronized BufferedImage getImage(int width, int height) {
		if (!hasTransparency() && cached != null && cachedWidth == width && cachedHeight == height) {
			BufferedImage image = (BufferedImage) cached.get();
			if (image != null)
				return image;
		}
		try {
			BufferedImage image = renderScaled(width, height);
			cached = new SoftReference(image);
			cachedWidth = width;
			cachedHeight = height;
			return image;
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
			return null;
		} catch (RuntimeException e) {
			com.solvalio.debug.DebugLog.log(e);
			return null;
		}
	}

	public BufferedImage getScaledImage(int width, int height) {
		return getImage(width, height);
	}

	public BufferedImage loadImage(int width, int height) {
		return getImage(width, height);
	}

	/**
	 * Renders the image at the given size; subclasses override this or decodeRegion.
	 */
	protected BufferedImage renderScaled(int width, int height) throws PDFException {
		return decodeRegion(width, height);
	}

	protected BufferedImage decodeRegion(int width, int height) throws PDFException {
		throw new PDFException("Image cannot be decoded.");
	}

	protected boolean hasImageSink() {
		return false;
	}

	protected boolean hasImageCallback() {
		return false;
	}

	protected boolean hasTransparency() {
		return hasImageSink() || hasImageCallback();
	}

	public PixelFormat getPixelFormat() {
		return RgbPixelFormat.getInstance();
	}

	/**
	 * @return the Decode array's values, or null when there is none
	 */
	protected double[] parseDecodeArray(PdfArray decode) throws PDFException {
		if (decode == null)
			return null;
		return toDoubleArray((PdfArray) decode.resolve());
	}

	/**
	 * @return the samples as decodeSamples lays them out
	 */
	protected int[][] unpackSamples(byte[] data, int width, int height, int components, int bitsPerComponent)
			throws PDFException {
		return decodeSamples(data, components, height, width, bitsPerComponent);
	}
}
