package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.SampleUnpacker;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

import java.awt.image.BufferedImage;

/**
 * The mask of an image, handed to its decoder: a colour-key range (/Mask array, type 0), a
 * stencil mask (/Mask stream, type 1) or a soft mask (/SMask, type 2). The decoder renders the
 * image as ARGB and passes it to addImage (or a rendered region to processRegion), which writes
 * the mask into the alpha channel.
 */
public class ImageSink {
	public static final int COLOR_KEY = 0;
	public static final int STENCIL = 1;
	public static final int SOFT = 2;

	private int maskType = -1;
	private int[] minValues;
	private int[] maxValues;
	private PdfStreamObject maskStream;
	private int width;
	private int height;
	private boolean inverted;
	private byte[] alpha;
	private final PdfColorSpace colorSpace;

	/**
	 * @param image the image whose /Mask or /SMask is read
	 * @param soft true to read /SMask, false for /Mask
	 * @param colorSpace the image's colour space
	 */
	public ImageSink(PdfStreamObject image, boolean soft, PdfColorSpace colorSpace) throws PDFException {
		this.colorSpace = colorSpace;
		PdfObject mask = image.get(soft ? "smask" : "mask");
		if (mask != null)
			mask = mask.resolve();
		if (mask instanceof PdfArray) {
			PdfArray range = (PdfArray) mask;
			maskType = COLOR_KEY;
			minValues = new int[range.size() / 2];
			maxValues = new int[range.size() / 2];
			for (int i = 0; i < minValues.length; i++) {
				minValues[i] = range.get(2 * i).resolve().intValue();
				maxValues[i] = range.get(2 * i + 1).resolve().intValue();
			}
		} else if (mask instanceof PdfStreamObject) {
			maskStream = (PdfStreamObject) mask;
			maskType = soft ? SOFT : STENCIL;
			width = intValue(maskStream.get("width"));
			height = intValue(maskStream.get("height"));
			PdfObject decode = maskStream.get("decode");
			if (decode != null && decode.resolve() instanceof PdfArray && ((PdfArray) decode.resolve()).size() > 1)
				inverted = ((PdfArray) decode.resolve()).get(0).resolve().doubleValue() > 0;
		}
	}

	private static int intValue(PdfObject o) throws PDFException {
		return o == null ? 0 : o.resolve().intValue();
	}

	public int getMaskType() {
		return maskType;
	}

	public int[] getMinValues() {
		return minValues;
	}

	public int[] getMaxValues() {
		return maxValues;
	}

	/**
	 * @return the width of the mask image (0 for a colour-key mask)
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}

	/**
	 * @return the opacity (0..255) of each mask pixel, width * height values
	 */
	private synchronized byte[] getAlpha() throws PDFException {
		if (alpha != null || maskStream == null)
			return alpha;
		int bpc = maskType == STENCIL ? 1 : Math.max(1, intValue(maskStream.get("bitspercomponent")));
		byte[] data = maskStream.getDecodedData();
		byte[] a = new byte[width * height];
		if (bpc == 16) {
			for (int i = 0; i < a.length && 2 * i < data.length; i++)
				a[i] = (byte) (inverted ? 255 - (data[2 * i] & 0xFF) : data[2 * i]);
		} else {
			byte[] samples = SampleUnpacker.unpack(data, bpc, width, height);
			int max = (1 << bpc) - 1;
			for (int i = 0; i < a.length; i++) {
				int v = (samples[i] & 0xFF) * 255 / max;
				if (maskType == STENCIL)
					v = 255 - v; // a stencil sample of 1 masks the image out
				if (inverted)
					v = 255 - v;
				a[i] = (byte) v;
			}
		}
		alpha = a;
		return alpha;
	}

	/**
	 * Writes the mask into the alpha of a whole rendered image (any size; the mask is scaled).
	 */
	public void addImage(BufferedImage image) {
		processRegion(width, height, 0, 0, width, height, image.getWidth(), image.getHeight(), image);
	}

	public void process(BufferedImage image) {
		addImage(image);
	}

	/**
	 * Writes the mask into the alpha of a rendered part of an image.
	 * 
	 * @param imageWidth the full image's width (likewise imageHeight)
	 * @param x the part's left column in the full image (likewise y)
	 * @param regionWidth the part's width in image pixels (likewise regionHeight)
	 * @param scaledWidth the part's width in target pixels (likewise scaledHeight)
	 * @param target the rendered part, ARGB
	 */
	public void processRegion(int imageWidth, int imageHeight, int x, int y, int regionWidth, int regionHeight,
			int scaledWidth, int scaledHeight, BufferedImage target) {
		byte[] a;
		try {
			a = getAlpha();
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
			return;
		}
		if (a == null || imageWidth <= 0 || imageHeight <= 0 || scaledWidth <= 0 || scaledHeight <= 0)
			return;
		int w = Math.min(scaledWidth, target.getWidth());
		int h = Math.min(scaledHeight, target.getHeight());
		for (int ty = 0; ty < h; ty++) {
			double iy = y + (ty + 0.5) * regionHeight / scaledHeight;
			int my = Math.min(height - 1, (int) (iy * height / imageHeight));
			for (int tx = 0; tx < w; tx++) {
				double ix = x + (tx + 0.5) * regionWidth / scaledWidth;
				int mx = Math.min(width - 1, (int) (ix * width / imageWidth));
				int argb = target.getRGB(tx, ty);
				int opacity = ((argb >>> 24) * (a[my * width + mx] & 0xFF)) / 255;
				target.setRGB(tx, ty, (opacity << 24) | (argb & 0xFFFFFF));
			}
		}
	}
}
