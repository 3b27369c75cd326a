package com.solvalio.pdfViewer.image;

/**
 * PixelSource over unpacked samples as ImageDecoder.decodeSamples returns them: row
 * y * components + c holds component c of the pixels of image row y.
 */
public class SampleData implements PixelSource {
	private final int[][] samples;
	private final int width;
	private final int components;

	public SampleData(int[][] samples, int width, int components) {
		this.samples = samples;
		this.width = width;
		this.components = components;
	}

	public int getComponentCount() {
		return components;
	}

	public int getWidth() {
		return width;
	}

	public void getPixel(int x, int y, int[] pixel) {
		int row = y * components;
		for (int c = 0; c < components; c++)
			pixel[c] = samples[row + c][x];
	}
}
