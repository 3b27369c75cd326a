/*
 * Converts PDF image sample bytes into Java rasters or per-band integer arrays, and writes an
 * image stream back out as an inline image. fillRaster and decodeSamples first check the buffer
 * length with checkDataLength, then pick a bilevel, byte or packed unpacker by bits per component.
 * All unpackers read bits most significant first and start every image row on a fresh byte.
 * Subclasses supply the image, its size and pixel format, and share the stream dictionary that
 * writeInline and the name helpers read. An optional pipeline holds isReady at false until it
 * reports completion.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.color.PixelFormat;
import com.solvalio.pdfViewer.document.ImagePipeline;
import com.solvalio.pdfViewer.optionalcontent.OptionalContent;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * <b>Title:</b><br>
 * 		ImageDecoder is an abstract class whose main function is to decode  
 * 		a PDF image to a java native format like BufferedImage.
 * </p>
 */
public abstract class ImageDecoder {
	protected static final String FILTER = "filter";
	protected static final String DCT_DECODE = "dctdecode";
	protected static final String BITS_PER_COMPONENT = "bitspercomponent";
	protected static final String COLORSPACE = "colorspace";
	protected static final String DEVICE_RGB = "devicergb";
	protected static final String WIDTH = "width";
	protected static final String HEIGHT = "height";
	protected static final String DECODE = "decode";
	protected static final String DECODE_PARMS = "DecodeParms";

	/**
	 * Optional; while it is null, isReady always reports true.
	 */
	private ImagePipeline pipeline;

	/**
	 * Image stream read by writeInline and the name helpers; BufferedImageDecoder passes null
	 * here.
	 */
	protected PdfStreamObject dictionary;

	public abstract BufferedImage getImage();
	
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public abstract PixelFormat getPixelFormat();

	public ImageDecoder(PdfStreamObject sourceDictionary) {
		dictionary = sourceDictionary;
	}

	private OptionalContent optionalContent;

	/**
	 * @param oc the optional content membership (/OC) of the image, or null
	 */
	public void setOptionalContent(OptionalContent oc) {
		optionalContent = oc;
	}

	public OptionalContent getOptionalContent() {
		return optionalContent;
	}

	/**
	 * @return true when a mask is applied to the rendered pixels
	 */
	protected boolean hasCallback() {
		return false;
	}

	/**
	 * Fills the raster with the samples in data, choosing the unpacking by bits per component.
	 */
	public void fillRaster(WritableRaster rast, byte[] data, int colorsPerPixel, int bitsPerComp) throws PDFException {
		checkDataLength(data, colorsPerPixel, rast.getHeight(), rast.getWidth(), bitsPerComp);
		if (bitsPerComp == 1) {
			fillBilevel(rast, data, colorsPerPixel);
		} else if (bitsPerComp == 8) {
			fillBytes(rast, data, colorsPerPixel);
		} else {
			fillPacked(rast, data, colorsPerPixel, bitsPerComp);
		}
	}

	
	
	/**
	 * Returns colorsPerPixel * height rows of width samples each, where row y * colorsPerPixel + c
	 * holds component c of image row y. Values are raw sample values: 0 or 1 for one bit, 0 to 255
	 * for eight bits, and 0 to 2^bits - 1 otherwise, never rescaled.
	 */
	public int[][] decodeSamples(byte[] data, int colorsPerPixel, int height, int width,
			int bitsPerComp) throws PDFException {
		checkDataLength(data, colorsPerPixel, height, width, bitsPerComp);
		if (bitsPerComp == 1) {
			return decodeBilevel(data, colorsPerPixel, height, width);
		} else if (bitsPerComp == 8) {
			return decodeBytes(data, colorsPerPixel, height, width);
		} else {
			return decodePacked(data, colorsPerPixel, height, width, bitsPerComp);
		}
	}

