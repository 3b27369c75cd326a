package com.solvalio.pdf.image;

import java.awt.image.BufferedImage;

/**
 * Builds a reduced image from one-component samples and a colour table.
 */
public class IndexedImageBuilder {

	private IndexedImageBuilder() {
	}

	/**
	 * @param samples the decoded samples with their size
	 * @param width the target width
	 * @param height the target height
	 * @param reds the red of each sample value (likewise greens, blues)
	 */
	public static BufferedImage createScaledImage(StreamDecoder samples, int width, int height, byte[] reds, byte[] greens,
			byte[] blues) {
		byte[] data = samples.getSamples();
		int sw = samples.getWidth(), sh = samples.getHeight();
		int[] rgb = new int[sw * sh];
		for (int i = 0; i < rgb.length && i < data.length; i++) {
			int v = Math.min(reds.length - 1, data[i] & 0xFF);
			rgb[i] = 0xFF000000 | (reds[v] & 0xFF) << 16 | (greens[v] & 0xFF) << 8 | (blues[v] & 0xFF);
		}
		return ImageScaler.scaleRgb(rgb, sw, sh, width, height, false);
	}

	public static BufferedImage build(StreamDecoder samples, int width, int height, byte[] reds, byte[] greens, byte[] blues) {
		return createScaledImage(samples, width, height, reds, greens, blues);
	}
}
