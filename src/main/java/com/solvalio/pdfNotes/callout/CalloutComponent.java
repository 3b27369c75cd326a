/*
 * Shows and edits a callout annotation on a PDF page as a Swing view. The constructor attaches an
 * AnnotationMouseController and adds drag handles, but only when the annotation already has arrow
 * points and an inner box; while a callout is being drawn, checkPoints builds that geometry from
 * the drag points instead. paint draws the annotation in page space unless the
 * AnnotationTextEditor is active, then draws the selection and the child handles. The editor is
 * created on first use and placed over the annotation's text area. It is shown on a double click
 * or when a draw finishes, and mouse presses are swallowed while it is editing.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.CalloutTool;
import com.solvalio.pdfNotes.textedit.CalloutTextArea;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class CalloutComponent extends MarkupTooltipView implements DimensionController {
	/**
	 * Default inner box size, in page units, used when a drag starts on an annotation with no
	 * rectangle; arrowSize is the length of the arrow's straight leg beyond the box edge.
	 */
	private int boxWidth = 110;
	private int boxHeight = 25;
	private int arrowSize = 15;
	protected PDFViewerBean viewer;
	private CalloutTextArea editor;
	private AnnotationMouseController handles;

	public CalloutComponent(com.solvalio.pdf.annotations.widgets.CalloutAnnotation calloutAnnotation, Point2D p, PDFViewerBean viewerBean) {
		super(calloutAnnotation, p, viewerBean);
		viewer = viewerBean;

		// The controller must exist before addHandles, which registers every handle through it.
		handles = new AnnotationMouseController(this, viewer);
		handles.registerListeners();

		// Handles are attached only here, and only when the arrow array holds at least four
		// numbers and an inner rectangle exists.
		if (getCalloutAnnotation().getArrow() != null && getCalloutAnnotation().getArrow().length >= 4
				&& getCalloutAnnotation().getInnerRect() != null)
			addHandles();

		// The editor opens at once only if the superclass constructor has already placed this view
		// in a container.
		if (getParent() != null)
			showEditor();
	}

	private com.solvalio.pdf.annotations.widgets.CalloutAnnotation getCalloutAnnotation() {
		return (com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation;
	}

	@Override
	public boolean isActive() {
		return CalloutTool.isShowPropDialog();
	}

	@Override
	public Dimension getDimensionSize() {
		return CalloutTool.getMinimumAnnotSize();
	}

	public void paint(Graphics g) {
		// Handles are moved to the current geometry before anything is drawn, so they follow
		// resizes and arrow drags.
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof AnnotationHandle2)
				((AnnotationHandle2) getComponent(i)).updateLocation();
		}

		Stroke oldStroke = ((Graphics2D) g).getStroke();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		AffineTransform oldxform = g2d.getTransform();
		// The annotation paints in the view's pixels, shifted by its offset.
		g2d.transform(getPageTransform());
		g2d.translate(offsetX, offsetY);

		// While the editor is active the annotation's own painting is skipped, so the editor alone
		// shows the text.
		if (!getEditor().isEditing())
			annotation.paint(g2d);

		// The transform is restored first so the selection is drawn in component coordinates.
		g2d.setTransform(oldxform);

		if (isSelected())
			paintSelection(g2d);

		((Graphics2D) g).setStroke(oldStroke);

		// Children are painted last, which keeps the handles and the editor on top of the
		// annotation.
		paintChildren(g);
	}

	/**
	 * Drag state 3 selects this view and opens the editor; states 0 and 1 rebuild the box and
	 * arrow from the anchor point leftPoint and the current point curPoint, both in component
	 * space. It always returns true.
	 */
	public boolean checkPoints(int dragState, Point2D leftPoint, Point2D prevPoint, Point2D curPoint) {
		switch (dragState) {
		case 3:
			viewer.getAnnotationManager().selectAnnotationComponent(this);

			showEditor();

			break;
		case 0:
		case 1:
			Point2D startPoint = getDeviceToPageTransform().transform(leftPoint, null);
			Point2D endPoint = getDeviceToPageTransform().transform(curPoint, null);
			Rectangle2D rect;
			Rectangle2D r1;
			double x = 0;
			double y = 0;
			double headX = 0;
			double headY = 0;
			double baseX = 0;
			double baseY = 0;
			boolean top, left, right, bottom;

			rect = annotation.getRectangle();
			// A missing or all-zero rectangle is replaced by a boxWidth by boxHeight rectangle at
			// the start point, for example (100,200,110,25).
			if (rect == null || rect.getX() == 0 && rect.getY() == 0 && rect.getWidth() == 0 && rect.getHeight() == 0) {
				rect = new Rectangle2D.Double(startPoint.getX(), startPoint.getY(), boxWidth, boxHeight);
				annotation.setRectangle(rect);
			}

			// The inner box sits at the end point, relative to the outer rectangle's origin: with
			// the rectangle at (100,200) and the end at (180,240), r1 becomes (80,40,110,25).
			x = endPoint.getX() - annotation.getRectangle().getX();
			y = endPoint.getY() - annotation.getRectangle().getY();
			r1 = new Rectangle2D.Double(x, y, boxWidth, boxHeight);
			((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).setInnerRect(r1);

			r1 = ((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).getInnerRect();

			// Decide on which side of the text box the arrow attaches
			left = top = bottom = right = false;
			// The arrow attaches to the left side when the start lies at least arrowSize left of
			// the box, to the right side when it lies at least arrowSize right of it, and
			// otherwise to the top or bottom edge. In the example the start x of 100 is at most
			// 100+80-15=165, so the left side is chosen.
			if (startPoint.getX() <= (rect.getX() + r1.getX() - arrowSize))
				left = true;
			else if ((startPoint.getX() >= (rect.getX() + r1.getX() + r1.getWidth() + arrowSize)))
				right = true;
			else if (startPoint.getY() < (rect.getY() + r1.getY()))
				top = true;
			else
				bottom = true;

			// The arrow head is the start point relative to the rectangle origin, (0,0) in the
			// example.
			headX = startPoint.getX() - rect.getX();
			headY = startPoint.getY() - rect.getY();

			// For the left side the base is the middle of the box's left edge, (80,52.5), and the
			// knee lies arrowSize further out at (65,52.5).
			if (left) {
				baseX = r1.getX();
				baseY = r1.getY() + r1.getHeight() / 2;
				x = baseX - arrowSize;
				y = baseY;
			} else if (right) {
				baseX = r1.getX() + r1.getWidth();
				baseY = r1.getY() + r1.getHeight() / 2;
				x = baseX + arrowSize;
				y = baseY;
			} else if (top) {
				baseX = r1.getX() + r1.getWidth() / 2;
				baseY = r1.getY();
				x = baseX;
				y = baseY - arrowSize;
			} else if (bottom) {

				baseX = r1.getX() + r1.getWidth() / 2;
				baseY = r1.getY() + r1.getHeight();
				x = baseX;
				y = baseY + arrowSize;
			}

			// The arrow is stored as six numbers in the order head, knee, base.
			double[] pts = { headX, headY, x, y, baseX, baseY };
			((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).setArrow(pts);
			// The geometry update refreshes the bounds and relays out an open editor.
			updateGeometry();
		}
		return true;
	}

	private void addHandles() {
		// Handles are registered in this order; the last one moves the whole callout.
		handles.addHandleOfType(
				new CalloutHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, 0, this),
				getHandleCursor());
		handles.addHandleOfType(
				new CalloutHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, 2, this),
				getHandleCursor());
		handles.addHandleOfType(
				new CalloutArrowHandler((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this), getHandleCursor());
		handles.addHandleOfType(
				new ResizeHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this, ResizeHandle.TOP_RIGHT),
				Cursor.NE_RESIZE_CURSOR);
		handles.addHandleOfType(
				new ResizeHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this, ResizeHandle.TOP_LEFT),
				Cursor.NW_RESIZE_CURSOR);
		handles.addHandleOfType(
				new ResizeHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this, ResizeHandle.BOTTOM_LEFT),
				Cursor.SW_RESIZE_CURSOR);
		handles.addHandleOfType(
				new ResizeHandle((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this, ResizeHandle.BOTTOM_RIGHT),
				Cursor.SE_RESIZE_CURSOR);
		handles.addHandleOfType(new CalloutHandle2((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, this),
				Cursor.MOVE_CURSOR);
	}

	@Override
	public int showDialog(Window window, boolean isNew) {
		// If the annotation has an AnnotationContext, the CalloutTool default alignment is applied
		// first, and the default font only when one is set.
		CalloutPropertiesDialog cpd = new CalloutPropertiesDialog();
		com.solvalio.pdf.annotations.widgets.CalloutAnnotation calloutAnnotation = (com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation;
		if (calloutAnnotation.getAnnotationContext() != null) {
			com.solvalio.pdf.annotations.ui.AnnotationContext anc = calloutAnnotation.getAnnotationContext();

			calloutAnnotation.setAlignVertical(CalloutTool.getDefaultVerticalAlign());
			calloutAnnotation.setAlignHorizontal(CalloutTool.getDefaultHorizontalAlign());
			if (CalloutTool.getDefaultFont() != null)
				calloutAnnotation.setFont(CalloutTool.getDefaultFont());
			// The context is applied after the defaults, so its values win.
			calloutAnnotation.applyAnnotationContext(anc);
		}

		boolean canModify = isEditable(viewer.getDocument());
		Page p = (Page) getPage();
		// The page index falls back to 0 when the view has no page.
		int pi = 0;
		if (p != null) {
			pi = p.getPageIndex();
		}
		String title = Messages.translator.translate("Callout") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.translator.translate("AnnotationProperties");

		// The dialog's result is returned to the caller unchanged.
		return cpd.showEditDialog(window, viewer, pi, isNew, (com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation, title, canModify);
	}

	@Override
	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer ac) {
		// The copy is given a new view at the origin; if the annotation cannot be duplicated, null
		// is returned.
		Annotation2 annot = ((Annotation2) getAnnotation()).duplicate();
		if (annot != null) {
			CalloutComponent nan = new CalloutComponent((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annot, new Point2D.Double(0, 0), viewer);
			// The bean's scale is a percentage, so 150 becomes a factor of 1.5.
			nan.applyScale(bean.getScale2D() / 100);
			return nan;
		}

		return null;
	}

	protected void showEditor() {
		// The bounds are set before the editor is added, so it appears over the text area and not
		// at its default place.
		getEditor().setBounds(getEditorBounds());

		// The editor is added only once, however often showEditor is called.
		if (getEditor().getParent() == null)
			add(getEditor());

		loadEditorText();
		((FreeTextAnnotation) annotation).getContents();

		getEditor().setVisible(true);
		// Editing mode makes paint skip the annotation and makes mousePressed consume presses.
		getEditor().activate(true);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			}
		});

	}

	protected void hideEditor() {
		refresh();
		getEditor().closeEditor();
		getEditor().setVisible(false);
	}

	@Override
	public void setDimensions(int width, int height) {
		// The component is resized first, then the annotation recomputes its layout to the new
		// size.
		resizeComponent(width, height);
		((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).recalculateLayout();
	}

	protected CalloutTextArea getEditor() {
		if (editor == null) {
			// The editor's mouse events come to this view, which is why the mouse handlers compare
			// the event source with the editor.
			editor = new CalloutTextArea(this);
			editor.addMouseListener(this);
		}
		return editor;
	}

	protected void updateLayout() {
		// Make sure editors position is correct
		getEditor().setBounds(getEditorBounds());
		super.updateLayout();
	}

	/**
	 * Position the caret at the point of the given mouse event, showing the
	 * editor first if the document can be modified.
	 * 
	 * @param me the mouse event
	 */
	public void positionCaret(MouseEvent me) {
		if (isEditable(viewer.getDocument())) {
			showEditor();
		}

		// Position the caret under the mouse click
		int clickedOffset = getEditor().viewToModel(me.getPoint());

		// A click that maps to no text offset puts the caret at the start.
		if (clickedOffset == -1)
			clickedOffset = 0;

		getEditor().setCaretPosition(clickedOffset);
	}

	public void mouseClicked(MouseEvent me) {
		// A left double click on the view, not inside the editor, places the caret when the
		// document is editable and the content is not locked; every other click goes to the
		// superclass.
		if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1 && me.getSource() != getEditor()) {
			if (isEditable(viewer.getDocument()) && !annotation.isContentLocked()) {
				positionCaret(me);
			}
		} else
			super.mouseClicked(me);
	}

	public void mouseDragged(MouseEvent me) {
		super.mouseDragged(me);
	}

	public void mousePressed(MouseEvent me) {
		// While editing, presses are consumed and never reach the superclass.
		if (getEditor().isEditing())
			me.consume();
		else
			super.mousePressed(me);

	}

	/**
	 * When the popup trigger is on the editor, hide the editor and pass the
	 * event on to the handle controller.
	 */
	public void mouseReleased(MouseEvent me) {
		if (me.getSource() == getEditor() && me.isPopupTrigger()) {
			hideEditor();
			handles.mouseReleased(me);
		} else
			super.mouseReleased(me);
	}

	/**
	 * A turned page view turns the rectangle (see WidgetComponent), and with it the text box and the
	 * arrow, which lie relative to its origin.
	 */
	@Override
	public void setModel(LayoutConstants lc) {
		com.solvalio.pdf.annotations.widgets.CalloutAnnotation c = (com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation;
		Rectangle2D r = (Rectangle2D) c.getRectangle().clone(), in = c.getInnerRect();
		double[] a = c.getArrow().clone();
		super.setModel(lc);
		AffineTransform t = lc.getTransform();
		t = new AffineTransform(t.getScaleX(), t.getShearY(), t.getShearX(), t.getScaleY(), 0, 0);
		Rectangle2D o = t.createTransformedShape(new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight())).getBounds2D();
		t.preConcatenate(AffineTransform.getTranslateInstance(-o.getX(), -o.getY()));
		t.transform(a, 0, a, 0, a.length / 2);
		c.setCallout(a, t.createTransformedShape(in).getBounds2D());
	}

	/**
	 * @return the transform from the callout's own space (its rectangle's bottom left, y up), where
	 *         the text box and the arrow lie, to this component's pixels, as paint draws them
	 */
	@Override
	public AffineTransform getTransform() {
		AffineTransform t = getPageTransform();
		t.translate(offsetX, offsetY + annotation.getRectangle().getHeight() * scale);
		t.scale(scale, -scale);
		return t;
	}

	/**
	 * The text area's bounds in the callout's own space are mapped into component pixels; without
	 * a text area the editor gets an empty rectangle.
	 */
	public Rectangle getEditorBounds() {
		if (((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).getTextArea() != null)
			return getPageToComponentTransform().createTransformedShape(((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).getTextArea()
					.getBounds()).getBounds();
		else
			return new Rectangle(0, 0, 0, 0);
	}

	public Font getFont() {
		return ((com.solvalio.pdf.annotations.widgets.CalloutAnnotation) annotation).getFont();
	}

	protected void loadEditorText() {
		String contents = PdfUtil.asString((Object) ((FreeTextAnnotation) annotation).getContents());
		if (contents != null && contents.length() > 0)
			contents = contents.replaceAll("\r\n?", "\n");
		getEditor().setText(contents);
	}

	protected int indexInParent() {
		// The parent's children are searched in order; -1 means this view is not among them.
		for (int i = 0; i < getParent().getComponentCount(); i++) {
			if (getParent().getComponent(i) == this) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves this component to the callout's rectangle, which a handle's change may have moved, and
	 * repaints it.
	 */
	public void refresh() {
		refreshBounds();
	}

	/**
	 * Obtain the font metrics for the font used to display this view.
	 * 
	 * @return the font metrics.
	 */
	public FontMetrics getFontMetrics() {
		// getGraphics returns null until the component is displayable, so the view must be shown
		// first.
		Graphics2D g = (Graphics2D) getGraphics();
		g.setFont(((FreeTextAnnotation) annotation).getFont());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		FontMetrics fm = g.getFontMetrics();
		g.dispose();
		return fm;
	}

	@Override
	public void applyScale(double scale) {
		super.applyScale(scale);
		// After scaling, the editor lays itself out again to the new size.
		getEditor().updateBounds();
	}

	@Override
	public void applyZoom(double scale) {
		super.applyZoom(scale);
	}

	public void updateGeometry() {
		super.updateGeometry();
		refreshBounds();
		// The editor is relaid only if it already exists and is editing, so a geometry update
		// never creates one.
		if (editor != null && editor.isEditing())
			editor.updateBounds();
	}

	@Override
	public void setSelected(boolean sel) {
		// Handle visibility follows the selection state.
		handles.setHandlesVisible(sel);
		super.setSelected(sel);
	}
}
