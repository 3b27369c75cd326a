package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetList;
import com.solvalio.pdf.annotations.ui.ListBoxComponent;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipPath;
import com.solvalio.pdf.content.operators.ClipRect;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.EndMarkedContent;
import com.solvalio.pdf.content.operators.EndText;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.content.operators.MoveText;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SetColor;
import com.solvalio.pdf.content.operators.SetFont;
import com.solvalio.pdf.content.operators.SetMatrix;
import com.solvalio.pdf.content.operators.ShowText;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.ByteArrayBuilder;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.encoding.Encodings;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A list box that contain either one selection or multiple selections.
 *
 */
public class ListBoxWidget extends FormWidgetAnnotation implements WidgetList {

	/**
	 * Create a new list box
	 * 
	 * @param ix
	 * @param field
	 * @param context
	 */
	public ListBoxWidget(double ix, FormField2 field, ElementContext context) {
		super(ix, field, context);
	}

	public JComponent createComponent(Point2D p, IPDFActionHandler actionHandler) {
		return new ListBoxComponent(this, p, actionHandler);
	}

	/**
	 * Creates the contents stream for the list box's visual formatting
	 * 
	 * @param selected
	 *            The selected values
	 */
	private Vector buildValueAppearance(Vector selected, boolean existingAppearanceStream) throws PDFException {
		AffineBox tb = PdfUtil.getTransformedBox(Math.toRadians(getRotation()), getRectangle());

		Vector selectionContent = null;
		if (!existingAppearanceStream)
			selectionContent = buildSelectionContent(Math.abs(tb.extent.getX()), Math.abs(tb.extent.getY()));

		return buildContentStream(selected, Math.abs(tb.extent.getX()), Math.abs(tb.extent.getY()), selectionContent);
	}

