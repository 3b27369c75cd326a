package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.image.ImageDecoder;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Paints an image XObject (Do): the image fills the unit square of user space.
 */
public class ShapeOperator extends Operator {
	private String name;
	private final ImageDecoder image;

	public ShapeOperator(String name, ImageDecoder image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImageDecoder getImage() {
		return image;
	}

	public Rectangle2D getBounds() {
		return new Rectangle2D.Double(0, 0, 1, 1);
	}

	public void draw(ContentStreamWriter csw) {
		paintImage(csw, image);
	}

	/**
	 * Paints an image decoder into the unit square: the graphics transform maps the image's
	 * pixels (first row at the top) while the decoder draws.
	 */
	static void paintImage(ContentStreamWriter csw, ImageDecoder image) {
		if (image == null || !csw.isVisible())
			return;
		AffineTransform t = csw.graphics.getTransform();
		int w = Math.max(1, image.getWidth()), h = Math.max(1, image.getHeight());
		csw.setImageSize(w, h);
		if (image instanceof com.solvalio.pdfViewer.imaging.ImageMaskServer) {
			csw.drawMask(image.getImage());
		} else if (image instanceof com.solvalio.pdfViewer.image.MonochromeImage) {
			csw.graphics.transform(new AffineTransform(1.0 / w, 0, 0, -1.0 / h, 0, 1));
			image.drawTo(csw);
		} else {
			image.drawTo(csw);
		}
		csw.graphics.setTransform(t);
	}

	public void writeTo(PdfContentStream out) {
		writeName(out, name);
		out.writeOperator("Do");
	}
}
