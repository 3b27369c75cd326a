package com.solvalio.pdf.render.text;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Groups the text of a page into blocks: one TextPosition per line, in reading order, in the
 * page's default space.
 */
public class TextBlockBuilder {
	private final Rectangle2D cropBox;

	public TextBlockBuilder(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public Vector build(Vector operators, int pageIndex) {
		return new TextContent(new TextObjectCollector(cropBox).collect(operators)).getTextLines(pageIndex);
	}
}