	/**
	 * Creates the content operands for the list box's contents (list of items with some possibly selected
	 * and highlighted)
	 * 
	 * @param selected
	 *            Selected values
	 * @param width
	 *            width of field
	 * @param height
	 *            height of field
	 * @param existingOperands
	 *            Optional operands for underlying widget, just append content
	 * @return Vector of operands to draw the list box text fields
	 */
	@Override
	protected Vector buildContentStream(Vector selected, double width, double height, Vector existingOperands) {
		/**
		 * Operands to fill the content stream
		 */
		Vector operands = new Vector();
		if (existingOperands != null)
			operands = existingOperands;

		// Apply the text style's size when no font size is set
		if (getDefaultAppearance().getSize() == 0) {
			setFontSize(getTextStyle().getSize());
		}

		FontMetricsInfo fontInfo = getTextStyle();

		double rowHeight = fontInfo.getLineHeight();

		operands.add(new MarkedContentTag("Tx")); //$NON-NLS-1$
		operands.add(new BeginText());

		double borderWidth = (getBorderStyle() == 'U') ? 1 : Math.max(1, getBorderWidth());
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I')
			borderWidth = borderWidth * 2;

		// The clip insets the text area by the border on every side, so a field of width 100 with
		// border 2 clips to 96 wide; beveled and inset styles count their border twice.
		operands.add(new ClipRect(new Rectangle2D.Double(borderWidth, borderWidth, width - 2 * borderWidth, height - 2 * borderWidth)));
		int[] selectedOptions = getListField().getSelectedIndices(selected);
		double offsetY = 0;
		if (selectedOptions != null && selectedOptions.length >= 1) {
			// Bottom edge of the first selected row, measured down from the top; with border 1,
			// row height 12 and first selection at index 4, this is 1 + 5 * 12 = 61.
			double initialOffset = borderWidth + (selectedOptions[0] + 1) * rowHeight;
			// preset the scroll location to show first selection
			if (initialOffset - height >= 0)
				offsetY = initialOffset - height + borderWidth;
		}

		// Turn on highlighting for all selected elements
		if (selectedOptions.length > 0) {

			// When the background already equals the selection blue, a darker shade is used so
			// highlighted rows stay visible against it.
			if (getBackground() != null
					&& PdfUtil.colorsEqual(getBackground(), new Color(0.502F, 0.651F, 0.871F))) {
				// set the fill color of rect to the darker of background
				operands.add(new SetColor(getBackground().darker().getColorComponents(null), null, false));
			} else
				// otherwise use the standard text selection color
				operands.add(new SetColor(new float[] { 0.502F, 0.651F, 0.871F }, null, false));
		}

		for (int index = 0; index < selectedOptions.length; index++) {
			// Draw a selection box
			int offset = selectedOptions[index] + 1;
			// Rows are laid out from the top down in PDF space, so row n (1-based) starts at
			// height - n * rowHeight, inset by the border and shifted by the scroll offset.
			Rectangle2D.Double rect = new Rectangle2D.Double(borderWidth, height - (offset) * (rowHeight) - borderWidth + offsetY, width - 2 * borderWidth, rowHeight);
			try {
				operands.add(new PathPaint(new GeneralPath(rect), "f", null)); //$NON-NLS-1$
			} catch (PDFException e) {
				// ignored
			}
		}

		operands.add(new ClipPath());

		operands.add(new SetFont(getTextStyle(), getDefaultAppearance().getFontName()));

		// Text starts one row-step above the first line: each option first moves down by rowHeight
		// and then draws, and the baseline sits a descent above the row's bottom.
		operands.add(new SetMatrix(new AffineTransform(1.0, 0.0, 0.0, 1.0, 1.0, height + fontInfo.getDescent() - 2.0 + offsetY)));

		Vector options = getListField().getExportOptions();

		if (options != null && options.size() > 0) {
			boolean foundSelected = false;

			double borderOffset = (getBorderStyle() != 'U') ? getBorderWidth() : 0;
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				borderOffset = getBorderWidth() * 2;
			}

			operands.add(new MoveText(borderOffset, 0));

			for (int index = 0; index < options.size(); index++) {
				String o = getListField().getDisplayOption(index);

				// Selection is matched on export values, while the drawn text comes from the
				// display option at the same index.
				if (selected.contains(options.get(index))) {
					// A color is emitted only when the selected state changes from the previous
					// row, which keeps the stream short; white for selected rows and the default
					// appearance color otherwise.
					if (index == 0 || !foundSelected) {
						// selected color
						operands.add(new SetColor(new float[] { 1 }, null, false));
					}
					operands.add(new MoveText(0, -rowHeight));

					if (o != null) {
						String szTextStr = buildText(o, Encodings.getDefault());
						operands.add(new ShowText(szTextStr, null));
					}
					foundSelected = true;

				} else {
					if (index == 0 || foundSelected) {
						// default color
						operands.add(new SetColor(getDefaultAppearance().getColor(), getDefaultAppearance().getFillColor(), false));
					}
					operands.add(new MoveText(0, -rowHeight));
					if (o != null) {
						String szTextStr = buildText(o, Encodings.getDefault());
						operands.add(new ShowText(szTextStr, null));
					}
					foundSelected = false;
				}
			}
		}

		// close text block
		operands.add(new EndText());

		// Restore graphics state
		operands.add(new RestoreState());

		operands.add(new EndMarkedContent());

