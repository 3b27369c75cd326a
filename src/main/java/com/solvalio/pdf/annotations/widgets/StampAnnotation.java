package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.RubberStamp;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfprocess.content.PdfImage;

import com.solvalio.pdf.view.LayoutConstants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * A rubber stamp: one of the standard named stamps (drawn as its name in a rounded frame), an
 * image, or a stored appearance (custom stamps). The rectangle holds the drawn size; the stamp
 * scale is the factor a stamp about to be placed is drawn at (1 once its rectangle is set).
 */
public class StampAnnotation extends ContentAnnotation implements RubberStamp {
	private static final double DEFAULT_HEIGHT = 40;

	private String stampName = StampStrings.DRAFT;
	private Image image;
	private int rotation;
	private double stampScale = 1;

	public StampAnnotation(String name, ElementContext context) {
		super(0, context);
		color = new Color(0xC0, 0x20, 0x20);
		stampName = name != null ? name : StampStrings.DRAFT;
		Rectangle2D r = naturalSize();
		setBounds(0, 0, r.getWidth(), r.getHeight());
	}

	public StampAnnotation(Image image, ElementContext context) {
		super(0, context);
		this.image = image;
		stampName = null;
		// an image is shown at its own size in pixels at a zoom of 100%
		setBounds(0, 0, Math.max(1, image.getWidth(null)) / LayoutConstants.SCALE_FACTOR, Math.max(1, image.getHeight(null)) / LayoutConstants.SCALE_FACTOR);
	}

	public StampAnnotation(double height, ElementContext context) {
		super(0, context);
		color = new Color(0xC0, 0x20, 0x20);
		stampName = null;
		setBounds(0, 0, height * 3, height);
	}

	@Override
	public String getSubtype() {
		return "Stamp"; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return stampName;
	}

	@Override
	public void setIconName(String name) {
		stampName = name;
		if (dictionary != null && name != null) {
			dictionary.put("Name", new PdfName(name)); //$NON-NLS-1$
		}
		markModified();
	}

	private Rectangle2D naturalSize() {
		String label = label();
		Font f = new Font("SansSerif", Font.BOLD, 24); //$NON-NLS-1$
		double w = f.getStringBounds(label, new java.awt.font.FontRenderContext(null, true, true)).getWidth() + 20;
		return new Rectangle2D.Double(0, 0, w, DEFAULT_HEIGHT);
	}

