package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.fontbox.encoding.MacRomanEncoding;
import org.apache.fontbox.encoding.StandardEncoding;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

/**
 * A PDF font at a size: its encoding (character code to Unicode), glyph widths and outlines.
 * The standard 14 fonts and fonts that are not embedded are drawn with the matching AWT font;
 * an embedded TrueType program (FontFile2) is read with fontbox. Widths come from the font
 * dictionary where it gives them (units of 1/1000 of the size).
 */
public class FontMetricsInfo implements Cloneable {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final float AWT_SIZE = 1000f;
	private static final Map<String, Character> GLYPH_NAMES = new HashMap<String, Character>();
	private static final char[] WIN_ANSI = decode("windows-1252");
	private static final char[] MAC_ROMAN = decode("x-MacRoman");
	private static final char[] STANDARD = new char[256];
	/** ZapfDingbats' built-in encoding: codes to the dingbats, mostly in Unicode's order */
	private static final char[] DINGBATS = identity();
	/** the font that shows text this font cannot encode */
	private static final String FALLBACK_FONT = "Helvetica";
	/** the space kept between a field's border and its text, in points */
	private static final double PADDING = 2;

	static {
		MacRomanEncoding mac = MacRomanEncoding.INSTANCE;
		for (Map.Entry<Integer, String> e : mac.getCodeToNameMap().entrySet())
			GLYPH_NAMES.put(e.getValue(), MAC_ROMAN[e.getKey() & 0xFF]);
		GLYPH_NAMES.put("quotesingle", '\'');
		GLYPH_NAMES.put("grave", '`');
		GLYPH_NAMES.put("Euro", '\u20AC');
		GLYPH_NAMES.put("minus", '\u2212');
		GLYPH_NAMES.put("space", ' ');
		for (Map.Entry<Integer, String> e : StandardEncoding.INSTANCE.getCodeToNameMap().entrySet()) {
			Character c = GLYPH_NAMES.get(e.getValue());
			STANDARD[e.getKey() & 0xFF] = c != null ? c : (char) (int) e.getKey();
		}
		// ZapfDingbats: 0x21-0x7E are U+2701-275E, 0x80-0x8D U+2768-2775, 0xA1-0xFE U+2761-27BE
		// but 0xAC-0xB5 the circled digits U+2460-2469; "odd" holds the codes that break the
		// order, each followed by its character
		for (int c = 0x21; c < 0xFF; c++)
			if (c != 0x7F && (c < 0x8E || c > 0xA0) && c != 0xF0)
				DINGBATS[c] = (char) (c + (c < 0x7F ? 0x26E0 : c < 0x8E ? 0x26E8 : c >= 0xAC && c < 0xB6 ? 0x23B4 : 0x26C0));
		String odd = "%\u260E*\u261B+\u261EH\u2605l\u25CFn\u25A0s\u25B2t\u25BCu\u25C6w\u25D7\u00A8\u2663\u00A9\u2666\u00AA\u2665\u00AB\u2660\u00D5\u2192\u00D6\u2194\u00D7\u2195";
		for (int i = 0; i < odd.length(); i += 2)
			DINGBATS[odd.charAt(i)] = odd.charAt(i + 1);
	}

	/** the font's name (BaseFont) */
	public String name;
	private float size = 1;
	private boolean symbolic;
	private boolean composite;
	private int firstChar;
	private double[] widths;
	private Map<Integer, Double> cidWidths;
	private double defaultWidth = 1000;
	private double missingWidth = -1;
	private double ascent = 718;
	private double descent = -207;
	private char[] toUnicode = new char[256];
	private Map<Integer, String> unicodeMap;
	private Font awtFont;
	private TrueTypeFont trueType;
	private CmapSubtable cmap;
	private int writingMode;
	private PdfDictionary fontObject;

