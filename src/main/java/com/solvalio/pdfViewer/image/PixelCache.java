package com.solvalio.pdfViewer.image;

import java.util.HashMap;

/**
 * Remembers the converted colour of recently seen pixel values, so a colour space conversion is
 * done once per distinct value. Holds at most the given number of entries (it starts over when
 * full). Pixels of up to four components of up to 16 bits are cached.
 */
public class PixelCache {
	private final int size;
	private final HashMap<Long, Integer> map = new HashMap<Long, Integer>();

	public PixelCache(int size) {
		this.size = Math.max(16, size);
	}

	private static long key(int[] pixel) {
		if (pixel.length > 4)
			return -1;
		long k = 0;
		for (int v : pixel) {
			if (v < 0 || v > 0xFFFF)
				return -1;
			k = (k << 16) | v;
		}
		return k;
	}

	public Integer get(int[] pixel) {
		long k = key(pixel);
		return k < 0 ? null : map.get(k);
	}

	public void put(int[] pixel, int rgb) {
		long k = key(pixel);
		if (k < 0)
			return;
		if (map.size() >= size)
			map.clear();
		map.put(k, rgb);
	}
}