	/**
	 * Makes sure the dimensions are not negative and that data holds every row of samples.
	 */
	private void checkDataLength(byte[] data, int colorsPerPixel, int height, int width, int bitsPerComp) throws PDFException {
		if (width < 0 || height < 0 || colorsPerPixel < 0) {
			throw new PDFException("Invalid image dimensions.");
		}
		// Bits per row are rounded up to whole bytes and multiplied by the rows: width 10, 3
		// components and 4 bits give 120 bits, so (120 + 7) / 8 = 15 bytes per row and 30 bytes
		// for height 2. The long arithmetic keeps large dimensions from overflowing int, and a
		// negative bit count counts as zero.
		long rowBits = (long) width * colorsPerPixel * Math.max(bitsPerComp, 0);
		long needed = (rowBits + 7) / 8 * height;
		// The bilevel and packed unpackers read data[0] before their loops, so they need at least
		// one byte even for an empty image; the byte path reads nothing when the size is zero.
		if (bitsPerComp != 8) {
			needed = Math.max(needed, 1);
		}
		if (data == null || data.length < needed) {
			throw new PDFException("Unexpected end of image.");
		}
	}

	/**
	 * It is assumed that there is only one sample per byte.  bitsPerComp is assumed to be 8
	 */
	private void fillBytes(WritableRaster rast, byte[] data, int colorsPerPixel) {
		for (int y = 0; y < rast.getHeight(); y++) {
			// Interleaved layout with no row padding: each pixel's components sit in consecutive
			// bytes, and each row spans width * colorsPerPixel bytes.
			int rowOffset = y * (rast.getWidth() * colorsPerPixel);
			
			for (int x = 0; x < rast.getWidth(); x++) {
				int pixelOffset = rowOffset + x * colorsPerPixel;

				// There is one byte per sample
				for (int j = 0; j < colorsPerPixel; j++) {
					rast.setSample(x, y, j, toUnsigned(data[pixelOffset + j]));
				}
			}
		}
	}

	private int[][] decodeBytes(byte[] data, int colorsPerPixel, int height, int width) {
		int[][] decodedSamples = new int[colorsPerPixel * height][width];
		for (int y = 0; y < height; y++) {
			for (int c = 0; c < colorsPerPixel; c++) {
				// The samples are interleaved: component c of pixel x in row y is at
				// (y * width + x) * colorsPerPixel + c.
				int rowOffset = y * (colorsPerPixel * width) + c;
				int band = y * colorsPerPixel + c;

				for (int x = 0; x < width; x++) {
					decodedSamples[band][x] = toUnsigned(data[rowOffset + x * colorsPerPixel]);
				}
			}
		}
		
		return decodedSamples;
	}

	/**
	 * Fill rast with the decoded data
	 */
	private void fillPacked(WritableRaster rast, byte[] data, int colorsPerPixel,
			int bitsPerComp) throws PDFException {
		int dataIndex = 0;
		int endOfStream = 0;

		// Largest sample for this bit depth, used to stretch samples to 0..255; 4 bits give 15.
		double max_value = Math.pow(2.0, bitsPerComp) - 1.0;
		
		// The mask and the shift select the current bit, starting at the most significant bit of
		// the current byte.
		int bitMask = 0x00000080;
		int shift = 7;
		
		// checkDataLength has already guaranteed at least one byte, so this first read stays in
		// bounds.
		int d = toUnsigned(data[dataIndex]);
		int p;
		
		for (int y = 0; y < rast.getHeight(); ++y)
		{	
			for (int x = 0; x < rast.getWidth(); x++)
			{
				for (int comp = 0; comp < colorsPerPixel; comp++)
				{
					p = 0;
					
					for (int j = 0; j < bitsPerComp; j++)
					{
						// endOfStream is set once the last byte is used up, so the error is raised
						// only when another bit is actually needed; data that ends exactly on its
						// last byte decodes without error.
						if (endOfStream > 0)
						{
							throw new PDFException("Unexpected end of image.");
						}
							
						// Appends one bit to the sample, most significant first: with 2 bits, byte
						// 10110000 yields samples 2, 3, 0 and 0.
						p = (p << 1) | ((d & bitMask) >> shift);
						shift--;
						bitMask >>= 1;
						
						if (bitMask == 0)
						{
							bitMask = 0x00000080;
							shift = 7;
							dataIndex++;
							
							if (dataIndex < data.length)
							{
								d = toUnsigned(data[dataIndex]);
							}
							else
							{
								endOfStream = 1;
							}
						}
					}

					// Stretches the sample to 0..255 and truncates: with 4 bits, 15 becomes 255
					// and 7 becomes 7 / 15 * 255 = 119.
					p = (int) (p / max_value * 255);
	
					rast.setSample(x, y, comp, p);
				}
	
			}
	
			// Each row starts on a new byte
			if (bitMask != 0x00000080)
			{
				bitMask = 0x00000080;
				shift = 7;
				dataIndex++;

				if (dataIndex < data.length)
				{
					d = toUnsigned(data[dataIndex]);
				}
				else
				{
					endOfStream = 1;
				}
			}
		}
	}

