/*
 * Implements the AWT Graphics2D contract on top of a page and its content stream, so code written
 * for Java2D can draw into a PDF page. Transform, paint, stroke, font, composite, hints and clip
 * are fields of each instance. Each fill, text or image call that reaches the page first pushes
 * the clip, then hands its shape, string or image to the page with the current transform.
 * Outlines, glyph vectors and the int-based shape methods all end in fill, and the image overloads
 * end in one drawImage that calls the page.
 */
package com.solvalio.pdf.document;

import com.solvalio.document.content.ContentStream;
import com.solvalio.pdf.PDFException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that writes what is drawn into a page's content: shapes, text and images go
 * through the page's drawing methods with the current transform, paint, font and clip. Strokes
 * are written as their filled outlines, so every stroke style looks as drawn.
 */
public class PageGraphics extends Graphics2D {

	/**
	 * Graphics configuration of a 1x1 in-memory ARGB image, shared by all instances, reported as
	 * the device and used for font metrics.
	 */
	private static final GraphicsConfiguration CONFIG = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
			.getDeviceConfiguration();

	private Page page;
	private ContentStream contentStream;
	private AffineTransform transform = new AffineTransform();
	private Paint paint = Color.black;
	private Color background = Color.white;
	private Font font = new Font("Helvetica", Font.PLAIN, 12);
	private Stroke stroke = new BasicStroke();
	private Composite composite = AlphaComposite.SrcOver;
	private RenderingHints hints = new RenderingHints(null);
	/**
	 * Clip in device space, already multiplied by the transform in force when it was set, or null
	 * for no clip.
	 */
	private Shape clip;

	public PageGraphics(Page page, ContentStream contentStream) {
		this.page = page;
		this.contentStream = contentStream;
	}

	/**
	 * Backs create: the transform is copied and the hints cloned, so changes on the copy leave the
	 * source alone, while page and content stream are shared and both draw into the same content.
	 */
	private PageGraphics(PageGraphics src) {
		this(src.page, src.contentStream);
		transform = new AffineTransform(src.transform);
		paint = src.paint;
		background = src.background;
		font = src.font;
		stroke = src.stroke;
		composite = src.composite;
		hints = (RenderingHints) src.hints.clone();
		clip = src.clip;
	}

	public Page getPage() {
		return page;
	}

	public ContentStream getContentStream() {
		return contentStream;
	}

	/**
	 * Only an AlphaComposite below 1 yields an alpha; any other composite, or alpha 1, gives null
	 * and no transparency wrapper is written.
	 */
	private Float getAlpha() {
		if (composite instanceof AlphaComposite && ((AlphaComposite) composite).getAlpha() < 1f) {
			return Float.valueOf(((AlphaComposite) composite).getAlpha());
		}
		return null;
	}

