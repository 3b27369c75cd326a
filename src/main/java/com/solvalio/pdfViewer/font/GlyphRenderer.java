package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.text.PositionedText;
import com.solvalio.pdf.text.TextMetrics;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.font.glyph.FontProgram;
import com.solvalio.pdfViewer.font.glyph.GlyphOutline;
import com.solvalio.pdfViewer.font.encoding.RunText;
import com.solvalio.pdfViewer.font.encoding.TextRun;
import com.solvalio.debug.DebugLog;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

// Renders and measures text using the glyph outlines of a font program, together with
// the font metrics, the font size and the text run that maps character codes to glyphs.
public class GlyphRenderer implements TextRenderer {
	private FontProgram glyphSource;
	private FontMetricsInfo fontState;
	private float fontSize;
	private TextRun textRun;

	// ascent and descent per unit of font size
	protected double ascent;
	protected double descent;
	protected FontDescriptor fontMetrics;

	public GlyphRenderer(FontProgram glyphSource, FontMetricsInfo fontState, TextRun textRun, float fontSize, FontDescriptor fontMetrics) {
		this.glyphSource = glyphSource;
		this.fontState = fontState;
		this.textRun = textRun;
		this.fontSize = fontSize;

		// Dividing by units per em gives the ascent and descent per unit of font size, with
		// descent negated so that it is positive below the baseline. For example, a bounding box
		// minY of -200 at 1000 units per em gives 0.2, which is 2.4 at size 12.
		ascent  = (double)glyphSource.getBBox().getMaxY() / glyphSource.getUnitsPerEm();
		descent = -(double)glyphSource.getBBox().getMinY() / glyphSource.getUnitsPerEm();

		// if not part of the font, check the font metrics.
		if (fontMetrics != null) {
			// Falls back to the descriptor only when the bounding box gives exactly zero.
			if (ascent == 0.0)
				ascent = (double)fontMetrics.getAscent() / glyphSource.getUnitsPerEm();
			if (descent == 0.0) 
				descent = -(double)fontMetrics.getDescent() / glyphSource.getUnitsPerEm();
		}
		
		this.fontMetrics = fontMetrics;
	}

	@Override
	public boolean canFit(String text) {
		RunText runText = this.textRun.decode(text);
		double fontWidthUseScale = this.getFontSize() /glyphSource.getUnitsPerEm();

		if (!runText.isValid())
			return false;

		char[] codes = runText.getGlyphIds(false);
		char[] charCodes = runText.getCharCodes(false);
		for (int i = 0; i < codes.length; ++i) {

			try {
				if (!this.glyphSource.hasGlyph(codes[i], this.fontState.isSymbolic(), this.isVertical()))
					return false;

				double charWidth = this.glyphSource.getGlyph(codes[i], this.fontState.isSymbolic(), this.isVertical()).getWidth() * fontWidthUseScale;
				// Rejects a glyph whose outline has a positive width but which the font's width
				// data gives no positive width. A zero-width glyph with zero width data still
				// counts as fitting.
				if (this.fontState.getWidth(charCodes[i], charWidth) <= 0.0 && charWidth > 0.0)
					return false;
			} catch (Exception ex) {
				if (DebugLog.isDebug()) {
					ex.printStackTrace();
				}
				// Any failure to look up a glyph means the text does not fit, rather than the
				// exception propagating.
				return false;
			}
		}
		return true;
	}

