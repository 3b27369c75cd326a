/*
 * Draws 1-bit-per-pixel PDF images, mapping each bit to black or white, with a decode array of [1
 * 0] swapping the two. The packed raster is decoded once and held in a soft cache, so it may be
 * rebuilt after memory pressure. drawTo measures the device scale of the target graphics. At or
 * above one device pixel per image pixel, or for full-resolution printing, it draws the clipped
 * raster in horizontal strips. Below that, it builds a downscaled image of just the visible
 * region. A sink, when given, may enlarge the reported size and post-processes each drawn region
 * in ARGB form.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.imaging.BitmapRegion;
import com.solvalio.pdf.image.LookupImageBuilder;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.RawColorSpace;
import com.solvalio.pdfViewer.color.GrayPixelFormat;
import com.solvalio.pdfViewer.color.PixelFormat;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.print.PrinterGraphics;
import java.lang.ref.SoftReference;

public class MonochromeImage extends ImageDecoder {
	private int width;
	private int height;
	private int displayWidth;
	private int displayHeight;

	private ImageSink callback;

	private static final byte[] NORMAL_PALETTE = { (byte) 0, (byte) 255 };
	private static final byte[] INVERTED_PALETTE = { (byte) 255, (byte) 0 };
	/**
	 * Index 0 maps to black and index 1 to white; the inverted model reverses that.
	 */
	private ColorModel normalColorModel = new IndexColorModel(1, 2, NORMAL_PALETTE, NORMAL_PALETTE, NORMAL_PALETTE);
	private ColorModel invertedColorModel = new IndexColorModel(1, 2, INVERTED_PALETTE, INVERTED_PALETTE,
			INVERTED_PALETTE);
	private static final int[] normalColors = new int[] { 0, 255 };
	private static final int[] invertedColors = new int[] { 255, 0 };
	/**
	 * activeColorModel is used when the raster is wrapped at full resolution, and activeColors
	 * when LookupImageBuilder downsamples; the constructor always chooses both together.
	 */
	private ColorModel activeColorModel;
	private int[] activeColors;

	/**
	 * Holds the decoded WritableRaster softly so the garbage collector may drop it; getRaster
	 * rebuilds it on demand.
	 */
	private SoftReference rasterCache;

	private static final int MAX_CACHE_BYTES = 4096 * 1024;
	private static final int MAX_STRIP_BYTES = 1024 * 1024;

	private static final Point2D.Double UNIT_X = new Point2D.Double(1, 0);
	private static final Point2D.Double UNIT_Y = new Point2D.Double(0, 1);

	public MonochromeImage(PdfStreamObject imageDictionary, ImageSink callback) throws PDFException {
		super(imageDictionary);

		width = displayWidth = PdfUtil.getInt(imageDictionary.getValue("width"));
		height = displayHeight = PdfUtil.getInt(imageDictionary.getValue("height"));

		activeColorModel = normalColorModel;
		activeColors = normalColors;

		PdfObject decode = imageDictionary.getValue("decode");
		// Only a decode array starting with exactly 1 then 0 inverts; any other values keep the
		// normal mapping.
		if (decode != null && decode instanceof PdfArray && ((PdfArray) decode).size() > 1) {
			PdfArray decodeArray = (PdfArray) decode;
			if (decodeArray.get(0).getDouble() == 1 && decodeArray.get(1).getDouble() == 0) {
				activeColorModel = invertedColorModel;
				activeColors = invertedColors;
			}
		}

		this.callback = callback;

		// The display size grows to the sink's size when that is larger, so a 50x50 image with a
		// 200x100 sink reports 200x100.
		if (this.callback != null) {
			displayWidth = Math.max(width, this.callback.getWidth());
			displayHeight = Math.max(height, this.callback.getHeight());
		}
	}

	public int getWidth() {
		return displayWidth;
	}

	public int getHeight() {
		return displayHeight;
	}

	@Override
	protected boolean hasCallback() {
		return callback != null ? true : false;
	}

	/**
	 * Returns the full-resolution image, or null after printing the stack trace if decoding fails.
	 */
	public BufferedImage getImage() {
		try {
			return buildImage();
		} catch (PDFException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Synchronized so concurrent callers share one cached raster; on a miss the stream is decoded
	 * again and wrapped as a 1-bit packed raster of width by height.
	 */
	private synchronized WritableRaster getRaster() throws PDFException {

		if (rasterCache != null) {
			WritableRaster raster = (WritableRaster) rasterCache.get();
			if (raster != null)
				return raster;
		}

		byte[] bytes = dictionary.getDecodedBytes();
		WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(bytes, bytes.length), width, height, 1,
				null);
		rasterCache = new SoftReference(raster);
		return raster;
	}

	public void drawTo(ContentStreamWriter target) {
		try {
			// Full-resolution printing, and graphics classes whose name starts with the prefix
			// below, always take the strip-drawing path regardless of scale.
			if ((target.graphics instanceof PrinterGraphics && RuntimeUtil.useFullResolutionPrinting()) || target.graphics.getClass().getName().startsWith("com.solvalio")) {
				drawClipped(target);
				return;
			}

			Rectangle clip = target.graphics.getClipBounds();
			AffineTransform temp = target.graphics.getTransform();
			// The lengths of the transformed unit vectors give device pixels per image pixel along
			// each axis; a transform scaling by 0.25 gives 0.25 for both.
			double centerX = temp.deltaTransform(UNIT_X, null).distance(0, 0);
			double centerY = temp.deltaTransform(UNIT_Y, null).distance(0, 0);

			// At or above one device pixel per image pixel in either axis, downsampling gains
			// nothing, so the full raster is drawn.
			if (centerX >= 1 || centerY >= 1) {
				drawClipped(target);
				return;
			} else if (target.graphics instanceof PrinterGraphics) {
				// On a printer, an image that would cover less than one device pixel in either
				// axis is skipped entirely when a sink is present.
				if ((width * centerX < 1 || height * centerY < 1) && hasCallback())
					return;
			}

			try {
				drawScaled(clip, centerX, centerY, target.graphics);
			} finally {
				// drawScaled changes the transform by calling scale, so the original is restored
				// even if it throws.
				target.graphics.setTransform(temp);
			}
		} catch (PDFException x) {
			DebugLog.log(x);
		} catch (Throwable x) {
			DebugLog.log(x);
		}
	}

	/**
	 * Draws only the visible part of the image, downsampled to device resolution, with the
	 * graphics rescaled so that one unit equals one device pixel along each axis.
	 */
	private void drawScaled(Rectangle clip, double scaleX, double scaleY, Graphics2D g2d) throws PDFException {
		g2d.scale(1 / scaleX, 1 / scaleY);

		// The clip, in image pixels, is clamped to the image bounds.
		int x = Math.max(0, clip.x);
		int y = Math.max(0, clip.y);
		int clipWidth = (int) Math.min(width, clip.getMaxX()) - x;
		int clipHeight = (int) Math.min(height, clip.getMaxY()) - y;

		BufferedImage temp = null;

		// Determine the scaled dimensions
		int scaledWidth = (int) Math.ceil(clipWidth * scaleX);
		int scaledHeight = (int) Math.ceil(clipHeight * scaleY);
		// startX is the device-pixel column for the clip start; x is then moved back to the image
		// column that maps exactly onto it, so scale 0.5 and x 7 give startX 3 and x 6.
		int startX = (int) (x * scaleX);
		int startY = (int) (y * scaleY);

		// Pull in clip bounds
		x = (int) (startX / scaleX);
		y = (int) (startY / scaleY);
		WritableRaster raster = getRaster();
		DataBufferByte imageData = (DataBufferByte) raster.getDataBuffer();
		// The region reads the cached bytes directly, with rows of (width + 7) / 8 bytes, which is
		// 2 bytes for a width of 10.
		BitmapRegion decodeParms = new BitmapRegion(imageData.getData(),
				x, y, clipWidth, clipHeight, (width + 7) / 8);
		BufferedImage tempScaled = LookupImageBuilder.build(decodeParms, scaledWidth, scaledHeight, activeColors);
		
		// The sink gets an ARGB copy together with the full size, the source region and the scaled
		// size, so it can align its own data.
		if (callback != null) {
			temp = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
			temp.createGraphics().drawImage(tempScaled, 0, 0, null);
			callback.processRegion(width, height, x, y, clipWidth, clipHeight, scaledWidth, scaledHeight, temp);
		} else {
			temp = tempScaled;
		}

		// Strip the image at 1 MB intervals
		int maxStripY = MAX_STRIP_BYTES / scaledWidth;
		if (maxStripY < scaledHeight) {
			for (int i = 0; i < scaledHeight; i += maxStripY) {
				int h = Math.min(maxStripY, scaledHeight - i);
				g2d.drawImage(temp.getSubimage(0, i, scaledWidth, h), startX, startY + i, null);
			}
		} else
			g2d.drawImage(temp, startX, startY, null);
	}

	/**
	 * Draws the raster at full resolution under the current transform, limited to the clip, in
	 * strips of about 1 MB of rows.
	 */
	private void drawClipped(ContentStreamWriter target) throws PDFException {
		Rectangle clip = target.graphics.getClipBounds();
		// minX holds the clip's top row and minY its left column, while maxX is the visible width
		// from that column and maxY the bound on rows.
		int minX = Math.max(0, (int) clip.y);
		int minY = Math.max(0, (int) clip.x);
		int maxX = (int) Math.min(width, clip.getMaxX()) - minY;
		int maxY = (int) Math.min(height, clip.getMaxY());

		WritableRaster raster = getRaster();
		BufferedImage image = new BufferedImage(activeColorModel, raster, false, null);

		int maxStripY;
		int currentY;
		int height;
		BufferedImage temp;

		// Strip the image at 1 MB intervals
		maxStripY = MAX_STRIP_BYTES / maxX;
		temp = null;
		// A single ARGB buffer of one strip's size is reused for every strip passed to the sink.
		if (callback != null)
			temp = new BufferedImage(maxX, maxStripY, BufferedImage.TYPE_INT_ARGB);

		for (currentY = minX; currentY < maxY; currentY += maxStripY) {
			// The actual render height
			height = Math.min(maxStripY, this.height - currentY);
			BufferedImage canvas = image.getSubimage(minY, currentY, maxX, height);

			if (callback != null) {
				temp.createGraphics().drawImage(canvas, 0, 0, null);
				callback.processRegion(width, this.height, minY, currentY, maxX, height, maxX, height, temp);
				canvas = temp.getSubimage(0, 0, maxX, height);
			}

			target.graphics.drawImage(canvas, minY, currentY, null);
		}
	}

	/**
	 * Wraps the cached raster with the active color model, so the returned image shares the
	 * cache's pixel data.
	 */
	private BufferedImage buildImage() throws PDFException {
		WritableRaster raster = getRaster();
		BufferedImage image = new BufferedImage(activeColorModel, raster, false, null);
		return image;
	}

	public PdfColorSpace getColorSpace() {
		return RawColorSpace.getInstance();
	}

	public PixelFormat getPixelFormat() {
		return GrayPixelFormat.getInstance();
	}
}