	/**
	 * Reads bits the same way as fillPacked, and stores samples without rescaling: component c of
	 * row y goes to row y * colorsPerPixel + c of the result.
	 */
	private int[][] decodePacked(byte[] data, int colorsPerPixel, int height, int width, int bitsPerComp) throws PDFException {
		int[][] decodedSamples = new int[colorsPerPixel * height][width];
		int dataIndex = 0;
		int endOfStream = 0;
		
		int bitMask = 0x00000080;
		int shift = 7;
		
		int d = toUnsigned(data[dataIndex]);
		int p;
		
		for (int y = 0; y < height; ++y)
		{	
			for (int x = 0; x < width; x++)
			{
				for (int c = 0; c < colorsPerPixel; c++)
				{
					p = 0;
					
					for (int j = 0; j < bitsPerComp; j++)
					{
						if (endOfStream > 0)
						{
							throw new PDFException("Unexpected end of image.");
						}
							
						p = (p << 1) | ((d & bitMask) >> shift);
						shift--;
						bitMask >>= 1;
						
						if (bitMask == 0)
						{
							bitMask = 0x00000080;
							shift = 7;
							dataIndex++;
							
							if (dataIndex < data.length)
							{
								d = toUnsigned(data[dataIndex]);
							}
							else
							{
								endOfStream = 1;
							}
						}
					}

					decodedSamples[y * colorsPerPixel + c][x] = p;
				}
			}
	
			// Each row starts on a new byte
			if (bitMask != 0x00000080)
			{
				bitMask = 0x00000080;
				shift = 7;
				dataIndex++;

				if (dataIndex < data.length)
				{
					d = toUnsigned(data[dataIndex]);
				}
				else
				{
					endOfStream = 1;
				}
			}
		}
		
		return decodedSamples;
	}

	/**
	 * Fills rast from 1 bit samples, mapping 0 to 0 and 1 to 255.
	 */
	private void fillBilevel(WritableRaster rast, byte[] data, int colorsPerPixel) throws PDFException {
		int dataIndex = 0;
		int endOfStream = 0;
	
		int d = toUnsigned(data[dataIndex]);
		int bitMask = 0x00000080;
		int shift = 7;
		
		for (int y = 0; y < rast.getHeight(); ++y)
		{	
			for (int x = 0; x < rast.getWidth(); x++)
			{
				// The end of the data is checked once per pixel, before any of its component bits
				// are read.
				if (endOfStream > 0)
				{
					throw new PDFException("Unexpected end of image.");
				}
				
				for (int c = 0; c < colorsPerPixel; c++)
				{
					// Yields 0 or 1; every set bit becomes 255 and every clear bit becomes 0.
					int p = (d & bitMask) >> shift;
					bitMask >>= 1;
					shift--;
					
					if (p == 0)
					{
						rast.setSample(x, y, c, 0);
					}
					else
					{
						rast.setSample(x, y, c, 255);
					}
					
					if (bitMask == 0)
					{
						bitMask = 0x00000080;
						shift = 7;
						dataIndex++;
						
						if (dataIndex < data.length)
						{
							d = toUnsigned(data[dataIndex]);
						}
						else
						{
							endOfStream = 1;
						}
					}
				}
				
			}
	
			// Each row starts on a new byte
			if (bitMask != 0x00000080)
			{
				bitMask = 0x00000080;
				shift = 7;
				dataIndex++;

				if (dataIndex < data.length)
				{
					d = toUnsigned(data[dataIndex]);
				}
				else
				{
					endOfStream = 1;
				}
			}
		}		
	}

