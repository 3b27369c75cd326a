/*
 * Edits a free-text annotation in place as a transparent Swing text area laid over the host
 * widget. Every insertion or removal passes through EditDocument, which writes the new text back
 * to the annotation and, if that write throws, beeps and restores the previous text. EditView
 * leaves painting to the annotation itself. It computes caret positions, hit tests and selection
 * shapes by wrapping the text into lines and mapping them through the page transform, the scale
 * transform and, for rotated annotations, a rotation. Subclasses supply string measurement, each
 * line's x origin, the vertical line offset and the handling of line counts. Editing begins with
 * activate and ends with closeEditor, on focus loss or Escape, which hides the area and commits
 * the text.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.component.ComponentDefaults;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.gui.ContentPane;
import com.solvalio.pdf.gui.SelectionHighlighter;
import com.solvalio.pdf.util.PdfUtil;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Subclasses must keep measureString, toScreenX and getLineOffset in one coordinate space, because
 * EditView adds their results together before applying the view transforms.
 */
public abstract class AnnotationTextArea extends JTextArea implements FocusListener, KeyListener {
	/**
	 * Set by activate and cleared by closeEditor; closeEditor returns at once when it is false, so
	 * each editing session commits only once from there.
	 */
	private boolean editing;
	/**
	 * Supplies the annotation, size, scale, page transform and paint offsets that every layout and
	 * painting step reads.
	 */
	protected WidgetComponent host;

	public AnnotationTextArea(WidgetComponent comp) {
		this.host = comp;
		// EditUI installs the custom view, highlighter and caret that replace Swing's default text
		// layout.
		setUI(new EditUI());
		setSelectionColor(ComponentDefaults.SELECTION_COLOR);
		// With no background, border or opacity, the annotation appearance painted by EditUI stays
		// visible behind the text.
		setBackground(null);
		setBorder(null);
		setMargin(new Insets(0, 0, 0, 0));
		setOpaque(false);

		// The custom document commits each edit to the annotation as soon as it happens.
		EditDocument editDocument = new EditDocument();
		setDocument(editDocument);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		addFocusListener(this);
		addKeyListener(this);
		setOpaque(false);
	}

	/**
	 * Receives the wrapped line count on every insertion, plus one when the text ends in a
	 * newline.
	 */
	public abstract void setLineCount(int count);

	protected abstract double measureString(String str);

	/**
	 * Given a line's full measured width, returns the x where that line starts; EditView then adds
	 * the measured prefix width to place a character.
	 */
	protected abstract float toScreenX(double x);

	/**
	 * Returns the vertical start for text of i lines; row n then sits at getLineOffset(lineCount)
	 * + n * getLineHeight().
	 */
	protected abstract float getLineOffset(int i);

	protected abstract double getZoom();

	protected abstract double getVerticalInset();

	/**
	 * Sizes the area to the host and passes the annotation font from the overridden getFont
	 * through setFont, so the text component's font follows the annotation.
	 */
	public void updateBounds() {
		setBounds(new Rectangle(0, 0, host.getWidth(), host.getHeight()));
		Font font = getFont();
		setFont(font);
	}

	public boolean isEditing() {
		return editing;
	}

	public Annotation2 getAnnotation() {
		return (Annotation2) host.getAnnotation();
	}

	/**
	 * Re-dispatches a copy of the mouse event to this text area later on the event thread.
	 */
	public void redispatchMouse(MouseEvent me) {
		// Bounds are updated first so that the copied event's unchanged x and y land on an area
		// that covers the host exactly.
		updateBounds();
		final MouseEvent meCopy = new MouseEvent(this, me.getID(), me.getWhen(), me.getModifiers(), me.getX(), me.getY(),
				me.getClickCount(), me.isPopupTrigger());
		Runnable rn = new Runnable() {

			public void run() {
				// Runs after the current event finishes, because the copy is queued with
				// invokeLater rather than processed at once.
				processMouseEvent(meCopy);
			}
		};
		SwingUtilities.invokeLater(rn);
	}

