package com.solvalio.pdf.imaging;

import java.awt.image.BufferedImage;

/**
 * Image helpers for page images.
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * @return the image as plain RGB (the same image when it already is)
	 */
	public static BufferedImage convert(BufferedImage image) {
		if (image == null || image.getType() == BufferedImage.TYPE_INT_RGB)
			return image;
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}
}
