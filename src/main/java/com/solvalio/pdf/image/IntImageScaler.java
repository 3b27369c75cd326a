package com.solvalio.pdf.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Reduces an RGB int raster (see IntRasterFactory) by box filtering.
 */
public class IntImageScaler {

	private IntImageScaler() {
	}

	/**
	 * @param createNew true for an ARGB result that may take a mask, false for RGB
	 */
	public static BufferedImage scale(Raster raster, int width, int height, boolean createNew) {
		int[] src = ((DataBufferInt) raster.getDataBuffer()).getData();
		return ImageScaler.scaleRgb(src, raster.getWidth(), raster.getHeight(), width, height, createNew);
	}
}
