/*
 * Implements a caret annotation that marks an insertion point, keeping an intent, a pixel width
 * and a strike-out flag on top of the contents from ContentAnnotation. Its size follows width
 * rather than the rectangle it is given: setRectangle keeps only the origin and takes the size
 * from AnnotationIconSize.forWidth(width), so width must be set before setRectangle runs. Painting
 * uses the stored appearance when there is one, otherwise it draws that icon shape in black at the
 * annotation's opacity. Replace-text edits pair the caret with a strike-out reply through
 * setReplacement and setStrikeOut(TextAnnotation2).
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Caret;
import com.solvalio.pdf.annotations.ui.AnnotationIconSize;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.common.AnnotationType;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class CaretAnnotation extends ContentAnnotation implements Caret {

	/**
	 * Static and returned as-is by getIntents, so every caret shares this one vector.
	 */
	private static final Vector intents = new Vector();
	/**
	 * Stays empty until setIntent accepts a non-empty value while a dictionary exists.
	 */
	private String intent = ""; //$NON-NLS-1$
	protected int width = 10;
	private boolean strikeOut = false;

	static {
		intents.add(AnnotationIcons.ICON_FIRST);
		intents.add(AnnotationIcons.ICON_SECOND);
	}

	/**
	 * If the dictionary is still null at this point, setIntent returns early and the given intent
	 * is not kept.
	 */
	public CaretAnnotation(String contents, String intent, int width, ElementContext context) {
		super(0, context);

		this.width = width;

		setBorderWidth(1);
		setContents(contents);
		setIntent(intent);
	}

	/**
	 * ix is passed to the superclass as its initial rotation; no contents are set.
	 */
	public CaretAnnotation(double ix, String intent, int width, ElementContext context) {
		super(ix, context);

		this.width = width;

		setBorderWidth(1);
		setIntent(intent);
	}

	@Override
	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		return new com.solvalio.pdf.annotations.components.CaretComponent(this, point, actionHandler);
	}

	public String getIntent() {
		return intent;
	}

	@Override
	public void revalidate() {
		// Nothing to revalidate.
	}

	@Override
	public String getSubtype() {
		return "Caret"; //$NON-NLS-1$
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext res, RenderContext op, double scale)
			throws PDFException {
		String desc = null;
		if (dict.get("Contents") != null) { //$NON-NLS-1$
			desc = ((PdfEncoding) dict.get("Contents")).getString(); //$NON-NLS-1$
		}

		// Passing null here removes Contents from the dictionary when there is no parent.
		setContents(desc);

		// The cast truncates toward zero, so a rectangle 12.7 wide gives width 12, which then
		// sizes the fallback shape.
		width = (int) rectangle.getWidth();
	}

	/**
	 * The shape depends only on width, so painting and setRectangle both follow later width
	 * changes.
	 */
	private AnnotationIconSize createCaretShape() {
		return AnnotationIconSize.forWidth(width);
	}

	@Override
	protected AnnotationType getTypeKey() throws PDFException {
		return new AnnotationType("caret"); //$NON-NLS-1$
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		if (getAppearance() != null) {
			paintAppearance(g2);
		} else {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
			AnnotationIconSize sh = createCaretShape();
			sh.drawShape(g2, 0, 0, scale, Color.black, false);
		}
	}

	/**
	 * Matches paint, except the fallback shape is drawn at (x, y); the appearance path ignores x
	 * and y.
	 */
	@Override
	protected void paintAt(Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;

		if (getAppearance() != null) {
			paintAppearance(g2);
		} else {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
			AnnotationIconSize sh = createCaretShape();
			sh.drawShape(g2, x, y, scale, Color.black, false);
		}
	}

	/**
	 * @return the caret's box in the pixels it paints in
	 */
	@Override
	public java.awt.Shape getShape() {
		// The box is local to the component, hence the 0,0 origin; a 10 by 8 rectangle at scale 2
		// gives 20 by 16.
		return new Rectangle2D.Double(0, 0, rectangle.getWidth() * scale, rectangle.getHeight() * scale);
	}

	@Override
	public void setRectangle(Rectangle2D rectangle2) {
		AnnotationIconSize sh = createCaretShape();

		// Only the origin of rectangle2 is used; width and height come from the icon for the
		// current width.
		super.setBounds(rectangle2.getMinX(), rectangle2.getMinY(), sh.getWidth(), sh.getHeight());
	}

	/**
	 * Sets the intent; ignored when there is no dictionary or the intent is empty.
	 * 
	 * @param intent
	 */
	public void setIntent(String intent) {
		if (dictionary == null || PdfUtil.isEmptyString((Object) intent))
			return;

		// The intent is stored as a PDF name under IT, and the field is updated only after the
		// dictionary write.
		dictionary.put("IT", new PdfName(intent)); //$NON-NLS-1$
		this.intent = intent;
	}

	protected static void fillDictionary(AnnotationType subtype, PdfDictionary d) {
		d.put("Subtype", new PdfName("Caret")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Annotation2 copy() {
		// Relies on super.copy returning a CaretAnnotation; contents are set again so the copy's
		// dictionary also gets them.
		CaretAnnotation ta = (CaretAnnotation) super.copy();
		ta.setContents(getContents());
		return ta;
	}

	/**
	 * @param width
	 */
	public void setWidth(int width) {
		// Width must change first, because setRectangle sizes the rectangle from it.
		this.width = width;

		setRectangle(rectangle);

		JComponent component = getComponent();
		if (component instanceof com.solvalio.pdf.annotations.ui.WidgetComponent) {
			((com.solvalio.pdf.annotations.ui.WidgetComponent) component).refresh();
		}
	}

	public int getWidth() {
		return width;
	}

	@Override
	public Annotation2 duplicate() {
		// The empty intent is ignored by setIntent, so the duplicate's intent stays empty until
		// copyProperties runs.
		CaretAnnotation ia = new CaretAnnotation(getContents(), "", getWidth(), context); //$NON-NLS-1$
		copyProperties(ia);
		return ia;
	}

	@Override
	public String getLabel() {
		return Messages.bundle.getString("InsertText"); //$NON-NLS-1$
	}
	
	public void setStrikeOut(boolean strikeout) {
		this.strikeOut = strikeout;
	}
	
	public boolean isStrikeOut()
	{
		boolean strikeout = strikeOut;
		// An unflagged caret still counts as strike-out when its single reply is a text markup
		// annotation whose intent is StrikeOutTextEdit.
		if (!strikeout && getReplies() != null && getReplies().size() == 1)
		{
			Annotation2 a = (Annotation2)getReplies().get(0);
			if (a instanceof TextAnnotation2 && ((TextAnnotation2)a).getIntent().equals("StrikeOutTextEdit"))
				strikeout = true;
		}
		
		return strikeout;
	}

	@Override
	public Vector getIntents() {
		return intents;
	}


	/**
	 * Marks the caret as the insertion half of a replace-text edit.
	 */
	public void setReplacement(boolean replacement) {
		// The flag is set before the intent, so it tracks replacement even when setIntent ignores
		// the call.
		setStrikeOut(replacement);
		if (replacement) {
			setIntent("Replace"); //$NON-NLS-1$
		} else if ("Replace".equals(intent)) { //$NON-NLS-1$
			if (dictionary != null)
				dictionary.remove("IT"); //$NON-NLS-1$
			this.intent = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Links the strike-out half of a replace-text edit to the caret.
	 */
	public void setStrikeOut(TextAnnotation2 strikeOut) {
		// A null argument clears the flag but leaves any replies added earlier.
		setStrikeOut(strikeOut != null);
		if (strikeOut != null) {
			addReply(strikeOut);
		}
	}

	/**
	 * Places the caret at (x, y), w by h.
	 */
	public void setCaretBounds(double x, double y, int w, int h) {
		// This bypasses setRectangle, so w and h are used as given instead of the icon size;
		// storing w keeps later setRectangle calls consistent.
		this.width = w;
		super.setBounds(x, y, w, h);
	}
}
