package com.solvalio.pdfViewer.fonts.encoding;

/**
 * A run of text in one encoding: type 0 when the font's encoding writes it, 1 when it cannot.
 */
public class EncodedRun {
	private final int type;
	private final byte[] bytes;

	public EncodedRun(int type, byte[] bytes) {
		this.type = type;
		this.bytes = bytes;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the codes, one per character of the run
	 */
	public byte[] getBytes() {
		return bytes;
	}
}
