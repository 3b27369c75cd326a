/*
 * Collects a page's text without painting it. The page's operators are run through a writer that
 * draws into a one-pixel scratch image with painting turned off. The writer's glyph hook catches
 * each shown glyph and adds it to the current TextObject. A page-wide counter numbers the glyphs,
 * so the order they were shown in survives later sorting into lines.
 */
package com.solvalio.pdf.render.text;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Follows a page's operators without painting and collects the text each text-showing
 * operator shows (inside form XObjects too) as TextObjects. Glyphs outside the crop box are
 * left out.
 */
public class TextObjectCollector {
	private final Rectangle2D cropBox;

	public TextObjectCollector(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public Vector collect(Vector operators) {
		final Vector result = new Vector();
		// These are one-element holders so the anonymous writer can change them. A null current
		// object means the next kept glyph opens a new TextObject.
		final TextObject[] current = new TextObject[1];
		final int[] order = new int[1];
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		ContentStreamWriter csw = new ContentStreamWriter(scratch) {
			protected void glyphShown(String text, Shape box, TextMeasurer state) {
				Rectangle2D b = box.getBounds2D();
				// A glyph is kept when its box touches the crop box or its centre lies inside it.
				// With no crop box, every glyph is kept.
				if (cropBox != null && !cropBox.intersects(b) && !cropBox.contains(b.getCenterX(), b.getCenterY()))
					return;
				if (current[0] == null) {
					current[0] = new TextObject(state.renderMode);
					result.add(current[0]);
				}
				current[0].add(new TextObject.Glyph(text, box, order[0]++));
			}
		};
		csw.setPainting(false);
		try {
			for (int i = 0; i < operators.size(); i++) {
				Object op = operators.get(i);
				// Clearing before and after each text operator gives that operator's glyphs a
				// TextObject of their own. Glyphs from other operators, such as forms, join
				// whatever object is current.
				if (op instanceof TextOperator)
					current[0] = null;
				((DrawOperator) op).draw(csw);
				if (op instanceof TextOperator)
					current[0] = null;
			}
		} finally {
			// Only the writer's graphics is disposed; the scratch image is dropped with the
			// method.
			csw.graphics.dispose();
		}
		return result;
	}
}