	private int[][] decodeBilevel(byte[] data, int colorsPerPixel, int height, int width) throws PDFException {
		int[][] decodedSamples = new int[colorsPerPixel * height][width];
		int dataIndex = 0;
		int endOfStream = 0;
	
		int d = toUnsigned(data[dataIndex]);
		int bitMask = 0x00000080;
		int shift = 7;
		
		for (int y = 0; y < height; ++y)
		{	
			for (int x = 0; x < width; x++)
			{
				// Here the end of the data is checked once per pixel, before its bits are read.
				if (endOfStream > 0)
				{
					throw new PDFException("Unexpected end of image.");
				}
				
				for (int c = 0; c < colorsPerPixel; c++)
				{
					int band = y * colorsPerPixel + c;
					decodedSamples[band][x] = (d & bitMask) >> shift;
					bitMask >>= 1;
					shift--;
					
					if (bitMask == 0)
					{
						bitMask = 0x00000080;
						shift = 7;
						dataIndex++;
						
						if (dataIndex < data.length)
						{
							d = toUnsigned(data[dataIndex]);
						}
						else
						{
							endOfStream = 1;
						}
					}
				}
			}
	
			// Each row starts on a new byte
			if (bitMask != 0x00000080)
			{
				bitMask = 0x00000080;
				shift = 7;
				dataIndex++;

				if (dataIndex < data.length)
				{
					d = toUnsigned(data[dataIndex]);
				}
				else
				{
					endOfStream = 1;
				}
			}
		}	
		
		return decodedSamples;
	}

	/**
	 * Masking undoes sign extension: byte -1 becomes 255.
	 */
	protected int toUnsigned(byte b) {
		int i = 0xff & b;
		
		return i;
	}
	
	protected double[] toDoubleArray(PdfArray decodeArray) throws PDFException {
		if (decodeArray != null) {
			double[] array = new double[decodeArray.size()];
			for (int i = 0; i < decodeArray.size(); i++) {
				array[i] = PdfUtil.toDouble(decodeArray.get(i));
			}
			
			return array;
		}

		return null;
	}

	public void drawTo(ContentStreamWriter g2d) {
		// The subclass decides how the image is produced.
		g2d.drawImage(getImage());
	}

	/**
	 * @return the pipeline
	 */
	public ImagePipeline getPipeline() {
		return pipeline;
	}

	/**
	 * @param pipeline the pipeline to set
	 */
	public void setPipeline(ImagePipeline pipeline) {
		this.pipeline = pipeline;
	}

	public boolean isReady() {
		if ((pipeline != null) && !pipeline.isComplete()) {
			return false;
		}
		return true;
	}
	
