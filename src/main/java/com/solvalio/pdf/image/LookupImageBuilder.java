package com.solvalio.pdf.image;

import com.solvalio.pdf.imaging.BitmapRegion;

import java.awt.image.BufferedImage;

/**
 * Builds a reduced gray image from samples whose gray levels (0..255) a lookup table gives.
 */
public class LookupImageBuilder {

	private LookupImageBuilder() {
	}

	public static BufferedImage createScaledImage(StreamDecoder samples, int width, int height, int[] lookup) {
		byte[] data = samples.getSamples();
		int sw = samples.getWidth(), sh = samples.getHeight();
		int[] rgb = new int[sw * sh];
		for (int i = 0; i < rgb.length && i < data.length; i++)
			rgb[i] = gray(lookup[Math.min(lookup.length - 1, data[i] & 0xFF)]);
		return ImageScaler.scaleRgb(rgb, sw, sh, width, height, false);
	}

	/**
	 * Scales a region of a 1-bit bitmap.
	 * 
	 * @param colors the gray level of a 0 bit and of a 1 bit
	 */
	public static BufferedImage build(BitmapRegion region, int width, int height, int[] colors) {
		int sw = Math.max(0, region.getWidth()), sh = Math.max(0, region.getHeight());
		byte[] data = region.getData();
		int[] rgb = new int[sw * sh];
		for (int y = 0; y < sh; y++) {
			int row = (region.getY() + y) * region.getRowBytes();
			for (int x = 0; x < sw; x++) {
				int bx = region.getX() + x;
				int index = row + (bx >> 3);
				int bit = index < data.length ? (data[index] >> (7 - (bx & 7))) & 1 : 0;
				rgb[y * sw + x] = gray(colors[bit]);
			}
		}
		return ImageScaler.scaleRgb(rgb, Math.max(1, sw), Math.max(1, sh), width, height, false);
	}

	private static int gray(int g) {
		g &= 0xFF;
		return 0xFF000000 | g << 16 | g << 8 | g;
	}
}
