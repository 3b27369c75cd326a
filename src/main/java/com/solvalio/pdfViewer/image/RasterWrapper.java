/*
 * Adapts a Raster to PixelSource, taking the component count from its bands and reading each
 * pixel's samples straight from the raster.
 */
package com.solvalio.pdfViewer.image;

import java.awt.image.Raster;

/**
 * PixelSource over a Raster.
 */
public class RasterWrapper implements PixelSource {
	private final Raster raster;

	public RasterWrapper(Raster raster) {
		this.raster = raster;
	}

	public int getComponentCount() {
		return raster.getNumBands();
	}

	public void getPixel(int x, int y, int[] pixel) {
		raster.getPixel(x, y, pixel);
	}
}
