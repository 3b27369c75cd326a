package com.solvalio.pdf.render;

import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Stack;

/**
 * Paints content-stream operators on a Graphics2D. It keeps the PDF graphics state (current
 * transform, clip, colours, line style, opacity, text state) with its save/restore stack; the
 * operators call its methods to change the state and to paint paths, text and images.
 */
public class ContentStreamWriter {
	public static final AffineTransform DEFAULT_TRANSFORM = new AffineTransform();

	/** The graphics painted on; its transform and clip follow the graphics state. */
	public Graphics2D graphics;

	private GraphicsState state;
	private final Stack<GraphicsState> stack = new Stack<GraphicsState>();
	private AffineTransform baseTransform = new AffineTransform();
	private Shape pendingClip;
	private int hiddenDepth;
	private final Stack<Boolean> markedContent = new Stack<Boolean>();
	private int imageWidth = 1;
	private int imageHeight = 1;
	private boolean painting = true;

	public ContentStreamWriter(Graphics2D graphics) {
		this.graphics = graphics;
		initGraphicsState();
	}

	public ContentStreamWriter(BufferedImage image) {
		this(image.createGraphics());
	}

	/**
	 * Starts a new graphics state from the graphics' present transform and clip: that transform
	 * becomes the base (default user space).
	 */
	public void initGraphicsState() {
		baseTransform = graphics.getTransform();
		state = new GraphicsState();
		state.transform = graphics.getTransform();
		state.base = graphics.getTransform();
		state.clip = deviceClip();
		stack.clear();
		pendingClip = null;
		hiddenDepth = 0;
		markedContent.clear();
	}

	public GraphicsState getGraphicsState() {
		return state;
	}

	public GraphicsState getState() {
		return state;
	}

	public AffineTransform getBaseTransform() {
		return new AffineTransform(baseTransform);
	}

	// ---- state stack

	public void saveState() {
		stack.push(state.copy());
	}

	public void restoreState() {
		if (stack.isEmpty())
			return;
		state = stack.pop();
		setDeviceClip(state.clip);
		graphics.setTransform(state.transform);
	}

	/**
	 * Concatenates a matrix to the current transform (cm).
	 */
	public void transform(AffineTransform matrix) {
		state.transform.concatenate(matrix);
		graphics.setTransform(state.transform);
	}

	// ---- optional content

	/**
	 * Opens a marked-content section; a hidden section hides everything up to its end.
	 */
	public void beginMarkedContent(boolean visible) {
		markedContent.push(visible);
		if (!visible)
			hiddenDepth++;
	}

	public void endMarkedContent() {
		if (!markedContent.isEmpty() && !markedContent.pop())
			hiddenDepth--;
	}

	/**
	 * @return false inside hidden optional content, where nothing is painted
	 */
	public boolean isVisible() {
		return hiddenDepth == 0 && painting;
	}

	/**
	 * @param painting false to follow the operators without painting anything (to collect text)
	 */
	public void setPainting(boolean painting) {
		this.painting = painting;
	}

	// ---- paths

	/**
	 * Fills a path (user space) with the fill colour or pattern.
	 */
	public void fill(Shape path) {
		if (!isVisible())
			return;
		if (state.fillShading != null) {
			Shape old = graphics.getClip();
			state.fillShading.paint(this, path, DEFAULT_TRANSFORM);
			graphics.setClip(old);
			return;
		}
		Composite old = applyAlpha(state.fillAlpha);
		graphics.setPaint(state.fillPaint);
		graphics.fill(path);
		graphics.setComposite(old);
	}

	/**
	 * Fills a path given in the present graphics user space; transform is that space relative to
	 * the text's start (the graphics already hold it).
	 */
	public void fill(Shape path, AffineTransform transform) {
		fill(path);
	}

	/**
	 * Strokes a path (user space) with the stroke colour and the line style.
	 */
	public void stroke(Shape path) {
		if (!isVisible())
			return;
		Stroke stroke = state.getStroke();
		if (state.strokeShading != null) {
			Shape old = graphics.getClip();
			state.strokeShading.paint(this, stroke.createStrokedShape(path), DEFAULT_TRANSFORM);
			graphics.setClip(old);
			return;
		}
		Composite old = applyAlpha(state.strokeAlpha);
		graphics.setPaint(state.strokePaint);
		graphics.setStroke(stroke);
		graphics.draw(path);
		graphics.setComposite(old);
	}

	/**
	 * Marks a path (user space) as the new clip; it takes effect when the path is painted or
	 * ended (the W and W* operators come before the painting operator).
	 */
	public void clip(Shape path) {
		pendingClip = state.transform.createTransformedShape(path);
	}