	public double drawText(char[] text, ContentStreamWriter csWriter, Stroke concreteStroke, AffineTransform combinedTextTransform) {
		double width = 0.0;

		RunText runText = this.textRun.decode(text);

		// save off the current transformation, so we can reset to it later...
		AffineTransform savedTransform = csWriter.graphics.getTransform();

		// transform for a single glyph. At the end of drawText, reset to the saved transform.
		// The transform to paint a glyph of a particular size.

		// first mark a location with the overall transform...
		AffineTransform at = new AffineTransform(combinedTextTransform);

		double fontUseScale = this.applyFontScale(csWriter, at);

		double advance;
		char[] glyphID = runText.getGlyphIds(false);
		char[] charCode = runText.getCharCodes(false);

		for (int i = 0; i < glyphID.length; ++i) {
			try {
				// A glyph that throws is skipped. It adds nothing to the returned width, and if
				// painting failed the pen is not advanced for it.
				advance = drawGlyph(glyphID[i], charCode[i], csWriter, concreteStroke, at, fontUseScale);
				width += advance;
			} catch (Throwable t) {
				if (DebugLog.isDebug()) {
					t.printStackTrace();
				}
			}
		}

		// reset back to the saved off transform..
		csWriter.graphics.setTransform(savedTransform);

		return width;
	}

	private double drawGlyph(char glyphID, char charCode, ContentStreamWriter csWriter, Stroke concreteStroke, AffineTransform localTextTransform, double fontUseScale) throws Exception {
		GlyphOutline gi = glyphSource.getGlyph(glyphID, fontState.isSymbolic(), isVertical());

		paintGlyph(gi, concreteStroke, csWriter, localTextTransform);

		double glyphAdvance = glyphAdvance(charCode, csWriter, gi, fontUseScale);

		// The graphics and the local transform are already scaled by fontUseScale, so the
		// text-space advance is divided by it to move the pen in glyph units. For example, font
		// size 12 and 1000 units per em give a scale of 0.012, and an advance of 6 becomes a move
		// of 500.
		advancePen(csWriter, localTextTransform, glyphAdvance/fontUseScale);

		return glyphAdvance;
	}

	private void translatePen(ContentStreamWriter csWriter, AffineTransform localTextTransform, double x, double y){
		// move to the next glyph origin.
		csWriter.graphics.translate(x, y);
		localTextTransform.translate(x, y);
	}

	private void advancePen(ContentStreamWriter csWriter, AffineTransform localTextTransform, double advance){
		// move to the next glyph origin. Handles writing modes 0 and 1
		if (getWritingMode() == 0) {
			csWriter.graphics.translate(advance, 0.0);
			localTextTransform.translate(advance, 0.0);
		} else {
			localTextTransform.translate(0.0, -advance);
			csWriter.graphics.translate(0.0, -advance);
		}
	}
	

	private double glyphAdvance(char charCode, ContentStreamWriter csWriter, GlyphOutline gi, double fontUseScale) {

		double advance = this.fontState.getWidth(charCode, gi.getWidth() * fontUseScale);

		// supposed to add extra character spacing no matter what...
		advance += csWriter.getGraphicsState().textState.charSpacing;

		// Word spacing applies only to char code 32, tested on the char code and not the glyph ID.
		if (charCode == ' ')
			advance += csWriter.getGraphicsState().textState.wordSpacing;

		return advance;
	}

	/**
	 * Apply the current font size to both the csWriter graphics state and at
	 * the given AffineTransform. Also handle any FontMatricies in the glyphSource.
	 * 
	 * @param csWriter
	 * @param at
	 * @return The total scaling which has been applied to both the csWriter and at.  This can be used to scale subsequent 
	 * widths that do not apply a current font size.
	 */
	private double applyFontScale(ContentStreamWriter csWriter, AffineTransform at) {
		// The current font size is applied as a scale factor in the transform. Fonts without a
		// font matrix are scaled by fontSize/unitsPerEm. Fonts with a font matrix, such as
		// Type 3 fonts, are scaled by the font size and then by the font matrix.
		double useScale;
		float fs = this.getFontSize();

		//  The default scale factor is just fontSize/unitScale
		useScale = fs / this.glyphSource.getUnitsPerEm();
		// When a font matrix exists, the returned scale is the matrix's x scale times the font
		// size. For example, a matrix scale of 0.001 at size 12 gives 0.012. Shear and y scale are
		// not reflected in the returned value.
		if (this.glyphSource.getFontMatrix() != null) {
			//  The font matrix is used in place of the unit scale.
			at.scale(fs, fs);
			at.concatenate(this.glyphSource.getFontMatrix());
			
			csWriter.graphics.scale(fs, fs);
			csWriter.graphics.transform(this.glyphSource.getFontMatrix());
			
			// scale of at - for use by Type3 Fonts charAdvance.
			useScale = this.glyphSource.getFontMatrix().getScaleX() * fs;
		} else {
			at.scale(useScale, useScale);
			csWriter.graphics.scale(useScale, useScale);
		}

		return useScale;
	}

