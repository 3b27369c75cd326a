package com.solvalio.pdf.document;

/**
 * How an image drawn on a page is encoded in the file: losslessly (Flate) or as JPEG of a given
 * quality.
 */
public class ImageOptions {

	public static final int ENCODE_FLATE = 0;
	public static final int ENCODE_JPEG = 1;

	private int encoding;
	private float quality;

	public ImageOptions() {
		this(ENCODE_FLATE, 0f);
	}

	public ImageOptions(int encoding, float quality) {
		this.encoding = encoding;
		this.quality = quality;
	}

	public int getEncoding() {
		return encoding;
	}

	public float getQuality() {
		return quality;
	}
}
