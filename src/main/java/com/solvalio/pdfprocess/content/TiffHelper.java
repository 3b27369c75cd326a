/*
 * Renders each page of the document at the options' DPI and writes the images into one TIFF
 * through the first ImageIO writer found for "tiff", and turns the standard ImageIO metadata of an
 * image back into dots per inch. export switches on smooth image reduction while it renders and
 * restores the earlier PDFRenderHints value afterwards. The writer and the output stream are
 * released even when a page fails.
 */
package com.solvalio.pdfprocess.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.document.PdfDocument;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Writes the pages of a document as one multi-page TIFF file, and reads the resolution of TIFF
 * images, with the TIFF plug-in of Java's ImageIO.
 */
public class TiffHelper {

	public static void export(OutputStream out, PdfDocument document, TIFFOptions options) throws PDFException, IOException {
		Iterator it = ImageIO.getImageWritersByFormatName("tiff");
		if (!it.hasNext()) {
			throw new PDFException("No writer for TIFF files.");
		}
		ImageWriter writer = (ImageWriter) it.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		// The hint is set through static methods, so it is saved here and restored in finally;
		// otherwise every later render would keep smooth reduction on.
		boolean smooth = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		try {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			String compression = options.getTiffClass();
			// CCITT compression in the TIFF writer takes only bilevel images, so with such a class
			// each page is reduced to one bit per pixel.
			boolean bilevel = compression != null && compression.startsWith("CCITT");
			// With no class set, the writer's default compression applies.
			if (compression != null) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(compression);
			}
			// The sequence must be opened before writeToSequence and closed with endWriteSequence
			// to get one multi-page file.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < document.getPageCount(); i++) {
				BufferedImage img = document.getPageObject(i).renderImage(options.getDPI());
				if (bilevel) {
					img = convert(img, BufferedImage.TYPE_BYTE_BINARY);
				} else if (img.getType() != BufferedImage.TYPE_INT_RGB) {
					img = convert(img, BufferedImage.TYPE_INT_RGB);
				}
				writer.writeToSequence(new IIOImage(img, null, null), param);
			}
			writer.endWriteSequence();
		} finally {
			PDFRenderHints.setImageSmoothReduction(smooth);
			writer.dispose();
			ios.close();
		}
	}

	/**
	 * The new image starts at all zero, which is black, so it is filled white first; transparent
	 * source pixels then come out white.
	 */
	private static BufferedImage convert(BufferedImage src, int type) {
		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), type);
		Graphics2D g = dst.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, src.getWidth(), src.getHeight());
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}

	/**
	 * Returns the horizontal and vertical resolution in dots per inch, 72 where the image states
	 * none.
	 */
	public static int[] getResolution(IIOMetadata metadata) {
		int[] res = { 72, 72 };
		if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
			return res;
		}
		Node root = metadata.getAsTree("javax_imageio_1.0");
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!"Dimension".equals(n.getNodeName())) {
				continue;
			}
			for (Node d = n.getFirstChild(); d != null; d = d.getNextSibling()) {
				// The index picks the slot in res: 0 for horizontal and 1 for vertical; other
				// children are skipped.
				int index = "HorizontalPixelSize".equals(d.getNodeName()) ? 0 : "VerticalPixelSize".equals(d.getNodeName()) ? 1 : -1;
				if (index < 0 || d.getAttributes().getNamedItem("value") == null) {
					continue;
				}
				try {
					// The standard format gives millimetres per pixel.
					double mm = Double.parseDouble(d.getAttributes().getNamedItem("value").getNodeValue());
					if (mm > 0) {
						// A value of 0.254 mm per pixel gives 25.4 / 0.254 = 100 dpi. Zero or
						// negative sizes keep 72, and text that does not parse is skipped.
						res[index] = (int) Math.round(25.4 / mm);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return res;
	}
}