	private void paintGlyph(GlyphOutline gi, Stroke concreteStroke, ContentStreamWriter csWriter, AffineTransform localTextTransform) {
		// fill, stroke and clip as the text render mode requires

		if (csWriter.getGraphicsState().textState.isFill())
			csWriter.fill(gi.getPath(), localTextTransform);

		if (csWriter.getGraphicsState().textState.isStroke() && concreteStroke != null) {
			// The stroke is swapped only for this glyph and restored, so the concrete stroke does
			// not affect later drawing.
			Stroke savedStroke = csWriter.graphics.getStroke();
			csWriter.graphics.setStroke(concreteStroke);
			csWriter.stroke(gi.getPath());
			csWriter.graphics.setStroke(savedStroke);
		}

		if (csWriter.getGraphicsState().textState.isClip())
			csWriter.clip(gi.getPath());
	}
	
	private void paintPath(GeneralPath path, Stroke concreteStroke, ContentStreamWriter csWriter, AffineTransform localTextTransform) {
		// fill, stroke and clip as the text render mode requires

		if (csWriter.getGraphicsState().textState.isFill())
			csWriter.fill(path, localTextTransform);

		if (csWriter.getGraphicsState().textState.isStroke() && concreteStroke != null) {
			Stroke savedStroke = csWriter.graphics.getStroke();
			csWriter.graphics.setStroke(concreteStroke);
			csWriter.stroke(path);
			csWriter.graphics.setStroke(savedStroke);
		}

		if (csWriter.getGraphicsState().textState.isClip())
			csWriter.clip(path);
	}
	
	@Override
	public PositionedText layoutGlyphs(char[] text, TextMeasurer state) {
		// use the current position as the start of the text
		// Create a bounding box for each character.
		
		RunText runText = this.textRun.decode(text);

		char[] glyphID = runText.getGlyphIds(false);
		char[] charCode = runText.getCharCodes(false);
		List<byte[]> textCodeList = runText.getCodeBytes();

		float fontSize = getFontSize();

		double x = 0.0;
		// Dividing by the font size undoes the scaling in getAscent(), so h equals the stored
		// ascent and the boxes are in units of font size. A font size of 0 gives NaN here instead
		// of an exception.
		double h = getAscent()/fontSize;
		double d = getDescent()/fontSize;
		// Each box starts at the descent below the baseline and spans ascent plus descent.
		double y = -d;
		double height = h + d;

		PositionedText.PositionedGlyph boxes[] = new PositionedText.PositionedGlyph[glyphID.length]; 
		
		for (int i = 0; i < glyphID.length; ++i) {
			try {
				
				GlyphOutline gi = glyphSource.getGlyph(glyphID[i], fontState.isSymbolic(), isVertical());
				
				double glyphAdvance = fontState.getWidth(charCode[i], gi.getWidth() * fontSize / glyphSource.getUnitsPerEm() );

				double width = glyphAdvance/fontSize;

				Rectangle2D.Double bbox = new Rectangle2D.Double(x, y, width, height);
				// The code bytes are assumed to line up one to one with the glyph IDs.
				byte[] cc = textCodeList.get(i);
				// If a glyph throws, its slot in the array stays null and x does not advance for
				// it.
				boxes[i] =  new PositionedText.PositionedGlyph(cc, bbox, charCode[i] == ' ');
				
				double advance = state.charSpacing / fontSize;
				if (charCode[i] == ' ')
					advance += state.wordSpacing / fontSize;
				x += width + advance;								
			} catch (Throwable t) {
				if (DebugLog.isDebug()) {
					t.printStackTrace();
				}
			}
		}

		return new PositionedText(boxes, state.charSpacing / fontSize, state.wordSpacing / fontSize); 
	}
	
	

