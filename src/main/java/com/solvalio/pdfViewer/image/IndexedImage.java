package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.LookupImageBuilder;
import com.solvalio.pdf.image.StreamDecoder;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.RawColorSpace;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class IndexedImage extends StreamImage {

    /**
     * Width of the image
     */
    private int width;
    private int scaledWidth;
    /**
     * Height of the image
     */
    private int height;
    private int scaledHeight;
    /**
     * Number of bits per component referenced from the lookup table
     */
    private int bitsPerComponent;
    /**
     * True if the image has a decode array
     */
    private boolean hasDecode;
    /**
     * For image extraction
     */
    private ImageSink imageSink;
    /**
     * Gray levels used when scaling down from the stream
     */
    private int[] lookup;
    /**
     * Color model of the gray lookup table
     */
    private IndexColorModel indexModel;
    /**
     * For 8-bpc gray images
     */
    private final static int[] bandOffsets = new int[1];

    /**
     * Create an image whose samples map to gray levels through a lookup table
     * 
     * @param stream
     *            The image stream to decode
     * @param imageSink
     *            An ImageSink, if we're extracting images
     * @throws PDFException
     *             If there is an error reading the image
     */
    public IndexedImage(PdfStreamObject stream, ImageSink imageSink) throws PDFException {
	super(stream);
	scaledWidth = width = PdfUtil.toInt(stream.get("width"));
	scaledHeight = height = PdfUtil.toInt(stream.get("height"));
	bitsPerComponent = PdfUtil.toInt(stream.get("bitspercomponent"));
	hasDecode = stream.get("decode") != null;
	double[] decode = { 0, 1 };
	if (stream.get("decode") != null) {
	    PdfArray decodeArray = (PdfArray) stream.get("decode");
	    int count = Math.min(decodeArray.size(), decode.length);
	    for (int i = 0; i < count; i++) {
		decode[i] = PdfUtil.toDouble(decodeArray.get(i));
	    }
	}
	lookup = buildLookupTable(bitsPerComponent, decode);
	byte[] colorTable = buildColorTable(bitsPerComponent, decode);
	indexModel = new IndexColorModel(bitsPerComponent, (int) Math.pow(2, bitsPerComponent), colorTable, colorTable, colorTable);
	this.imageSink = imageSink;
	if (this.imageSink != null) {
	    scaledWidth = Math.max(width, this.imageSink.getWidth());
	    scaledHeight = Math.max(height, this.imageSink.getHeight());
	}
    }

    private byte[] readData() throws PDFException {
	byte[] bytes = stream.getDecodedData();

	// Don't read past the end of the data: reduce the height to the
	// number of complete lines available.
	int bytesPerLine = (int) Math.ceil(width * bitsPerComponent / 8.0);
	if (bytesPerLine * height > bytes.length) {
	    height = bytes.length / bytesPerLine;
	}
	return bytes;
    }

    protected BufferedImage renderScaled(int desiredWidth, int desiredHeight) throws PDFException {
	if (imageSink == null) {
	    if (desiredWidth < width && desiredHeight < height) {
		// Scale down while reading the samples from the stream
		return LookupImageBuilder.createScaledImage(StreamDecoder.openStream(stream), desiredWidth, desiredHeight, lookup);
	    }
	    byte[] bytes = readData();

	    DataBuffer buffer = new DataBufferByte(bytes, bytes.length);
	    if (bitsPerComponent == 8 && !hasDecode) {
		// Grayscale image - just create a graylevel image
		ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		int[] bits = new int[] { 8 };
		ComponentColorModel grayColorModel = new ComponentColorModel(grayColorSpace, bits, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		WritableRaster raster = Raster.createInterleavedRaster(buffer, width, height, width, 1, bandOffsets, null);
		return new BufferedImage(grayColorModel, raster, false, null);
	    }
	    WritableRaster raster = Raster.createPackedRaster(buffer, width, height, bitsPerComponent, null);
	    // Create the indexed image by applying the lookup
	    // specification to it.
	    BufferedImage image = new BufferedImage(indexModel, raster, false, null);
	    // Convert it to 8-bit Gray
	    BufferedImage imgConvert = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
	    imgConvert.createGraphics().drawImage(image, 0, 0, null);
	    return imgConvert;
	}

	byte[] bytes = readData();
	DataBuffer buffer = new DataBufferByte(bytes, bytes.length);
	WritableRaster raster = Raster.createPackedRaster(buffer, width, height, bitsPerComponent, null);
	// Create the indexed image by applying the lookup specification to
	// it.
	BufferedImage image = new BufferedImage(indexModel, raster, false, null);

	BufferedImage scaledImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = scaledImage.createGraphics();
	g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	g.drawImage(image, 0, 0, scaledWidth, scaledHeight, null);

	image = null;
	imageSink.addImage(scaledImage);

	if (desiredWidth < scaledWidth && desiredHeight < scaledHeight) {
	    // return an image scaled from the sink dimensions
	    BufferedImage scaledImage1 = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
	    scaledImage1.createGraphics().drawImage(scaledImage.getScaledInstance(desiredWidth, desiredHeight, Image.SCALE_AREA_AVERAGING), 0, 0, null);
	    scaledImage = scaledImage1;
	}

	return scaledImage;
    }

    /**
     * Create the lookup table.
     * 
     * @param bitsPerComponent
     *            The number of bits per color component
     * @param decodeArray
     *            The Decode array for the image. Typically {0, 1}. If the array
     *            has more than two entries, only the first two are considered
     */
    private int[] buildLookupTable(int bitsPerComponent, double[] decodeArray) {
	int colorCount = (int) Math.pow(2, bitsPerComponent);
	int[] lookup = new int[colorCount];
	for (int i = 0; i < colorCount; i++) {
	    lookup[i] = (int) ((decodeArray[0] + i / (double) (colorCount - 1) * (decodeArray[1] - decodeArray[0])) * 255);
	}
	return lookup;
    }

    private byte[] buildColorTable(int bitsPerComponent, double[] decodeArray) {
	int colorCount = (int) Math.pow(2, bitsPerComponent);
	byte[] colors = new byte[colorCount];
	for (int i = 0; i < colorCount; i++) {
	    colors[i] = (byte) (int) ((decodeArray[0] + i / (double) (colorCount - 1) * (decodeArray[1] - decodeArray[0])) * 255);
	}
	return colors;
    }

    public synchronized BufferedImage getThumbnail() {
	return getImage(scaledWidth, scaledHeight);
    }

    public int getWidth() {
	return scaledWidth;
    }

    public int getHeight() {
	return scaledHeight;
    }

    public PdfStreamObject getStreamDict() {
	return stream;
    }

    @Override
    protected boolean hasImageSink() {
	return imageSink != null;
    }

    /**
     * Get the color space for the image
     * 
     * @return the color space of the image
     */
    public PdfColorSpace getColorSpace() {
	return RawColorSpace.getInstance();
    }
}
