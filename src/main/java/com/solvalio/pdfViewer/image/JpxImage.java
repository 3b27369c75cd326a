package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ByteRaster;
import com.solvalio.pdf.image.ImageScaler;
import com.solvalio.pdf.image.IntImageScaler;
import com.solvalio.pdf.image.IntRasterFactory;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.colorspace.CalibratedSpace;
import com.solvalio.pdfViewer.colorspace.IccBasedSpace;
import com.solvalio.pdfViewer.colorspace.IndexedSpace;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.SeparationSpace;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import javax.imageio.ImageIO;

public class JpxImage extends StreamImage {
    /**
     * The width of the image
     */
    private int width;
    private int scaledWidth;

    /**
     * The height of the image
     */
    private int height;
    private int scaledHeight;

    /**
     * The number of bits per color component
     */
    private int bitsPerComponent;

    // consumer for image extraction
    private ImageSink imageSink;

    private PdfColorSpace colorSpace;

    public JpxImage(PdfStreamObject stream, PdfColorSpace colorSpace, ImageSink imageSink) throws PDFException {
	super(stream);
	bitsPerComponent = PdfUtil.toIntOrDefault(stream.get("bitspercomponent"), 8);
	this.colorSpace = colorSpace;
	scaledWidth = width = PdfUtil.toInt(stream.get("width"));
	scaledHeight = height = PdfUtil.toInt(stream.get("height"));

	this.imageSink = imageSink;
	if (this.imageSink != null) {
	    scaledWidth = Math.max(width, this.imageSink.getWidth());
	    scaledHeight = Math.max(height, this.imageSink.getHeight());
	}
    }

    /**
     * Use ImageIO to decode the image
     * 
     * @return The decoded image as a BufferedImage
     */
    private BufferedImage decodeJpx() {
	BufferedImage image;
	try {
	    image = ImageIO.read(stream.getStreamBeforeFilter("JPXDecode"));

	    // ImageIO returns null if the data could not be read. Return a
	    // blank gray image of the image size.
	    if (image == null) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
	    } else if (colorSpace instanceof IndexedSpace && image.getColorModel() instanceof IndexColorModel) {
		// Apply the color model of the indexed color space to the
		// decoded indices.
		WritableRaster raster = image.getRaster();
		IndexColorModel model = ((IndexedSpace) colorSpace).getIndexColorModel();
		image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
		image.setData(raster);
	    } else if (colorSpace instanceof CalibratedSpace || colorSpace instanceof IccBasedSpace || colorSpace instanceof SeparationSpace) {
		image = DecodedImage.decodeRaster(image.getRaster(), bitsPerComponent, null, colorSpace);
	    }
	} catch (Throwable exp) {
	    // Return a blank gray image of the image size
	    image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
	}
	return image;
    }

    /**
     * Render the image as a BufferedImage, scaled to the specified width and
     * height
     * 
     * @param desiredWidth
     *            The width to scale the image to
     * @param desiredHeight
     *            The height to scale the image to
     * @return The scaled image as a BufferedImage
     * @throws PDFException
     *             If there is an error decoding the image
     */
    protected BufferedImage renderScaled(int desiredWidth, int desiredHeight) throws PDFException {
	BufferedImage image = decodeJpx();
	if (desiredWidth < width && desiredHeight < height) {
	    // scale according to the renderer dimensions
	    image = scaleImage(image, desiredWidth, desiredHeight, imageSink != null);
	} else if (imageSink != null) {
	    // scale according to the sink dimensions
	    if (scaledWidth > width && scaledHeight > height) {
		image = scaleImage(image, Math.min(scaledWidth, desiredWidth), Math.min(scaledHeight, desiredHeight), true);
	    } else {
		BufferedImage scaledImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaledImage.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		image = scaledImage;
	    }
	}

	// notify the sink if it exists
	if (imageSink != null) {
	    imageSink.addImage(image);
	}
	return image;
    }

    /**
     * Scale the image to the desired size.
     * 
     * @param image
     *            The image to filter
     * @param desiredWidth
     *            The desired output width
     * @param desiredHeight
     *            The desired output height
     * @param createNewImage
     *            True if we should create a new BufferedImage to render the
     *            filtered result
     * @return The filtered image
     * @throws PDFException
     *             If there is an error scaling the image
     */
    private BufferedImage scaleImage(BufferedImage image, int desiredWidth, int desiredHeight, boolean createNewImage) throws PDFException {
	if (desiredWidth < image.getWidth() && desiredHeight < image.getHeight()) {
	    // Scaling down: use the dedicated scalers for INT_RGB and 3BYTE_BGR
	    if (image.getType() == BufferedImage.TYPE_INT_RGB) {
		DataBufferInt buffer = (DataBufferInt) image.getRaster().getDataBuffer();
		return IntImageScaler.scale(IntRasterFactory.create(buffer.getData(), image.getWidth(), image.getHeight(), 8), desiredWidth, desiredHeight, createNewImage);
	    }
	    if (image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
		DataBufferByte buffer = (DataBufferByte) image.getRaster().getDataBuffer();
		ByteRaster view = new ByteRaster(buffer.getData(), image.getWidth(), image.getHeight());
		return ImageScaler.scale(view, desiredWidth, desiredHeight, createNewImage);
	    }
	}

	// Otherwise, scale the image with an AffineTransformOp
	BufferedImage bimage;
	double scaleX = (double) desiredWidth / image.getWidth();
	double scaleY = (double) desiredHeight / image.getHeight();
	AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scaleX, scaleY), AffineTransformOp.TYPE_BILINEAR);
	if (createNewImage) {
	    bimage = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
	    op.filter(image, bimage);
	    return bimage;
	} else {
	    return op.filter(image, null);
	}
    }

    public synchronized BufferedImage getThumbnail() {
	return getImage(scaledWidth, scaledHeight);
    }

    public int getHeight() {
	return scaledHeight;
    }

    public int getWidth() {
	return scaledWidth;
    }

    public PdfStreamObject getStreamDict() {
	return stream;
    }

    protected boolean hasImageSink() {
	return imageSink != null;
    }

    /**
     * Get the color space for the image
     * 
     * @return the color space of the image
     */
    public PdfColorSpace getColorSpace() {
	return colorSpace;
    }
}
