/*
 * Wraps an AWT Font for display in lists, where toString shows the font name, and converts it to
 * and from an AnnotationType property set keyed "Font". That set holds the font's name, size and
 * style. fromNode rebuilds the font: a name matching one of the five standard fonts derives
 * from that font, and any other name builds a new Font.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.document.StandardFonts;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.xml.AnnotationType;

import java.awt.Font;

public class FontFamilyItem {
	private String fontName;
	private Font font;
	
	public static final String FONT_KEY = "Font";
	
	private static final String FONT_NAME_KEY = "FontName";
	private static final String SIZE_KEY = "Size";
	private static final String STYLE_KEY = "Style";
	
	public FontFamilyItem(Font f) {
		this.fontName = f.getName();
		this.font = f;
	}
	
	public String getFontName() {
		return fontName;
	}

	public String getFamilyName() {
		return fontName;
	}
	
	@Override
	public String toString() {
		return fontName;
	}
	
	/**
	 * Create an AnnotationType that holds the font name, size and style
	 * @return AnnotationType containing font information
	 */
	public AnnotationType toNode() {
		AnnotationType props = new AnnotationType(FONT_KEY);
		props.put(FONT_NAME_KEY, fontName);
		// The size is stored as a float from getSize2D; fromNode reads it back with
		// getDouble and casts it to float.
		props.put(SIZE_KEY, font.getSize2D());
		props.put(STYLE_KEY, font.getStyle());
		return props;
	}
	
	/**
	 * Extract font information from the properties and create FontFamilyItem
	 * @param properties AnnotationType holding the font information
	 * @return FontFamilyItem created based on saved properties
	 */
	public static FontFamilyItem fromNode(AnnotationType properties) {
		// Null properties give a null item rather than a default font.
		if (properties == null)
			return null;
		String name = properties.getString(FONT_NAME_KEY);
		
		float size = (float) properties.getDouble(SIZE_KEY);
		int style = properties.getInt(STYLE_KEY);
		// Standard fonts are derived with the float size, so a size of 10.5 is kept as 10.5.
		if (PdfUtil.isSameName( name,  StandardFonts.STANDARD_FONT_1.getFontName())) {
			return new FontFamilyItem(StandardFonts.STANDARD_FONT_1.deriveFont(style, size));
		} else if (PdfUtil.isSameName(name, StandardFonts.STANDARD_FONT_2.getFontName())) {
			return new FontFamilyItem(StandardFonts.STANDARD_FONT_2.deriveFont(style, size));
		} else if (PdfUtil.isSameName(name, StandardFonts.STANDARD_FONT_3.getFontName())) {
			return new FontFamilyItem(StandardFonts.STANDARD_FONT_3.deriveFont(style, size));
		} else if (PdfUtil.isSameName(name, StandardFonts.STANDARD_FONT_4.getFontName())) {
			return new FontFamilyItem(StandardFonts.STANDARD_FONT_4.deriveFont(style, size));
		} else if (PdfUtil.isSameName(name, StandardFonts.STANDARD_FONT_5.getFontName())) {
			return new FontFamilyItem(StandardFonts.STANDARD_FONT_5.deriveFont(style, size)); 
		} else {
			// The Font constructor takes an int size, so the size is truncated here: 10.5 becomes
			// 10.
			return new FontFamilyItem(new Font(name, style, (int) size));
		}
	}
	
	public Font getFont() {
		return font;
	}

	public float getSize() {
		return font.getSize2D();
	}

	public boolean isBold() {
		return font.isBold();
	}
	
	public boolean isItalic() {
		return font.isItalic();
	}
}
