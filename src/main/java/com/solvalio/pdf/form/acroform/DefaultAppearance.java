package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The default appearance string (DA) of a field or widget: "/Font size Tf" and a colour operator
 * (g, rg or k). The font is looked up in the default resources (DR).
 */
public class DefaultAppearance {
	private static final DecimalFormat NUM = new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$

	private static String num(float f) {
		synchronized (NUM) {
			return NUM.format(f);
		}
	}

	private String daString = "/Helv 0 Tf 0 g"; //$NON-NLS-1$
	private String fontName = "Helv"; //$NON-NLS-1$
	private float fontSize;
	private float[] colorValues = { 0 };
	private PdfColorSpace colorSpace = DeviceGray.getInstance();
	private Color color = Color.black;
	private FontMetricsInfo textStyle;

	/**
	 * The default DA: Helvetica, automatic size, black.
	 */
	public DefaultAppearance() {
		textStyle = FontMetricsInfo.createFont(baseFontOf(fontName)).deriveSize(fontSize);
	}

	/**
	 * Reads the DA of the dictionary (inherited from its parents, then the form's).
	 */
	public DefaultAppearance(PdfDictionary dict, AppearanceContext ac, ElementContext ec, PdfDictionary defaultResources, String formDA) throws PDFException {
		String da = null;
		for (PdfDictionary d = dict; d != null && da == null; d = (PdfDictionary) d.get("Parent")) { //$NON-NLS-1$
			PdfObject o = d.get("DA"); //$NON-NLS-1$
			if (o != null) {
				da = o.getText();
			}
		}
		if (da == null) {
			da = formDA;
		}
		if (da != null) {
			parse(da);
		}
		PdfDictionary fontDict = null;
		if (defaultResources != null) {
			PdfDictionary fonts = (PdfDictionary) defaultResources.get("Font"); //$NON-NLS-1$
			if (fonts != null && fonts.get(fontName) instanceof PdfDictionary) {
				fontDict = (PdfDictionary) fonts.get(fontName);
			}
		}
		textStyle = fontDict != null ? FontMetricsInfo.createFont(fontDict) : FontMetricsInfo.createFont(baseFontOf(fontName));
		if (textStyle != null) {
			textStyle = textStyle.deriveSize(fontSize);
		}
	}

	/**
	 * @return the standard font a common form font alias stands for
	 */
	private static String baseFontOf(String alias) {
		if (alias.startsWith("Ti")) { //$NON-NLS-1$
			return "Times-Roman"; //$NON-NLS-1$
		} else if (alias.startsWith("Co")) { //$NON-NLS-1$
			return "Courier"; //$NON-NLS-1$
		} else if (alias.startsWith("ZaDb")) { //$NON-NLS-1$
			return "ZapfDingbats"; //$NON-NLS-1$
		} else if (alias.startsWith("Symb")) { //$NON-NLS-1$
			return "Symbol"; //$NON-NLS-1$
		}
		return "Helvetica"; //$NON-NLS-1$
	}

	private void parse(String da) {
		daString = da;
		String[] t = da.trim().split("\\s+"); //$NON-NLS-1$
		for (int i = 0; i < t.length; i++) {
			if ("Tf".equals(t[i]) && i >= 2) { //$NON-NLS-1$
				fontName = t[i - 2].startsWith("/") ? t[i - 2].substring(1) : t[i - 2]; //$NON-NLS-1$
				fontSize = number(t[i - 1]);
			} else if ("g".equals(t[i]) && i >= 1) { //$NON-NLS-1$
				setColorValues(DeviceGray.getInstance(), new float[] { number(t[i - 1]) });
			} else if ("rg".equals(t[i]) && i >= 3) { //$NON-NLS-1$
				setColorValues(DeviceRGB.getInstance(), new float[] { number(t[i - 3]), number(t[i - 2]), number(t[i - 1]) });
			} else if ("k".equals(t[i]) && i >= 4) { //$NON-NLS-1$
				setColorValues(DeviceCMYK.getInstance(), new float[] { number(t[i - 4]), number(t[i - 3]), number(t[i - 2]), number(t[i - 1]) });
			}
		}
	}

	private void setColorValues(PdfColorSpace cs, float[] v) {
		colorSpace = cs;
		colorValues = v;
		color = toColor(v);
	}

	private static Color toColor(float[] v) {
		if (v.length == 1) {
			return new Color(clamp(v[0]), clamp(v[0]), clamp(v[0]));
		} else if (v.length == 3) {
			return new Color(clamp(v[0]), clamp(v[1]), clamp(v[2]));
		} else if (v.length == 4) {
			return new Color(clamp((1 - v[0]) * (1 - v[3])), clamp((1 - v[1]) * (1 - v[3])), clamp((1 - v[2]) * (1 - v[3])));
		}
		return Color.black;
	}

	private static float clamp(float f) {
		return Math.max(0, Math.min(1, f));
	}

	private static float number(String s) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDAString() {
		return daString;
	}

	/**
	 * Replaces the DA string and reads its font and colour again.
	 */
	public void setDAString(String da) {
		String oldFont = fontName;
		parse(da);
		if (!fontName.equals(oldFont)) {
			textStyle = FontMetricsInfo.createFont(baseFontOf(fontName));
		}
		if (textStyle != null) {
			textStyle = textStyle.deriveSize(fontSize);
		}
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public float getSize() {
		return fontSize;
	}

	public float getTextSize() {
		return fontSize;
	}

	public FontMetricsInfo getTextStyle() {
		return textStyle;
	}

	public FontMetricsInfo getFontMetricsInfo() {
		return textStyle;
	}

	public Color getColor() {
		return color;
	}

	public Color getTextColor() {
		return color;
	}

	public Color getFillColor() {
		return color;
	}

	public void setColor(Color c) {
		setColorValues(DeviceRGB.getInstance(), c.getRGBColorComponents(null));
		color = c;
		daString = format(fontName, fontSize, c);
	}

	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}

	public void setColorSpace(PdfColorSpace cs) {
		colorSpace = cs;
	}

	public float[] getColorValues() {
		return colorValues;
	}

	public float[] getTextColorComponents() {
		return colorValues;
	}

	public void setColorComponents(float[] v) {
		colorValues = v;
	}

	/**
	 * Writes the DA string to a dictionary.
	 */
	public void writeTo(PdfDictionary dict) {
		dict.put("DA", new PdfEncoding(daString)); //$NON-NLS-1$
	}

	/**
	 * @return a DA string for a font, size and colour
	 */
	public static String format(String font, float size, Color c) {
		float[] v = c.getRGBColorComponents(null);
		return "/" + font + " " + num(size) + " Tf " + num(v[0]) + " " + num(v[1]) + " " + num(v[2]) + " rg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public void setTextStyle(FontMetricsInfo style) {
		textStyle = style;
	}

	/**
	 * Sets the font resource name, keeping size and colour, and writes the DA string again.
	 */
	public void setFontName(String name) {
		fontName = name;
		daString = rewriteFont();
	}

	public void setFontSize(float size) {
		fontSize = size;
		daString = rewriteFont();
		if (textStyle != null) {
			textStyle = textStyle.deriveSize(size);
		}
	}

	private String rewriteFont() {
		String colour = daString.replaceAll(".*Tf", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		return "/" + fontName + " " + num(fontSize) + " Tf" + (colour.length() > 0 ? " " + colour : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
