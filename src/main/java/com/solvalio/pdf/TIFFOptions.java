/*
 * Immutable pair of a resolution and a compression name; the name is meant to be one of the
 * constants below, but the constructor stores any string unchecked.
 */
package com.solvalio.pdf;

/**
 * Options for writing pages as TIFF: resolution and compression class.
 */
public class TIFFOptions {

	public static final String TIFF_CCITT_T4 = "CCITT T.4";
	public static final String TIFF_CCITT_T6 = "CCITT T.6";
	public static final String TIFF_PACKBITS = "PackBits";
	public static final String TIFF_DEFLATE = "Deflate";
	public static final String TIFF_LZW = "LZW";

	private int dpi;
	private String tiffClass;

	public TIFFOptions(int dpi, String tiffClass) {
		this.dpi = dpi;
		this.tiffClass = tiffClass;
	}

	public int getDPI() {
		return dpi;
	}

	public String getTiffClass() {
		return tiffClass;
	}
}
