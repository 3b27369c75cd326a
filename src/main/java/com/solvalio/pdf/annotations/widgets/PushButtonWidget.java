/*
 * Models and paints a push-button form field. It holds normal, rollover and down (alternate)
 * captions and images, a caption/icon layout code and an optional custom icon, and
 * loadAppearanceCharacteristics reads most of these from the MK dictionary. paintWidget picks its
 * source in order: the appearance stream, then the custom icon sized by the MK icon-fit mode, then
 * a button drawn by hand from paintBackgroundAndBorder, paintBevel and paintCaptionAndIcon. The
 * caption and image used for the hand-drawn button depend on the pressed and mouse-over flags of
 * the PushButtonComponent from getComponent(), checked only when the highlight mode is 3. Setters
 * store the new value; some also write the matching entry (CA, TP, RC, AC) through
 * setAppearanceEntry, and most then call invalidateAppearance, repaintComponent or both.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetPushButton;
import com.solvalio.pdf.annotations.components.PushButtonComponent;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.render.ColorValue;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.document.AnnotationData;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Push Button form widget
 */
public class PushButtonWidget extends FormWidget implements WidgetPushButton {

	/**
	 * Custom icon set through setIcon; when it is non-null and there is no appearance stream,
	 * paintWidget draws only this image and skips caption, background and border.
	 */
	private BufferedImage icon;

	/**
	 * Normal icon
	 */
	private BufferedImage normalImage = null;
	/**
	 * Rollover icon
	 */
	private BufferedImage rolloverImage = null;
	/**
	 * Alternate icon
	 */
	private BufferedImage alternateImage = null;

	/**
	 * The button layout
	 */
	private int layout = CAPTION_ONLY;

	/**
	 * The rollover caption
	 */
	private String rolloverCaption = "";

	/**
	 * The alternate caption
	 */
	private String alternateCaption = "";

	/**
	 * Caption only
	 */
	public static final int CAPTION_ONLY = 0;
	/**
	 * Icon only
	 */
	public static final int ICON_ONLY = 1;
	/**
	 * Caption below icon
	 */
	public static final int CAPTION_BELOW_ICON = 2;
	/**
	 * Caption above icon
	 */
	public static final int CAPTION_ABOVE_ICON = 3;
	/**
	 * Caption right of icon
	 */
	public static final int CAPTION_RIGHT_OF_ICON = 4;
	/**
	 * Caption left of icon
	 */
	public static final int CAPTION_LEFT_OF_ICON = 5;
	/**
	 * Caption over icon
	 */
	public static final int CAPTION_OVER_ICON = 6;

