package com.solvalio.pdfViewer.fonts.truetype;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.util.BoundingBox;

/**
 * The metrics of a TrueType font file (read with fontbox): ascent, descent, units per em and
 * bounding box, in font units.
 */
public class TrueTypeFont {
	private final int ascent;
	private final int descent;
	private final int unitsPerEm;
	private final Rectangle boundingBox;

	public TrueTypeFont(ByteBuffer data) throws IOException {
		byte[] bytes = new byte[data.remaining()];
		data.duplicate().get(bytes);
		org.apache.fontbox.ttf.TrueTypeFont font = new TTFParser(true).parseEmbedded(new ByteArrayInputStream(bytes));
		try {
			ascent = font.getHorizontalHeader().getAscender();
			descent = font.getHorizontalHeader().getDescender();
			unitsPerEm = font.getUnitsPerEm();
			BoundingBox b = font.getFontBBox();
			boundingBox = new Rectangle(Math.round(b.getLowerLeftX()), Math.round(b.getLowerLeftY()), Math.round(b.getWidth()),
					Math.round(b.getHeight()));
		} finally {
			font.close();
		}
	}

	public int getAscent() {
		return ascent;
	}

	/**
	 * @return the descent (negative below the baseline)
	 */
	public int getDescent() {
		return descent;
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	public Rectangle getBoundingBox() {
		return boundingBox;
	}
}