		return operands;
	}

	/**
	 * 
	 * Writes the appearance operands to the selected dictionary taking into account the transform and creating Form
	 * XObject definitions as necessary.
	 * 
	 * @param descriptor
	 * @param resources
	 * @param operands
	 * @throws com.solvalio.pdf.PDFException
	 */
	@Override
	public void writeAppearance(PdfDictionary descriptor, PdfDictionary resources, Vector operands,
			boolean existingAppearanceStream) throws PDFException {
		if (descriptor == null)
			return;

		PdfDictionary ap = (PdfDictionary) descriptor.get("AP"); //$NON-NLS-1$
		if (ap == null) {
			ap = new PdfDictionary();
			descriptor.put("AP", ap); //$NON-NLS-1$
		}

		PdfObject n = ap.get("N"); //$NON-NLS-1$

		/**
		 * Transform boxes used in creating the matrix
		 */
		AffineBox tb = PdfUtil.getTransformedBox(Math.toRadians(getRotation()), getRectangle());

		PdfContentStream cs2 = new PdfContentStream();
		// write the operands into the content stream
		for (int index = 0; index < operands.size(); index++) {
			((DrawOperator) operands.get(index)).writeTo(cs2);
		}

		if (n != null) {

			if (!(n instanceof PdfReference)) {
				if (n != null && n instanceof PdfStreamObject) {
					PdfStreamObject stream = (PdfStreamObject) n;

					PdfArray bbox = new PdfArray();
					bbox.add(new PdfNumber(0.0)); // x
					bbox.add(new PdfNumber(0.0)); // y
					bbox.add(new PdfNumber(Math.abs(tb.extent.getX()))); // w
					bbox.add(new PdfNumber(Math.abs(tb.extent.getY()))); // h
					stream.put("BBox", bbox); //$NON-NLS-1$

					PdfArray matrix = new PdfArray();
					matrix.add(new PdfNumber(tb.transform.getScaleX()));
					matrix.add(new PdfNumber(tb.transform.getShearY()));
					matrix.add(new PdfNumber(tb.transform.getShearX()));
					matrix.add(new PdfNumber(tb.transform.getScaleY()));
					matrix.add(new PdfNumber(tb.transform.getTranslateX()));
					matrix.add(new PdfNumber(tb.transform.getTranslateY()));

					stream.put("Matrix", matrix); //$NON-NLS-1$

					if (existingAppearanceStream) {
						byte[] origByteArray = stream.toBytes();
						writeResources(stream, resources);
						String s = new String(origByteArray, java.nio.charset.StandardCharsets.ISO_8859_1);

						// When an appearance stream already exists, only the part between the
						// first Tx marked content and the last EMC is replaced, and any content
						// before or after it is kept.
						int firstMarkedContent = s.indexOf("/Tx"); //$NON-NLS-1$
						int endingMarkedContent = s.lastIndexOf("EMC"); //$NON-NLS-1$

						ByteArrayBuilder dataBuffer = new ByteArrayBuilder(512);
						// If there is no Tx marker, the old content is dropped completely and the
						// new operands replace it.
						if (firstMarkedContent < 0) {
							dataBuffer.append(cs2.toBytes());
						} else {
							dataBuffer.append(TextEncoder.encode(s.substring(0, firstMarkedContent)));
							dataBuffer.append(cs2.toBytes());

							if (endingMarkedContent != -1)
								dataBuffer.append(TextEncoder.encode(s.substring(endingMarkedContent + 3, s.length())));
						}

						stream.setData(dataBuffer.toByteArray());
					} else {
						stream.setData(cs2.toBytes());
					}
				}

				// An N entry that is neither a reference nor a stream is left unchanged; only a
				// missing or referenced N gets a new stream below.
				return;
			}

		}

		PdfStreamObject stream = new PdfStreamObject();
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0.0)); // x
		bbox.add(new PdfNumber(0.0)); // y
		bbox.add(new PdfNumber(Math.abs(tb.extent.getX()))); // w
		bbox.add(new PdfNumber(Math.abs(tb.extent.getY()))); // h
		stream.put("BBox", bbox); //$NON-NLS-1$

		// An unrotated field needs no Matrix, because the identity transform is the default.
		if (getRotation() != 0) {
			PdfArray matrix = new PdfArray();
			matrix.add(new PdfNumber(tb.transform.getScaleX()));
			matrix.add(new PdfNumber(tb.transform.getShearY()));
			matrix.add(new PdfNumber(tb.transform.getShearX()));
			matrix.add(new PdfNumber(tb.transform.getScaleY()));
			matrix.add(new PdfNumber(tb.transform.getTranslateX()));
			matrix.add(new PdfNumber(tb.transform.getTranslateY()));
			stream.put("Matrix", matrix); //$NON-NLS-1$
		}

		if (resources != null)
			stream.put("Resources", resources); //$NON-NLS-1$
		stream.setData(cs2.toBytes());

		ap.set("N", stream); //$NON-NLS-1$
	}

	@Override
	public void fieldValueChanged() throws PDFException {
		refreshAppearance(true);
	}

	@Override
	public void refreshAppearance(boolean existingAppearanceStream) throws PDFException {
		if (getDefaultAppearance().getSize() == 0) {
			updateFontSize();
		}

		Vector v = buildValueAppearance(getListField().getValues(), existingAppearanceStream);

		if (dictionary != null)
			writeAppearance(dictionary, getField().getFieldData().getAppearanceContext(), v, existingAppearanceStream);

		updateMarkedContent(v, existingAppearanceStream);
	}

	public ListBoxField getListField() {
		return (ListBoxField) field;
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext res, RenderContext op, double scale)
			throws PDFException {
		PdfDictionary r = null;
		if (res != null) {
			r = res.getResources(null, false);
		}

		ListBoxField lbf = (ListBoxField) getField();

		PdfDictionary ap = (PdfDictionary) dict.get("AP"); //$NON-NLS-1$
		if (lbf.getValues() != null && lbf.getValues().size() != 0) {
			// A stored appearance is regenerated only when the field data is dirty; when there are
			// no values, the empty appearance is always rebuilt.
			if (ap == null || getField().getFieldData().isDirty()) {
				/*
				 * There's no appearance stream, or the field data is dirty,
				 * so build our own appearance stream.
				 */
				writeAppearance(dict, r, buildValueAppearance(lbf.getValues(), true), true);
			}
		} else {
			writeAppearance(dict, r, buildValueAppearance(new Vector(), true), true);
		}
	}

	/**
	 * Set the font size of the annotation so that the longest option fits the field width, limited by the
	 * field height.
	 */
	@Override
	public void updateFontSize() {
		double widgetWidth = getRectangle().getWidth();
		double widgetHeight = getRectangle().getHeight();
		// For 90 or 270 degree rotations the text runs along the rectangle's height, so width and
		// height are swapped.
		if (getRotation() % 180 != 0) {
			// vertical field
			widgetHeight = getRectangle().getWidth();
			widgetWidth = getRectangle().getHeight();
		}

		// Font size is capped at 12 and at 62% of the field height.
		float availableHeight = (float) Math.min(12, 0.62 * widgetHeight);
		FontMetricsInfo fontMetrics = getTextStyle();
		
		double borderOffset = 2;
		if (getBorderStyle() == 'D' || getBorderStyle() == 'S') {
			// Dashed and solid borders add at least 2 more units, and beveled and inset borders at
			// least 2 or twice the border width, on top of the base 2.
			borderOffset += Math.max(borderOffset, getBorderWidth());
		}

		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			borderOffset += Math.max(borderOffset, getBorderWidth() * 2);
		}

		// string of text width, for finding the width of the longest element
		double maxWidth = 0;
		Vector options = getListField().getDisplayOptions();
		for (int index = 0; index < options.size(); index++) {
			String text = options.get(index).toString();
			double width = fontMetrics.measureWidth(text.toCharArray(), new TextMeasurer());
	
			if (width > maxWidth)
				maxWidth = width;
		}

		// The longest option, measured at the current size, is scaled to fit the usable width; for
		// example 100 units of space, a 50-unit option at size 10 gives 20, then the 12 cap
		// applies. The lower bound is 4. If there are no options, maxWidth stays 0 and the
		// division yields infinity, so only the height limit applies.
		float fontSizeInUnits = (float) ((widgetWidth - 2 * borderOffset) / maxWidth);
		fontSizeInUnits *= fontMetrics.getSize();
		availableHeight = Math.min(availableHeight, Math.max(4, fontSizeInUnits));

		setFontSize(fontMetrics.scaleSize(availableHeight));
	}

	public String getLabel() {
		return Messages.bundle.getString("ListBox"); //$NON-NLS-1$
	}

}
