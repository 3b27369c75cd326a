package com.solvalio.pdfprocess.content;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

/**
 * A font dictionary for a standard typeface at a given size and character spacing. Two custom
 * fonts are equal when typeface, size and spacing are, so a document keeps one of each.
 */
public class CustomFont extends PdfDictionary {

	private double kerning;
	private double size;
	private String typeface;

	public CustomFont(double kerning, double size, String typeface) {
		this.kerning = kerning;
		this.size = size;
		this.typeface = typeface;
		put("Type", new PdfName("Font"));
		put("Subtype", new PdfName("Type1"));
		put("BaseFont", new PdfName(typeface));
		put("Size", new PdfNumber(size));
		put("Kerning", new PdfNumber(kerning));
		if (!"Symbol".equals(typeface) && !"ZapfDingbats".equals(typeface)) {
			put("Encoding", new PdfName("WinAnsiEncoding"));
		}
	}

	public double getKerning() {
		return kerning;
	}

	public double getSize() {
		return size;
	}

	public String getTypeface() {
		return typeface;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CustomFont)) {
			return false;
		}
		CustomFont f = (CustomFont) o;
		return f.kerning == kerning && f.size == size && (typeface == null ? f.typeface == null : typeface.equals(f.typeface));
	}

	@Override
	public int hashCode() {
		return Double.valueOf(kerning).hashCode() * 31 + Double.valueOf(size).hashCode() * 17 + (typeface != null ? typeface.hashCode() : 0);
	}
}
