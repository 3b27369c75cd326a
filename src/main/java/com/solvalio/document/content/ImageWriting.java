package com.solvalio.document.content;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes a page image through an ImageIO writer, with its resolution in the standard metadata.
 */
class ImageWriting {

	private ImageWriting() {
	}

	/**
	 * @param compression the compression type to ask for, or null for the writer's default
	 * @param quality 0..1, or a negative value for the writer's default
	 */
	static void write(String format, OutputStream out, BufferedImage image, double dpiX, double dpiY, String compression, float quality)
			throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			throw new IOException("No " + format + " writer");
		ImageWriter writer = writers.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if ((compression != null || quality >= 0) && param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			if (compression != null)
				param.setCompressionType(compression);
			else if (param.getCompressionTypes() != null && param.getCompressionType() == null)
				param.setCompressionType(param.getCompressionTypes()[0]);
			if (quality >= 0)
				param.setCompressionQuality(quality);
		}
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
		if (metadata != null && metadata.isStandardMetadataFormatSupported() && dpiX > 0 && dpiY > 0) {
			IIOMetadataNode dim = new IIOMetadataNode("Dimension");
			IIOMetadataNode h = new IIOMetadataNode("HorizontalPixelSize");
			h.setAttribute("value", Double.toString(25.4 / dpiX));
			IIOMetadataNode v = new IIOMetadataNode("VerticalPixelSize");
			v.setAttribute("value", Double.toString(25.4 / dpiY));
			dim.appendChild(h);
			dim.appendChild(v);
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
			root.appendChild(dim);
			try {
				metadata.mergeTree("javax_imageio_1.0", root);
			} catch (Exception e) {
				// a writer that cannot take the resolution writes the image without it
			}
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			writer.dispose();
			ios.flush();
			ios.close();
		}
	}
}
