package com.solvalio.pdfViewer.render;

import com.solvalio.pdf.dom.IPDFPage;

import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The page images the page views, the loupe and the pan-and-zoom window share: one image per
 * page, scale and rotation, held softly so memory can reclaim them.
 */
public class RenderCache {
	private final Map<Key, SoftReference<BufferedImage>> images = new HashMap<Key, SoftReference<BufferedImage>>();

	public RenderCache() {
	}

	public synchronized BufferedImage get(IPDFPage page, double scale, int rotation) {
		SoftReference<BufferedImage> ref = images.get(new Key(page, scale, rotation));
		return ref != null ? ref.get() : null;
	}

	public synchronized void put(IPDFPage page, double scale, int rotation, BufferedImage image) {
		images.put(new Key(page, scale, rotation), new SoftReference<BufferedImage>(image));
	}

	/**
	 * Drops every image of a page.
	 */
	public synchronized void remove(IPDFPage page) {
		for (Iterator<Key> it = images.keySet().iterator(); it.hasNext();) {
			if (it.next().page == page)
				it.remove();
		}
	}

	public synchronized void clear() {
		images.clear();
	}

	private static final class Key {
		final IPDFPage page;
		final double scale;
		final int rotation;

		Key(IPDFPage page, double scale, int rotation) {
			this.page = page;
			this.scale = scale;
			this.rotation = rotation;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Key))
				return false;
			Key k = (Key) o;
			return k.page == page && k.scale == scale && k.rotation == rotation;
		}

		public int hashCode() {
			return System.identityHashCode(page) * 31 + Double.hashCode(scale) * 7 + rotation;
		}
	}
}
