package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.ui.AnnotationContext;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.fonts.CoreFont;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * A free text annotation: text drawn in a box on the page, with the FreeTextTypeWriter intent a
 * typewriter text without border. The font and text colour live in the DA string, alignment in Q.
 */
public class FreeTextAnnotation extends ContentAnnotation implements FreeText, BorderedAnnotation, EditableAnnotation {
	public static final String INTENT_TYPEWRITER = "FreeTextTypeWriter"; //$NON-NLS-1$
	protected static final double INSET = 2;

	protected int rotation;
	protected String intent;

	public FreeTextAnnotation(String contents, ElementContext context) {
		super(0, context);
		font = new Font("SansSerif", Font.PLAIN, 12); //$NON-NLS-1$
		textColor = Color.black;
		borderColor = Color.black;
		alignHorizontal = 0; // as the Q entry: 0 left, 1 centred, 2 right
		alignVertical = SwingConstants.TOP;
		color = null;
		if (contents != null) {
			setContents(contents);
		}
	}

	@Override
	public String getSubtype() {
		return "FreeText"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return isIntentTypeWriter() ? "Typewriter" : "Text Box"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isIntentTypeWriter() {
		return INTENT_TYPEWRITER.equalsIgnoreCase(intent);
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
		if (dictionary != null) {
			if (intent != null) {
				dictionary.put("IT", new PdfName(intent)); //$NON-NLS-1$
			} else {
				dictionary.remove("IT"); //$NON-NLS-1$
			}
		}
		if (isIntentTypeWriter()) {
			borderWidth = 0;
		}
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		writeDA();
		markModified();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color c) {
		textColor = c;
		writeDA();
		markModified();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color c) {
		borderColor = c;
		writeDA();
		markModified();
	}

	public int getAlignHorizontal() {
		return alignHorizontal;
	}

	public void setAlignHorizontal(int align) {
		alignHorizontal = align;
		if (dictionary != null) {
			dictionary.put("Q", new PdfInteger(align)); //$NON-NLS-1$
		}
		markModified();
	}

	public int getAlignVertical() {
		return alignVertical;
	}

	public void setAlignVertical(int align) {
		alignVertical = align;
		markModified();
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		if (dictionary != null) {
			dictionary.put("Rotate", new PdfInteger(rotation)); //$NON-NLS-1$
		}
		markModified();
	}

	/**
	 * Restores a saved layout: its alignment and font replace the current ones.
	 */
	public void setContext(AnnotationContext context) {
		annotationContext = context;
		if (context != null) {
			alignHorizontal = context.getAlignHorizontal();
			alignVertical = context.getAlignVertical();
			if (context.getFont() != null) {
				font = context.getFont();
			}
		}
	}

	public AnnotationContext getAnnotationContext() {
		return getContext();
	}

	public void applyAnnotationContext(AnnotationContext context) {
		setContext(context);
		writeDA();
	}

	/**
	 * @return the box a new annotation of this kind gets: one line of the font
	 */
	public Rectangle2D getDefaultBounds() {
		double h = (getAscent() + getDescent()) * font.getSize2D() / 1000 + 2 * (INSET + borderWidth);
		return new Rectangle2D.Double(rectangle.x, rectangle.getMaxY() - h, Math.max(rectangle.width, 100), h);
	}

	public void setRect(double x, double y, double w, double h) {
		setBounds(x, y, w, h);
	}

	private LineMetrics metrics() {
		return font.getLineMetrics("Ag", new FontRenderContext(null, true, true)); //$NON-NLS-1$
	}

	/** @return the ascent in thousandths of the font size */
	public float getAscent() {
		return metrics().getAscent() * 1000 / font.getSize2D();
	}

	/** @return the descent in thousandths of the font size */
	public float getDescent() {
		return metrics().getDescent() * 1000 / font.getSize2D();
	}

	public float getLineHeight() {
		return (getAscent() + getDescent()) * font.getSize2D() / 1000;
	}

	/**
	 * @return the height added to the text's height by the insets
	 */
	public double getExtraHeight() {
		return 2 * INSET;
	}

	protected double getTextWidth() {
		return Math.max(1, (rotation % 180 == 0 ? rectangle.width : rectangle.height) - 2 * (INSET + borderWidth));
	}

	/**
	 * Breaks the text into lines that fit the box. When offsets is given, it gets for every line
	 * the number of characters between it and the next line: the spaces a wrap skips, plus the
	 * characters of a line break.
	 */
	public Vector wrapText(String text, FontRenderContext frc, boolean justAppend, Vector offsets) {
		Vector lines = new Vector();
		if (offsets != null && !justAppend) {
			offsets.clear();
		}
		if (text == null) {
			return lines;
		}
		// a typewriter's lines run as typed, its box grows along them
		double width = isIntentTypeWriter() ? Double.MAX_VALUE : getTextWidth();
		String[] paragraphs = text.split("\r\n|\r|\n", -1); //$NON-NLS-1$
		int pos = 0;
		for (String para : paragraphs) {
			int brk = text.startsWith("\r\n", pos + para.length()) ? 2 : 1; //$NON-NLS-1$
			pos += para.length() + brk;
			int lineStart = 0;
			while (true) {
				int end = para.length();
				while (end > lineStart && font.getStringBounds(para, lineStart, end, frc).getWidth() > width) {
					int space = para.lastIndexOf(' ', end - 1);
					end = space > lineStart ? space : end - 1;
				}
				if (end == lineStart && lineStart < para.length()) {
					end = lineStart + 1;
				}
				lines.add(para.substring(lineStart, end));
				lineStart = end;
				while (lineStart < para.length() && para.charAt(lineStart) == ' ') {
					lineStart++;
				}
				if (offsets != null) {
					offsets.add(Integer.valueOf(lineStart - end + (lineStart >= para.length() ? brk : 0)));
				}
				if (lineStart >= para.length()) {
					break;
				}
			}
		}
		return lines;
	}

	/**
	 * @return the x of a line of the given width inside the box
	 */
	public float getTextX(double lineWidth) {
		double left = INSET + borderWidth;
		if (alignHorizontal == 1) {
			return (float) (left + (getTextWidth() - lineWidth) / 2);
		} else if (alignHorizontal == 2) {
			return (float) (left + getTextWidth() - lineWidth);
		}
		return (float) left;
	}

	/**
	 * @return the top of a text of so many lines, from the top of the box (the text starts at the
	 *         top)
	 */
	public float getLineY(int lines) {
		return (float) (INSET + borderWidth);
	}

	/**
	 * @return the baseline of a line, from the top of the box
	 */
	private float getBaseline(int line) {
		return (float) (getLineY(line) + getAscent() * font.getSize2D() / 1000 + line * getLineHeight());
	}

	@Override
	public void paint(Graphics g) {
		paintAppearance((Graphics2D) g, true);
	}

	/**
	 * Paints the box (fill, border) and, when withText is set, the text.
	 */
	public void paintAppearance(Graphics2D g, boolean withText) {
		if (getAppearance() != null && !appearanceChanged) {
			paintAppearance(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		Rectangle2D box = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, getBox().getWidth() - borderWidth, getBox().getHeight() - borderWidth);
		if (color != null) {
			g2.setColor(color);
			g2.fill(box);
		}
		if (borderWidth > 0 && borderColor != null) {
			g2.setColor(borderColor);
			g2.setStroke(new java.awt.BasicStroke((float) borderWidth));
			g2.draw(box);
		}
		g2.dispose();
		if (withText) {
			paintText(g);
		}
	}

	public void paintText(Graphics2D g) {
		String text = getContents();
		if (text == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		// the text turns by the rotation, counterclockwise, inside the box
		g2.transform(getTextTransform(true));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		g2.setFont(font);
		g2.setColor(textColor);
		FontRenderContext frc = g2.getFontRenderContext();
		Vector lines = wrapText(text, frc, false, null);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			double w = font.getStringBounds(line, frc).getWidth();
			g2.drawString(line, getTextX(w), getBaseline(i));
		}
		g2.dispose();
	}

	/**
	 * @return from the text's box, turned counterclockwise by the rotation, to the annotation's
	 *         box, y pointing down (on screen) or up (in an appearance)
	 */
	private AffineTransform getTextTransform(boolean down) {
		double w = getBox().getWidth(), h = getBox().getHeight();
		AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(down ? -rotation : rotation));
		Rectangle2D turned = t.createTransformedShape(new Rectangle2D.Double(0, 0, rotation % 180 == 0 ? w : h, rotation % 180 == 0 ? h : w)).getBounds2D();
		t.preConcatenate(AffineTransform.getTranslateInstance(-turned.getX(), -turned.getY()));
		return t;
	}

	protected String getDAString() {
		return "/" + fontKey() + " " + num(font.getSize2D()) + " Tf" + rgb(textColor, " rg") + rgb(borderColor, " RG"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** A colour as its operator, empty without a colour. */
	static String rgb(Color color, String operator) {
		float[] c = color == null ? null : color.getRGBColorComponents(null);
		return c == null ? "" : " " + num(c[0]) + " " + num(c[1]) + " " + num(c[2]) + operator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private String fontKey() {
		String f = font.getFamily();
		return "Serif".equals(f) ? "TiRo" : "Monospaced".equals(f) ? "Cour" : "Helv"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private static String num(double v) {
		return FormWidget.numberFormat.format(v);
	}

	private void writeDA() {
		if (dictionary != null) {
			dictionary.put("DA", new PdfEncoding(getDAString())); //$NON-NLS-1$
		}
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		d.put("DA", new PdfEncoding(getDAString())); //$NON-NLS-1$
		d.put("Q", new PdfInteger(alignHorizontal)); //$NON-NLS-1$
		if (intent != null) {
			d.put("IT", new PdfName(intent)); //$NON-NLS-1$
		}
		if (rotation != 0) {
			d.put("Rotate", new PdfInteger(rotation)); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfObject it = dict.get("IT"); //$NON-NLS-1$
		intent = it != null ? it.getStringValue() : null;
		PdfObject q = dict.get("Q"); //$NON-NLS-1$
		int qv = q != null ? q.intValue() : 0;
		alignHorizontal = qv;
		PdfObject rot = dict.get("Rotate"); //$NON-NLS-1$
		rotation = rot != null ? rot.intValue() : 0;
		// The C colour of a free text is its fill; the border colour is DA's RG.
		borderColor = Color.black;
		PdfObject da = dict.get("DA"); //$NON-NLS-1$
		if (da != null) {
			readDA(da.getText());
		}
	}

	private void readDA(String da) {
		String[] t = da.trim().split("\\s+"); //$NON-NLS-1$
		String fontName = "Helv"; //$NON-NLS-1$
		float size = 12;
		for (int i = 0; i < t.length; i++) {
			if ("Tf".equals(t[i]) && i >= 2) { //$NON-NLS-1$
				fontName = t[i - 2].startsWith("/") ? t[i - 2].substring(1) : t[i - 2]; //$NON-NLS-1$
				size = parse(t[i - 1], 12);
			} else if ("rg".equals(t[i]) && i >= 3) { //$NON-NLS-1$
				textColor = new Color(clamp(parse(t[i - 3], 0)), clamp(parse(t[i - 2], 0)), clamp(parse(t[i - 1], 0)));
			} else if ("RG".equals(t[i]) && i >= 3) { //$NON-NLS-1$
				borderColor = new Color(clamp(parse(t[i - 3], 0)), clamp(parse(t[i - 2], 0)), clamp(parse(t[i - 1], 0)));
			} else if ("g".equals(t[i]) && i >= 1) { //$NON-NLS-1$
				float v = clamp(parse(t[i - 1], 0));
				textColor = new Color(v, v, v);
			}
		}
		String family = fontName.startsWith("Ti") ? "Serif" : fontName.startsWith("Co") ? "Monospaced" : "SansSerif"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		font = new Font(family, Font.PLAIN, 1).deriveFont(size <= 0 ? 12 : size);
	}

	private static float parse(String s, float def) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static float clamp(float v) {
		return Math.max(0, Math.min(1, v));
	}

	/**
	 * @return the box that holds the text, in the annotation's own space
	 */
	protected Rectangle2D getBox() {
		return new Rectangle2D.Double(0, 0, rectangle.width, rectangle.height);
	}

	/**
	 * Writes the box and the text as the normal appearance stream.
	 */
	public PdfStreamObject updateAppearanceStream() {
		PdfDictionary d = getDictionary();
		writeDictionary(d);
		Rectangle2D box = getBox();
		StringBuilder sb = new StringBuilder("q\n1 0 0 1 ").append(num(box.getX())).append(' ').append(num(box.getY())).append(" cm\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (color != null) {
			float[] c = color.getRGBColorComponents(null);
			sb.append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(" rg\n"); //$NON-NLS-1$
			sb.append("0 0 ").append(num(box.getWidth())).append(' ').append(num(box.getHeight())).append(" re f\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (borderWidth > 0 && borderColor != null) {
			sb.append(num(borderWidth)).append(" w").append(rgb(borderColor, " RG ")).append(num(borderWidth / 2)).append(' ').append(num(borderWidth / 2)).append(' ') //$NON-NLS-1$
					.append(num(box.getWidth() - borderWidth)).append(' ').append(num(box.getHeight() - borderWidth)).append(" re S\n"); //$NON-NLS-1$
		}
		double[] m = new double[6];
		getTextTransform(false).getMatrix(m);
		sb.append(num(m[0])).append(' ').append(num(m[1])).append(' ').append(num(m[2])).append(' ').append(num(m[3])).append(' ').append(num(m[4])).append(' ').append(num(m[5])).append(" cm\n"); //$NON-NLS-1$
		sb.append("BT\n").append(getDAString()).append('\n'); //$NON-NLS-1$
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Vector lines = wrapText(getContents(), frc, false, null);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			double w = font.getStringBounds(line, frc).getWidth();
			sb.append("1 0 0 1 ").append(num(getTextX(w))).append(' ').append(num((rotation % 180 == 0 ? box.getHeight() : box.getWidth()) - getBaseline(i))).append(" Tm\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(new String(PdfEncoding.toLiteral(line, true, false))).append(" Tj\n"); //$NON-NLS-1$
		}
		sb.append("ET\nQ\n"); //$NON-NLS-1$
		PdfDictionary fonts = new PdfDictionary();
		fonts.put(fontKey(), CoreFont.forName(fontKey()).toDictionary());
		PdfDictionary res = new PdfDictionary();
		res.put("Font", fonts); //$NON-NLS-1$
		PdfStreamObject form = putAppearance(d, new double[] { 0, 0, rectangle.width, rectangle.height }, res, sb.toString().getBytes());
		appearanceChanged = false;
		return form;
	}
}
