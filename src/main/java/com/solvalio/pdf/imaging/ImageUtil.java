package com.solvalio.pdf.imaging;

import java.awt.image.BufferedImage;

/**
 * Image helpers for page images.
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * @return the image as plain RGB on white (the same image when it already is RGB)
	 */
	public static BufferedImage convert(BufferedImage image) {
		if (image == null || image.getType() == BufferedImage.TYPE_INT_RGB)
			return image;
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = rgb.createGraphics();
		// what the page leaves transparent comes out white, as on paper
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}
}