	private static char[] decode(String charset) {
		char[] table = new char[256];
		try {
			byte[] all = new byte[256];
			for (int i = 0; i < 256; i++)
				all[i] = (byte) i;
			String s = new String(all, Charset.forName(charset));
			for (int i = 0; i < 256 && i < s.length(); i++)
				table[i] = s.charAt(i);
		} catch (RuntimeException e) {
			for (int i = 0; i < 256; i++)
				table[i] = (char) i;
		}
		return table;
	}

	protected FontMetricsInfo() {
	}

	/**
	 * @return a standard 14 font (or the AWT font nearest to the name), size 1
	 */
	public static FontMetricsInfo createFont(String baseFont) {
		FontMetricsInfo f = new FontMetricsInfo();
		f.name = baseFont;
		f.symbolic = baseFont.startsWith("Symbol") || baseFont.startsWith("ZapfDingbats");
		f.toUnicode = f.symbolic ? f.builtIn() : WIN_ANSI.clone();
		f.awtFont = awtFontFor(baseFont);
		return f;
	}

	/**
	 * Reads a font dictionary.
	 */
	public static FontMetricsInfo createFont(PdfDictionary dict) throws PDFException {
		FontMetricsInfo f = new FontMetricsInfo();
		f.fontObject = dict;
		PdfObject base = dict.get("BaseFont");
		f.name = base instanceof PdfName ? ((PdfName) base).getName() : "Helvetica";
		PdfObject subtype = dict.get("Subtype");
		f.composite = subtype != null && subtype.isName("Type0");
		PdfDictionary fontDict = dict;
		if (f.composite) {
			PdfObject desc = dict.get("DescendantFonts");
			if (desc instanceof PdfArray && ((PdfArray) desc).size() > 0)
				fontDict = (PdfDictionary) ((PdfArray) desc).get(0);
			f.readCidWidths(fontDict);
			PdfObject enc = dict.get("Encoding");
			f.writingMode = enc != null && enc.isName("Identity-V") ? 1 : 0;
		} else {
			PdfObject fc = dict.get("FirstChar");
			f.firstChar = fc != null ? fc.intValue() : 0;
			PdfObject w = dict.get("Widths");
			if (w instanceof PdfArray)
				f.widths = ((PdfArray) w).toDoubleArray();
		}
		PdfObject fd = fontDict.get("FontDescriptor");
		if (fd instanceof PdfDictionary) {
			PdfDictionary d = (PdfDictionary) fd;
			PdfObject o;
			if ((o = d.get("Flags")) != null)
				f.symbolic = (o.intValue() & 4) != 0;
			if ((o = d.get("Ascent")) != null && o.doubleValue() != 0)
				f.ascent = o.doubleValue();
			if ((o = d.get("Descent")) != null && o.doubleValue() != 0)
				f.descent = o.doubleValue();
			if ((o = d.get("MissingWidth")) != null)
				f.missingWidth = o.doubleValue();
			PdfObject ff2 = d.get("FontFile2");
			if (ff2 instanceof PdfStreamObject)
				f.readTrueType((PdfStreamObject) ff2);
		} else {
			f.symbolic = f.name.startsWith("Symbol") || f.name.startsWith("ZapfDingbats");
		}
		f.readEncoding(dict.get("Encoding"));
		f.awtFont = awtFontFor(f.name);
		return f;
	}

	private static char[] identity() {
		char[] t = new char[256];
		for (int i = 0; i < 256; i++)
			t[i] = (char) i;
		return t;
	}

	/**
	 * @return a symbolic font's built-in encoding: ZapfDingbats' codes to its dingbats, other
	 *         fonts' codes as they are
	 */
	private char[] builtIn() {
		return name.startsWith("ZapfDingbats") ? DINGBATS.clone() : identity();
	}

