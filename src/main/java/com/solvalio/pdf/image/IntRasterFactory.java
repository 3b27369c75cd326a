package com.solvalio.pdf.image;

import java.awt.Point;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * Wraps packed RGB int pixels in a raster.
 */
public class IntRasterFactory {

	private IntRasterFactory() {
	}

	/**
	 * @param bits bits per colour component (8 for 0xRRGGBB pixels)
	 */
	public static WritableRaster create(int[] data, int width, int height, int bits) {
		int max = (1 << bits) - 1;
		int[] masks = { max << (2 * bits), max << bits, max };
		SinglePixelPackedSampleModel model = new SinglePixelPackedSampleModel(DataBufferInt.TYPE_INT, width, height, masks);
		return Raster.createWritableRaster(model, new DataBufferInt(data, data.length), new Point(0, 0));
	}
}
