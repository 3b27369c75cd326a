package com.solvalio.pdf.annotations.widgets;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetText;
import com.solvalio.pdf.annotations.ui.AnnotationContext;
import com.solvalio.pdf.annotations.ui.MultiLineFieldEditor;
import com.solvalio.pdf.annotations.ui.SingleLineFieldEditor;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.document.impl.DefaultFonts;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.form.impl.Barcode;
import com.solvalio.pdf.form.acroform.FormGraphics;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.ColorValue;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.content.operators.MoveText;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SaveState;
import com.solvalio.pdf.content.operators.SetColor;
import com.solvalio.pdf.rendering.operators.SetDashPattern;
import com.solvalio.pdf.content.operators.SetFont;
import com.solvalio.pdf.content.operators.SetLineWidth;
import com.solvalio.pdf.rendering.operators.SetTextLeading;
import com.solvalio.pdf.content.operators.ShowText;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.ByteArrayBuilder;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.content.ContentExtractor;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class TextFieldWidget extends FormWidget implements WidgetText {

	private String lastText = null;
	private Vector lineTexts = new Vector();
	private Vector lineBreaks = new Vector();
	private static String barcodeErrorText = "Error drawing barcode"; //$NON-NLS-1$
	public static final double TEXT_SCALE = 2;

	private static class TextTokenizer {
		private int position;
		private String text;
		private char delimiter;

		public TextTokenizer(String text) {
			this.text = text;
		}

		/**
		 * Splits on newline, CR, CRLF, space and comma. A space or newline is consumed and
		 * reported through getDelimiter, while a comma stays at the end of its token. Returns null
		 * once the text is used up, and an empty string for two delimiters in a row.
		 */
		public String nextToken() {
			if (position >= text.length())
				return null;

			StringBuffer sb = new StringBuffer();
			while (position < text.length()) {
				char c = text.charAt(position++);
				if (c == '\n') {
					delimiter = c;
					return sb.toString();
				} else if (c == '\r') {
					// A CR followed by LF is one line break, so "a\r\nb" gives "a" then "b" with
					// no empty token between.
					if (position < text.length() && text.charAt(position) == '\n')
						position++;

					delimiter = '\n';
					return sb.toString();
				} else if (c == ' ') {
					delimiter = c;
					return sb.toString();
				} else if (c == ',') {
					sb.append(c);
					delimiter = c;
					return sb.toString();
				} else {
					sb.append(c);
				}
			}

			// The last token has no delimiter of its own, so getDelimiter still reports the one
			// from the token before.
			return sb.toString();
		}

		public char getDelimiter() {
			return delimiter;
		}
	}

	private TextMeasurer textMeasurer = new TextMeasurer();
	private static final BasicStroke outlineStroke = new BasicStroke(1.0f);
	private static final AffineTransform identityTransform = AffineTransform.getScaleInstance(1, 1);

	public TextFieldWidget(double scale, FormField2 widgetDict, ElementContext context) {
		super(scale, widgetDict, context);
	}

	public double getTextInset() {
		// The inset is the border width plus 2 points, then adjusted by the field.
		double inset = getBorderWidth() + 2;

		return ((FormTextField) field).adjustInset(inset);
	}

	public int getMaxLength() {
		return ((FormTextField) getField()).getMaxLength();
	}

	public void setMaxLength(int iMaxLen) {
		((FormTextField) getField()).setMaxLen(iMaxLen);
	}

	public void revalidate() {
		// if values change we must update the appearance stream
		try {
			updateAppearance(false);
		} catch (Exception ex) {
			if (DebugLog.isEnabled())
				ex.printStackTrace();
		}
	}

	public void fieldValueChanged() throws PDFException {
		updateAppearance(true);
	}

	public void updateAppearance(boolean onlyContent) throws PDFException {
		// Barcode fields are drawn by the barcode in paint, so no text appearance is generated for
		// them.
		if (isReadOnly())
			return;

		// if we need to autosize the text
		if (needsAutoSize())
			autoFitFontSize();

		// Password values are replaced with bullet characters of the same length, and the
		// appearance stream is not written for password fields, so the real value only reaches the
		// on-screen content.
		String value = encodeText(getTextField().getValue());
		if (isPassword() && value != null) {
			// we need to fill the field with password characters
			char[] chars = value.toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = '\u2022';
			value = new String(chars);
		}

		// onlyContent true keeps the existing background and border and rebuilds only the Tx text
		// block.
		Vector content = buildContent(value, onlyContent);

		if (dictionary != null && !isPassword()) {
			writeAppearanceStream(dictionary, getField().getAcroForm().getDefaultResources(), content, onlyContent);
		}
		// now we need to update the marked content in the page
		updateMarkedContent(content, onlyContent);
	}

	public boolean isReadOnly() {
		return ((FormTextField) getField()).isBarcodeField();
	}

	private boolean isFormattedField() {
		Barcode fb = ((FormTextField) getField()).getBarcode();
		if (fb != null && fb.generatesAppearance())
			return true;

		return false;
	}

	public void paint(Graphics g) {
		if (isReadOnly()) {
			Graphics2D g2d = (Graphics2D) g;
			Barcode fb = ((FormTextField) getField()).getBarcode();

			AffineBox ttb = PdfUtil.getRotatedBox(Math.toRadians(-getRotation()), getRectangle());

			// Points to millimetres: 72 points are one inch, which is 25.4 mm. For example, 144pt
			// becomes 50.8 mm. The scale after this undoes it, since 72 / 25.4 ≈ 2.8346 points per
			// mm.
			double mmwidth = Math.abs(ttb.size.getX()) / 72 * 25.4;
			double mmheight = Math.abs(ttb.size.getY()) / 72 * 25.4;

			AffineTransform at = g2d.getTransform();

			g2d.transform(ttb.transform);
			// scale from millimetres to points
			g2d.scale(2.834645669291339, 2.834645669291339);
			try {
				fb.draw(g2d, mmwidth, mmheight, getTextField().getValue());
			} catch (Exception e) {
				if (DebugLog.isEnabled())
					e.printStackTrace();

				// When drawing the barcode fails with a context present, the transform is reset
				// before the normal appearance is painted; otherwise an error box is drawn at
				// barcode scale.
				if (getContext() != null) {
					g2d.setTransform(at);
					super.paint(g);
				} else {
					FormGraphics.drawError(g2d, mmwidth, mmheight, barcodeErrorText);
				}
			} finally {
				g2d.setTransform(at);
			}
		} else {
			super.paint(g);
		}
	}

	public boolean isMultiLine() {
		return ((FormTextField) field).isMultiLine();
	}

	public boolean doNotScroll() {
		return ((FormTextField) field).isDoNotScroll();
	}

	public Vector wrapLines(String text, double width) {
		return wrapText(text, width, new Vector());
	}

	/**
	 * Results are cached in lastText, lineTexts and lineBreaks; calling again with the same text
	 * returns the cached lines even if the width or font changed, so callers that change either
	 * must set lastText to null first. The method is synchronized because of this shared cache.
	 */
	public synchronized Vector wrapText(String text, double width, Vector lineBreak) {
		Vector lines = new Vector();

		if (text == null || !isMultiLine()) {
			lines.add(text);
			return lines;
		}

		// check there is multiple lines to display
		StringTokenizer st = new StringTokenizer(text, " ,\r\n", true);// //$NON-NLS-1$
		if (!st.hasMoreTokens()) {
			lines.add(text);
			return lines;
		}

		if (width <= 0) {
			lines.add(text);
			return lines;
		}

		TextTokenizer tt = new TextTokenizer(text);

		String word = tt.nextToken();
		if (word == null) {
			lines.add(text);
			return lines;
		}

		// check if we have a new value
		if (PdfUtil.isEqual(lastText, text)) {
			// Cache hit: the caller's lineBreak vector gets the stored flags, where 0 marks a
			// wrapped line and 1 a hard newline.
			lineBreak.addAll(lineBreaks);
			lines.addAll(lineTexts);
			return lines;
		}

		lastText = text;
		lineTexts.clear();
		lineBreaks.clear();

		StringBuffer sb = new StringBuffer();
		while (word != null) {
			// measure the width of the current line
			StringBuffer sbTest = new StringBuffer(sb.toString());
			sbTest.append(word);
			char cText[] = sbTest.toString().toCharArray();
			if (getTextStyle().getWidth(cText, textMeasurer) <= width) {
				// we can still add the word to the current line
				sb.append(word);
			} else if (sb.length() > 0) {
				// we have reached the end of our line so append it and start a new one
				lineBreaks.add(new Integer(0));
				lineTexts.add(sb.toString());
				// now we can only add this word if its less then one line
				char[] twchars = word.toCharArray();
				if (getTextStyle().getWidth(twchars, textMeasurer) > width) {
					// we need to break the word up here
					sb = breakWord(word, width);
				} else {
					sb = new StringBuffer(word);
				}
			} else {
				// we need to break this word up into pieces
				sb = breakWord(word, width);
			}

			// A hard newline ends the line whatever its width and is recorded with flag 1, so a
			// blank line in the value gives an empty entry here.
			if (tt.getDelimiter() == '\n' || tt.getDelimiter() == '\r') {
				lineBreaks.add(new Integer(1));
				lineTexts.add(sb.toString());
				sb = new StringBuffer();
			} else if (tt.getDelimiter() == ' ') {
				// now add the delimiter
				sb.append(' ');
			}
			word = tt.nextToken();
		}

		// if we have a partial line then we need to display it
		if (sb.length() > 0) {
			// sometimes strings are just one word so need to check here
			if (getTextStyle().getWidth(sb.toString().toCharArray(), textMeasurer) <= width) {
				lineBreaks.add(new Integer(0));
				lineTexts.add(sb.toString());
			} else {
				StringBuffer sbb = breakWord(sb.toString(), width);
				if (sbb.length() > 0) {
					lineBreaks.add(new Integer(0));
					lineTexts.add(sbb.toString());
				}
			}
		}

		// now update the caller's vectors
		lineBreak.addAll(lineBreaks);
		lines.addAll(lineTexts);
		return lines;
	}

	/**
	 * Splits a word that is wider than the field. Each full piece goes straight into lineTexts and
	 * lineBreaks as a side effect, and the leftover piece is returned for the caller to continue
	 * the line. An empty word returns an empty buffer.
	 */
	private StringBuffer breakWord(String word, double width) {
		StringBuffer sb = new StringBuffer();

		// if no word then return
		if (word.length() == 0)
			return sb;

		sb.append(word.charAt(0));
		getTextStyle().getWidth(sb.toString().toCharArray(), textMeasurer);

		for (int iChar = 1; iChar < word.length(); iChar++) {
			sb.append(word.charAt(iChar));

			// A space never triggers a break, so trailing spaces can run past the width instead of
			// starting a new line.
			if (getTextStyle().getWidth(sb.toString().toCharArray(), textMeasurer) > width
					&& word.charAt(iChar) != ' ') {
				// we just went over so we remove the last char and add the line
				lineBreaks.add(new Integer(0));
				// Drops the character that overflowed, which then starts the next piece. A single
				// character wider than the field still becomes a one-character piece.
				lineTexts.add(sb.substring(0, sb.length() - 1));
				// now test our last char again
				sb = new StringBuffer();
				sb.append(word.charAt(iChar));

				getTextStyle().getWidth(sb.toString().toCharArray(), textMeasurer);
			}
		}

		if (sb.length() > 0)
			return sb;
		else
			return new StringBuffer();
	}

	public JComponent createComponent(Point2D ptWinDev, IPDFActionHandler actionController) {
		if (isMultiLine()) {
			return new MultiLineFieldEditor(this, ptWinDev, actionController);
		} else {
			return new SingleLineFieldEditor(this, ptWinDev, actionController);
		}
	}

	/**
	 * @return the isComb
	 */
	public boolean isCombFormat() {
		// A comb layout needs the comb flag, a max length above 0 and a single line; otherwise the
		// text is laid out normally.
		if (getTextField().isComb() && getTextField().getMaxLength() > 0 && !getTextField().isMultiLine())
			return true;

		return false;
	}

	/**
	 * @return the password
	 */
	public boolean isPassword() {
		return getTextField().isPasswordField();
	}

	private void updateMarkedContent(Vector markedContent, boolean preserveAnnotContent) {
		AnnotationContext pmb = getContext();

		if (pmb != null) {
			ContentExtractor ce = (ContentExtractor) pmb.getContentSource();
			Vector pageCont = ce.getContent();
			if (pageCont == null) {
				pageCont = new Vector();
			}

			int bmc = 0;
			if (preserveAnnotContent) {
				// Only the range between the BMC and EMC markers is replaced, so the rest of the
				// page content (background and border) stays as it is. With no marker (-1) the new
				// content is appended at the end.
				Hashtable hMC = getMarkedContentRange(pageCont);
				bmc = PdfUtil.toInt(hMC.get("bmcIndex")); //$NON-NLS-1$
				// The range covers BMC through EMC inclusive, hence the +1. For example, bmc 3 and
				// emc 7 remove 5 operators.
				int range = PdfUtil.toInt(hMC.get("emcIndex")) - bmc + 1; //$NON-NLS-1$

				if (bmc > -1) {
					// we need to remove this content
					while (range > 0) {
						// remove it from the page
						pageCont.remove(bmc);
						range--;
					}
				} else {
					bmc = pageCont.size();
				}
			} else {
				// if we are rewriting the whole thing then remove it all
				pageCont.clear();
			}
			// now add this marked content into our page cont
			PdfUtil.insertAll(pageCont, markedContent, bmc);
		} else {
			try {
				setAppearance(AppearanceFactory.create(getAppearanceRect(), getAppearanceState(), null));
				markDirty(false);
			} catch (Exception ex) {
			}
		}
	}

	private void writeAppearanceStream(PdfDictionary dict, PdfDictionary dr, Vector markedContent, boolean preserveContent)
			throws PDFException {
		if (dict == null) {
			return;
		}

		PdfDictionary ap = (PdfDictionary) dict.get("AP");

		if (ap == null) {
			ap = new PdfDictionary();
			dict.put("AP", ap);
		}

		PdfObject downAppearance = ap.get("N");

		PdfContentStream buff = new PdfContentStream();

		// now write the marked content
		int mc = 0;
		while (mc < markedContent.size()) {
			((DrawOperator) markedContent.get(mc)).write(buff);
			mc++;
		}

		AffineBox ttb = PdfUtil.getRotatedBox(Math.toRadians(getRotation()), getRectangle());

		// An existing appearance keeps its resources and only gets a new BBox, Matrix and content.
		// A new stream is built only when N is missing or null, and a non-stream N is left alone.
		if (downAppearance != null && !(downAppearance instanceof PDFNull)) {
			if (downAppearance instanceof PdfStreamObject) {
				PdfStreamObject stream = (PdfStreamObject) downAppearance;

				// calculate the new bounding box
				PdfArray bbox = new PdfArray();
				bbox.add(new PdfNumber(0.0));
				bbox.add(new PdfNumber(0.0));
				bbox.add(new PdfNumber(Math.abs(ttb.size.getX())));
				bbox.add(new PdfNumber(Math.abs(ttb.size.getY())));
				stream.put("BBox", bbox);

				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(ttb.transform.getScaleX()));
				matrix.add(new PdfNumber(ttb.transform.getShearY()));
				matrix.add(new PdfNumber(ttb.transform.getShearX()));
				matrix.add(new PdfNumber(ttb.transform.getScaleY()));
				matrix.add(new PdfNumber(ttb.transform.getTranslateX()));
				matrix.add(new PdfNumber(ttb.transform.getTranslateY()));
				stream.put("Matrix", matrix);

				// Splices the new marked content in place of everything from "/Tx" up to and
				// including the last "EMC" (txEnd + 3 skips its three letters), keeping what comes
				// before and after.
				if (preserveContent) {
					// we may have other markers in there we need to write everything out again but leave
					// our marked content in the right spot
					byte original[] = stream.getStreamData();
					// The stream bytes are turned into a string only to find marker positions; the
					// prefix and suffix are copied from the original bytes.
					String ostr = new String(original, StandardCharsets.ISO_8859_1);
					int txStart = ostr.indexOf("/Tx"); //$NON-NLS-1$
					int txEnd = ostr.lastIndexOf("EMC"); //$NON-NLS-1$

					ByteArrayBuilder newContent = new ByteArrayBuilder(512);

					if (txStart < 0) {
						// there is no current tx marker so we need to just add it to the end
						newContent.append(original);
						newContent.append((byte) ' ');
						newContent.append(buff.toByteArray());
					} else {
						newContent.append(Arrays.copyOfRange(original, 0, txStart));
						newContent.append(buff.toByteArray());

						if (txEnd != -1) {
							newContent.append(Arrays.copyOfRange(original, txEnd + 3, original.length));
						}
					}

					stream.setStreamData(newContent.getBytes());
				} else {
					stream.setStreamData(buff.toByteArray());
				}

				if (stream.get("FormType") == null)
					stream.put("FormType", new PdfInteger(1));
			}
		} else {
			PdfStreamObject stream = new PdfStreamObject();

			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber(0.0));
			bbox.add(new PdfNumber(0.0));
			bbox.add(new PdfNumber(Math.abs(ttb.size.getX())));
			bbox.add(new PdfNumber(Math.abs(ttb.size.getY())));
			stream.put("BBox", bbox);

			// only add the matrix if we have a rotation
			if (getRotation() != 0) {
				// write out a matrix to rotate the aligment of this stream
				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(ttb.transform.getScaleX()));
				matrix.add(new PdfNumber(ttb.transform.getShearY()));
				matrix.add(new PdfNumber(ttb.transform.getShearX()));
				matrix.add(new PdfNumber(ttb.transform.getScaleY()));
				matrix.add(new PdfNumber(ttb.transform.getTranslateX()));
				matrix.add(new PdfNumber(ttb.transform.getTranslateY()));
				stream.put("Matrix", matrix);
			}

			// and the resources
			if (dr != null)
				stream.put("Resources", dr.copy());
			else {
				// we have no resource dictionary so make one
				PdfDictionary fontDict = new PdfDictionary();
				fontDict.put("Type", new PdfName("Font"));
				fontDict.put("Subtype", new PdfName("Type1"));
				fontDict.put("Name", new PdfName(getDefaultAppearance().getFontName()));
				fontDict.put("BaseFont", new PdfName(getTextStyle().getBaseFontName()));
				fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));

				PdfDictionary fontResources = new PdfDictionary();
				fontResources.set(getDefaultAppearance().getFontName(), fontDict);

				PdfDictionary resources = new PdfDictionary();
				resources.put("Font", fontResources);
				stream.put("Resources", resources);
			}

			// now add the stream
			stream.setStreamData(buff.toByteArray());

			// and stream it back to the dictionary
			ap.set("N", stream);
		}
	}

	/**
	 * Builds the background and border content for this text field
	 */
	private Vector buildBorderAndBackground(double width, double height) throws PDFException {
		Vector content = new Vector();

		// now do the background if there is one
		if (getBackground() != null) {
			// compute the background color
			float fillCol[] = {
					(float) getBackground().getRed() / 255f,
					(float) getBackground().getGreen() / 255f,
					(float) getBackground().getBlue() / 255f};

			// now we need to paint the fields background
			content.add(new SetColor(fillCol, null, false));

			GeneralPath gp = new GeneralPath(new Rectangle2D.Double(0, 0, width, height));
			content.add(new PathPaint(gp, "f", null));
		}

		// next paint the border if we have a border
		if (getBorderWidth() > 0) {
			// beveled and inset borders get a two-tone frame
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				// A bevel uses a white top edge and a darker background colour at the bottom
				// (light gray without a background); an inset uses gray and light gray.
				boolean isBevel = (getBorderStyle() == 'B');
				Color topColor = isBevel ? Color.white : Color.gray;

				// create the bevel colors for the top section
				float topCol[] = {
						(float) topColor.getRed() / 255,
						(float) topColor.getGreen() / 255,
						(float) topColor.getBlue() / 255};

				Color bottomColor = isBevel && getBackground() != null
						? getBackground().darker()
						: Color.gray.brighter();

				float bottomCol[] = {
						(float) bottomColor.getRed() / 255,
						(float) bottomColor.getGreen() / 255,
						(float) bottomColor.getBlue() / 255};

				// Compute Polygons for the top and bottom sections
				GeneralPath topShape = new GeneralPath();
				topShape.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				topShape.lineTo((float) getBorderWidth(), (float) (height - getBorderWidth()));
				topShape.lineTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				topShape.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2
						* getBorderWidth()));
				topShape.lineTo((float) getBorderWidth() * 2, (float) (height - 2
						* getBorderWidth()));
				topShape.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				topShape.closePath();

				GeneralPath bottomShape = new GeneralPath();
				bottomShape.moveTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				bottomShape.lineTo((float) (width - getBorderWidth()), (float) getBorderWidth());
				bottomShape.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				bottomShape.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				bottomShape.lineTo((float) (width - 2 * getBorderWidth()), (float) getBorderWidth() * 2);
				bottomShape.lineTo((float) (width - 2 * getBorderWidth()), (float) (height - 2
						* getBorderWidth()));
				bottomShape.closePath();

				// now fill in the top a bottom portions
				content.add(new SetColor(topCol, null, false));
				content.add(new PathPaint(topShape, "f", null));

				// now the bottom
				content.add(new SetColor(bottomCol, null, false));
				content.add(new PathPaint(bottomShape, "f", null));
			}

			// if the border color is present then we draw this border
			if (getBorderColor() != null) {
				// paint the border
				float borderCol[] = {
						(float) getBorderColor().getRed() / 255,
						(float) getBorderColor().getGreen() / 255,
						(float) getBorderColor().getBlue() / 255};

				// set the stroke color for the border
				content.add(new SetColor(borderCol, null, true));

				// set it's widths
				if (getBorderWidth() != 1)
					content.add(new SetLineWidth((float) getBorderWidth()));

				if (getBorderStyle() == 'D') {
					if (getDashPattern() == null)
						setDashPattern(new float[] {3});

					content.add(new SetDashPattern(getDashPattern(), 0.0f));
				}

				GeneralPath borderPath = null;
				if (getBorderStyle() == 'U') {
					borderPath = new GeneralPath(new Line2D.Double(0, getBorderWidth() / 2,
							width, getBorderWidth() / 2));
				} else {
					if (isCombFormat() && (getBorderStyle() == 'S' || getBorderStyle() == 'D')) {
						// create a general path from the lines and paint it
						GeneralPath orthPath = new GeneralPath();

						// Comb cells get maxLength − 1 divider lines. For example, max length 4 on
						// a 100-wide field puts lines at x = 25, 50 and 75.
						for (int idx = 0; idx < getMaxLength() - 1; idx++) {
							orthPath.moveTo((float) (((idx + 1) * width) / getMaxLength()),
									(float) (height - getBorderWidth()));
							orthPath.lineTo((float) (((idx + 1) * width) / getMaxLength()),
									((float) getBorderWidth()) / 2);
						}
						content.add(new PathPaint(orthPath, "s", null));
					}

					// The stroke is centred on the path, so insetting by half the border width
					// keeps the whole border inside the box.
					borderPath = new GeneralPath(new Rectangle2D.Double(getBorderWidth() / 2,
							getBorderWidth() / 2, width
									- getBorderWidth(),
							height
									- getBorderWidth()));
				}

				content.add(new PathPaint(borderPath, "s", null));
			}
		}

		return content;
	}

	private Vector buildContentStream(String value, double width, double height, Vector content) throws PDFException {
		if (content == null)
			content = new Vector();

		// Text is wrapped in a /Tx marked-content section, the marker that updateMarkedContent and
		// writeAppearanceStream search for when they replace the text later.
		content.add(new MarkedContentTag("Tx"));

		content.add(new BeginText());

		// clip the background and border drawing
		content.add(new ClipRect(new Rectangle2D.Double(0, 0, width, height)));
		content.add(new ClipPath());

		// Sets the size before SetFont is emitted so the Tf operator carries the actual size and
		// not 0.
		if (getDefaultAppearance().getTextSize() == 0) {
			// a zero size in the default appearance takes the size of the text style
			applyFontSize(getTextStyle().getSize());
		}

		content.add(new SetFont(getTextStyle(), getDefaultAppearance().getFontName()));

		// set the color for the field
		content.add(new SetColor(
				getDefaultAppearance().getColor(),
				getDefaultAppearance().getColorSpace(),
				false));

		// only add text when there is a value
		if (!PdfUtil.isEmpty((Object) value)) {
			FontMetricsInfo textStyle = getTextStyle();

			if (!isMultiLine()) {
				// determine the x,y offset within the rectangle for the text field
				double yOff = computeVerticalOffset(textStyle, height);

				if (isCombFormat()) {
					// we need to add the text out one character at a time
					content.add(new MoveText(0.0, yOff));

					// determine the size of each cell
					double combWidth = getCombWidth();

					// now adjust the offset based on the left or right alignment
					if (getHorzTextAlign() == 4) {
						// Right alignment in comb mode skips the empty leading cells. For example,
						// maxLength 10 with 6 characters shifts 4 cells.
						content.add(new MoveText(combWidth * (getMaxLength() - value.length()), 0.0));
					} else if (getHorzTextAlign() == 0) {
						// Integer division rounds the empty cells down. For example, (10 − 5) / 2
						// = 2 cells, not 2.5.
						content.add(new MoveText(combWidth * ((getMaxLength() - value.length()) / 2), 0.0));
					}

					byte asText[] = textStyle.encode(value, false);

					// Each encoded byte is shown alone inside its cell; this assumes one byte per
					// character of value, because the offset uses value.substring(c, c + 1).
					for (int c = 0; c < asText.length; c++) {
						// center each character in its cell
						double xOff = computeTextOffset(value.substring(c, c + 1), getTextStyle(),
								combWidth, 0);
						content.add(new MoveText(xOff, 0.0));

						byte lastByte[] = new byte[] {
								asText[c]};

						content.add(new ShowText(PdfEncoding.toChars(lastByte), null));
						// Moves to the start of the next cell: the centring offset plus the
						// remainder add up to exactly combWidth.
						content.add(new MoveText(combWidth - xOff, 0.0));
					}
				} else {
					char charValue[] = toGlyphChars(value, getTextStyle());
					double xOff = computeTextOffset(value, textStyle, width,
							getHorzTextAlign());
					content.add(new MoveText(xOff, yOff));

					if (charValue != null && charValue.length > 0)
						content.add(new ShowText(charValue, null));
				}
			} else {
				// now we need to compute a multi line entry
				content.addAll(buildMultiLineContent(value, textStyle, width, height));
			}
		}

		// now wrap up the content
		content.add(new EndText());

		// Restore then Save leaves the graphics state saved again after the text, so the state
		// change from the clip is undone before any content that follows.
		content.add(new RestoreState());
		content.add(new SaveState());

		return content;
	}

	private Vector buildMultiLineContent(String value, FontMetricsInfo textStyle, double width,
			double height) {
		Vector content = new Vector();

		double topMargin;
		double ascent;
		double startY;

		Vector lines = wrapLines(value, width - 2 * getTextInset());
		ascent = ((FormTextField) field).getLeading(textStyle.getLineHeight());
		topMargin = ((FormTextField) field).getTopMargin(2.0);
		// The baseline of the first line sits one leading below the top margin. Later lines move
		// down by that same leading through MoveText.
		startY = height - topMargin - ascent;

		// next determine the y offset
		if (lines != null && lines.size() > 0) {
			// now we have to do the first line here by positioning the cursor at the
			// start of the line and performing the text alignment
			String line = (String) lines.get(0);
			char charValue[] = toGlyphChars(line, getTextStyle());

			double lastLineWidth;
			double xOff = computeTextOffset(line, textStyle, width, getHorzTextAlign());
			double lastXOff = xOff;

			content.add(new MoveText(xOff, startY));
			content.add(new SetTextLeading(ascent));
			if (charValue != null && charValue.length > 0)
				content.add(new ShowText(charValue, null));

			// draw the remaining lines (1..n) and offset them each time
			for (int c = 1; c < lines.size(); c++) {
				line = (String) lines.get(c);

				// all future lines are offset from the last line
				xOff = computeTextOffset(line, textStyle, width, getHorzTextAlign());
				// Td moves are relative, so each line moves by the difference from the previous
				// line's x. For example, offsets 10 then 25 emit a move of +15.
				lastLineWidth = xOff - lastXOff;
				lastXOff = lastLineWidth + lastXOff;

				// subtract the diffrence
				content.add(new MoveText(lastLineWidth, -ascent));

				// now push this text to the stream
				charValue = toGlyphChars(line, getTextStyle());

				if (charValue != null && charValue.length > 0)
					content.add(new ShowText(charValue, null));
			}
		}

		return content;
	}

	public double getCombWidth() {
		// Comb width is 0 unless the field is comb, has a max length above 0 and is single-line,
		// which also keeps this division away from zero.
		if (!isCombFormat())
			return 0;

		return getRectangle().getWidth() / getTextField().getMaxLength();
	}

	// alignment 4 is right, 0 is centered, anything else is left
	private double computeTextOffset(String value, FontMetricsInfo textStyle, double width, int halign) {

		value = PdfUtil.sanitize(value);

		char tbuff[] = value.toCharArray();
		double tWidth = textStyle.getWidth(tbuff, textMeasurer);

		// now adjust the offset based on the left or right alignment
		double xOff = 0;
		if (halign == 4) {
			xOff = width - tWidth - getTextInset();
		} else if (halign == 0) {
			// Centring ignores the inset, and text wider than the field gets a negative offset.
			xOff = (width - tWidth) / 2;
		} else {
			xOff = getTextInset();
			// Left-aligned single-line text too wide for the insets starts at twice the border
			// width, so more of it stays visible.
			if (width - 2 * xOff < tWidth && !isMultiLine())
				xOff = getBorderWidth() * 2;
		}

		return xOff;
	}

	private double computeVerticalOffset(FontMetricsInfo textStyle, double height) {
		double yOff = 0;
		// first determine the vertical alignment of this text within the field
		int valign = ((FormTextField) field).getVerticalAlign(0);
		if (valign == 3)
			yOff = textStyle.getDescent();
		else if (valign == 1)
			yOff = height - ((FormTextField) field).getTopMargin(2.0) - textStyle.getAscent();
		else
			yOff = (height - textStyle.getAscent() + textStyle.getDescent()) / 2;

		return yOff;
	}

	public FormTextField getTextField() {
		return (FormTextField) field;
	}

	public double stringWidth(String value) {
		if (value == null)
			return 0;

		byte asText[] = getTextStyle().encode(value, false);
		return getTextStyle().getWidth(PdfEncoding.toChars(asText), textMeasurer);
	}

	public double charWidth(char value) {
		byte asText[] = getTextStyle().encode(Character.toString(value), false);
		return getTextStyle().getWidth(PdfEncoding.toChars(asText), textMeasurer);
	}

	public void paintExistingContent(Graphics2D g2d) {
		AnnotationContext pmb = getContext();

		if (pmb != null) {
			ContentExtractor ce = (ContentExtractor) pmb.getContentSource();

			Vector content = ce.getContent();
			Hashtable markedInfo = getMarkedContentRange(content);

			// now find the begining of the marked content
			int bmc = PdfUtil.toInt(markedInfo.get("bmcIndex")); //$NON-NLS-1$

			// without a marked section paint everything
			if (bmc == -1)
				bmc = content.size();

			int idx = 0;

			Rectangle2D cbox = ce.getBBox();
			Rectangle2D bbox = getRectangle();

			// Skips painting when the content box has no width or no height, which would make the
			// scale below divide by zero.
			if (Math.abs(cbox.getMinX() - cbox.getMaxX()) >= 1.0E-16
					&& Math.abs(cbox.getMinY() - cbox.getMaxY()) >= 1.0E-16) {
				AffineTransform at = g2d.getTransform();

				// take into account the rotation matrix
				AffineBox ttb = PdfUtil.getRotatedBox(Math.toRadians(getRotation()), getRectangle());
				g2d.transform(new AffineTransform(ttb.transform.getScaleX(), -ttb.transform.getShearY(),
						ttb.transform.getShearX(), -ttb.transform.getScaleY(), ttb.transform.getTranslateX(),
						Math.abs(ttb.transform.getTranslateY() - bbox.getHeight())));

				// begin setting up our graphics so we can paint the Contents
				g2d.scale((bbox.getMinX() - bbox.getMaxX()) / (cbox.getMinX() - cbox.getMaxX()),
						(bbox.getMinY() - bbox.getMaxY()) / (cbox.getMinY() - cbox.getMaxY()));
				g2d.translate(-cbox.getX(), -cbox.getY());

				ContentStreamWriter pdfg2d = new ContentStreamWriter(g2d);

				// paint the content that comes before the marked content
				while (idx < bmc) {
					((DrawOperator) content.elementAt(idx)).render(pdfg2d);

					idx++;
				}

				// and put the graphics back the way we found it
				g2d.setTransform(at);
			}
		}
	}

	public void paintText(Graphics2D g2d) {
		drawText(g2d, getTextField().getValue());
	}

	public void drawText(Graphics2D g2d, String value) {
		if (value == null || value.length() == 0)
			return;

		double width = getRectangle().getWidth();
		double height = getRectangle().getHeight();
		FontMetricsInfo textStyle = getTextStyle();

		// save our state so we can reset where we left off
		AffineTransform at = g2d.getTransform();

		if (getRotation() % 360 != 0) {
			AffineBox ttb = PdfUtil.getRotatedBox(Math.toRadians(-getRotation()), getRectangle());
			width = Math.abs(ttb.size.getX());
			height = Math.abs(ttb.size.getY());

			// set the transform just like a normal field
			g2d.transform(ttb.transform);
		}

		double xOff = computeTextOffset(value, textStyle, width, getHorzTextAlign());
		// The y flip that follows makes this centre the text by its ascent and descent in screen
		// coordinates, unlike computeVerticalOffset.
		double yOff = (height + textStyle.getAscent() - textStyle.getDescent()) / 2;

		if (isCombFormat()) {
			// we need to add the text out one character at a time
			g2d.translate(0, yOff);
			g2d.scale(1, -1);

			// determine the size of each cell
			double combWidth = getCombWidth();

			// now adjust the offset based on the left or right alignment
			if (getHorzTextAlign() == 4) {
				g2d.translate(combWidth * (getMaxLength() - value.length()), 0);
			} else if (getHorzTextAlign() == 0) {
				g2d.translate(combWidth * ((getMaxLength() - value.length()) / 2), 0);
			}

			byte asText[] = textStyle.encode(value, false);

			for (int c = 0; c < value.length(); c++) {
				// center each character in its cell
				double xLocOff = computeTextOffset(value.substring(c, c + 1), textStyle, combWidth,
						0);

				g2d.translate(xLocOff, 0);
				ContentStreamWriter pdfg2d = new ContentStreamWriter(g2d);

				pdfg2d.getGraphicsState().setFillColor(new ColorValue(getTextColor().getRGB()));
				textStyle.drawChars(new char[] {(char) (asText[c] & 0xFF)}, pdfg2d, outlineStroke, identityTransform);

				g2d.translate(combWidth - xLocOff, 0);
			}
		} else if (isMultiLine()) {
			g2d.translate(0, getTextField().getTopMargin(2.0) + textStyle.getLineHeight());
			g2d.scale(1, -1);

			double rectWidth = getRectangle().getWidth();
			// Under 90 or 270 degree rotation the wrap width comes from the rectangle's height.
			if (getRotation() % 180 != 0) {
				rectWidth = getRectangle().getHeight();
			}

			Vector lines = wrapLines(value, rectWidth - 2 * getTextInset());
			double lastXOff;
			for (int i = 0; i < lines.size(); i++) {
				lastXOff = computeTextOffset(PdfUtil.asString(lines.get(i)), textStyle,
						width, getHorzTextAlign());

				g2d.translate(lastXOff, 0);
				byte[] asText = textStyle.encode((String) lines.get(i), false);
				ContentStreamWriter pdfg2d = new ContentStreamWriter(g2d);

				pdfg2d.getGraphicsState().setFillColor(new ColorValue(getTextColor().getRGB()));
				textStyle.drawChars(PdfEncoding.toChars(asText), pdfg2d, outlineStroke, identityTransform);

				// Undoes this line's x offset and moves down one line height in the flipped space.
				g2d.translate(-lastXOff, -textStyle.getLineHeight());
			}
		} else {
			// position the text at its aligned offset
			g2d.translate(xOff, yOff);
			g2d.scale(1, -1);

			byte[] asText = textStyle.encode(value, false);
			ContentStreamWriter pdfg2d = new ContentStreamWriter(g2d);

			pdfg2d.getGraphicsState().setFillColor(new ColorValue(getTextColor().getRGB()));
			textStyle.drawChars(PdfEncoding.toChars(asText), pdfg2d, outlineStroke, identityTransform);
		}

		// restore the transform
		g2d.setTransform(at);
	}

	protected void prepareAppearance(PdfDictionary apDict, AppearanceContext apdb, RenderContext memento, double translatedRotation)
			throws PDFException {
		PdfDictionary dr = null;
		if (apdb != null)
			dr = apdb.getResources(null, false);

		if (isPassword()) {
			FontMetricsInfo tso = DefaultFonts.getDefaultFont();
			if (getTextStyle() != null)
				tso = tso.deriveSize(getTextStyle().getSize());

			setTextStyle(tso);
		}

		// Barcode fields whose barcode does not generate an appearance keep their existing
		// appearance stream.
		if (isReadOnly() && !isFormattedField())
			return;

		PdfDictionary ap = (PdfDictionary) apDict.get("AP");

		if (PdfUtil.isEmpty((Object) ((FormTextField) getField()).getValue())) {
			// there is no value to add to this field so just strip it
			writeAppearanceStream(apDict, dr, buildContent("", true), true); //$NON-NLS-1$
		} else {

			// A value is only drawn into the appearance for a non-password field when there is no
			// AP yet or the AcroForm asks for appearances to be regenerated.
			if (!isPassword() && (ap == null || getField().getAcroForm().needsAppearances())) {

				// build the content for the current value
				writeAppearanceStream(apDict, dr, buildContent(((FormTextField) getField()).getValue(), true), true);

			}

		}
	}

	private Vector buildContent(String value, boolean preserveContent) throws PDFException {
		AffineBox ttb = PdfUtil.getRotatedBox(Math.toRadians(getRotation()), getRectangle());

		Vector backBorder = null;
		// background and border content is only built when the whole content is rewritten
		if (!preserveContent)
			backBorder = buildBorderAndBackground(Math.abs(ttb.size.getX()), Math.abs(ttb.size.getY()));

		// next perform our text content on top
		return buildContentStream(value, Math.abs(ttb.size.getX()), Math.abs(ttb.size.getY()), backBorder);
	}

	public double getFontSize() {
		return getTextStyle().getLineHeight();
	}

	public boolean isCombField() {
		if (!isReadOnly())
			return super.isCombField();

		return isFormattedField();
	}

	public void applyTextStyle(FontMetricsInfo textStyle) {
		boolean needsRedraw = false;
		// a new font size
		if (textStyle.getSize() != getDefaultAppearance().getTextSize()) {
			// switching to or from a zero size needs a redraw
			if (textStyle.getSize() == 0 ||
					getDefaultAppearance().getTextSize() == 0)
				needsRedraw = true;
		}

		super.applyTextStyle(textStyle);

		if (needsRedraw) {
			// we need to redraw this field as the size has changed
			getTextField().invalidateAppearance();
		}
	}

	/**
	 * True if we need to auto size this text field.
	 */
	public boolean needsAutoSize() {
		// a font size of 0 means auto size
		if (getDefaultAppearance().getTextSize() == 0) {
			return true;
		}

		return false;
	}

	public void autoFitFontSize() {
		double width = getRectangle().getWidth();
		double height = getRectangle().getHeight();

		// At 90 or 270 degrees the text runs along the rectangle's height, so width and height are
		// swapped.
		if (getRotation() % 180 != 0) {
			width = getRectangle().getHeight();
			height = getRectangle().getWidth();
		}

		// maximum font size relative to the field height
		float maxHeightForBorder = (float) (height * 0.62);

		float fontSize;
		if (isMultiLine())
			fontSize = Math.min(12, maxHeightForBorder);
		else
			fontSize = Math.min(42, maxHeightForBorder);

		// determine the width of the text we are encoding in this field
		String value = getTextField().getValue();

		// if there is no value then nothing to set the font to
		if (value == null)
			return;

		if (!getTextField().isMultiLine()) {
			// scale the current font size so the text fills the available width
			FontMetricsInfo baseStyle = getTextStyle();
			char cVal[] = value.toCharArray();
			double tWidth = baseStyle.getWidth(cVal, textMeasurer);

			// leave the inset free on each side
			double availWidth = width - (2 * getTextInset());
			// The ratio of available width to measured width scales the current size. For example,
			// 90pt available and 180pt measured at size 12 gives 0.5 × 12 = 6. Empty text measures
			// 0, which makes the ratio infinite, and the min with fontSize then caps it.
			double neededFont = availWidth / tWidth;
			float fontSizeFloat = (float) neededFont * baseStyle.getSize();

			fontSizeFloat = Math.max(4f, fontSizeFloat);

			// adjust our font size to make it fit
			baseStyle = baseStyle.deriveSize(Math.min(fontSize, fontSizeFloat));

			setTextStyle(baseStyle);
		} else {
			// we need to see if all the lines of text will fit
			lastText = null;
			Vector lines = wrapLines(value, width - (2 * getTextInset()));
			int neededLines = lines.size();

			// a trailing newline counts as an extra line
			if (value.endsWith("\n")) //$NON-NLS-1$
				neededLines++;

			FontMetricsInfo baseStyle = getTextStyle();

			double heightNeeded = (neededLines * baseStyle.getLineHeight() +
					(LayoutConstants.PADDING_FACTOR * 2 * getTextField().getTopMargin(2.0))) + baseStyle.getDescent();
			if (heightNeeded < height) {
				if (baseStyle.getSize() < fontSize) {
					// Grows in 0.1 steps until the text no longer fits or the size passes
					// fontSize, then backs off one step. For example, with fontSize 12 and a start
					// of 10, it stops at the first size whose height is too large and ends 0.1
					// below it.
					while (heightNeeded < height && (baseStyle.getSize() <= fontSize)) {
						// grow the size by 0.1 and recalculate how many lines we need
						baseStyle = baseStyle.deriveSize(Math.min(fontSize + 0.1f, baseStyle.getSize() + 0.1f));
						setTextStyle(baseStyle);

						// compute the height that we would need
						lastText = null;
						lines = wrapLines(value, width - (2 * getTextInset()));
						neededLines = lines.size();
						// a trailing newline counts as an extra line
						if (value.endsWith("\n")) //$NON-NLS-1$
							neededLines++;

						heightNeeded = (neededLines * baseStyle.getLineHeight() +
								(LayoutConstants.PADDING_FACTOR * 2 * getTextField().getTopMargin(2.0)))
								+ baseStyle.getDescent();
					}

					// now we are too large so back off one step
					baseStyle = baseStyle.deriveSize(baseStyle.getSize() - 0.1f);
					setTextStyle(baseStyle);

					lastText = null;
				}

			} else if (heightNeeded > height) {
				// we need to do the reverse
				while (heightNeeded > height && (baseStyle.getSize() > 4)) {
					// shrink the size by 0.1 and recalculate how many lines we need
					baseStyle = baseStyle.deriveSize(Math.max(4f, baseStyle.getSize() - 0.1f));
					setTextStyle(baseStyle);

					// compute the height that we would need
					lastText = null;
					lines = wrapLines(value, width - (2 * getTextInset()));
					neededLines = lines.size();

					// a trailing newline counts as an extra line
					if (value.endsWith("\n")) //$NON-NLS-1$
						neededLines++;

					heightNeeded = (neededLines * baseStyle.getLineHeight() +
							(LayoutConstants.PADDING_FACTOR * 2 * getTextField().getTopMargin(2.0))) + baseStyle.getDescent();
				}

				lastText = null;
			}
		}
	}

	public String getTypeName() {
		return Messages.bundle.getString("TextField"); //$NON-NLS-1$
	}

}