	private void readCidWidths(PdfDictionary cidFont) throws PDFException {
		PdfObject dw = cidFont.get("DW");
		if (dw != null)
			defaultWidth = dw.doubleValue();
		cidWidths = new HashMap<Integer, Double>();
		PdfObject w = cidFont.get("W");
		if (!(w instanceof PdfArray))
			return;
		PdfArray a = (PdfArray) w;
		int i = 0;
		while (i + 1 < a.size()) {
			int first = a.get(i).intValue();
			PdfObject next = a.get(i + 1);
			if (next instanceof PdfArray) {
				double[] ws = ((PdfArray) next).toDoubleArray();
				for (int k = 0; k < ws.length; k++)
					cidWidths.put(first + k, ws[k]);
				i += 2;
			} else if (i + 2 < a.size()) {
				int last = next.intValue();
				double width = a.get(i + 2).doubleValue();
				for (int c = first; c <= last && c - first < 65536; c++)
					cidWidths.put(c, width);
				i += 3;
			} else {
				break;
			}
		}
	}

	private void readEncoding(PdfObject enc) throws PDFException {
		if (composite) {
			toUnicode = identity();
			return;
		}
		char[] table = symbolic && !(enc instanceof PdfName) ? builtIn() : WIN_ANSI.clone();
		PdfObject baseEnc = enc instanceof PdfDictionary ? ((PdfDictionary) enc).get("BaseEncoding") : enc;
		if (baseEnc instanceof PdfName) {
			String n = ((PdfName) baseEnc).getName();
			if (n.equals("MacRomanEncoding"))
				table = MAC_ROMAN.clone();
			else if (n.equals("StandardEncoding"))
				table = STANDARD.clone();
			else if (n.equals("WinAnsiEncoding"))
				table = WIN_ANSI.clone();
		}
		if (enc instanceof PdfDictionary) {
			PdfObject diffs = ((PdfDictionary) enc).get("Differences");
			if (diffs instanceof PdfArray) {
				PdfArray d = (PdfArray) diffs;
				int code = 0;
				for (int i = 0; i < d.size(); i++) {
					PdfObject o = d.get(i);
					if (o instanceof PdfName) {
						if (code >= 0 && code < 256)
							table[code] = glyphToUnicode(((PdfName) o).getName(), (char) code);
						code++;
					} else {
						code = o.intValue();
					}
				}
			}
		}
		toUnicode = table;
	}

	/**
	 * @return the character a glyph name stands for (uniXXXX and uXXXX forms included)
	 */
	public static char glyphToUnicode(String glyph, char fallback) {
		Character c = GLYPH_NAMES.get(glyph);
		if (c != null)
			return c;
		try {
			if (glyph.startsWith("uni") && glyph.length() >= 7)
				return (char) Integer.parseInt(glyph.substring(3, 7), 16);
			if (glyph.startsWith("u") && glyph.length() >= 5)
				return (char) Integer.parseInt(glyph.substring(1, 5), 16);
		} catch (NumberFormatException e) {
			// not a Unicode glyph name
		}
		return glyph.length() == 1 ? glyph.charAt(0) : fallback;
	}

	private void readTrueType(PdfStreamObject program) {
		try {
			trueType = new TTFParser(true).parseEmbedded(new ByteArrayInputStream(program.getDecodedData()));
			if (trueType.getCmap() != null) {
				for (CmapSubtable t : trueType.getCmap().getCmaps()) {
					if (t.getPlatformId() == 3 && t.getPlatformEncodingId() == 1 && !symbolic)
						cmap = t;
					else if (cmap == null && (t.getPlatformId() == 3 && t.getPlatformEncodingId() == 0 || t.getPlatformId() == 1))
						cmap = t;
				}
				if (cmap == null && trueType.getCmap().getCmaps().length > 0)
					cmap = trueType.getCmap().getCmaps()[0];
			}
		} catch (Exception e) {
			com.solvalio.debug.DebugLog.log(e);
			trueType = null;
		}
	}

