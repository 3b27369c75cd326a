/*
 * Renders a PDF image whose samples are indexes into a palette, turning the stream's packed
 * samples into a BufferedImage at a requested size. The constructor reads the sample geometry and
 * lets an ImageSink either narrow the color space's mask range or take over post-processing. It
 * then copies the palette out of the color space's IndexColorModel. renderScaled either
 * downsamples, using bicubic drawing or IndexedImageBuilder, or builds a full-size indexed image
 * that it may enlarge. It finally hands an ARGB copy to the sink when one is kept.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.IndexedImageBuilder;
import com.solvalio.pdf.image.StreamDecoder;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.colorspace.IndexedSpace;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class IndexedImage2 extends StreamImage {
	private int width;
	private int height;
	private int bitsPerComponent;
	private int displayWidth;
	private int displayHeight;

	private IndexColorModel colorModel;
	private byte[] reds;
	private byte[] greens;
	private byte[] blues;

	private ImageSink callback;
	private PdfColorSpace colorSpace;

	/**
	 * Width and height start out as both the sample size and the display size; a kept sink can
	 * only enlarge the display size, never shrink it.
	 */
	public IndexedImage2(PdfStreamObject dictionary, IndexedSpace cs, ImageSink callback) throws PDFException {
		super(dictionary);
		colorSpace = cs;

		width = displayWidth = PdfUtil.getInt(dictionary.getValue("width"));
		height = displayHeight = PdfUtil.getInt(dictionary.getValue("height"));

		bitsPerComponent = PdfUtil.getInt(dictionary.getValue("bitspercomponent"));

		if (callback != null) {
			// Mask type 0 is applied through the color space using the first component's min and
			// max, and the sink is then not kept, so no ARGB post-processing happens for it.
			if (callback.getMaskType() == 0) {
				int[] mins = callback.getMinValues();
				int[] maxs = callback.getMaxValues();

				cs.setMaskRange(mins[0], maxs[0]);
			} else {
				this.callback = callback;
				displayWidth = Math.max(width, this.callback.getWidth());
				displayHeight = Math.max(height, this.callback.getHeight());
			}
		}

		// The color model is fetched only after any mask range has been set on cs.
		colorModel = cs.getColorModel();

		// The palette arrays are fixed at 256 entries, the most an 8-bit index can address;
		// entries past the model's map size stay zero.
		reds = new byte[256];
		colorModel.getReds(reds);
		greens = new byte[256];
		colorModel.getGreens(greens);
		blues = new byte[256];
		colorModel.getBlues(blues);
	}

	/**
	 * Returns the decoded bytes and, when they are too short, shrinks this.height to the number of
	 * whole rows present, so a raster created afterwards fits the buffer.
	 */
	private byte[] readPackedData() throws PDFException {
		byte[] bytes = dictionary.getDecodedBytes();
		// For example, width 10 at 4 bits gives ceil(40 / 8) = 5 bytes per row; with 320 bytes and
		// height 100, the height becomes 64.
		int bytesPerLine = (int) Math.ceil(width * bitsPerComponent / 8.0f);
		if (bytesPerLine * height > bytes.length)
			height = bytes.length / bytesPerLine;

		return bytes;
	}

	/**
	 * Width and height here are the requested size and shadow the sample-size fields, which are
	 * reached through this.
	 */
	protected BufferedImage renderScaled(int width, int height) throws PDFException {
		BufferedImage temp = null;
		// Downsampling is chosen only when both requested dimensions are smaller than the samples;
		// otherwise the image is built at full sample size.
		if (width < this.width && height < this.height) {
			// Downsample using BufferedImage
			if (colorModel.hasAlpha()) {
				byte[] bytes = readPackedData();
				WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(bytes, bytes.length),
						this.width, this.height, bitsPerComponent, null);
				BufferedImage image = new BufferedImage(colorModel, raster, false, null);

				temp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = temp.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g2d.drawImage(image, 0, 0, width, height, null);
			} else {
				// Without alpha, the decoded samples are mapped through the copied palette
				// straight to the target size.
				temp = IndexedImageBuilder.build(StreamDecoder.decode(dictionary), width, height, reds, greens, blues);
			}
		} else {
			// readPackedData must run before the raster is created because it may reduce
			// this.height to the rows the data holds.
			byte[] bytes = readPackedData();
			WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(bytes, bytes.length), this.width,
					this.height, bitsPerComponent, null);
			temp = new BufferedImage(this.width, this.height, BufferedImage.TYPE_BYTE_INDEXED, colorModel);
			temp.setData(raster);

			// Enlargement happens only for a kept sink, and only when the display size exceeds the
			// samples in both dimensions; the result is capped at the requested size, so a display
			// width of 400 with 100 samples and a request of 300 gives 300.
			if (callback != null && displayWidth > this.width && displayHeight > this.height) {
				int enlargedWidth = Math.min(displayWidth, width);
				int enlargedHeight = Math.min(displayHeight, height);

				BufferedImage enlarged = new BufferedImage(enlargedWidth, enlargedHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = enlarged.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g2d.drawImage(temp, 0, 0, enlargedWidth, enlargedHeight, null);
				temp = enlarged;
			}
		}

		// The sink works on an ARGB copy, so indexed results are converted before processing, and
		// the processed copy is what gets returned.
		if (callback != null) {
			BufferedImage ret = new BufferedImage(temp.getWidth(), temp.getHeight(), BufferedImage.TYPE_INT_ARGB);
			ret.createGraphics().drawImage(temp, 0, 0, null);

			callback.process(ret);
			temp = ret;
		}

		return temp;
	}

	/**
	 * Requests the display size, which differs from the sample size only when a sink enlarged it.
	 */
	public BufferedImage getImage() {
		return getScaledImage(displayWidth, displayHeight);
	}

	public int getWidth() {
		return displayWidth;
	}

	public int getHeight() {
		return displayHeight;
	}

	public PdfStreamObject getStream() {
		return dictionary;
	}

	@Override
	protected boolean hasImageCallback() {
		return callback != null ? true : false;
	}

	/**
	 * Returns the java.awt.color.ColorSpace type constant of the palette's color space.
	 */
	public int getColorSpaceType() {
		return colorModel.getColorSpace().getType();
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}
}