	/**
	 * Ends the path: applies a clip set with clip(..).
	 */
	public void endPath() {
		if (pendingClip == null)
			return;
		Area area = new Area(pendingClip);
		Shape current = deviceClip();
		if (current != null)
			area.intersect(new Area(current));
		pendingClip = null;
		setDeviceClip(area);
		state.clip = area;
	}

	/**
	 * @return the graphics' clip in device space
	 */
	private Shape deviceClip() {
		AffineTransform t = graphics.getTransform();
		graphics.setTransform(new AffineTransform());
		Shape clip = graphics.getClip();
		graphics.setTransform(t);
		return clip;
	}

	private void setDeviceClip(Shape clip) {
		AffineTransform t = graphics.getTransform();
		graphics.setTransform(new AffineTransform());
		graphics.setClip(clip);
		graphics.setTransform(t);
	}

	/**
	 * Intersects the clip with a shape in user space (glyph outlines of clipping text modes).
	 */
	public void addClip(Shape shape) {
		graphics.clip(shape);
		state.clip = deviceClip();
	}

	private Composite applyAlpha(float alpha) {
		Composite old = graphics.getComposite();
		if (alpha < 1f)
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
		return old;
	}

	// ---- images

	/**
	 * Sets the size of the image painted next: its pixels fill the unit square of user space.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = Math.max(1, width);
		imageHeight = Math.max(1, height);
	}

	/**
	 * Paints an image into the unit square of the current user space (the image's first row at
	 * the top), with the fill opacity.
	 */
	public void drawImage(BufferedImage image) {
		if (image == null || !isVisible())
			return;
		AffineTransform t = graphics.getTransform();
		graphics.transform(new AffineTransform(1.0 / image.getWidth(), 0, 0, -1.0 / image.getHeight(), 0, 1));
		Composite old = applyAlpha(state.fillAlpha);
		graphics.drawImage(image, 0, 0, null);
		graphics.setComposite(old);
		graphics.setTransform(t);
	}

	/**
	 * Paints an image with its top left corner at (x, y) of the present graphics transform.
	 */
	public void drawImage(BufferedImage image, int x, int y) {
		if (image == null || !isVisible())
			return;
		graphics.drawImage(image, x, y, null);
	}

