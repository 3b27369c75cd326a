package com.solvalio.pdf.selection;

import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.render.text.TextObject;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.SortedSet;

/**
 * Selected text: glyphs in reading order with their cells in display space.
 */
public class TextSelectionImpl implements TextSelection {
	private final SortedSet glyphs;

	/**
	 * @param textRow TextObject.Glyph elements
	 */
	public TextSelectionImpl(SortedSet textRow) {
		glyphs = textRow;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object o : glyphs)
			sb.append(((TextObject.Glyph) o).text);
		return sb.toString();
	}

	public Shape getSelectionShape() {
		Area area = new Area();
		for (Object o : glyphs)
			area.add(new Area(((TextObject.Glyph) o).getBounds()));
		return area;
	}
}