	@Override
	public TextMetrics layoutText(char[] text, TextMeasurer state) {
		// use the current position as the start of the text
		
		RunText runText = this.textRun.decode(text);

		char[] glyphID = runText.getGlyphIds(false);
		char[] charCode = runText.getCharCodes(false);

		float fontSize = getFontSize();

		double x = 0.0;
		
		Vector<Double> v = new Vector<Double>();
		
		for (int i = 0; i < glyphID.length; ++i) {
			try {
				
				GlyphOutline gi = glyphSource.getGlyph(glyphID[i], fontState.isSymbolic(), isVertical());
				
				double glyphAdvance = fontState.getWidth(charCode[i], gi.getWidth() * fontSize / glyphSource.getUnitsPerEm() );

				double width = glyphAdvance/fontSize;
				
				// Each recorded offset is the start of a glyph, taken before its width and spacing
				// are added.
				v.add(new Double(x));
				x += width;				
				
				x += state.charSpacing / fontSize;
				if (charCode[i] == ' ')
					x += state.wordSpacing / fontSize;
								
			} catch (Throwable t) {
				if (DebugLog.isDebug()) {
					t.printStackTrace();
				}
			}
		}

		// height has to be the character height without any extra spacing
	
		double spaceWidth = glyphWidth(' ')/fontSize;
		double h = getAscent()/fontSize;
		double d = getDescent()/fontSize;
		
		String s = new String(runText.getText(false));

		return new TextMetrics(s, x, v, h, d, spaceWidth);
	}
	
	@Override
	public double textWidth(char[] text, TextMeasurer state){
		TextLayout tl = newLayout(state, null, text);
		return tl.getDimensions()[0];
	}
	
	


	/**
	 * Return the font size in user coordinate system units. This call does <i>not</i> account for any
	 * font matricies that may be used. To do that, use the deriveTransform() method.
	 */
	public float getFontSize() {
		return this.fontSize;
	}
	
	public int getWritingMode() {
		return this.textRun.getWritingMode();
	}

	public double glyphWidth(char charCode) {
		double adv;
		double fontUseScale = fontSize / this.glyphSource.getUnitsPerEm();
		
		try {
			char glyphID = this.textRun.toGlyphId(charCode);
			GlyphOutline gi = glyphSource.getGlyph(glyphID, fontState.isSymbolic(), isVertical());
			adv = this.fontState.getWidth(charCode, gi.getWidth() * fontUseScale);
			
		} 
		catch (Throwable t) {
			if (DebugLog.isDebug()) {
				t.printStackTrace();
			}
		
			// A missing width of -1 means none is given. Otherwise it is in 1/1000 of the font
			// size, so 250 at size 12 gives 3. Without one, half the font size is used.
			if (fontState.getMissingWidth() != -1)
				// fall back to the font's default width, given in 1/1000 units
				adv = fontState.getMissingWidth() * getFontSize() / 1000.0F;
			else
				adv = fontSize/2;
		}

		return adv;
	}

	public double getHeight2() {
		Rectangle2D bbox = glyphSource.getBBox();
		return bbox.getHeight() * fontSize / glyphSource.getUnitsPerEm();
	}

