package com.solvalio.pdf.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.tools.CreationListener;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.render.RenderCache;
import com.solvalio.debug.DebugLog;

/**
 * View of one page in the viewer: paints the page (through the shared render cache) at the view's
 * zoom and rotation, the text selection over it, and hosts the Swing components of the page's
 * annotations.
 */
public class AnnotationContainer extends LayoutConstants {
	/** Colours the text selection is painted with (XOR mode). */
	public static Color m_SelectXORColor = Color.white;
	public static Color m_SelectFgndColor = new Color(0, 0, 255);

	/** Pages bigger than this (in pixels) are painted directly, not cached. */
	private static final int MAX_CACHED_PIXELS = 16 * 1024 * 1024;

	private IPDFPage page;
	private final PDFViewerBean viewer;
	private final RenderCache renderCache;
	private boolean commentsVisible;
	private boolean annotationsLoaded;
	private boolean invertColors;
	private BufferedImage invertedImage;
	private TextSelection textSelection;
	private Shape searchHighlight;
	private final List<CreationListener> creationListeners = new ArrayList<CreationListener>();

	public AnnotationContainer(IPDFPage page, PDFViewerBean viewer, boolean showComments, RenderCache renderCache) {
		this.page = page;
		this.viewer = viewer;
		this.commentsVisible = showComments;
		this.renderCache = renderCache;
		setLayout(null);
		setOpaque(true);
		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.gray));
		setRotationRadians(Math.toRadians(getBaseRotation()));
	}

	@Override
	protected double getPageWidth() {
		return page.getDisplayWidth();
	}

	@Override
	protected double getPageHeight() {
		return page.getDisplayHeight();
	}

	public IPDFPage getPDFPage() {
		return page;
	}

	public IPDFPage getPage() {
		return page;
	}

	public IPDFPage getCurrentPage() {
		return page;
	}

	public IPDFPage getPageView() {
		return page;
	}

	public IPDFPage getViewInfo() {
		return page;
	}

	public PDFViewerBean getViewer() {
		return viewer;
	}

	/** Rotation of the page itself (its /Rotate), in degrees. */
	public int getBaseRotation() {
		return page.getPageRotation();
	}

	/** Shows the page turned by the view's rotation (in degrees) on top of its own. */
	public void applyRotation(int rotation) {
		setRotationRadians(Math.toRadians(rotation + getBaseRotation()));
	}

	@Override
	public void setZoom(double zoom) {
		for (CreationListener l : new ArrayList<CreationListener>(creationListeners))
			l.onZoomStarted(getScale(), getPageTransform());
		super.setZoom(zoom);
		for (CreationListener l : new ArrayList<CreationListener>(creationListeners))
			l.onZoomEnded(getScale(), getPageTransform());
	}

	@Override
	protected void updateSize() {
		invertedImage = null;
		super.updateSize();
		layoutAnnotations();
	}

	/** Where the page's top left corner is in the page root pane. */
	public int getOffsetX() {
		return getOffset().x;
	}

	public int getOffsetY() {
		return getOffset().y;
	}

	private Point getOffset() {
		Component root = SwingUtilities.getRootPane(this);
		Point p = new Point(getInsets().left, getInsets().top);
		return root == null ? p : SwingUtilities.convertPoint(this, p, root);
	}

	public void addCreationListener(CreationListener listener) {
		creationListeners.add(listener);
	}

	/**
	 * Lets a drawing tool follow the page view's zoom while it draws on it.
	 */
	public void setModel(CreationListener tool) {
		if (!creationListeners.contains(tool))
			addCreationListener(tool);
	}

	public void removeCreationListener(CreationListener listener) {
		creationListeners.remove(listener);
	}

	public void setInvertColorsMode(boolean invertColors) {
		this.invertColors = invertColors;
		invertedImage = null;
		repaint();
	}

	/** Forgets the page's rendered image, so that the next paint renders it again. */
	public void invalidateRendering() {
		invertedImage = null;
		if (renderCache != null)
			renderCache.remove(page);
	}

	/** Takes the page again from the document, after the page was changed. */
	public void reloadPage() {
		invalidateRendering();
		if (viewer.getDocument() != null && page.getPageIndex() >= 0
				&& page.getPageIndex() < viewer.getDocument().getPageCount())
			page = viewer.getDocument().getIPage(page.getPageIndex());
		updateSize();
	}

	// ---- text selection

	public TextSelection getTextSelection() {
		return textSelection;
	}

	public void setTextSelection(TextSelection textSelection) {
		this.textSelection = textSelection;
		repaint();
	}

	public void clearTextSelection() {
		setTextSelection(null);
	}

	/** Marks a found text (a shape in the space the page paints its text in), or none. */
	public void setSearchHighlight(Shape shape) {
		searchHighlight = shape;
		repaint();
	}

	// ---- annotations

	public boolean isAnnotationsLoaded() {
		return annotationsLoaded;
	}

	/** Creates the components of the page's annotations, once. */
	public void loadAnnotations() {
		if (annotationsLoaded)
			return;
		try {
			addAnnotations(page.getAnnotations(), viewer, commentsVisible);
		} catch (PDFException e) {
			DebugLog.log(e);
		}
	}

	/** Replaces the annotation components by those of the annotations given. */
	public void addAnnotations(Vector annotations, PDFViewerBean bean, boolean showComments) {
		clearAnnotations();
		appendAnnotations(annotations, bean, showComments);
	}

	/** Adds the components of the annotations given. */
	public void appendAnnotations(Vector annotations, PDFViewerBean bean, boolean showComments) {
		annotationsLoaded = true;
		commentsVisible = showComments;
		if (annotations == null)
			return;
		Point2D origin = new Point2D.Double(page.getDisplayX(), page.getDisplayY());
		for (int i = 0; i < annotations.size(); i++) {
			Annotation2 annot = (Annotation2) annotations.get(i);
			JComponent c = createComponent(annot, origin, bean);
			if (c == null)
				continue;
			if (!(annot instanceof Widget))
				c.setVisible(showComments);
			add(c);
			if (c instanceof WidgetComponent)
				((WidgetComponent) c).setScale(getZoom());
		}
		revalidate();
		repaint();
	}

	/** The component that shows the annotation on this view, or null for none. */
	protected JComponent createComponent(Annotation2 annot, Point2D origin, PDFViewerBean bean) {
		return annot.createComponent(origin, bean);
	}

	/** Builds the annotation components again from the page. */
	public void refreshAnnotations() {
		annotationsLoaded = false;
		loadAnnotations();
	}

	public void clearAnnotations() {
		removeAll();
		repaint();
	}

	/** Shows or hides the components of the comments (not of form fields). */
	public void showComments(boolean visible) {
		commentsVisible = visible;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (!(c instanceof WidgetComponent) || !(((WidgetComponent) c).getAnnotation() instanceof Widget))
				c.setVisible(visible);
		}
		repaint();
	}

	public void setCommentsVisible(boolean visible) {
		showComments(visible);
	}

	private void layoutAnnotations() {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof WidgetComponent)
				((WidgetComponent) getComponent(i)).setScale(getZoom());
		}
	}

	// ---- painting

	@Override
	protected void paintComponent(Graphics g) {
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		if (width <= 0 || height <= 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create(insets.left, insets.top, width, height);
		try {
			BufferedImage image = (long) width * height <= MAX_CACHED_PIXELS ? getPageImage(width, height) : null;
			if (image != null) {
				g2.drawImage(image, 0, 0, null);
			} else {
				g2.setColor(Color.white);
				g2.fillRect(0, 0, width, height);
				paintPageContent(g2);
			}
			if (searchHighlight != null) {
				g2.setColor(new Color(255, 160, 0, 110));
				g2.fill(getContentTransform().createTransformedShape(searchHighlight));
			}
			if (textSelection != null && textSelection.getSelectionShape() != null) {
				Shape shape = getContentTransform().createTransformedShape(textSelection.getSelectionShape());
				g2.setXORMode(m_SelectXORColor);
				g2.setColor(m_SelectFgndColor);
				g2.fill(shape);
				g2.setPaintMode();
			}
		} finally {
			g2.dispose();
		}
	}

	/** The page drawn at the view's zoom and rotation, from the cache or rendered now. */
	private BufferedImage getPageImage(int width, int height) {
		int turns = getViewTurns();
		BufferedImage image = renderCache != null ? renderCache.get(page, getScale(), turns) : null;
		if (image == null || image.getWidth() != width || image.getHeight() != height) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D ig = image.createGraphics();
			ig.setColor(Color.white);
			ig.fillRect(0, 0, width, height);
			paintPageContent(ig);
			ig.dispose();
			invertedImage = null;
			if (renderCache != null)
				renderCache.put(page, getScale(), turns, image);
		}
		if (!invertColors)
			return image;
		if (invertedImage == null) {
			short[] table = new short[256];
			for (int i = 0; i < 256; i++)
				table[i] = (short) (255 - i);
			invertedImage = new LookupOp(new ShortLookupTable(0, table), null).filter(image, null);
		}
		return invertedImage;
	}

	/** The view's own rotation, beyond the page's, in quarter turns. */
	private int getViewTurns() {
		return ((getQuarterTurns() - Math.round(getBaseRotation() / 90f)) % 4 + 4) % 4;
	}

	/**
	 * Paints the page, without its annotation components, at the view's zoom and rotation in the
	 * view's pixels (inside the insets); the page adds its own rotation.
	 */
	public void paintPageContent(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.transform(getContentTransform());
		page.paintPage(g);
	}

	/**
	 * From the space the page paints itself in (its display space turned by its own rotation,
	 * where its text lies) to the view's pixels inside the insets.
	 */
	public AffineTransform getContentTransform() {
		double w = page.getDisplayWidth();
		double h = page.getDisplayHeight();
		if (Math.round(getBaseRotation() / 90f) % 2 != 0) {
			double aux = w;
			w = h;
			h = aux;
		}
		AffineTransform at = AffineTransform.getScaleInstance(getScale(), getScale());
		at.concatenate(rotationBox(getViewTurns(), w, h));
		return at;
	}
}