	/**
	 * Paints a stencil mask: the fill colour where the mask's pixels are opaque.
	 * 
	 * @param mask an image whose alpha selects the painted pixels
	 */
	public void drawMask(BufferedImage mask) {
		if (mask == null || !isVisible())
			return;
		BufferedImage colored = new BufferedImage(mask.getWidth(), mask.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Paint paint = state.fillPaint;
		int rgb = (paint instanceof Color) ? ((Color) paint).getRGB() & 0xFFFFFF : 0;
		for (int y = 0; y < mask.getHeight(); y++)
			for (int x = 0; x < mask.getWidth(); x++)
				colored.setRGB(x, y, (mask.getRGB(x, y) & 0xFF000000) | rgb);
		drawImage(colored);
	}

	// ---- text

	/**
	 * Shows a string of character codes with the text state's font, and moves the text matrix
	 * past it.
	 * 
	 * @param codes the string's bytes, one char each
	 */
	public void showText(char[] codes) {
		TextMeasurer ts = state.textState;
		FontMetricsInfo font = ts.font;
		if (font == null)
			return;
		double th = ts.horizontalScaling / 100.0;
		int[] glyphs = font.toCodes(codes);
		Shape clipText = null;
		for (int i = 0; i < glyphs.length; i++) {
			int code = glyphs[i];
			AffineTransform trm = new AffineTransform(ts.textMatrix);
			trm.concatenate(new AffineTransform(ts.fontSize * th, 0, 0, ts.fontSize, 0, ts.rise));
			Shape glyph = font.getGlyphShape(code);
			if (glyph != null && ts.renderMode != 3) {
				Shape placed = trm.createTransformedShape(glyph);
				if (ts.isFill())
					fill(placed);
				if (ts.isStroke())
					stroke(placed);
				if (ts.isClip()) {
					if (clipText == null)
						clipText = new GeneralPath();
					((GeneralPath) clipText).append(placed, false);
				}
			}
			if (hiddenDepth == 0) {
				double gw = font.getGlyphWidth(code);
				double asc = font.getAscentUnits() / 1000.0, desc = Math.min(0, font.getDescentUnits() / 1000.0);
				java.awt.geom.Rectangle2D cell = new java.awt.geom.Rectangle2D.Double(0, desc, gw, Math.max(asc - desc, 0.1));
				AffineTransform toPage = state.getTransform();
				toPage.concatenate(trm);
				glyphShown(font.toUnicode(code), toPage.createTransformedShape(cell), ts);
			}
			double w = font.getGlyphWidth(code) * ts.fontSize + ts.charSpacing;
			if (code == 32 && font.isSingleByte())
				w += ts.wordSpacing;
			ts.textMatrix.concatenate(AffineTransform.getTranslateInstance(w * th, 0));
		}
		if (clipText != null && isVisible())
			addClip(clipText);
	}

	/**
	 * Called for each glyph shown (also when painting is off); text collectors override it.
	 * 
	 * @param text the text the glyph stands for
	 * @param box the glyph's cell (advance by ascent to descent) in the page's default space
	 */
	protected void glyphShown(String text, Shape box, TextMeasurer state) {
	}

	/**
	 * Moves the text matrix by a TJ adjustment (thousandths of the font size, subtracted).
	 */
	public void adjustText(double amount) {
		TextMeasurer ts = state.textState;
		double tx = -amount / 1000.0 * ts.fontSize * ts.horizontalScaling / 100.0;
		ts.textMatrix.concatenate(AffineTransform.getTranslateInstance(tx, 0));
	}

	/**
	 * The graphics state of the painter.
	 */
	public static class GraphicsState implements Cloneable {
		/** user space to device space */
		public AffineTransform transform = new AffineTransform();
		/** the clip in device space (null for none) */
		public Shape clip;
		public Paint fillPaint = Color.black;
		public Paint strokePaint = Color.black;
		public ShadingPaint fillShading;
		public ShadingPaint strokeShading;
		public PdfColorSpace fillColorSpace = DeviceGray.getInstance();
		public PdfColorSpace strokeColorSpace = DeviceGray.getInstance();
		public float[] fillColor = { 0 };
		public float[] strokeColor = { 0 };
		public float lineWidth = 1;
		public int lineCap;
		public int lineJoin;
		public float miterLimit = 10;
		public float[] dashArray;
		public float dashPhase;
		public float fillAlpha = 1;
		public float strokeAlpha = 1;
		public TextMeasurer textState = new TextMeasurer();

		/** the default user space of the page (device space of the graphics at the start) */
		AffineTransform base = new AffineTransform();

		/**
		 * @return the current transform matrix: user space to the page's default user space
		 */
		public AffineTransform getTransform() {
			try {
				AffineTransform t = base.createInverse();
				t.concatenate(transform);
				return t;
			} catch (java.awt.geom.NoninvertibleTransformException e) {
				return new AffineTransform(transform);
			}
		}

		/**
		 * @return user space to device space
		 */
		public AffineTransform getDeviceTransform() {
			return new AffineTransform(transform);
		}

		public void setFillColor(ColorValue color) {
			fillPaint = color.toColor();
			fillShading = null;
		}

		public void setStrokeColor(ColorValue color) {
			strokePaint = color.toColor();
			strokeShading = null;
		}

		/**
		 * Sets the fill (or stroke) colour from components of a colour space.
		 */
		public void setColor(PdfColorSpace space, float[] components, boolean stroke) {
			Color c = new Color(space.toRGB(components));
			if (stroke) {
				strokeColorSpace = space;
				strokeColor = components;
				strokePaint = c;
				strokeShading = null;
			} else {
				fillColorSpace = space;
				fillColor = components;
				fillPaint = c;
				fillShading = null;
			}
		}

		public Stroke getStroke() {
			// a zero width line is the thinnest line the device can show
			float w = Math.max(lineWidth, 0.0001f);
			double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
			if (lineWidth == 0 || w * scale < 1)
				w = (float) (1 / Math.max(scale, 1e-6));
			float[] dash = null;
			if (dashArray != null && dashArray.length > 0) {
				boolean positive = false;
				for (float d : dashArray)
					positive |= d > 0;
				if (positive)
					dash = dashArray;
			}
			int cap = lineCap == 1 ? BasicStroke.CAP_ROUND : lineCap == 2 ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
			int join = lineJoin == 1 ? BasicStroke.JOIN_ROUND : lineJoin == 2 ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
			return new BasicStroke(w, cap, join, Math.max(1f, miterLimit), dash, dashPhase);
		}

		public GraphicsState copy() {
			try {
				GraphicsState s = (GraphicsState) clone();
				s.transform = new AffineTransform(transform);
				s.textState = textState.copy();
				return s;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
