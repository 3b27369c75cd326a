package com.solvalio.pdfViewer.font.glyph;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TrueTypeFont;

/**
 * The glyphs of a font: an embedded TrueType program read with fontbox (glyph ids are the
 * program's), or an AWT font standing in for one that is not embedded (glyph ids are Unicode
 * characters). Outlines are in glyph units, y up.
 */
public class FontProgram {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final int AWT_UNITS = 1000;

	private final TrueTypeFont trueType;
	private final Font awtFont;

	public FontProgram(TrueTypeFont trueType) {
		this.trueType = trueType;
		this.awtFont = null;
	}

	public FontProgram(Font awtFont) {
		this.trueType = null;
		this.awtFont = awtFont.deriveFont((float) AWT_UNITS);
	}

	/**
	 * @param symbolic true for a symbolic font (a missing glyph is looked up in the symbol area)
	 * @param vertical true for vertical writing (outlines are the same)
	 */
	public GlyphOutline getGlyph(int glyphId, boolean symbolic, boolean vertical) throws IOException {
		if (trueType != null) {
			int gid = glyphId;
			if (symbolic && !hasGlyph(gid, false, vertical) && gid < 256)
				gid = trueType.getUnicodeCmapLookup() != null ? trueType.getUnicodeCmapLookup().getGlyphId(0xF000 + gid) : gid;
			GlyphData g = trueType.getGlyph().getGlyph(gid);
			GeneralPath path = g != null ? g.getPath() : new GeneralPath();
			return new GlyphOutline(path, trueType.getAdvanceWidth(gid), false);
		}
		GlyphVector gv = awtFont.createGlyphVector(FRC, new char[] { (char) glyphId });
		GeneralPath path = new GeneralPath(AffineTransform.getScaleInstance(1, -1).createTransformedShape(gv.getOutline()));
		return new GlyphOutline(path, gv.getGlyphMetrics(0).getAdvanceX(), false);
	}

	public boolean hasGlyph(int glyphId, boolean symbolic, boolean vertical) throws IOException {
		if (trueType != null)
			return glyphId >= 0 && glyphId < trueType.getNumberOfGlyphs();
		return awtFont.canDisplay((char) glyphId);
	}

	/**
	 * @return the font's bounding box in glyph units
	 */
	public Rectangle2D getBBox() {
		if (trueType != null) {
			try {
				org.apache.fontbox.util.BoundingBox b = trueType.getFontBBox();
				return new Rectangle2D.Double(b.getLowerLeftX(), b.getLowerLeftY(), b.getWidth(), b.getHeight());
			} catch (IOException e) {
				return new Rectangle2D.Double(0, -200, 1000, 1000);
			}
		}
		return new Rectangle2D.Double(0, -awtFont.getLineMetrics("Xg", FRC).getDescent(), AWT_UNITS,
				awtFont.getLineMetrics("Xg", FRC).getAscent() + awtFont.getLineMetrics("Xg", FRC).getDescent());
	}

	public int getUnitsPerEm() {
		if (trueType != null) {
			try {
				return trueType.getUnitsPerEm();
			} catch (IOException e) {
				return 1000;
			}
		}
		return AWT_UNITS;
	}

	/**
	 * @return the glyph-to-text-space matrix of a font that has one (Type 3, Type 1), or null
	 *         when glyph units per em apply
	 */
	public AffineTransform getFontMatrix() {
		return null;
	}

	public int getGlyphCount() {
		if (trueType != null) {
			try {
				return trueType.getNumberOfGlyphs();
			} catch (IOException e) {
				return 0;
			}
		}
		return awtFont.getNumGlyphs();
	}
}
