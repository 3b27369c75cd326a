package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdfViewer.font.encoding.RunText;
import com.solvalio.pdfViewer.font.encoding.TextRun;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The common part of text layouts: the pen moves along the writing direction as glyphs and
 * TJ offsets are added; all glyphs go on one line.
 */
public abstract class LayoutBase extends TextLayout {
	protected final TextMeasurer textState;
	protected double penPosition;
	protected double lastGlyphEnd;
	protected boolean coloredGlyphs;
	protected final List lines = new ArrayList();
	private final List<TextLayout.GlyphEntry> line = new ArrayList<TextLayout.GlyphEntry>();

	protected LayoutBase(TextMeasurer state) {
		textState = state != null ? state : new TextMeasurer();
		lines.add(line);
	}

	/**
	 * Adds a shown string: each code's glyph at the pen, moving the pen past it.
	 */
	public void addText(char[] bytes) {
		RunText run = getTextRun().decode(bytes);
		char[] glyphs = run.getGlyphIds(false);
		char[] codes = run.getCharCodes(false);
		for (int i = 0; i < glyphs.length; i++) {
			try {
				String t = getFontInfo().toUnicode(codes[i]);
				if (checkGlyphWidth(codes[i], glyphs[i]))
					addGlyph(glyphs[i], codes[i], t, line);
			} catch (TextLayout.LayoutException e) {
				com.solvalio.debug.DebugLog.log(e);
			}
		}
	}

	/**
	 * Moves the pen by a TJ offset (thousandths of the font size, already negated).
	 */
	public void addOffset(double advance) {
		double d = advance / 1000.0 * getFontInfo().getSize();
		penPosition += isVerticalLayout() ? -d : d;
	}

	/**
	 * @return the pen position as a point (x along a horizontal line, y down a vertical one)
	 */
	protected Point2D toPoint(double position) {
		return isVerticalLayout() ? new Point2D.Double(0, -position) : new Point2D.Double(position, 0);
	}

	public double[] getDimensions() {
		FontMetricsInfo f = getFontInfo();
		double height = f.getLineHeight();
		return isVerticalLayout() ? new double[] { f.getSize(), Math.abs(penPosition) } : new double[] { penPosition, height };
	}

	/**
	 * @return the ascent and descent of the laid-out font (1/1000 of the size)
	 */
	protected FontDescriptor buildFontDescriptor() {
		FontMetricsInfo f = getFontInfo();
		return new FontDescriptor(f.getAscentUnits(), f.getDescentUnits());
	}

	protected abstract TextLayout.GlyphEntry addGlyph(char glyphId, char charCode, String text, List list)
			throws TextLayout.LayoutException;

	protected abstract FontMetricsInfo getFontInfo();

	protected abstract TextRun getTextRun();

	protected abstract int getLayoutWritingMode();

	protected abstract double charWidth(char charCode);

	protected abstract boolean isVerticalLayout();

	protected abstract boolean checkGlyphWidth(char charCode, char glyphID);
}