	public void writeInline(PdfContentStream inlineContentStr) throws PDFException {
		// Writes BI, then abbreviated keys and values, then ID, the stream's raw bytes and EI.
		// Width, height and bits per component are always written; the other entries only when the
		// dictionary has them.
		inlineContentStr.writeOperator("BI");
		
		// Write Width:  W (Width)
		PdfName.writeName(inlineContentStr, "W");
		inlineContentStr.writeText(" ");
		(new PdfInteger(PdfUtil.toInt(dictionary.get("Width")))).write(inlineContentStr);
		inlineContentStr.writeText(" ");
		
		// Write Height:  H (Height)
		PdfName.writeName(inlineContentStr, "H");
		inlineContentStr.writeText(" ");
		(new PdfInteger(PdfUtil.toInt(dictionary.get("Height")))).write(inlineContentStr);
		inlineContentStr.writeText(" ");
		
		// Write Filter: Filter (FlateDecode)
		if (dictionary.get("Filter") != null) {
			PdfName.writeName(inlineContentStr, "Filter");
			inlineContentStr.writeText(" ");
			dictionary.get("Filter").write(inlineContentStr);
			inlineContentStr.writeText(" ");
		}
		
		// Write decode parameters: DecodeParms
		if (dictionary.get(DECODE_PARMS) != null) {
			PdfName.writeName(inlineContentStr, DECODE_PARMS);
			inlineContentStr.writeText(" ");
			dictionary.get(DECODE_PARMS).write(inlineContentStr);
			inlineContentStr.writeText(" ");
		}
		
		// Write decode:  D (Decode)
		if ((dictionary.get("D") != null) || (dictionary.get(DECODE) != null)) {
			PdfName.writeName(inlineContentStr, "D");
			inlineContentStr.writeText(" ");
			// D is preferred when both D and the long-form key are present.
			if (dictionary.get("D") != null) {
				((PdfArray) dictionary.get("D")).write(inlineContentStr);
			} else if (dictionary.get(DECODE) != null) {
				((PdfArray) dictionary.get(DECODE)).write(inlineContentStr);
			}
		}
		
		// Write ImageMask:  IM (ImageMask)
		if ((dictionary.get("IM") != null) || (dictionary.get("ImageMask") != null)) {
			PdfName.writeName(inlineContentStr, "ImageMask");
			inlineContentStr.writeText(" ");
			if (dictionary.get("IM") != null) {
				dictionary.get("IM").write(inlineContentStr);
			} else if (dictionary.get("ImageMask") != null) {
				dictionary.get("ImageMask").write(inlineContentStr);
			}
		}
		
		// Write BPC: (BitsPerComponent)
		PdfName.writeName(inlineContentStr, "BPC");
		inlineContentStr.writeText(" ");
		(new PdfInteger(PdfUtil.toInt(dictionary.get("BitsPerComponent")))).write(inlineContentStr);
		inlineContentStr.writeText(" ");
		
		// Write CS
		if (dictionary.get(COLORSPACE) != null) {
			PdfName.writeName(inlineContentStr, "CS");
			inlineContentStr.writeText(" ");
			
			// An array colour space is written whole; a name is written again from its name
			// string.
			if (dictionary.get(COLORSPACE) instanceof PdfArray) {
				((PdfArray) dictionary.get(COLORSPACE)).write(inlineContentStr);
			} else {
				PdfName.writeName(inlineContentStr, ((PdfName) dictionary.get(COLORSPACE)).getName());
			}
			
			inlineContentStr.writeText(" ");
		}
		
		// Write ID
		inlineContentStr.writeText("ID");
		inlineContentStr.writeText(" ");
		// Writes the bytes exactly as stored in the stream, not decoded ones.
		inlineContentStr.writeBytes(dictionary.getRawData());
		inlineContentStr.writeText(" ");
		inlineContentStr.writeText("EI");
		inlineContentStr.writeText(" ");
	}

	public PdfStreamObject getDictionary() {
		return dictionary;
	}
	
	/**
	 * Falls back to devicergb when the entry is missing, or is neither a name nor a non-empty
	 * array that starts with a name; for an array, the first element's name is returned.
	 */
	public String getColorSpaceName() throws PDFException {
		String colorSpaceName = DEVICE_RGB;
		PdfObject colorSpaceItem = dictionary.get("ColorSpace");
		if (colorSpaceItem instanceof PdfName) {
			colorSpaceName = ((PdfName) colorSpaceItem).getName();
		} else if ((colorSpaceItem instanceof PdfArray) && ((PdfArray) colorSpaceItem).size() > 0
				&& ((PdfArray) colorSpaceItem).get(0) instanceof PdfName) {
			colorSpaceName = ((PdfName) ((PdfArray) colorSpaceItem).get(0)).getName();
		}
		return colorSpaceName;
	}
	
	public String getFilterName() throws PDFException{
		String retval = null;
		PdfObject filters = dictionary.get(FILTER);
		// Joins every name in a filter array with ", ", so [FlateDecode DCTDecode] gives
		// "FlateDecode, DCTDecode"; entries that are not names are skipped.
		if (filters instanceof PdfArray) {
			for (int i=0; i<((PdfArray)filters).size(); i++) {
				PdfObject filter = ((PdfArray)filters).get(i);
				if (filter instanceof PdfName) {
					retval = new StringBuffer (retval == null ? "" : retval).append(String.valueOf(((PdfName)filter).getName())).append(", ").toString();
				}
			}
			
			// Drops the trailing separator that the loop adds after the last name.
			if (!PdfUtil.isEmpty((Object) retval) && retval.endsWith(", "))
				return retval.substring(0, retval.length() - ", ".length());
			return retval;
		} else if (filters instanceof PdfName) {
			retval = ((PdfName)filters).getName();
		}
		// A single name is returned as it stands; any other entry, or none, gives null.
		return retval;
		
	}
	
}
