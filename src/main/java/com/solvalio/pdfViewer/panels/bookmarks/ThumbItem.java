package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.image.BufferedImage;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * A page of the thumbnail list with its image, rendered when first shown. The selected flag marks
 * a page waiting to be cut (moved).
 */
public class ThumbItem implements PanelItem {
	private IPDFPage page;
	private BufferedImage image;
	private boolean selected;

	public ThumbItem(IPDFPage page) {
		this.page = page;
	}

	public IPDFPage getPage() {
		return page;
	}

	public void setPage(IPDFPage page) {
		this.page = page;
		image = null;
	}

	/** The page drawn to fit size x size pixels. */
	public BufferedImage getImage(int size) {
		if (image == null) {
			double w = page.getDisplayWidth();
			double h = page.getDisplayHeight();
			if (page.getPageRotation() % 180 != 0) {
				double aux = w;
				w = h;
				h = aux;
			}
			double scale = size / Math.max(w, h);
			image = page.getImage(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
		}
		return image;
	}

	/** Drops the image, so that it is drawn again. */
	public void invalidate() {
		image = null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