	private String label() {
		String n = stampName != null ? stampName : ""; //$NON-NLS-1$
		return n.replaceAll("([a-z])([A-Z])", "$1 $2").toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public double getStampScale() {
		return stampScale;
	}

	public void setStampScale(double stampScale) {
		this.stampScale = stampScale;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		setRotation(rotation, false);
	}

	/**
	 * @param resize
	 *            true to swap the rectangle's sides when the stamp turns a quarter
	 */
	public void setRotation(int rotation, boolean resize) {
		int r = ((rotation % 360) + 360) % 360;
		if (resize && ((r - this.rotation) / 90) % 2 != 0) {
			setBounds(rectangle.x, rectangle.y, rectangle.height, rectangle.width);
		}
		this.rotation = r;
		if (dictionary != null) {
			dictionary.put("Rotate", new PdfInteger(r)); //$NON-NLS-1$
		}
		markModified();
	}

	@Override
	public void setBounds(double x, double y, double w, double h) {
		super.setBounds(x, y, w, h);
		stampScale = 1;
	}

	/**
	 * @return the stamp drawn at the scale (pixels per page unit), for previews
	 */
	public Image createImage(double scale, int x, int y) {
		int w = (int) Math.ceil(rectangle.width * scale), h = (int) Math.ceil(rectangle.height * scale);
		if (w <= 0 || h <= 0) {
			return null;
		}
		BufferedImage bi = new BufferedImage(w + x, h + y, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.translate(x, y);
		double old = this.scale;
		this.scale = scale;
		paint(g);
		this.scale = old;
		g.dispose();
		return bi;
	}

	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null && (!appearanceChanged || stampName == null)) {
			paintAppearance((Graphics2D) g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.scale(scale, scale);
		if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		double w = rectangle.width, h = rectangle.height;
		if (rotation != 0) {
			g2.rotate(Math.toRadians(-rotation), w / 2, h / 2);
			if ((rotation / 90) % 2 != 0) {
				g2.translate((w - h) / 2, (h - w) / 2);
				double t = w;
				w = h;
				h = t;
			}
		}
		if (image != null) {
			g2.drawImage(image, 0, 0, (int) w, (int) h, null);
		} else {
			g2.setColor(color != null ? color : Color.red);
			g2.setStroke(new BasicStroke(3));
			g2.draw(new RoundRectangle2D.Double(2, 2, w - 4, h - 4, 12, 12));
			g2.setFont(labelFont(w, h, g2.getFontRenderContext()));
			Rectangle2D tb = g2.getFont().getStringBounds(label(), g2.getFontRenderContext());
			g2.drawString(label(), (float) ((w - tb.getWidth()) / 2), (float) ((h - tb.getHeight()) / 2 - tb.getY()));
		}
		g2.dispose();
	}

	/**
	 * @return the bold face that fits the label in a box of w by h, at most 0.6 h high
	 */
	private Font labelFont(double w, double h, FontRenderContext frc) {
		Font f = new Font("SansSerif", Font.BOLD, 1).deriveFont((float) (h * 0.6)); //$NON-NLS-1$
		return f.deriveFont((float) (h * 0.6 * Math.min(1, (w - 12) / Math.max(1, f.getStringBounds(label(), frc).getWidth()))));
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		if (stampName != null) {
			d.put("Name", new PdfName(stampName)); //$NON-NLS-1$
		}
		if (rotation != 0) {
			d.put("Rotate", new PdfInteger(rotation)); //$NON-NLS-1$
		}
		if (image != null) {
			putImageAppearance(d);
		}
	}

	/**
	 * Writes the image as the normal appearance stream, an image XObject drawn over the box.
	 */
	private void putImageAppearance(PdfDictionary d) {
		int w = image.getWidth(null), h = image.getHeight(null);
		PdfDictionary xobjects = new PdfDictionary();
		try {
			xobjects.put("Im0", new PdfImage(image, null)); //$NON-NLS-1$
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
			return;
		}
		PdfDictionary res = new PdfDictionary();
		res.put("XObject", xobjects); //$NON-NLS-1$
		putAppearance(d, new double[] { 0, 0, w, h }, res, ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Writes the named stamp as the normal appearance stream: its frame and its name.
	 */
	public PdfStreamObject updateAppearanceStream() {
		PdfDictionary d = getDictionary();
		writeDictionary(d);
		float[] c = (color != null ? color : Color.red).getRGBColorComponents(null);
		String rgb = FormWidget.numberFormat.format(c[0]) + " " + FormWidget.numberFormat.format(c[1]) + " " + FormWidget.numberFormat.format(c[2]); //$NON-NLS-1$ //$NON-NLS-2$
		double w = rectangle.width, h = rectangle.height;
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Font f = labelFont(w, h, frc);
		Rectangle2D tb = f.getStringBounds(label(), frc);
		StringBuilder sb = new StringBuilder("q " + rgb + " RG " + rgb + " rg 3 w\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ShapeAnnotation.appendPath(sb, new RoundRectangle2D.Double(2, 2, w - 4, h - 4, 12, 12));
		String content = sb + "S\nBT /HeBo " + FormWidget.numberFormat.format(f.getSize2D()) + " Tf " + FormWidget.numberFormat.format((w - tb.getWidth()) / 2) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ FormWidget.numberFormat.format((h + tb.getHeight()) / 2 + tb.getY()) + " Td " + new String(PdfEncoding.toLiteral(label(), true, false)) + " Tj ET Q\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		font.put("BaseFont", new PdfName("Helvetica-Bold")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("HeBo", font); //$NON-NLS-1$
		PdfDictionary res = new PdfDictionary();
		res.put("Font", fonts); //$NON-NLS-1$
		PdfStreamObject form = putAppearance(d, new double[] { 0, 0, w, h }, res, content.getBytes());
		appearanceChanged = false;
		return form;
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfObject n = dict.get("Name"); //$NON-NLS-1$
		stampName = n != null ? n.getStringValue() : getAppearance() == null ? StampStrings.DRAFT : null; // a custom stamp is its appearance
		PdfObject r = dict.get("Rotate"); //$NON-NLS-1$
		rotation = r != null ? r.intValue() : 0;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * @return the stored appearance of a custom stamp (read from a stamp file), or null
	 */
	public com.solvalio.pdfViewer.document.AnnotationData w() {
		return getAppearance();
	}
}