	public PushButtonWidget(double pageHeight, FormField2 field, ElementContext context) {
		super(pageHeight, field, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D trans, IPDFActionHandler handler) {
		// The component gets this widget; isRolloverAppearance and isDownAppearance later cast
		// getComponent() to PushButtonComponent to read its mouse-over and pressed flags.
		return new PushButtonComponent(this, trans, handler);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fieldValueChanged() {
		// Nothing to update
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIcon(BufferedImage icon) {
		// Skips invalidation and repaint only when there was no icon and none is being set; any
		// other call, even with the same image, redraws.
		if (this.icon == null && icon == null) {
			return;
		}

		this.icon = icon;

		invalidateAppearance();
		repaintComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBackground(Color background) {
		super.setBackground(background);
		invalidateAppearance();
		repaintComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCaption(String caption) {
		super.setCaption(caption);

		invalidateAppearance();
		// Besides the inherited caption, the text is written as a PdfEncoding under CA so the
		// stored entries carry the new caption.
		setAppearanceEntry("CA", new PdfEncoding(caption));
		
		repaintComponent();
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public void setBorderStyle(char borderStyle) {
		super.setBorderStyle(borderStyle);
		repaintComponent();
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public void setBorderWidth(double newWidth) {
		super.setBorderWidth(newWidth);
		repaintComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBorderColor(Color borderColor) {
		super.setBorderColor(borderColor);
		invalidateAppearance();
		repaintComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTextColor(Color textColor) {
		super.setTextColor(textColor);
		invalidateAppearance();
		repaintComponent();
	}

	/**
	 * Paints the widget: the appearance stream if there is one, else the
	 * custom icon sized by the icon fit mode, else the background, border,
	 * and the caption and image for the current button state.
	 */
	@Override
	public void paintWidget(Graphics g) {
		// An appearance stream, when present, takes priority over both the custom icon and the
		// hand-drawn button.
		if (getAppearanceStream() != null) {
			super.paintWidget(g);
		} else if (icon != null) {
			// Mode comes from the MK icon-fit dictionary: 0 draws at natural size, 1 stretches
			// each axis separately, any other value keeps the aspect ratio.
			int mode = getIconScaleMode();

			if (mode == 0) {
				// never scale
				g.drawImage(icon, 0, 0, null);
			} else if (mode == 1) {
				// anamorphic scaling
				double xScale = bounds.getWidth() / icon.getWidth();
				// For bounds 100x40 and a 50x50 icon, xScale is 2 and yScale is 0.8, so the icon
				// fills the bounds exactly.
				double yScale = bounds.getHeight() / icon.getHeight();
				Graphics2D h = (Graphics2D) g;
				AffineTransform af = h.getTransform();
				h.scale(xScale, yScale);
				h.drawImage(icon, 0, 0, null);
				// Restoring the saved transform keeps the scale from carrying over to later
				// painting on the same Graphics.
				h.setTransform(af);
			} else {
				// Proportional fit: with the same 100x40 bounds and 50x50 icon, scale = min(2,
				// 0.8) = 0.8, giving a 40x40 image at the top-left corner.
				double scale = Math.min(bounds.getWidth() / icon.getWidth(), bounds.getHeight() / icon.getHeight());

				Graphics2D h = (Graphics2D) g;
				AffineTransform af = h.getTransform();
				h.scale(scale, scale);
				h.drawImage(icon, 0, 0, null);
				h.setTransform(af);
			}
		} else {
			Graphics2D g2d = (Graphics2D) g;
			if (isDownAppearance()) {
				AffineTransform at = g2d.getTransform();
				paintBackgroundAndBorder(g2d, true);
				
				if (PdfUtil.isEmpty(alternateCaption) && alternateImage == null) {
					paintCaptionAndIcon(g2d, caption, normalImage);
				} else {
					paintCaptionAndIcon(g2d, alternateCaption, alternateImage);
				}

				// Restores the transform that paintCaptionAndIcon can leave rotated when it
				// returns early with no caption.
				g2d.setTransform(at);
			} else if (isRolloverAppearance()) {
				AffineTransform at = g2d.getTransform();
				paintBackgroundAndBorder(g2d, false);
				paintCaptionAndIcon(g2d, rolloverCaption, rolloverImage);
				g2d.setTransform(at);
			} else if (hasNormalContent()) {
				AffineTransform at = g2d.getTransform();
				paintBackgroundAndBorder(g2d, false);
				paintCaptionAndIcon(g2d, caption, normalImage);
				g2d.setTransform(at);
			}
		}
	}

	/**
	 * @return true if there is normal content to be drawn for the button.
	 */
	public boolean hasNormalContent() {
		// False only when all three are absent; the caption counts as absent when PdfUtil.isEmpty
		// reports it empty.
		if(PdfUtil.isEmpty(caption) && normalImage == null && !hasBackgroundOrBorder()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return true if the button is in rollover state
	 */
	public boolean isRolloverAppearance() {
		// Assumes the component set up for this widget is a PushButtonComponent and is not null. This
		// is only reached through paintWidget.
		PushButtonComponent component = (PushButtonComponent) getComponent();
		// Rollover needs highlight mode 3, the mouse over the button and no press in progress, so
		// a pressed button is left to isDownAppearance.
		if (getHighlightMode() == 3 && component.isMouseOver() && !component.isPressed()) {
			// this is a rollover, check if we have the caption or the icon
			if (!PdfUtil.isEmpty(rolloverCaption) || rolloverImage != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the button is in down state
	 */
	public boolean isDownAppearance() {
		PushButtonComponent component = (PushButtonComponent) getComponent();
		if (getHighlightMode() == 3 && component.isPressed()) {
			// this is a down appearance, check if we have the caption or the icon
			if (!PdfUtil.isEmpty(alternateCaption) || alternateImage != null || getBorderStyle() == 'B'
																	   || getBorderStyle() == 'I') {
				return true;
			}
		}
		return false;
	}

	private boolean hasBackgroundOrBorder() {
		if(getBackground() != null || (borderWidth > 0 && (getBorderStyle() == 'B' || 
				getBorderStyle() == 'I' || getBorderColor() != null))) {
			return true;
		} else {
			return false;
		}
	}

	private void paintBackgroundAndBorder(Graphics2D g, boolean down) {
		double width = bounds.width;
		double height = bounds.height;

		// Opacity stays set on this Graphics, so it also applies to the caption and image painted
		// afterwards by paintCaptionAndIcon.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));

		if (getBackground() != null) {
			g.setColor(getBackground());
			g.fill(new Rectangle2D.Double(0, 0, width, height));
		}

		if (borderWidth > 0) {
			// draw the border
			if (getBorderStyle() == 'B' || 
				getBorderStyle() == 'I') {
				boolean beveled = (getBorderStyle() == 'B');
				paintBevel(g, width, height, borderWidth, getBackground(), beveled, down);
			}
			if (getBorderColor() != null) {
				Stroke stroke = null;
				Shape shape = null;
				if (getBorderStyle() == 'D') {
					// Dashed style D strokes with getDashPattern, miter limit 10 and dash phase 0;
					// every other style uses a plain solid stroke.
					stroke = new BasicStroke((float) borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, getDashPattern(), 0.0f);
				} else {
					stroke = new BasicStroke((float) borderWidth);
				}

				// Style U draws a single line at y = height - borderWidth/2 instead of a
				// rectangle.
				if (getBorderStyle() == 'U') {
					Point2D pt1 = new Point2D.Double(borderWidth / 2.0, bounds.height - borderWidth / 2.0);
					Point2D pt2 = new Point2D.Double(bounds.width - borderWidth / 2.0, bounds.height - borderWidth / 2.0);
					shape = new Line2D.Double(pt1, pt2);
				} else {
					// The rectangle is inset by half the stroke width so the stroke stays inside
					// the bounds: borderWidth 2 on 100x40 gives a 98x38 rectangle at (1,1) whose
					// stroke covers 0 to 100 and 0 to 40.
					shape = new Rectangle2D.Double(borderWidth / 2.0, borderWidth / 2.0, bounds.width - borderWidth, bounds.height - borderWidth );
				}

				g.setColor(getBorderColor());
				g.setStroke(stroke);
				g.draw(shape);
			}
		}
	}

	private void paintBevel(Graphics2D g2d, double width, double height, double borderWidth, Color background, boolean beveled, boolean down) {
		// Example with width 100, height 20, borderWidth 1: x uses 1 and 2 on the light side and
		// 98 and 99 on the dark side, y uses 19 and 18, then 2 and 1. sourceP fills the one-unit
		// band along x = 1 and y = 1, destP the band along y = 19 and x = 99, the two meeting on
		// diagonals at opposite corners.
		float step = (float) borderWidth;
		float lightStartX = step;
		float lightEndX = step * 2;
		float darkStartX = (float) (width - (borderWidth * 2.0));
		float darkEndX = (float) (width - borderWidth);
		float lightStartY = (float) (height - borderWidth);
		float lightEndY = (float) (height - borderWidth * 2.0);
		float darkStartY = step * 2;
		float darkEndY = step;

		GeneralPath sourceP = new GeneralPath();
		sourceP.moveTo(lightStartX, lightStartY);
		sourceP.lineTo(lightStartX, darkEndY);
		sourceP.lineTo(darkEndX, darkEndY);
		sourceP.lineTo(darkStartX, darkStartY);
		sourceP.lineTo(lightEndX, darkStartY);
		sourceP.lineTo(lightEndX, lightEndY);
		sourceP.closePath();

		GeneralPath destP = new GeneralPath();
		destP.moveTo(lightStartX, lightStartY);
		destP.lineTo(darkEndX, lightStartY);
		destP.lineTo(darkEndX, darkEndY);
		destP.lineTo(darkStartX, darkStartY);
		destP.lineTo(darkStartX, lightEndY);
		destP.lineTo(lightEndX, lightEndY);
		destP.closePath();

		// For B, the source band is black when up and background.darker() (light gray without a
		// background) when down, and the other band is always white. For I, the source band is
		// gray up and white down, the other band light gray, or background.darker() when down with
		// a background.
		Color colorSource = (down ? Color.white : Color.gray);
		if (beveled) {
			Color darkerColor = (background == null ? Color.gray.brighter() : background.darker());
			colorSource = (down ? darkerColor : Color.black);
		}

		Color colorDest = ((down && background != null) ? background.darker() : Color.gray.brighter());
		if (beveled) {
			colorDest = Color.white;
		}


		g2d.setColor(colorSource);
		g2d.fill(sourceP);

		g2d.setColor(colorDest);
		g2d.fill(destP);
	}

	/**
	 * @return the dash array
	 */
	public float[] getDashPattern() {
		// Reads the BS dictionary's D array, converting each element through PdfNumber; when the
		// dictionary, BS or D is missing, or a PDFException occurs, a single dash length of 3 is
		// returned.
		if (dictionary != null) {
			try {
				PdfDictionary bs_BBox = (PdfDictionary) dictionary.get("BS");
				if (bs_BBox != null) {
					PdfArray dash = (PdfArray) bs_BBox.get("D");
					if (dash != null) {
						float[] dashPattern = new float[dash.size()];
						for (int i = 0; i < dash.size(); i++) {
							dashPattern[i] = (float) ((PdfNumber) dash.get(i)).doubleValue();
						}
						return dashPattern;
					}
				}

			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		return new float[] { 3 };
	}

	/**
	 * Paint the icon and the caption in the proper layout
	 * @param g2d
	 */
	private void paintCaptionAndIcon(Graphics2D g2d, String caption, BufferedImage image) {
		// Saved so the rotation and translations below can be undone once the caption is drawn.
		AffineTransform at = g2d.getTransform();
		double width = getRectangle().getWidth();
		double height = getRectangle().getHeight();

		FontMetricsInfo fontMetricsInfo = getTextStyle();

		// For rotations that are not a multiple of 360, layout uses the rotated box's size, and
		// the Graphics is first transformed into that box.
		if (getRotation() % 360 != 0) {
			AffineBox affineBox = PdfUtil.rotateBox(Math.toRadians(-getRotation()), getRectangle());
			width = Math.abs(affineBox.size.getX());
			height = Math.abs(affineBox.size.getY());
			g2d.transform(affineBox.transform);
		}

		double capWidth = 0;
		if (!PdfUtil.isEmpty(caption)) {
			capWidth = fontMetricsInfo.getWidth(caption.toCharArray(), new TextMeasurer());
		}

		// Padding around the content: 4 by default, 4 times the border width for D, S or U, and 8
		// times for B or I; a B border of width 1 gives 8. Half of it ends up on each side.
		double offset = 4;
		if (getBorderWidth() > 0 && (getBorderStyle() == 'D' || 
									 getBorderStyle() == 'S'  || 
									 getBorderStyle() == 'U')) {
			offset = getBorderWidth() * 4;
		}

		if (getBorderWidth() > 0 && (getBorderStyle() == 'B' ||
				getBorderStyle() == 'I')) {
			offset = getBorderWidth() * 8;
		}

		// The image is skipped for CAPTION_ONLY even when one is given; the caption is then
		// centered as if there were no image.
		if (image != null && getLayout() != CAPTION_ONLY) {
			/* There is an image */
			double fitWidth = width - offset;
			double fitHeight = height - offset;

			if (!PdfUtil.isEmpty(caption)) {
				/* There is a caption too */
				if (getLayout() == CAPTION_LEFT_OF_ICON || getLayout() == CAPTION_RIGHT_OF_ICON) {
					fitWidth -= capWidth;
				}
			}

			if (getLayout() == CAPTION_BELOW_ICON || getLayout() == CAPTION_ABOVE_ICON) {
				// Caption above or below takes one font height from the image area even when the
				// caption is empty.
				fitHeight -= fontMetricsInfo.getHeight();
			}

			// Example: area 100x40, offset 8, caption width 30, CAPTION_LEFT_OF_ICON and a 20x20
			// image give fitWidth 62 and fitHeight 32, so scale = min(3.1, 1.6) = 1.6 and the
			// image is drawn 32x32.
			double scale = Math.min(fitWidth / image.getWidth(), fitHeight / image.getHeight());

			AffineTransform imAf = g2d.getTransform();

			// Continuing the example, dx = (62 - 32 + 8) / 2 = 19, then 49 after adding the
			// caption width, and dy = (32 - 32 + 8) / 2 = 4, centering the image in the space
			// beside the caption.
			double dx = (fitWidth - scale * image.getWidth() + offset) / 2;

			if (!PdfUtil.isEmpty(caption)) {
				if (getLayout() == CAPTION_LEFT_OF_ICON) {
					dx += capWidth;
				}
			}

			double dy = (fitHeight - scale * image.getHeight() + offset) / 2;

			if (getLayout() == CAPTION_ABOVE_ICON) {
				dy += fontMetricsInfo.getHeight();
			}

			g2d.translate(dx, dy);
			g2d.scale(scale, scale);
			g2d.drawImage(image, 0, 0, null);
			g2d.setTransform(imAf);
		}

		if (PdfUtil.isEmpty(caption)) {
			// With no caption the rotation transform stays in place; each caller in paintWidget
			// restores its saved transform afterwards.
			return;
		}

		// Centered by default; with an image, left and right layouts pin the caption offset/2 from
		// that side, giving dx = 4 in the example above.
		double dx = (width - capWidth) / 2;

		if (image != null) {
			if (getLayout() == CAPTION_LEFT_OF_ICON) {
				dx = offset / 2;
			} else if (getLayout() == CAPTION_RIGHT_OF_ICON) {
				dx = width - capWidth - offset / 2;
			}
		}

		// The baseline comes from height, ascent and descent; with an image, above and below
		// layouts instead pin it offset/2 from the top or bottom edge, shifted by the ascent or
		// descent.
		double dy = (height + fontMetricsInfo.getAscent() - fontMetricsInfo.getDescent()) / 2;

		if (image != null) {
			if (getLayout() == CAPTION_ABOVE_ICON) {
				dy = fontMetricsInfo.getAscent() + offset / 2;
			} else if (getLayout() == CAPTION_BELOW_ICON) {
				dy = height - fontMetricsInfo.getDescent() - offset / 2;
			}
		}

		g2d.translate(dx, dy);
		// Mirrors the y axis about the baseline point before the glyphs are drawn through a
		// ContentStreamWriter.
		g2d.scale(1, -1);

		// The caption is encoded with the font's encoding and turned back into a string for
		// drawText.
		byte bytesOut[] = fontMetricsInfo.encode(caption, false);
		ContentStreamWriter csw = new ContentStreamWriter(g2d);
		applyTextColor(csw);
		fontMetricsInfo.drawText(PdfEncoding.bytesToString(bytesOut), csw, new BasicStroke(1), AffineTransform.getScaleInstance(1.0, 1.0));

		g2d.setTransform(at);
	}

	private void applyTextColor(ContentStreamWriter csw) {
		// The fill color is only set when the default appearance defines color components;
		// otherwise the writer's current fill color is used.
		if (getDefaultAppearance().getTextColorComponents() != null) {
			csw.getGraphicsState().setFillColor(new ColorValue(((Color) getDefaultAppearance().getTextColor()).getRGB()));
		}
	}

	/**
	 * @return true if the button has custom icon
	 */
	public boolean hasIcon() {
		if (icon != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the icon scale mode: 0 never scale, 1 anamorphic, 2 proportional
	 */
	private int getIconScaleMode() {
		// Defaults to 2 (proportional). SW equal to N wins over S, so S equal to A gives 1 only
		// when SW is not N; a PDFException resets the result to 2.
		int mode = 2;
		try {
			PdfDictionary mk = (PdfDictionary) getWidgetDictionary().get("MK");
			if (mk != null) {
				PdfDictionary iconFit = (PdfDictionary) mk.get("IF");
				if (iconFit != null) {
					PdfName iconFitSW = (PdfName) iconFit.get("SW");
					if (iconFitSW != null && iconFitSW.getName().equals("N")) {
						mode = 0;
					}

					if (mode != 0) {
						PdfName iconFitS = (PdfName) iconFit.get("S");
						if (iconFitS != null && iconFitS.getName().equals("A")) {
							mode = 1;
						}
					}
				}
			}
		} catch (PDFException ex) {
			mode = 2;
		}
		return mode;
	}

	/**
	 * called once the widget state changes, i.e., caption or icon changes
	 */
	public void repaintComponent() {
		// Repaint is skipped when getComponent() returns null.
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	@Override
	protected void loadAppearanceCharacteristics(PdfDictionary annotDict, AppearanceContext appearanceContext,
			RenderContext renderContext, double viewerScale) throws PDFException {
		// Superclass characteristics load first; each entry below then overwrites its field only
		// when present, so a missing RC, AC or TP keeps the current value.
		super.loadAppearanceCharacteristics(annotDict, appearanceContext, renderContext, viewerScale);

		PdfDictionary mkDict = (PdfDictionary) annotDict.get("MK");
		if (mkDict != null) {

			// First load the captions
			if (mkDict.get("RC") != null) {
				rolloverCaption = ((PdfEncoding) mkDict.get("RC")).getText();
			}

			if (mkDict.get("AC") != null) {
				alternateCaption = ((PdfEncoding) mkDict.get("AC")).getText();
			}

			// Now the layout
			if (mkDict.get("TP") != null) {
				// TP is taken as a layout code matching the CAPTION_* constants.
				layout = ((PdfInteger) mkDict.get("TP")).intValue();
			}

			PdfObject imageObj = null;
			// The images
			if ((imageObj = mkDict.get("I")) != null && imageObj instanceof PdfStreamObject) {
				normalImage = renderImage(appearanceFactory.b((PdfStreamObject) imageObj, appearanceContext));
			}

			if ((imageObj = mkDict.get("RI")) != null && imageObj instanceof PdfStreamObject) {
				rolloverImage = renderImage(appearanceFactory.b((PdfStreamObject) imageObj, appearanceContext));
			}

			if ((imageObj = mkDict.get("IX")) != null && imageObj instanceof PdfStreamObject) {
				alternateImage = renderImage(appearanceFactory.b((PdfStreamObject) imageObj, appearanceContext));
			}
		}

	}

	/**
	 * @return the layout
	 */
	public int getLayout() {
		return layout;
	}

	/**
	 * @param layout the layout to set
	 */
	public void setLayout(int layout) {
		this.layout = layout;
		// CAPTION_ONLY passes null for the TP entry, matching the field's starting value; other
		// layouts store the code as a PdfInteger.
		if (this.layout == CAPTION_ONLY) {
			setAppearanceEntry("TP", (PdfObject) null);
		} else {
			setAppearanceEntry("TP", new PdfInteger(this.layout));
		}

		invalidateAppearance();
	}

	/**
	 * @return the rolloverCaption
	 */
	public String getRolloverCaption() {
		return rolloverCaption;
	}

	/**
	 * @return the alternateCaption
	 */
	public String getAlternateCaption() {
		return alternateCaption;
	}

	/**
	 * @param rolloverCaption the rolloverCaption to set
	 */
	public void setRolloverCaption(String rolloverCaption) {
		this.rolloverCaption = rolloverCaption;
		// Mirrors the value into RC; setAlternateCaption does the same with AC. Neither calls
		// repaintComponent.
		setAppearanceEntry("RC", new PdfEncoding(rolloverCaption));
		invalidateAppearance();
	}

	/**
	 * @param alternateCaption the alternateCaption to set
	 */
	public void setAlternateCaption(String alternateCaption) {
		this.alternateCaption = alternateCaption;
		setAppearanceEntry("AC", new PdfEncoding(alternateCaption));
		invalidateAppearance();
	}


	/**
	 * @return the normalImage
	 */
	public BufferedImage getNormalImage() {
		return normalImage;
	}


	/**
	 * @return the rolloverImage
	 */
	public BufferedImage getRolloverImage() {
		return rolloverImage;
	}


	/**
	 * @return the alternateImage
	 */
	public BufferedImage getAlternateImage() {
		return alternateImage;
	}


	/**
	 * @param normalImage the normalImage to set
	 */
	public void setNormalImage(BufferedImage normalImage) {
		// The image setters only invalidate; unlike setIcon they don't call repaintComponent and
		// write no entry.
		this.normalImage = normalImage;
		invalidateAppearance();
	}


	/**
	 * @param rolloverImage the rolloverImage to set
	 */
	public void setRolloverImage(BufferedImage rolloverImage) {
		this.rolloverImage = rolloverImage;
		invalidateAppearance();
	}


	/**
	 * @param alternateImage the alternateImage to set
	 */
	public void setAlternateImage(BufferedImage alternateImage) {
		this.alternateImage = alternateImage;
		invalidateAppearance();
	}

	/**
	 * Renders the given appearance into an ARGB image of its bounding box size,
	 * reduced proportionally when the bounding box is larger than the widget.
	 */
	private BufferedImage renderImage(AnnotationData ad) {

		// Sizes are truncated to int, so a bounding box under one unit wide or high yields null.
		Rectangle2D r2 = ad.getBBox();
		int width = (int) r2.getWidth();
		int height = (int) r2.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}

		double scale = 1.0;
		if (getRectangle() != null) {
			double limit = Math.max(getRectangle().getWidth(), getRectangle().getHeight());
			// Example: a 200x100 box on a 50x30 widget gives limit 50 and scale 0.25, so a 50x25
			// image; a box whose longer side fits within the widget's longer side keeps scale 1.
			scale = Math.min(1.0, limit / Math.max(width, height));
		}
		// Math.max keeps each dimension at least one pixel, as BufferedImage needs positive sizes.
		int imageWidth = Math.max(1, (int) Math.ceil(width * scale));
		int imageHeight = Math.max(1, (int) Math.ceil(height * scale));

		BufferedImage bi = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bi.createGraphics();
		g2.scale(scale, scale);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		AffineTransform at = g2.getTransform();
		ad.paint(new ContentStreamWriter(g2), r2);
		g2.setTransform(at);
		g2.dispose();

		return bi;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getCaptionKey() {
		return null;
	}

	@Override
	public String getTypeLabel() {
		return Messages.getString("PushButton");
	}
	
	@Override
	public void revalidate() {
	}
}