	private static Font awtFontFor(String baseFont) {
		String n = baseFont.contains("+") ? baseFont.substring(baseFont.indexOf('+') + 1) : baseFont;
		String lower = n.toLowerCase();
		String family = "SansSerif";
		if (lower.startsWith("times") || lower.contains("serif") && !lower.contains("sans") || lower.contains("roman")
				|| lower.startsWith("georgia") || lower.startsWith("garamond"))
			family = "Serif";
		if (lower.startsWith("courier") || lower.contains("mono"))
			family = "Monospaced";
		int style = Font.PLAIN;
		if (lower.contains("bold") || lower.contains("black") || lower.contains("heavy"))
			style |= Font.BOLD;
		if (lower.contains("italic") || lower.contains("oblique"))
			style |= Font.ITALIC;
		return new Font(family, style, 1).deriveFont(AWT_SIZE);
	}

	// ---- sizes and metrics

	public float getSize() {
		return size;
	}

	public float getFontSize() {
		return size;
	}

	/**
	 * @return the same font at another size
	 */
	public FontMetricsInfo deriveFont(float newSize) {
		try {
			FontMetricsInfo f = (FontMetricsInfo) clone();
			f.size = newSize;
			return f;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public FontMetricsInfo deriveSize(float newSize) {
		return deriveFont(newSize);
	}

	public String getFontName() {
		return name;
	}

	public String getBaseFontName() {
		return name;
	}

	public Font getAwtFont() {
		return awtFont;
	}

	/**
	 * @return the font dictionary: the one the font was read from, or else a simple font
	 *         dictionary for the standard font
	 */
	public PdfDictionary getFontObject() {
		if (fontObject == null) {
			fontObject = new PdfDictionary();
			fontObject.put("Type", new PdfName("Font"));
			fontObject.put("Subtype", new PdfName("Type1"));
			fontObject.put("BaseFont", new PdfName(name));
			if (!symbolic)
				fontObject.put("Encoding", new PdfName("WinAnsiEncoding"));
		}
		return fontObject;
	}

	/**
	 * @return true when the text this font cannot encode can be shown in the fallback font
	 *         (Helvetica in WinAnsiEncoding) instead: the font has another simple encoding
	 */
	public boolean hasFallback() {
		return !composite && !Arrays.equals(toUnicode, WIN_ANSI);
	}

	/**
	 * Turns this font into the fallback font at the same size.
	 */
	public void useFallback() {
		FontMetricsInfo f = createFont(FALLBACK_FONT);
		name = f.name;
		symbolic = f.symbolic;
		composite = false;
		firstChar = 0;
		widths = null;
		cidWidths = null;
		defaultWidth = f.defaultWidth;
		missingWidth = f.missingWidth;
		ascent = f.ascent;
		descent = f.descent;
		toUnicode = f.toUnicode;
		unicodeMap = null;
		awtFont = f.awtFont;
		trueType = null;
		cmap = null;
		writingMode = 0;
		fontObject = null;
	}

	/**
	 * @return the space kept between a field's border and its text
	 */
	public double getPadding() {
		return PADDING;
	}

	/**
	 * @return a computed font size rounded down to a tenth of a point, so that the text still
	 *         fits and the size is written short
	 */
	public float normalizeFontSize(float newSize) {
		return (float) (Math.floor(newSize * 10.0 + 1e-4) / 10.0);
	}

	public float scaleSize(float newSize) {
		return normalizeFontSize(newSize);
	}

	public boolean isSymbolic() {
		return symbolic;
	}

	public boolean isSingleByte() {
		return !composite;
	}

	public int getWritingMode() {
		return writingMode;
	}

	public double getMissingWidth() {
		return missingWidth;
	}

	/**
	 * @return the ascent at the font's size
	 */
	public double getAscent() {
		return ascent / 1000.0 * size;
	}

	/**
	 * @return the descent at the font's size (positive below the baseline)
	 */
	public double getDescent() {
		return -descent / 1000.0 * size;
	}

	/**
	 * @return the ascent in 1/1000 of the size
	 */
	public double getAscentUnits() {
		return ascent;
	}

	/**
	 * @return the descent in 1/1000 of the size (negative below the baseline)
	 */
	public double getDescentUnits() {
		return descent;
	}

	/**
	 * @return the height of a line of text at the font's size
	 */
	public double getLineHeight() {
		return (ascent - descent) / 1000.0 * size;
	}

	public double getHeight() {
		return getLineHeight();
	}

	// ---- codes and glyphs

	/**
	 * @return the character codes of a shown string (one byte each for simple fonts, two for
	 *         composite fonts)
	 */
	public int[] toCodes(char[] bytes) {
		if (!composite) {
			int[] codes = new int[bytes.length];
			for (int i = 0; i < bytes.length; i++)
				codes[i] = bytes[i] & 0xFF;
			return codes;
		}
		int[] codes = new int[bytes.length / 2];
		for (int i = 0; i < codes.length; i++)
			codes[i] = ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF);
		return codes;
	}

	/**
	 * @return the text a character code stands for
	 */
	public String toUnicode(int code) {
		if (unicodeMap != null) {
			String s = unicodeMap.get(code);
			if (s != null)
				return s;
		}
		if (code >= 0 && code < 256 && !composite)
			return String.valueOf(toUnicode[code] != 0 ? toUnicode[code] : (char) code);
		return String.valueOf((char) code);
	}

	/**
	 * Sets the /ToUnicode mapping of the font.
	 */
	public void setUnicodeMap(Map<Integer, String> map) {
		unicodeMap = map;
	}

	/**
	 * @return the advance of a glyph for a size of 1 (text space units)
	 */
	public double getGlyphWidth(int code) {
		if (composite) {
			Double w = cidWidths != null ? cidWidths.get(code) : null;
			return (w != null ? w : defaultWidth) / 1000.0;
		}
		if (widths != null && code >= firstChar && code - firstChar < widths.length)
			return widths[code - firstChar] / 1000.0;
		if (widths != null && missingWidth >= 0)
			return missingWidth / 1000.0;
		if (trueType != null) {
			try {
				return trueType.getAdvanceWidth(glyphId(code)) / (double) trueType.getUnitsPerEm();
			} catch (Exception e) {
				// falls through to the AWT metrics
			}
		}
		GlyphVector gv = awtFont.createGlyphVector(FRC, toUnicode(code));
		return gv.getGlyphMetrics(0).getAdvanceX() / AWT_SIZE;
	}

	/**
	 * @return the width (1/1000 em) the font's dictionary gives a code, or -1
	 */
	private double dictionaryWidth(int code) {
		if (widths != null && code >= firstChar && code - firstChar < widths.length)
			return widths[code - firstChar];
		if (cidWidths != null && cidWidths.containsKey(code))
			return cidWidths.get(code);
		return -1;
	}

	/**
	 * @param glyphWidth the glyph's own advance at the font's size
	 * @return the advance of a code at the font's size: the dictionary's width where it gives
	 *         one, else the glyph's own
	 */
	public double getWidth(int code, double glyphWidth) {
		double w = dictionaryWidth(code);
		return w >= 0 ? w / 1000.0 * size : glyphWidth;
	}

	/**
	 * @param glyphWidth the glyph's own advance in em
	 * @return the advance of a code in em
	 */
	public double getAdvance(int code, double glyphWidth) {
		double w = dictionaryWidth(code);
		return w >= 0 ? w / 1000.0 : glyphWidth;
	}

	/**
	 * @return true when the code has a usable width: the dictionary's, or else the glyph's own
	 */
	public boolean checkWidth(int code, double glyphWidth) {
		return dictionaryWidth(code) > 0 || glyphWidth > 0;
	}

	/**
	 * @return the width of a string in this font at its size, with the spacing of the text state
	 */
	public double getWidth(String text, TextMeasurer state) {
		return getWidth(text.toCharArray(), state);
	}

	public double getWidth(char[] codes, TextMeasurer state) {
		double w = 0;
		for (int code : toCodes(codes)) {
			w += getGlyphWidth(code) * size;
			if (state != null) {
				w += state.charSpacing;
				if (code == 32 && !composite)
					w += state.wordSpacing;
			}
		}
		return state != null ? w * state.horizontalScaling / 100.0 : w;
	}

	public double getTextWidth(String text, TextMeasurer state) {
		return getWidth(text, state);
	}

	public double getTextWidth(char[] codes, TextMeasurer state) {
		return getWidth(codes, state);
	}

	public double measureWidth(String text, TextMeasurer state) {
		return getWidth(text, state);
	}

	public double measureWidth(char[] codes, TextMeasurer state) {
		return getWidth(codes, state);
	}

	/**
	 * @return the advance of a character in this font at its size
	 */
	public double getCharWidth(char c) {
		return getWidth(PdfEncoding.bytesToChars(encode(String.valueOf(c), false)), null);
	}

	/**
	 * @return the outline of a glyph for a size of 1, y up, origin on the baseline
	 */
	public Shape getGlyphShape(int code) {
		if (trueType != null) {
			try {
				GlyphData g = trueType.getGlyph().getGlyph(glyphId(code));
				if (g == null)
					return new GeneralPath();
				GeneralPath p = g.getPath();
				double s = 1.0 / trueType.getUnitsPerEm();
				return AffineTransform.getScaleInstance(s, s).createTransformedShape(p);
			} catch (Exception e) {
				// falls back to the AWT font
			}
		}
		GlyphVector gv = awtFont.createGlyphVector(FRC, toUnicode(code));
		Shape outline = gv.getOutline();
		return AffineTransform.getScaleInstance(1 / AWT_SIZE, -1 / AWT_SIZE).createTransformedShape(outline);
	}

	private int glyphId(int code) {
		if (composite)
			return code;
		if (cmap == null)
			return code;
		boolean unicode = cmap.getPlatformId() == 3 && cmap.getPlatformEncodingId() == 1;
		int gid = unicode ? cmap.getGlyphId(toUnicode(code).charAt(0)) : cmap.getGlyphId(code);
		if (gid == 0 && cmap.getPlatformId() == 3 && cmap.getPlatformEncodingId() == 0)
			gid = cmap.getGlyphId(0xF000 + code);
		if (gid == 0 && unicode)
			gid = cmap.getGlyphId(code);
		return gid;
	}

	/**
	 * @param strict true to give null when the encoding lacks a character, false to write '?'
	 *        for it
	 * @return the character codes of a text in this font (one byte per character for simple
	 *         fonts)
	 */
	public byte[] encode(String text, boolean strict) {
		if (composite) {
			byte[] b = new byte[text.length() * 2];
			for (int i = 0; i < text.length(); i++) {
				b[2 * i] = (byte) (text.charAt(i) >> 8);
				b[2 * i + 1] = (byte) text.charAt(i);
			}
			return b;
		}
		byte[] b = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int code = -1;
			for (int k = 0; k < 256; k++) {
				if (toUnicode[k] == c) {
					code = k;
					break;
				}
			}
			if (code < 0 && symbolic && c < 256)
				code = c; // a symbolic font's text given in its codes ("4" for ZapfDingbats' check)
			if (code < 0) {
				if (strict)
					return null;
				code = '?';
			}
			b[i] = (byte) code;
		}
		return b;
	}

	/**
	 * Paints a string of character codes in this font at its size, at the origin of the given
	 * transform, with the painter's fill colour.
	 */
	public void drawText(String codes, ContentStreamWriter csw, Stroke stroke, AffineTransform transform) {
		AffineTransform t = new AffineTransform(transform);
		for (int code : toCodes(codes.toCharArray())) {
			AffineTransform g = new AffineTransform(t);
			g.scale(size, size);
			Shape glyph = g.createTransformedShape(getGlyphShape(code));
			csw.fill(glyph);
			if (stroke != null && csw.getGraphicsState().textState.isStroke())
				csw.stroke(glyph);
			t.translate(getGlyphWidth(code) * size, 0);
		}
	}

	public void drawChars(char[] codes, ContentStreamWriter csw, Stroke stroke, AffineTransform transform) {
		drawText(new String(codes), csw, stroke, transform);
	}
}
