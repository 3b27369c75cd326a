package com.solvalio.pdf.image;

/**
 * Unpacks samples of 1, 2, 4 or 8 bits (rows padded to whole bytes) into one byte per sample.
 */
public class SampleUnpacker {

	private SampleUnpacker() {
	}

	/**
	 * @return width * height samples, one byte each
	 */
	public static byte[] unpack(byte[] packed, int bits, int width, int height) {
		byte[] out = new byte[width * height];
		int rowBytes = (width * bits + 7) / 8;
		int mask = (1 << bits) - 1;
		for (int y = 0; y < height; y++) {
			int row = y * rowBytes;
			for (int x = 0; x < width; x++) {
				int bit = x * bits;
				int index = row + (bit >> 3);
				int v = index < packed.length ? packed[index] & 0xFF : 0;
				out[y * width + x] = (byte) ((v >> (8 - bits - (bit & 7))) & mask);
			}
		}
		return out;
	}
}
