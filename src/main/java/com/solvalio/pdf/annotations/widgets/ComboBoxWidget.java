/*
 * Generates and updates the PDF appearance stream of a combo-box form widget, and supplies a Swing
 * component for editing it. refreshAppearance reads the choice field's display value and
 * auto-sizes the font when the default appearance gives size zero. It builds a vector of content
 * operators through createContent and buildContent, writes them into the annotation's /AP /N
 * stream with buildNormalAppearance, and passes the same vector to applyContents.
 * prepareAppearance follows the same path while rendering. Text placement and font sizing both use
 * the same border-offset rule.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetCombo;
import com.solvalio.pdf.annotations.ui.ComboBoxComponent;
import com.solvalio.pdf.form.acroform.ChoiceFieldBase;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.content.operators.MoveText;
import com.solvalio.pdf.content.operators.SaveState;
import com.solvalio.pdf.content.operators.SetColor;
import com.solvalio.pdf.content.operators.SetFont;
import com.solvalio.pdf.content.operators.ShowText;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.ByteArrayBuilder;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;

public class ComboBoxWidget extends FormWidgetAnnotation implements WidgetCombo {

	public ComboBoxWidget(double aFieldVersion, FormField2 aField, ElementContext context) {
		super(aFieldVersion, aField, context);
		setBorderWidth(1);
	}

	@Override
	public JComponent createComponent(Point2D pageOrigin, IPDFActionHandler actionHandler) {
		// The component is placed relative to the page origin and reports user actions to the
		// given handler.
		return new ComboBoxComponent(this, pageOrigin, actionHandler);
	}

	/**
	 * Appends to the given vector, or to a new one when it is null, so base content built earlier
	 * comes first. Emits the Tx marked-content tag, a clip to the area from (1,1), font and
	 * colour, and then EndText and SaveState.
	 */
	protected Vector buildContent(String aText, double aWidth, double aHeight, Vector aContentVector) {
		if (aContentVector == null) {
			aContentVector = new Vector();
		}

		// A size of zero means auto-size; if nothing has set a size yet, the font metrics' own
		// size is used.
		if ((getDefaultAppearance().getFontSize() == 0)) {
			setFontSize(getFontMetrics().getFontSize());
		}

		aContentVector.add(new MarkedContentTag("Tx"));
		aContentVector.add(new ClipRect(new Rectangle2D.Double(1, 1, aWidth, aHeight)));
		aContentVector.add(new ClipPath());
		aContentVector.add(new SetFont(getFontMetrics(), getDefaultAppearance().getFontName()));
		aContentVector.add(new SetColor(getDefaultAppearance().getColorSpace(), getDefaultAppearance().getColorValues(), false));

		// Empty text gets no MoveText or ShowText, leaving only the tag, clip, font and colour.
		if (!PdfUtil.isEmpty((Object) aText)) {

			Point2D origin = computeTextOrigin(aText, getFontMetrics(), aWidth, aHeight, getHorzTextAlign());
			aContentVector.add(new MoveText(origin.getX(), origin.getY()));
			aContentVector.add(new ShowText(encodeText(aText, getFontMetrics()), null));
		}

		aContentVector.add(new EndText());
		aContentVector.add(new SaveState());

		return aContentVector;
	}

	public ChoiceFieldBase getComboField() {
		// The field must be a ChoiceFieldBase, otherwise this cast throws ClassCastException.
		return (ChoiceFieldBase) field;
	}

	public void fieldValueChanged() throws PDFException {
		// A value change always counts as a field appearance change, so an existing stream has
		// only its Tx section replaced.
		refreshAppearance(true);
	}

	@Override
	public void refreshAppearance(boolean aFieldAppearanceChanged) throws PDFException {
		ChoiceFieldBase formField = getComboField();
		// The stored value is mapped to its display value and then to display text before it is
		// drawn.
		String fldValue = toDisplayText(formField.getDisplayValue(formField.getValue()));

		if (getDefaultAppearance().getFontSize() == 0) {
			// The size is fitted before the content is built, so SetFont and text placement use
			// the fitted size.
			adjustFontSize(fldValue);
		}

		Vector contents = createContent(fldValue, aFieldAppearanceChanged);

		// Without an annotation dictionary no /AP stream is written, but applyContents still
		// receives the content.
		if (dictionary != null) {
			buildNormalAppearance(dictionary, formField.getAcroForm().getDefaultResources(), contents, aFieldAppearanceChanged);
		}

		applyContents(contents, aFieldAppearanceChanged);
	}

	private Vector createContent(String fldValue, boolean aFieldAppearanceChanged) throws PDFException {
		AffineBox box = PdfUtil.getRotatedBox(Math.toRadians(getRotation()), getRectangle());

		Vector contents = null;
		// When the field appearance has not changed, the whole stream is rewritten, so base
		// content is built first. A changed appearance instead splices only the text content into
		// the existing stream.
		if (!aFieldAppearanceChanged) {
			contents = buildBaseContent(Math.abs(box.size.getX()), Math.abs(box.size.getY()));
		}

		contents = buildContent(fldValue, Math.abs(box.size.getX()), Math.abs(box.size.getY()), contents);
		return contents;
	}

	/**
	 * Padding starts at 2. For style S with border width 1, x = 2 + max(2,1) = 4; for style B with
	 * width 3, x = 2 + max(2,6) = 8. With width 100 and text width 40, hAlign 4 gives 100-40-4 =
	 * 56, and hAlign 0 gives (100-40)/2 = 30, ignoring padding. Other values keep the left
	 * padding.
	 */
	private Point2D computeTextOrigin(String aText, FontMetricsInfo metrics, double width, double height, int hAlign) {
		double fontWidth = metrics.getTextWidth(PdfUtil.normalizeText(aText).toCharArray(),
				new TextMeasurer());
		double x = 2;
		if (getBorderStyle() == 'D' || getBorderStyle() == 'S') {
			x += Math.max(x, getBorderWidth());
		}
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			x += Math.max(x, getBorderWidth() * 2);
		}

		if (hAlign == 4) {
			// right justify
			x = width - fontWidth - x;
		}
		else if (hAlign == 0) {
			x = (width - fontWidth) / 2;
		}

		// Example: height 20, ascent 10, descent 2 gives y = (20-10+2)/2 = 6.
		double y = (height - metrics.getAscent() + metrics.getDescent()) / 2;

		return new Point2D.Double(x, y);
	}

	/**
	 * If N is missing or is a reference, a new direct stream replaces it. A direct stream is
	 * updated in place. Any other direct object is left unchanged.
	 */
	public void buildNormalAppearance(PdfDictionary annotDict,
			PdfDictionary fontDict, Vector aContentVector,
			boolean aFieldAppearanceChanged) throws PDFException {
		if (annotDict == null)
			return;

		PdfDictionary appearDict = (PdfDictionary) annotDict.get("AP");
		if (appearDict == null) {
			appearDict = new PdfDictionary();
			annotDict.set("AP", appearDict);
		}

		PdfObject normalApp = appearDict.get("N");

		AffineBox box = PdfUtil.getRotatedBox(Math.toRadians(getRotation()), getRectangle());

		PdfContentStream contentStream = new PdfContentStream();
		// Each element must be a DrawOperator; all are serialized before any branch, so each
		// branch uses the same bytes.
		for (int i = 0; i < aContentVector.size(); i++) {
			DrawOperator op = (DrawOperator) aContentVector.get(i);
			op.writeTo(contentStream);
		}

		if (!(normalApp == null || normalApp instanceof PdfReference)) {

			if (normalApp != null && normalApp instanceof PdfStreamObject) {
				PdfStreamObject donPdfObj = (PdfStreamObject) normalApp;

				PdfArray bBox = new PdfArray();
				bBox.add(new PdfNumber(0));
				bBox.add(new PdfNumber(0));
				bBox.add(new PdfNumber(Math.abs(box.size.getX())));
				bBox.add(new PdfNumber(Math.abs(box.size.getY())));
				donPdfObj.set("BBox", bBox);

				// Existing streams always get a Matrix, unlike new streams, which get one only
				// when rotated.
				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(box.transform.getScaleX()));
				matrix.add(new PdfNumber(box.transform.getShearY()));
				matrix.add(new PdfNumber(box.transform.getShearX()));
				matrix.add(new PdfNumber(box.transform.getScaleY()));
				matrix.add(new PdfNumber(box.transform.getTranslateX()));
				matrix.add(new PdfNumber(box.transform.getTranslateY()));
				donPdfObj.set("Matrix", matrix);

				if (aFieldAppearanceChanged) {
					byte[] origBytes = donPdfObj.getBytes();
					// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets
					// in origBytes.
					String origStr = new String(origBytes, StandardCharsets.ISO_8859_1);
					
					//-- Add the field resources to the existing appearance stream
					applyResources(donPdfObj, fontDict);
					
					// Replace the marked /Tx ... EMC section of the existing stream with the new content
					int beginIndex = origStr.indexOf("/Tx");
					int endIndex = origStr.lastIndexOf("EMC");

					byte[] newBytes = null;
					if (beginIndex < 0) {
						// Without a Tx marker, the whole stream is replaced by the new content.
						newBytes = contentStream.getBytes();
					} else {
						// Keeps bytes before the first "/Tx" and after the last "EMC" (3 bytes
						// long). For example, "q /Tx BMC ... EMC Q" becomes "q " + new content + "
						// Q".
						byte[] beginString = Arrays.copyOfRange(origBytes, 0, beginIndex);
						byte[] endString = Arrays.copyOfRange(origBytes, endIndex + 3, origBytes.length);
						ByteArrayBuilder buffer = new ByteArrayBuilder();
						buffer.append(beginString);
						buffer.append(contentStream.getBytes());
						buffer.append(endString);
						newBytes = buffer.toByteArray();
					}

					donPdfObj.setData(newBytes);
				} else {
					// An unchanged appearance is fully rewritten, including the base content built
					// in createContent.
					donPdfObj.setData(contentStream.getBytes());
				}

			}

		} else {

			PdfStreamObject donPdfObj = new PdfStreamObject();

			PdfArray bBox = new PdfArray();
			bBox.add(new PdfNumber(0));
			bBox.add(new PdfNumber(0));
			bBox.add(new PdfNumber(Math.abs(box.size.getX())));
			bBox.add(new PdfNumber(Math.abs(box.size.getY())));
			donPdfObj.set("BBox", bBox);

			// An unrotated stream omits Matrix, so PDF's default identity matrix applies.
			if (getRotation() != 0) {
				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(box.transform.getScaleX()));
				matrix.add(new PdfNumber(box.transform.getShearY()));
				matrix.add(new PdfNumber(box.transform.getShearX()));
				matrix.add(new PdfNumber(box.transform.getScaleY()));
				matrix.add(new PdfNumber(box.transform.getTranslateX()));
				matrix.add(new PdfNumber(box.transform.getTranslateY()));
				donPdfObj.set("Matrix", matrix);
			}

			if (fontDict != null) {
				// A copy is stored, so later edits to the stream's resources do not touch the
				// passed dictionary.
				donPdfObj.set("Resources", fontDict.copy());
			} else {
				// With no resources given, a minimal Type1 WinAnsiEncoding font is registered
				// under the default appearance's font name.
				PdfDictionary aFontDict = new PdfDictionary();
				aFontDict.set("Type", new PdfName("Font"));
				aFontDict.set("Subtype", new PdfName("Type1"));
				aFontDict.set("Name", new PdfName(getDefaultAppearance().getFontName()));
				aFontDict.set("BaseFont", new PdfName(getFontMetrics().getBaseFontName()));
				aFontDict.set("Encoding", new PdfName("WinAnsiEncoding"));

				PdfDictionary pdfFF = new PdfDictionary();
				pdfFF.add(getDefaultAppearance().getFontName(), aFontDict);
				PdfDictionary resources = new PdfDictionary();
				resources.set("Font", pdfFF);

				donPdfObj.set("Resources", resources);
			}

			donPdfObj.setData(contentStream.getBytes());
			// This also replaces an N entry that was a reference.
			appearDict.add("N", donPdfObj);

		}

	}

	/**
	 * An empty value always regenerates a blank appearance. Otherwise the appearance is rebuilt
	 * only when /AP is absent or the AcroForm asks for appearances; an existing /AP is otherwise
	 * kept.
	 */
	protected void prepareAppearance(PdfDictionary annotDict, AppearanceContext context, RenderContext renderContext, double aRotation) throws PDFException {
		PdfDictionary fieldDict = null;
		if (context != null) {
			fieldDict = context.getResources(null, false);
		}

		// Read before buildNormalAppearance, which would create /AP.
		PdfDictionary appearDict = (PdfDictionary) annotDict.get("AP");
		if (PdfUtil.isEmpty((Object) ((ChoiceFieldBase) getField()).getValue())) {
			buildNormalAppearance(annotDict, fieldDict, createContent("", true), true);
			return;
		}

		if (appearDict == null || getField().getAcroForm().needsAppearances()) {
			buildNormalAppearance(annotDict, fieldDict, createContent(toDisplayText(getComboField().getDisplayValue(getComboField().getValue())), true), true);
		}
	}

	public void adjustFontSize(String aText) {
		double width = getRectangle().getWidth();
		double height = getRectangle().getHeight();
		// Any rotation that is not a multiple of 180 swaps width and height.
		if (getRotation() % 180 != 0) {
			width = getRectangle().getHeight();
			height = getRectangle().getWidth();
		}

		// Caps the size at 62% of the height, and never above 42.
		float bulledHeight = (float) Math.min(42, height * 0.62);

		if (aText == null) {
			return;
		}

		FontMetricsInfo metrics = getFontMetrics();

		double borderOffset = 2;
		if (getBorderStyle() == 'D' || getBorderStyle() == 'S') {
			borderOffset += Math.max(borderOffset, getBorderWidth());
		}
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			borderOffset += Math.max(borderOffset, getBorderWidth() * 2);
		}

		double fontWidth = width - 2 * borderOffset - 7;

		// Scales the current size so the text fills the space, then floors it at 4 before applying
		// the cap. Example: width 100, style S, border width 1 gives offset 4 and space 100-8-7 =
		// 85. Text 50 wide at size 12 gives 85/50*12 = 20.4, capped at min(42, 20*0.62) = 12.4. If
		// the text width is zero, the division gives infinity and the cap applies.
		float h = Math.max(4, (float) (fontWidth / metrics.getTextWidth(aText.toCharArray(), new TextMeasurer())) * metrics.getFontSize());
		h = Math.min(bulledHeight, h);
		setFontSize(metrics.normalizeFontSize(h));
	}

	@Override
	public String getWidgetType() {
		// The label is looked up in the localized messages under the key "ComboBox".
		return Messages.getString("ComboBox");
	}
}