	/**
	 * Graphics2D methods cannot throw checked exceptions, so a PDFException from the page is
	 * rethrown unchecked with its message.
	 */
	private void applyClip() {
		try {
			page.setClip(clip != null ? new Area(clip) : null);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void draw(Shape s) {
		// The current stroke builds the outline, which is then filled, so dashes, joins and widths
		// appear as the stroke defines them.
		fill(stroke.createStrokedShape(s));
	}

	@Override
	public void fill(Shape s) {
		applyClip();
		Float alpha = getAlpha();
		try {
			// With alpha 0.5 the stream gets q, the name returned by createTransparencyGroup
			// before gs, the shape, and then the matching restore, which keeps the transparency
			// from carrying over to later drawing.
			if (alpha != null)
				contentStream.append("q\n/" + page.createTransparencyGroup(alpha, alpha, null) + " gs\n");
			page.fillShape(s, paint, 0, 0, transform);
			if (alpha != null)
				contentStream.restoreGraphicsState();
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// The extra transform is concatenated onto a copy, and the old object is put back in
		// finally, so even a failing draw leaves this object's transform unchanged.
		AffineTransform old = transform;
		transform = new AffineTransform(transform);
		if (xform != null) {
			transform.concatenate(xform);
		}
		try {
			return drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), null, obs);
		} finally {
			transform = old;
		}
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		drawImage(op != null ? op.filter(img, null) : img, x, y, null);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		BufferedImage bi;
		if (img instanceof BufferedImage) {
			bi = (BufferedImage) img;
		} else {
			// Rendered images that are not BufferedImages are painted once into an ARGB buffer of
			// their own size before drawing.
			bi = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			bi.createGraphics().drawRenderedImage(img, new AffineTransform());
		}
		drawImage(bi, xform, null);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	@Override
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	@Override
	public void drawString(String str, float x, float y) {
		applyClip();
		Float alpha = getAlpha();
		try {
			if (alpha != null)
				contentStream.append("q\n/" + page.createTransparencyGroup(alpha, alpha, null) + " gs\n");
			// Strings reach the page as text with the current font, paint and transform, unlike
			// glyph vectors, whose outlines are filled as shapes.
			page.drawText(str, font, paint, x, y, transform);
			if (alpha != null)
				contentStream.restoreGraphicsState();
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// TextLayout renders the styled runs onto this object, so they come back through its own
		// methods and land in the same content.
		new TextLayout(iterator, getFontRenderContext()).draw(this, x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		if (onStroke) {
			s = stroke.createStrokedShape(s);
		}
		// The test runs in device space: the shape, or its stroked outline when onStroke is true,
		// is transformed and then intersected with the rectangle.
		return transform.createTransformedShape(s).intersects(rect);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return CONFIG;
	}

	@Override
	public void setComposite(Composite comp) {
		composite = comp;
	}

	@Override
	public void setPaint(Paint paint) {
		// A null paint, colour or font is ignored and the previous value stays.
		if (paint != null) {
			this.paint = paint;
		}
	}

	@Override
	public void setStroke(Stroke s) {
		stroke = s;
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		// Replaces every hint, while addRenderingHints merges into the existing ones.
		this.hints = new RenderingHints(null);
		this.hints.putAll(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		this.hints.putAll(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return (RenderingHints) hints.clone();
	}

	@Override
	public void translate(int x, int y) {
		transform.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		transform.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// The setter stores a copy and getTransform returns one, so a caller's object never
		// becomes this transform.
		transform = new AffineTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public void setBackground(Color color) {
		background = color;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	@Override
	public void clip(Shape s) {
		// The new clip is transformed to device space at once and intersected with any existing
		// clip as Areas; later transform changes do not move it.
		Shape device = transform.createTransformedShape(s);
		if (clip == null) {
			clip = device;
		} else {
			Area a = new Area(clip);
			a.intersect(new Area(device));
			clip = a;
		}
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// Identity transform with antialiasing and fractional metrics on, so text measurement does
		// not depend on this object's transform.
		return new FontRenderContext(new AffineTransform(), true, true);
	}

	@Override
	public Graphics create() {
		return new PageGraphics(this);
	}

	@Override
	public Color getColor() {
		return paint instanceof Color ? (Color) paint : null;
	}

	@Override
	public void setColor(Color c) {
		if (c != null) {
			paint = c;
		}
	}

	@Override
	public void setPaintMode() {
		composite = AlphaComposite.SrcOver;
	}

	@Override
	public void setXORMode(Color c1) {
		// PDF has no XOR painting; drawing stays in paint mode.
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return CONFIG.createCompatibleImage(1, 1).createGraphics().getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		Shape c = getClip();
		return c != null ? c.getBounds() : null;
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	/**
	 * Returns the clip in user space.
	 */
	@Override
	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			// The device clip is mapped back through the inverse of the current transform; a
			// singular transform such as scale(0, 1) yields null, the same as no clip.
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	@Override
	public void setClip(Shape s) {
		clip = s != null ? transform.createTransformedShape(s) : null;
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// Content already written to the page cannot be read back.
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		Paint p = paint;
		// The background is swapped in as paint for one fillRect, and the old paint is put back
		// afterwards.
		paint = background;
		fillRect(x, y, width, height);
		paint = p;
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Arcs are stroked open but filled as pie slices.
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		draw(polygon(xPoints, yPoints, nPoints, false));
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(polygon(xPoints, yPoints, nPoints, true));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(polygon(xPoints, yPoints, nPoints, true));
	}

	/**
	 * Builds a moveTo to the first point and lineTo for each of the remaining n points; n of 0
	 * gives an empty path that is not closed.
	 */
	private static Shape polygon(int[] xs, int[] ys, int n, boolean close) {
		Path2D.Float p = new Path2D.Float();
		for (int i = 0; i < n; i++) {
			if (i == 0) {
				p.moveTo(xs[i], ys[i]);
			} else {
				p.lineTo(xs[i], ys[i]);
			}
		}
		if (close && n > 0) {
			p.closePath();
		}
		return p;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		// A null image draws nothing, and true is returned for every image, so an observer is
		// never needed.
		if (img == null) {
			return true;
		}
		applyClip();
		try {
			// The page places the image in the x, y, width, height box under the current
			// transform, with the background colour and the composite alpha, each null when
			// absent.
			page.drawImage(img, x, y, width, height, bgcolor, transform, null, getAlpha());
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
			ImageObserver observer) {
		// The source region is copied into its own sw x sh ARGB image; sx1=10 with sx2=30 gives a
		// 20-pixel-wide copy, and an empty region draws nothing.
		int sw = Math.abs(sx2 - sx1);
		int sh = Math.abs(sy2 - sy1);
		if (img == null || sw == 0 || sh == 0) {
			return true;
		}
		BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, observer);
		g.dispose();
		// The box starts at the smaller corner with absolute sizes, so dx1=50 with dx2=10 places
		// it at x=10 with width 40.
		return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bgcolor, observer);
	}

	@Override
	public void dispose() {
		// Everything is written to the page as it is drawn.
	}
}
