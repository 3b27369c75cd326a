package com.solvalio.pdf.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Reduces images by averaging the source pixels that fall into each target pixel (box filter).
 */
public class ImageScaler {

	private ImageScaler() {
	}

	/**
	 * Scales a 3-byte BGR raster.
	 */
	public static BufferedImage scale(ByteRaster raster, int width, int height, boolean createNew) {
		byte[] d = raster.getData();
		int[] rgb = new int[raster.getWidth() * raster.getHeight()];
		for (int i = 0; i < rgb.length; i++) {
			int o = i * 3;
			rgb[i] = 0xFF000000 | ((d[o + 2] & 0xFF) << 16) | ((d[o + 1] & 0xFF) << 8) | (d[o] & 0xFF);
		}
		return scaleRgb(rgb, raster.getWidth(), raster.getHeight(), width, height, createNew);
	}

	/**
	 * Scales one-sample-per-pixel data (values 0..palette.length-1) whose gray levels the palette
	 * gives.
	 * 
	 * @param data the samples, srcWidth * srcHeight bytes
	 */
	public static BufferedImage scale(byte[] data, int srcWidth, int srcHeight, int width, int height, int[] palette) {
		int[] rgb = new int[srcWidth * srcHeight];
		for (int i = 0; i < rgb.length; i++) {
			int g = palette[Math.min(palette.length - 1, data[i] & 0xFF)] & 0xFF;
			rgb[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
		}
		return scaleRgb(rgb, srcWidth, srcHeight, width, height, false);
	}

	/**
	 * Box-filters packed RGB pixels to the target size.
	 * 
	 * @param alpha true for an ARGB result (opaque), false for RGB
	 */
	static BufferedImage scaleRgb(int[] src, int sw, int sh, int width, int height, boolean alpha) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		BufferedImage image = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int[] dst = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		for (int y = 0; y < height; y++) {
			int y0 = (int) ((long) y * sh / height);
			int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * sh / height));
			for (int x = 0; x < width; x++) {
				int x0 = (int) ((long) x * sw / width);
				int x1 = Math.max(x0 + 1, (int) ((long) (x + 1) * sw / width));
				long r = 0, g = 0, b = 0;
				int n = 0;
				for (int yy = y0; yy < y1 && yy < sh; yy++) {
					int row = yy * sw;
					for (int xx = x0; xx < x1 && xx < sw; xx++) {
						int p = src[row + xx];
						r += (p >> 16) & 0xFF;
						g += (p >> 8) & 0xFF;
						b += p & 0xFF;
						n++;
					}
				}
				if (n == 0)
					n = 1;
				dst[y * width + x] = 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
			}
		}
		return image;
	}
}