	public AffineTransform deriveTransform(AffineTransform textLineTransform) {
		// set transformation to text space here...
		AffineTransform textSpaceTransform = new AffineTransform(textLineTransform);

		// scaling based on font size and the font matrix, if any.
		if (glyphSource.getFontMatrix() != null) {
			textSpaceTransform.scale(fontSize, -fontSize);
			textSpaceTransform.concatenate(glyphSource.getFontMatrix());
		}
		else {
			// glyph widths are given in the font's units per em
			double s = fontSize / glyphSource.getUnitsPerEm();
			textSpaceTransform.scale(s, s);
		}

		return textSpaceTransform;
	}

	public FontProgram getGlyphSource() {
		return glyphSource;
	}

	public double getAscent() {
		return ascent * getFontSize();
	}

	public double getDescent() {
		return descent * getFontSize();
	}

	public TextRenderer derive(FontMetricsInfo fontState, TextRun textRun, float fontSize) {
		return new GlyphRenderer(this.glyphSource, fontState, textRun, fontSize, this.fontMetrics);
	}

	public void setFontState(FontMetricsInfo fontState) {
		this.fontState = fontState;
	}

	public void setTextRun(TextRun textRun) {
		this.textRun = textRun;
	}

	private boolean isVertical() {
		// Vertical metrics count only for CID fonts, while a vertical run is always treated as
		// vertical.
		if ((this.textRun.hasVerticalMetrics() && this.fontState instanceof CidFontInfo) || this.textRun.isVertical() )
			return true;

		return false;
	}

	public double getCharWidth(int charCode) {
		// This lookup is outside the try, so a failure here propagates, while a failed glyph
		// lookup gives a width of 0.
		char glyphID = this.textRun.toGlyphId((char) charCode);

		double width;
		try {
			GlyphOutline gi = glyphSource.getGlyph(glyphID, fontState.isSymbolic(), this.isVertical());
			// The width is per unit of font size, not scaled by the font size.
			width = (double) gi.getWidth() / glyphSource.getUnitsPerEm();
		} catch (Exception e) {
			width = 0.0;
		}

		return width;
	}

	public boolean hasGlyph(int charCode) {
		try {
			// The code is looked up directly as symbolic and horizontal, without mapping through
			// the text run as canDisplay() does.
			return this.glyphSource.hasGlyph(charCode, true, false);
		} catch (IOException e) {
			return false;
		}
	}

	public int getGlyphCount() {
		return this.glyphSource.getGlyphCount();
	}

