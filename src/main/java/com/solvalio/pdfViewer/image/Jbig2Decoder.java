/*
 * Decodes images stored with JBIG2 compression into 1-bit grayscale images. The constructor
 * rejects streams whose bits per component are not 1, reads the size, and builds a two-entry
 * palette and colour model from the Decode array. decodeRegion and the static decodeJbig2 both
 * load optional global segments through loadGlobals, then parse the page. loadGlobals finds the
 * decode parameters through findDecodeParms and keeps one parsed globals object per globals stream
 * in the document's cache.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageScaler;
import com.solvalio.pdf.image.SampleUnpacker;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.ObjectCache;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdfViewer.color.GrayPixelFormat;
import com.solvalio.pdfViewer.color.PixelFormat;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.jbig2.JBIG2Globals;
import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.apache.pdfbox.jbig2.err.JBIG2Exception;

public class Jbig2Decoder extends StreamImage {
	private int width;
	private int height;
	private int[] palette;
	private IndexColorModel colorModel;
	private static final String JBIG2_GLOBALS_KEY = "JBIG2Globals"; //$NON-NLS-1$
	/**
	 * Gray level per bit value: bit 0 maps to 255 (white) and bit 1 to 0 (black).
	 */
	private static final int[] DEFAULT_PALETTE = { 0xFF, 0x00 };
	private static final String EMPTY = ""; //$NON-NLS-1$

	public Jbig2Decoder(PdfStreamObject dictionary) throws PDFException {
		super(dictionary);
		//Decode JBIG2 bit streams as a monochrome picture with 1 bit per pixel
		// with the bit value of 1 representing black and the bit value of 0 representing white
		int bitsPerComp = PdfUtil.toInt(dictionary.get(BITS_PER_COMPONENT));
		if (bitsPerComp != 1) {
			throw new PDFException("Invalid JBIG2 Image"); //$NON-NLS-1$
		}

		width = PdfUtil.toInt(dictionary.get(WIDTH));
		height = PdfUtil.toInt(dictionary.get(HEIGHT));
		palette = DEFAULT_PALETTE;
		if (dictionary.get(DECODE) != null) {
			PdfArray decodeParms = (PdfArray) dictionary.get(DECODE);
			if (decodeParms.size() >= 2) {
				palette = new int[2];
				// Each entry is 255 * (1 - Decode value), capped at 255. Decode [1 0] gives 0 and
				// 255, which swaps black and white; a value of -0.5 would give 382, capped to 255.
				palette[0] = (int) Math.min(0xFF, 255 * (1 - PdfUtil.toDouble(decodeParms.get(0))));
				palette[1] = (int) Math.min(0xFF, 255 * (1 - PdfUtil.toDouble(decodeParms.get(1))));
			}
		}
		byte[] map = new byte[] { (byte)palette[0], (byte)palette[1] };
		// The same map is used for red, green and blue, so the two colours are gray levels.
		colorModel = new IndexColorModel(1, 2, map, map, map);
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	private static JBIG2Globals loadGlobals(PdfStreamObject dictionary) throws JBIG2Exception, PDFException {

		PdfDictionary decodeParms = findDecodeParms(dictionary);
		if (decodeParms == null) {
			return null;
		}

		PdfStreamObject jbig2Globals = (PdfStreamObject) decodeParms.get(JBIG2_GLOBALS_KEY);
		if (jbig2Globals == null) {
			return null;
		}

		CrossRefTable xref = jbig2Globals.getCrossRefTable();
		if (xref != null) {
			// Parsed globals are cached per document, keyed by the globals stream
			synchronized (EMPTY) {
				ObjectCache cache = (ObjectCache) xref.getCache()
						.get("JBIG2GlobalCTX");
				if (cache == null) {
					cache = new ObjectCache();
					xref.getCache().put("JBIG2GlobalCTX", cache);
				}

				JBIG2Globals globals = (JBIG2Globals) cache.get(jbig2Globals.getObjectKey());
				if (globals == null) {
					globals = parseGlobals(jbig2Globals.getDecodedData());
					cache.put(jbig2Globals.getObjectKey(), globals);
				}
				
				return globals;
			}
		} else {
			// Without a cross-reference table there is nowhere to cache, so the globals are parsed
			// on every call.
			return parseGlobals(jbig2Globals.getDecodedData());
		}
	}


	protected BufferedImage decodeRegion(int regionX, int regionY) throws PDFException {
		try {
			JBIG2Globals globals = loadGlobals(dictionary);
			byte[] jbig2Data = dictionary.decodeUpTo("JBIG2Decode");
			byte[] pageData = decodePage(globals, jbig2Data);
			if (pageData == null) {
				throw new PDFException("No JBIG2 Pages Present"); //$NON-NLS-1$
			}
			
			// Each page row is packed into (width + 7) / 8 bytes; width 10 and height 4 need at
			// least 2 * 4 = 8 bytes.
			if (width <= 0 || height <= 0 || pageData == null
					|| pageData.length < (long) ((width + 7) / 8) * height) {
				throw new PDFException("Invalid JBIG2 Image"); //$NON-NLS-1$
			}
			// A region at or beyond the image size wraps the packed page bytes directly as a 1-bit
			// raster with the palette's colour model; otherwise the page is unpacked and passed to
			// ImageScaler with the palette.
			if (regionX >= width || regionY >= height) {
				WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(pageData, pageData.length), 
						width, height, 1, null);
				return new BufferedImage(colorModel, raster, false, null);
			} else {
				byte[] regionData = SampleUnpacker.unpack(pageData, 1, width, height);

				BufferedImage img = ImageScaler.scale(regionData, width, height, regionX, regionY, palette);
				
				return img;
			}
		} catch (JBIG2Exception e) {
			// The parser's exception is logged, then rethrown as a PDFException carrying its
			// message.
			DebugLog.log(e);
			throw new PDFException(e.getMessage());
		}
	}


	@Override
	public synchronized BufferedImage getImage() {
		return loadImage(width, height);
	}



	/**
	 * For a filter array, returns the DecodeParms entry at the same index as JBIG2Decode, and only
	 * when it is a dictionary. For a single JBIG2Decode name, returns the whole DecodeParms entry.
	 * Otherwise it returns null.
	 */
	private static PdfDictionary findDecodeParms(PdfStreamObject dictionary) throws PDFException {
		PdfObject filter = dictionary.get(FILTER);

		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				PdfArray decodeParms = (PdfArray) dictionary.get(DECODE_PARMS);
				for (int i = 0; i < filters.size(); ++i) {
					if (((PdfName) filters.get(i)).nameEquals("JBIG2Decode")) {
						if (decodeParms != null
								&& decodeParms.get(i) != null
								&& decodeParms.get(i) instanceof PdfDictionary) {
							return (PdfDictionary) decodeParms.get(i);
						}
					}
				}
			}
			else {
				if (filter instanceof PdfName) {
					PdfName name = (PdfName) filter;

					if (name.nameEquals("JBIG2Decode")) {
						return (PdfDictionary) dictionary.get(DECODE_PARMS);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the parsed page, packed 1 bit per pixel, with no size checks, and reports a missing page as a JBIG2Exception
	 * rather than a PDFException.
	 */
	public static byte[] decodeJbig2(PdfStreamObject dictionary) throws JBIG2Exception, PDFException {
		JBIG2Globals globals = loadGlobals(dictionary);
		byte[] jbig2Data = dictionary.decodeUpTo("JBIG2Decode");
		byte[] page = decodePage(globals, jbig2Data);

		if (page == null) {
			throw new JBIG2Exception("No JBIG2 Pages."); //$NON-NLS-1$
		}

		return page;
	}

	/**
	 * Reads the global segments (JBIG2Globals stream) with the JBIG2 ImageIO reader.
	 */
	private static JBIG2Globals parseGlobals(byte[] data) throws JBIG2Exception {
		try {
			JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
			return reader.processGlobals(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			throw new JBIG2Exception(e);
		}
	}

	/**
	 * Decodes the first page of embedded JBIG2 data.
	 * 
	 * @return the page packed 1 bit per pixel, rows padded to whole bytes, 1 for black; null when
	 *         the data holds no page
	 */
	private static byte[] decodePage(JBIG2Globals globals, byte[] data) throws JBIG2Exception {
		try {
			JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			try {
			reader.setInput(in);
			if (globals != null)
				reader.setGlobals(globals);
			if (reader.getNumImages(true) < 1)
				return null;
			BufferedImage image = reader.read(0, reader.getDefaultReadParam());
			int w = image.getWidth(), h = image.getHeight();
			int rowBytes = (w + 7) / 8;
			byte[] packed = new byte[rowBytes * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if ((image.getRGB(x, y) & 0xFF) < 128)
						packed[y * rowBytes + (x >> 3)] |= (byte) (0x80 >> (x & 7));
				}
			}
			return packed;
			} finally {
				reader.dispose();
				if (in != null)
					in.close();
			}
		} catch (IOException e) {
			throw new JBIG2Exception(e);
		}
	}

	@Override
	protected boolean hasTransparency() {
		// Both palette entries are opaque gray levels.
		return false;
	}

	@Override
	public PixelFormat getPixelFormat() {
		return GrayPixelFormat.getInstance();
	}
}