	/**
	 * Start editing the annotation.
	 */
	public void activate(boolean selectText) {
		if (this != null) {
			setVisible(true);
			updateBounds();
			if (selectText) {
				// Only a request to select text takes focus immediately; requestFocus below runs
				// in every case.
				grabFocus();
			}
			// Setting the text to itself goes through EditDocument's remove and insertString,
			// which recompute the line count and commit the current text.
			setText(getText());
			setEditing(true);

			host.repaint();
		}
		if (this != null) {
			requestFocus();
		}
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public void focusLost(FocusEvent e) {
		// Ignores temporary losses, events whose source is not this area, and transfers back to
		// this area; any other loss ends the edit and commits.
		if (e.isTemporary() || (this != null && e.getSource() != this) || (e.getOppositeComponent() == this)) {
			return;
		}

		closeEditor();
	}

	protected double getLineHeight() {
		// Ascent and descent are in thousandths of the font size: ascent 800, descent 200 and size
		// 12 give (800 + 200) * 12 / 1000 = 12.
		return (getFreeTextAnnotation().getAscent() + getFreeTextAnnotation().getDescent()) * getFreeTextAnnotation().getFont().getSize2D() / 1000f;
	}

	/**
	 * Fills offsets with one Integer per line that the view adds to that line's length to reach
	 * the start of the next line in the full text.
	 */
	protected Vector layoutLines(String text, FontRenderContext frc, boolean justAppend, Vector offsets) {
		return getFreeTextAnnotation().wrapText(text, frc, justAppend, offsets);
	}

	protected void storeText(String str) {
		getFreeTextAnnotation().setContents(str);
	}

	public Font getFont() {
		// host is still null while JTextArea's constructor runs, because the field is assigned
		// only after the super constructor returns.
		if (host != null) {
			return ((FreeTextAnnotation) host.getAnnotation()).getFont();
		} else {
			return super.getFont();
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Escape commits and ends the edit, hands focus back to the viewer's content pane and
		// reselects the host component, so the annotation stays selected.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			closeEditor();
			((ContentPane) host.getViewer().getRootPane().getContentPane()).grabFocus();
			host.getViewer().getAnnotationManager().selectAnnotationComponent(host);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * EditDocument treats a PDFException from here as a rejected edit and restores the earlier
	 * text.
	 */
	public void commitText() throws PDFException {
		storeText(getText());

		host.repaint();
	}

	public void closeEditor() {
		// Closing twice does nothing, so both focus loss and Escape can call this without
		// committing again.
		if (!isEditing()) {
			return;
		}
		if (this != null) {
			// The area is hidden before the commit; a failed commit is printed only when debug
			// logging is on, and editing is still cleared.
			setVisible(false);
			try {
				commitText();
			} catch (PDFException ex) {
				if (DebugLog.isDebugEnabled()) {
					ex.printStackTrace();
				}
			}

		}

		setEditing(false);

		host.repaint();
	}

	public void processMouseEvent(MouseEvent mexx) {
		super.processMouseEvent(mexx);
	}

	protected AffineTransform getScaleTransform() {
		AffineTransform t = AffineTransform.getScaleInstance(host.getScale(), host.getScale());
		return t;
	}

	/**
	 * @return the page view's turn over the box this area lies on, as the host turns its annotation
	 */
	protected AffineTransform getPageTransform() {
		return host.getPageTransform();
	}

	/**
	 * @return from the annotation's space to this area's pixels: the view's scale, then the page
	 *         view's turn, as the host paints the annotation
	 */
	private AffineTransform getViewTransform() {
		// Copying keeps concatenate from changing the transform returned by the host. Points are
		// scaled first and then given the page turn.
		AffineTransform t = new AffineTransform(getPageTransform());
		t.concatenate(getScaleTransform());
		return t;
	}

	/**
	 * Rotates by minus the annotation's angle, then shifts so the rotated text box lands in
	 * positive coordinates. At 90 degrees, width and height swap; reverse turns (w, h) into (-h,
	 * w), so x is negative and the transform shifts by -width. At 180 degrees both parts are
	 * negative and both shifts apply. At 0 nothing changes.
	 */
	private AffineTransform getRotationTransform() {
		double rotation = -Math.toRadians(getFreeTextAnnotation().getRotation());
		AffineTransform rot = getViewTransform();
		rot.rotate(rotation);
		double width = getTextBox().getWidth();
		double height = getTextBox().getHeight();
		if (getFreeTextAnnotation().getRotation() == 90) {
			width = getTextBox().getHeight();
			height = getTextBox().getWidth();
		} else if (getFreeTextAnnotation().getRotation() == 270) {
			width = getTextBox().getHeight();
			height = getTextBox().getWidth();
		}
		Point2D p = new Point2D.Double(width, height);
		AffineTransform reverse = AffineTransform.getRotateInstance(-rotation);
		reverse.transform(p, p);
		if (p.getX() < 0) {
			rot.translate(-width, 0);
		}
		if (p.getY() < 0) {
			rot.translate(0, -height);
		}

		return rot;
	}

	/**
	 * @return the box the text lies in, whose size the rotated text turns within
	 */
	protected Rectangle2D getTextBox() {
		return getFreeTextAnnotation().getRectangle();
	}

	/**
	 * The host must hold a FreeTextAnnotation; every layout, measurement and paint call relies on
	 * this cast.
	 */
	private FreeTextAnnotation getFreeTextAnnotation() {
		return (FreeTextAnnotation) host.getAnnotation();
	}

	/**
	 * Creates EditView for the text, and paints the annotation's appearance underneath the text
	 * and caret.
	 */
	private class EditUI extends BasicTextAreaUI {
		@SuppressWarnings("unused")
		private EditView currentView;

		public View create(Element elem) {
			// Every call makes a new view, which replaces the one kept before.
			currentView = new EditView(elem);
			return currentView;
		}

		@Override
		public View create(Element elem, int a, int b) {
			return null;
		}

		/**
		 * The highlighter and EditCaret both use SelectionHighlighter's default painter for the
		 * selection.
		 */
		protected Highlighter createHighlighter() {
			return new SelectionHighlighter();
		}

		protected Caret createCaret() {
			return new EditCaret();
		}

		protected void paintSafely(final Graphics g) {
			// Paint the annotation's appearance before the text
			Graphics2D g2d = (Graphics2D) g;

			AffineTransform tOld = g2d.getTransform();
			// The same page transform and host offset as EditView.paint, so the appearance and the
			// text line up.
			g2d.transform(getPageTransform());

			g2d.translate(host.getOffsetX(), host.getOffsetY());

			((FreeTextAnnotation) AnnotationTextArea.this.getAnnotation()).paintAppearance(g2d, false);
			// The original transform is restored before Swing paints the highlights, caret and
			// view.
			g2d.setTransform(tOld);

			super.paintSafely(g2d);
		}
	}

	/**
	 * Each insertion or removal is committed to the annotation as soon as it happens.
	 */
	private class EditDocument extends PlainDocument {
		public EditDocument() {
			super();
		}

		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			// A null insertion leaves the document, the line count and the annotation unchanged.
			if (str == null) {
				return;
			}
			// Lays out the text as it will be after the insertion, so setLineCount gets the new
			// size before the document changes.
			StringBuffer s = new StringBuffer(getText(0, getLength()));
			s.insert(offset, str);
			int lineCount = layoutLines(s.toString(), new FontRenderContext(null, true, true), false, new Vector()).size();
			// A trailing newline puts the caret on an empty last row, which needs its own line.
			if (s.toString().endsWith("\n")) {
				lineCount++;
			}
			setLineCount(lineCount);

			// Saved so that recoverText can restore this text if the commit fails.
			String oldValue = getText(0, getLength());
			super.insertString(offset, str, a);
			recoverText(oldValue);
		}

		public void remove(int offset, int length) throws BadLocationException {
			// Removal captures the old text and commits afterwards, as insertion does, but does
			// not report a line count.
			String oldValue = getText(0, getLength());

			super.remove(offset, length);

			recoverText(oldValue);
		}

		/**
		 * The restore calls PlainDocument's own remove and insertString, so it skips these
		 * overrides and does not commit or compute the line count again.
		 */
		private void recoverText(String oldValue) throws BadLocationException {
			// Commit the text; on failure, beep and restore the previous text
			try {
				commitText();
			} catch (PDFException e) {
				Toolkit.getDefaultToolkit().beep();
				super.remove(0, getLength());
				super.insertString(0, oldValue, null);
			}
		}

	}

	private class EditCaret extends BasicTextUI.BasicCaret {
		protected Highlighter.HighlightPainter getSelectionPainter() {
			return SelectionHighlighter.DefaultPainter;
		}
	}

	/**
	 * Asks the annotation to paint the text. Positions are computed from the wrapped lines rather
	 * than from Swing's line elements.
	 */
	private class EditView extends PlainView {
		public EditView(Element element) {
			super(element);
		}

		public float getPreferredSpan(int axis) {
			// Width is left at 0, so the bounds set in updateBounds govern. Height is lines times
			// line height times scale: 3 lines of height 12 at scale 1.5 give 54. Empty text gives
			// 0.
			switch (axis) {
			case View.X_AXIS:
				return 0;
			case View.Y_AXIS:
				String txt = AnnotationTextArea.this.getText();
				if (txt == null || txt.length() < 1) {
					return 0;
				}
				int lineCount = layoutLines(txt, new FontRenderContext(null, true, true), false, new Vector()).size();
				if (txt.endsWith("\n")) {
					lineCount++;
				}
				return (float) (lineCount * getLineHeight() * host.getScale());
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
			}
		}

		protected void updateDamage(DocumentEvent e, Shape a, ViewFactory vf) {
			// Any document change asks for a new preferred size on both axes, so the height tracks
			// the wrapped line count.
			preferenceChanged(null, true, true);
		}

		public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
			String txt = AnnotationTextArea.this.getText();
			if (txt == null || txt.length() < 1) {
				return 0;
			}
			Vector startOffsets = new Vector();
			Vector lines = layoutLines(txt, new FontRenderContext(null, true, true), false, startOffsets);

			// x is taken relative to the allocation before the inverse rotation maps the point
			// into text space. At rotation 0 this transform equals the view transform, because
			// rotate(0) does nothing and no shift applies.
			Point2D.Double p = new Point2D.Double(x - allocation.getBounds2D().getX(), y);

			try {
				getRotationTransform().createInverse().transform(p, p);
			} catch (NoninvertibleTransformException e) {
				// If the transform cannot be inverted, the trace is printed and the untransformed
				// point is used.
				e.printStackTrace();
			}
			// Removes the vertical offset for the full line count so that row 0 starts at y = 0
			// before dividing by the line height.
			p.y -= getLineOffset(lines.size());
			int line = (int) (p.y / getLineHeight());
			if (line >= lines.size()) {
				return txt.length();
			} else if (line < 0) {
				return 0;
			}
			int offset = 0;
			// The line's start in the full text is the sum of each earlier line's length plus its
			// Integer from startOffsets.
			for (int i = 0; i < line; i++) {
				offset += PdfUtil.stringValue(lines.get(i)).length();
				offset += PdfUtil.intValue(startOffsets.get(i));
			}

			String text = PdfUtil.stringValue(lines.get(line));
			double lastRealLen = 0;
			double lineWidth = measureString(text);
			// Returns the position before character i when x falls left of that character's
			// midpoint. With prefix widths 0, 6 and 14, x = 9 fails the first midpoint (3) and
			// passes the second (14 - 8 / 2 = 10), so the result is offset + 1.
			for (int i = 1; i <= text.length(); i++) {
				String sstr = text.substring(0, i);
				double len = measureString(sstr);

				if (p.getX() - toScreenX(lineWidth) < (len - (len - lastRealLen) / 2)) {
					return offset + (i - 1);

				}
				lastRealLen = len;
			}
			// Past the last character the caret goes to the line end, one step back when the line
			// ends in a space.
			int pos = offset + text.length();
			if (text.endsWith(" ")) {
				pos--;
			}
			return pos;
		}

		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			String txt;
			String text = AnnotationTextArea.this.getText();
			double lineHeight = getLineHeight();
			// Empty text gives a zero-width caret at the start of the first line.
			if (text == null || text.length() < 1) {
				if (getFreeTextAnnotation().getRotation() == 0) {
					return getViewTransform().createTransformedShape(
							new Rectangle2D.Double(toScreenX(0), getLineOffset(1), 0, lineHeight));
				} else {
					return getRotationTransform().createTransformedShape(
							new Rectangle2D.Double(toScreenX(0), getLineOffset(1), 0, lineHeight));
				}
			} else {
				Vector startOffsets = new Vector();
				Vector lines = layoutLines(text, new FontRenderContext(null, true, true), false, startOffsets);

				int lineOffset = 0;
				int linePlacement = 0;
				int currentLine = 0;

				int length = 0;
				txt = null;
				for (int i = 0; i < lines.size(); i++) {
					String stringObj = PdfUtil.asString(lines.get(i));
					int lineLength = stringObj.length();
					int startOffset = ((Integer) startOffsets.get(i)).intValue();

					currentLine = i;
					txt = stringObj;
					length = lineLength;

					if (linePlacement + lineLength > pos) {
						lineOffset = pos - linePlacement;
						break;
					} else if (linePlacement + lineLength == pos) {
						lineOffset = pos - linePlacement;
						break;
					} else if (linePlacement + lineLength + 1 == pos && startOffset == 1) {
						lineOffset = 0;
						currentLine = i + 1;
						if (currentLine >= lines.size()) {
							txt = "";
							length = 0;
						} else {
							txt = (String) lines.get(currentLine);
							length = txt.length();
						}
						break;
					}

					linePlacement += lineLength + startOffset;
					// Past the last line when no line contains the position
					currentLine = i + 1;
				}

				// x is the line's origin from toScreenX plus the prefix width. The rectangle is
				// one character wide, or zero at a line end.
				double screenWidth = toScreenX(measureString(txt.substring(0, length)));
				double x = screenWidth + measureString(txt.substring(0, lineOffset));
				double y = getLineOffset(lines.size()) + (currentLine * lineHeight);
				double dx = lineOffset >= txt.length() ? 0 : measureString(new String(new char[] { txt.charAt(lineOffset) }));
				double dy = lineHeight;

				Shape result = new Rectangle2D.Double(x, y, dx, dy);
				// Unrotated annotations are mapped with the view's scale and turn alone; rotated ones
				// need the rotation transform built from the annotation rectangle.
				if (getFreeTextAnnotation().getRotation() == 0) {
					return getViewTransform().createTransformedShape(result);
				} else {
					return getRotationTransform().createTransformedShape(result);
				}
			}

		}

		@Override
		public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {
			String txt;
			String text = AnnotationTextArea.this.getText();
			double lineHeight = getLineHeight();
			if (text == null || text.length() < 1) {
				if (getFreeTextAnnotation().getRotation() == 0) {
					return getViewTransform().createTransformedShape(
							new Rectangle2D.Double(toScreenX(0), getLineOffset(1), 0, lineHeight));
				}
				return getRotationTransform().createTransformedShape(
						new Rectangle2D.Double(toScreenX(0), getLineOffset(1), 0, lineHeight));
			} else {
				Vector startOffsets = new Vector();
				Vector lines = layoutLines(text, new FontRenderContext(null, true, true), false, startOffsets);

				// First, find the start
				int lineOffset = 0;
				int linePlacement = 0;
				int currentLine = 0;
				int length = 0;
				txt = null;
				for (int i = 0; i < lines.size(); i++) {
					String stringObj = PdfUtil.asString(lines.get(i));
					int lineLength = stringObj.length();
					int startOffset = ((Integer) startOffsets.get(i)).intValue();

					currentLine = i;
					txt = stringObj;
					length = lineLength;

					// Same search as in the single-position modelToView, applied to p0.
					if (linePlacement + lineLength > p0) {
						lineOffset = p0 - linePlacement;
						break;
					} else if (linePlacement + lineLength == p0) {
						lineOffset = p0 - linePlacement;
						break;
					} else if (linePlacement + lineLength + 1 == p0 && startOffset == 1) {
						lineOffset = 0;
						currentLine = i + 1;
						if (currentLine >= lines.size()) {
							txt = "";
							length = 0;
						} else {
							txt = (String) lines.get(currentLine);
							length = txt.length();
						}
						break;
					}

					linePlacement += lineLength + startOffset;
					// Past the last line when no line contains the position
					currentLine = i + 1;
				}

				double screenWidth = toScreenX(measureString(txt.substring(0, length)));
				double x = screenWidth + measureString(txt.substring(0, lineOffset));
				double y = getLineOffset(lines.size()) + (currentLine * lineHeight);
				double dx = lineOffset >= txt.length() ? 0 : measureString(new String(new char[] { txt.charAt(lineOffset) }));
				double dy = lineHeight;

				GeneralPath gp = new GeneralPath();

				gp.append(new Rectangle2D.Double(x, y, dx, dy), false);
				if (p0 == p1) {
					if (getFreeTextAnnotation().getRotation() == 0) {
						return getViewTransform().createTransformedShape(gp);
					} else {
						return getRotationTransform().createTransformedShape(gp);
					}
				}

				// Now find the end

				int endOffset = 0;
				linePlacement = 0;
				int startingLine = currentLine;

				currentLine = 0;

				// Here each line's length includes its Integer. A p1 exactly at a line boundary
				// stops only when it is the end of the text, the line is not empty and the text
				// has no trailing newline; otherwise the search moves on to the next line.
				for (int i = 0; i < lines.size(); i++) {
					String lineText = PdfUtil.asString(lines.get(i));
					int lineLength = lineText.length() + ((Integer) startOffsets.get(i)).intValue();

					currentLine = i;
					txt = lineText;

					if (linePlacement + lineLength > p1) {
						endOffset = p1 - linePlacement;
						break;
					} else if (linePlacement + lineLength == p1) {
						if (text.length() == p1) {
							if (lineText.length() != 0 && !text.endsWith("\n")) {
								endOffset = p1 - linePlacement;
								break;
							}
						}
					}

					linePlacement += lineLength;
					// Past the last line when no line contains the position
					currentLine = i + 1;
				}

				// Build the selection shape, starting with the first line
				if (startingLine != currentLine) {
					for (int currentSelection = startingLine; currentSelection <= currentLine; currentSelection++) {
						double lineY = y + ((currentSelection - startingLine) * lineHeight);

						if (currentSelection == startingLine) {
							String lineText = PdfUtil.asString(lines.get(currentSelection));

							double width = 0;
							if (lineOffset + 1 <= lineText.length()) {
								width = measureString(lineText.substring(lineOffset + 1, lineText.length()));
							}

							gp.append(new Rectangle2D.Double(x + dx, y, width, dy), false);
						} else if (currentSelection < currentLine) {
							double width = measureString(PdfUtil.asString(lines.get(currentSelection)));
							screenWidth = toScreenX(width);

							gp.append(new Rectangle2D.Double(screenWidth, lineY, width, dy), false);
						} else {
							// The last one
							double width = 0;
							if (currentSelection < lines.size()) {
								width = measureString(PdfUtil.asString(lines.get(currentSelection)).substring(0, endOffset));
							}
							screenWidth = toScreenX(width);

							gp.append(new Rectangle2D.Double(screenWidth, lineY, width, dy), false);
						}
					}
				} else {
					// On a single line the rectangle covers from after the start character up to
					// endOffset; when p1 = p0 + 1 this width is empty.
					double width = measureString(txt.substring(lineOffset + 1, endOffset));

					gp.append(new Rectangle2D.Double(x + dx, y, width, dy), false);
				}
				if (getFreeTextAnnotation().getRotation() == 0) {
					return getViewTransform().createTransformedShape(gp);
				} else {
					return getRotationTransform().createTransformedShape(gp);
				}
			}

		}

		/**
		 * Clips to the allocation and turns on antialiasing and fractional metrics. The annotation
		 * then draws its own text under the page transform and host offset, and the transform is
		 * restored for later painting.
		 */
		public void paint(Graphics g, Shape a) {
			Rectangle rect = (Rectangle) a;
			g.clipRect(rect.x, rect.y, rect.width, rect.height);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			AffineTransform tOld = g2d.getTransform();
			g2d.transform(getPageTransform());
			g2d.translate(host.getOffsetX(), host.getOffsetY());
			((FreeTextAnnotation) AnnotationTextArea.this.getAnnotation()).paintText(g2d);
			g2d.setTransform(tOld);
		}
	}
}