	public boolean canDisplay(int charCode) {
		char glyphID = this.textRun.toGlyphId((char) charCode);
		try {
			return this.glyphSource.hasGlyph(glyphID, this.fontState.isSymbolic(), isVertical());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public TextLayout newLayout(TextMeasurer state, FontRenderContext frc, char[] charCodes) {
		return new LayoutRun(state, charCodes);
	}

	@Override
	public TextLayout newLayoutFromRuns(TextMeasurer state, FontRenderContext frc, PdfArray runs) {
		return new LayoutRun(state, runs);
	}

	protected class LayoutRun extends LayoutBase {
		protected AffineTransform unitTransform;  // glyph space to text space
		protected AffineTransform sizeTransform;  // font size scale factor
		protected AffineTransform fullTransform;  // full transform

		public LayoutRun(TextMeasurer state, char[] charCodes) {
			super(state);
			initTransforms();
			this.addText(charCodes);
			// Building a layout replaces the fontMetrics of the enclosing renderer, which later
			// derive() calls pass on. So textWidth() and newLayout() change the renderer's state
			// as well as measuring.
			GlyphRenderer.this.fontMetrics = this.buildFontDescriptor();
		}

		public LayoutRun(TextMeasurer state, PdfArray runs) {
			super(state);
			initTransforms();

			for (int i = 0; i < runs.size(); i++) {
				try {
					PdfObject o = runs.get(i);
					if (o instanceof PdfEncoding) {
						PdfEncoding enc = (PdfEncoding) o;
						this.addText(enc.getChars());
					} else {
						// A number in the run array is negated before it becomes a pen offset, so
						// a positive number moves the pen back.
						double advance = -o.doubleValue();
						this.addOffset(advance);
					}
				} catch (PDFException e) {
				}
			}

			// Building a layout replaces the fontMetrics of the enclosing renderer, just as the
			// char[] constructor does.
			GlyphRenderer.this.fontMetrics = this.buildFontDescriptor();
		}

		@Override
		protected TextLayout.GlyphEntry addGlyph(char glyphId, char charCode, String text,
				List list) throws TextLayout.LayoutException {
			Rectangle2D.Double bbox = null;
			GlyphOutline gi;
			try {
				gi = glyphSource.getGlyph(glyphId, GlyphRenderer.this.fontState.isSymbolic(), isVertical());
			} catch (Exception e) {
				throw new TextLayout.LayoutException(
						"Exception encountered getting glyph outline from FontRender. (glyphID: "+glyphId + " charCode: " + charCode + " font: " + GlyphRenderer.this.fontState.name, e);
			}

			this.coloredGlyphs = this.coloredGlyphs || gi.hasColor();
			double glyphAdvance = scaledAdvance(gi, charCode);

			TextLayout.GlyphEntry wg =
				new TextLayout.GlyphEntry(charCode, glyphId, text, this.penPosition, glyphAdvance);
			list.add(wg);

			boolean vertical = this.getLayoutWritingMode() == 1;

			// The glyph end excludes character and word spacing. Only the pen position includes
			// them.
			this.lastGlyphEnd = this.penPosition + glyphAdvance;

			double advance = glyphAdvance;

			// character spacing
			advance += vertical ? -this.textState.charSpacing : this.textState.charSpacing;

			// word spacing
			if (charCode == ' ')
				advance += vertical ? -this.textState.wordSpacing : this.textState.wordSpacing;

			this.penPosition += advance;

			return wg;
		}

		private double scaledAdvance(GlyphOutline gi, char charCode) {
			// Type 3 glyphs in vertical mode take their advance from the font info, scaled only by
			// the font size.
			if (this.getLayoutWritingMode() == 1 && GlyphRenderer.this.fontState instanceof Type3FontInfo){
				Type3FontInfo t3Info = (Type3FontInfo) GlyphRenderer.this.fontState;
				// vertical advance of the Type 3 glyph
				double advance = t3Info.getVerticalAdvance(charCode); 
				// scale by font size 
				return advance * this.sizeTransform.getScaleY();
				
			}
				
				
				
			// The advance is glyph width × unit scale × font size. For example, width 500 at 1000
			// units per em and font size 12 gives 0.5 × 12 = 6.
			return GlyphRenderer.this.fontState.getAdvance(charCode, gi.getWidth() * unitTransform.getScaleX()) * this.sizeTransform.getScaleX();
		}

		private AffineTransform createUnitTransform() {
			if (GlyphRenderer.this.glyphSource.getFontMatrix() != null) {
				return GlyphRenderer.this.glyphSource.getFontMatrix();
			}

			double s = 1.0 / GlyphRenderer.this.glyphSource.getUnitsPerEm();
			return new AffineTransform(s, 0, 0, s, 0, 0);
		}

		private AffineTransform createSizeTransform() {
			float s = GlyphRenderer.this.getFontSize();
			return new AffineTransform(s, 0, 0, s, 0, 0);
		}

		private void initTransforms() {
			this.unitTransform = createUnitTransform();
			this.sizeTransform = createSizeTransform();
			this.fullTransform = new AffineTransform(this.sizeTransform);
			// Glyph space is scaled to the em first and then by the font size. For example, 1000
			// units per em and size 12 give an overall scale of 0.012.
			this.fullTransform.concatenate(this.unitTransform);

		}

		public double draw(ContentStreamWriter writer, Stroke concreteStroke, 
				AffineTransform localTextTransform) {
			for (List<TextLayout.GlyphEntry> line : (List<List<TextLayout.GlyphEntry>>) this.lines) {
				this.paintLine(writer, concreteStroke, localTextTransform, line);
			}

			// The returned value is the final pen position after all lines, including spacing.
			return this.penPosition;
		}

		private void paintLine(ContentStreamWriter writer, Stroke concreteStroke,
				AffineTransform localTextTransform, List<TextLayout.GlyphEntry> line) {
			if (line.isEmpty())
				return;

			AffineTransform saved = writer.graphics.getTransform();

			if (this.getLayoutWritingMode() == 0)
				paintHorizontal(writer, concreteStroke, localTextTransform, line);
			else {
				paintVertical(writer, concreteStroke, localTextTransform, line);
			}

			// The transform is restored after each line, so per-glyph pen moves never carry into
			// the next line.
			writer.graphics.setTransform(saved);
		}

		private void paintHorizontal(ContentStreamWriter writer,
				Stroke concreteStroke, AffineTransform localTextTransform,
				List<TextLayout.GlyphEntry> line) {
			double advance = 0;
			for (TextLayout.GlyphEntry glyph : line) {
				// Glyph positions are absolute within the line, so the pen moves only by the
				// distance from the previous glyph.
				advancePen(writer, localTextTransform, glyph.position - advance);

				GlyphOutline gi = null;
				try {
					 gi = glyphSource.getGlyph(glyph.glyphId, GlyphRenderer.this.fontState.isSymbolic(), isVertical());
					 // The outline is copied before it is transformed, so the font program's own
					 // path is left unchanged.
					 GeneralPath path = new GeneralPath(gi.getPath());
					 path.transform(fullTransform);
					 paintPath(path, concreteStroke, writer, localTextTransform);
				} 
				catch (Exception e) {
				}		
				
				advance = glyph.position;
			}
		}

		private void paintVertical(ContentStreamWriter writer, Stroke concreteStroke,
				AffineTransform localTextTransform, List<TextLayout.GlyphEntry> line) {
			double h = 0;
			double v = 0;

			for (TextLayout.GlyphEntry glyph : line) {
				Point2D pos = toPoint(glyph.position);
				// The pen moves by the change in position since the previous glyph on both axes,
				// not by the absolute position.
				double dv = v - pos.getY();
				double dh = h;
				h = pos.getX();
				dh = h - dh;

				translatePen(writer, localTextTransform, dh, -dv);

				GlyphOutline gi = null;
				try {
					gi = glyphSource.getGlyph(glyph.glyphId, GlyphRenderer.this.fontState.isSymbolic(), isVertical());
					 GeneralPath path = new GeneralPath(gi.getPath());
					 path.transform(fullTransform);
					 paintPath(path, concreteStroke, writer, localTextTransform);
				} 
				catch (Exception e) {
				}		

				v = pos.getY();
			}
		}

		@Override
		protected FontMetricsInfo getFontInfo() {
			return GlyphRenderer.this.fontState;
		}

		@Override
		protected TextRun getTextRun() {
			return GlyphRenderer.this.textRun;
		}

		@Override
		protected int getLayoutWritingMode() {
			return GlyphRenderer.this.fontState.getWritingMode();
		}

		@Override
		protected double charWidth(char charCode) {
			return GlyphRenderer.this.glyphWidth(charCode);
		}

		@Override
		protected boolean isVerticalLayout() {
			return this.getLayoutWritingMode() == 1;
		}

		@Override
		protected boolean checkGlyphWidth(char charCode, char glyphID) {
			GlyphOutline gi;
			try {
				gi = glyphSource.getGlyph(glyphID, GlyphRenderer.this.fontState.isSymbolic(), isVertical());
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					System.out.println("exception getting GlyphInfo");
					e.printStackTrace();
				}

				// If the glyph cannot be read, its width is accepted as valid.
				return true;
			}
			return GlyphRenderer.this.fontState.checkWidth(charCode,
					gi.getWidth() * unitTransform.getScaleX());
		}
	}
}
