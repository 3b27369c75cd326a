package com.solvalio.pdfViewer.fonts;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

/**
 * One of the standard 14 fonts, with the resource name forms use for it.
 */
public class CoreFont {
	private static final String[][] FONTS = { { "Helvetica", "Helv" }, { "Helvetica-Bold", "HeBo" },
			{ "Helvetica-Oblique", "HeOb" }, { "Helvetica-BoldOblique", "HeBO" }, { "Times-Roman", "TiRo" }, { "Times-Bold", "TiBo" },
			{ "Times-Italic", "TiIt" }, { "Times-BoldItalic", "TiBI" }, { "Courier", "Cour" }, { "Courier-Bold", "CoBo" },
			{ "Courier-Oblique", "CoOb" }, { "Courier-BoldOblique", "CoBO" }, { "Symbol", "Symb" }, { "ZapfDingbats", "ZaDb" } };

	private final String baseFont;
	private final String alias;

	private CoreFont(String baseFont, String alias) {
		this.baseFont = baseFont;
		this.alias = alias;
	}

	/**
	 * @return the standard font of that name (any case) or resource alias, or null
	 */
	public static CoreFont forName(String name) {
		if (name == null)
			return null;
		for (String[] f : FONTS) {
			if (f[0].equalsIgnoreCase(name) || f[1].equalsIgnoreCase(name))
				return new CoreFont(f[0], f[1]);
		}
		return null;
	}

	public String getBaseFontName() {
		return baseFont;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * @return a font dictionary for the font (WinAnsiEncoding for the Latin fonts)
	 */
	public PdfDictionary toDictionary() {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("Font"));
		d.put("Subtype", new PdfName("Type1"));
		d.put("BaseFont", new PdfName(baseFont));
		if (!baseFont.equals("Symbol") && !baseFont.equals("ZapfDingbats"))
			d.put("Encoding", new PdfName("WinAnsiEncoding"));
		return d;
	}
}
