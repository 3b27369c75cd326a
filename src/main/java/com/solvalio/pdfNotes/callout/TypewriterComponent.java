/*
 * Displays a typewriter annotation on its page and, on demand, swaps in an in-place text editor so
 * its contents can be typed directly. startEditing adds a private JTextArea beside this component
 * in the parent, loads the annotation contents into it and then hides this component. Every insert
 * or remove in the editor's document writes the text straight back to the annotation and resizes
 * the editor, which also copies its bounds into the annotation. commitEdit runs when the editor
 * loses focus, on Escape or on deselection: it copies the editor bounds back, shows this component
 * again and records an undoable edit only when the text changed. The editor's UI and view measure
 * and paint text with the annotation's own font, converted by a scale transform that stays cached
 * until setScale clears it.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.gui.ContentPane;
import com.solvalio.pdf.gui.SelectionHighlighter;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationReplyContentsEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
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

public class TypewriterComponent extends MarkupTooltipView implements DimensionController, KeyListener, FocusListener {
	private PDFViewerBean viewer;
	/**
	 * Scale-only transform cache, built lazily by getScaleTransform; setScale resets it and
	 * inverseTransform to null so both are rebuilt for the new zoom.
	 */
	private AffineTransform scaleTransform;
	private AffineTransform inverseTransform;
	private EditorTextArea editor;
	private AnnotationMouseController handler;
	/**
	 * Text and bounds captured by startEditing for the undo edit; pendingEdit stays true from
	 * startEditing until the first commitEdit, so any later commit records nothing.
	 */
	private String originalText;
	private boolean pendingEdit;
	private Rectangle originalBounds;

	public TypewriterComponent(FreeTextAnnotation texp, Point2D pageCoord, PDFViewerBean viewer) {
		super(texp, pageCoord, viewer);
		setFocusable(false);
		this.viewer = viewer;
		handler = new AnnotationMouseController(this, viewer);
		handler.registerListeners();
	}

	/**
	 * Identity transform with antialiasing and fractional metrics, so getStringBounds widths come
	 * out in unscaled page units whatever the screen zoom.
	 */
	private static final FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);

	/**
	 * Uses the annotation font and the same text hints that paint sets, so stringWidth matches the
	 * glyphs as drawn; the widths are unscaled and callers multiply by getScale().
	 */
	private FontMetrics createFontMetrics() {
		Graphics2D g2 = (Graphics2D) getGraphics();
		try {
			g2.setFont(((FreeTextAnnotation) annotation).getFont());
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			return g2.getFontMetrics();
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Treats ascent and descent as per-1000 units of the font size: ascent 800, descent 200 at 12
	 * pt gives (1000 × 12) / 1000 = 12 page units per line.
	 */
	private double getLineHeight() {
		FreeTextAnnotation annot = (FreeTextAnnotation) annotation;

		return (annot.getAscent() + annot.getDescent()) * annot.getFont().getSize2D() / 1000f;
	}

	/**
	 * Built once, on first use; this component listens to the editor's mouse, key and focus
	 * events, which is how focusLost and keyPressed from the editor reach commitEdit.
	 */
	protected EditorTextArea getEditor() {
		if (editor == null) {
			editor = new EditorTextArea();
			editor.addMouseListener(this);
			editor.addKeyListener(this);
			editor.addFocusListener(this);
		}

		return editor;
	}

	/**
	 * While editing, the editor is moved to the newly transformed page bounds and resized with
	 * false, so a zoom change never rewrites the annotation bounds.
	 */
	public void setScale(double scale) {
		super.setScale(scale);
		scaleTransform = null;
		inverseTransform = null;
		
		if (getEditor().hasFocus()) {
			Rectangle bounds = getPageTransform().createTransformedShape(getPageBounds()).getBounds();
			editor.setLocation(bounds.getLocation());
			editor.updateSize(false);
		}
	}
	
	private void loadEditorText() {
		String text = PdfUtil.asString((Object) ((FreeTextAnnotation) annotation).getContents());

		if (text != null && text.length() > 0) {
			// A "\r\n" pair or a lone \r becomes a single \n, so each line break stays one line
			// break.
			text = text.replaceAll("\r\n?", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// setText goes through SyncingDocument, so loading also writes the editor text back to the
		// annotation.
		getEditor().setText(text);
	}

	/**
	 * Called by SyncingDocument after every insert and remove, so the annotation contents follow
	 * each keystroke.
	 */
	public void saveEditorText() {
		((FreeTextAnnotation) annotation).setContents(getEditor().getText());
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public Dimension getDimensionSize() {
		return new Dimension(50, 50);
	}
	
	@Override
	public int showDialog(Window parent, boolean showUI) {
		TypewriterPropertiesController dlg = new TypewriterPropertiesController();
		FreeTextAnnotation te = (FreeTextAnnotation) annotation;
		boolean bEditable = canModify(viewer.getDocument());
		
		// Falls back to page index 0 when the component has no page.
		Page page = (Page) getPage();
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		
		return dlg.showForAnnotation(parent, viewer, pageIndex, showUI, te, Messages.bundle.getString("Typewriter") + " - " + Resources.bundle.getString("AnnotationProperties"), bEditable); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Called when the annotation was modified; syncs the editor with it.
	 */
	public void annotUpdated() {
		// With no parent the editor is not in use, so its bounds and text are seeded from the
		// annotation; afterwards the editor always takes this component's bounds and the
		// annotation font.
		if (getEditor().getParent() == null) {
			editor.setBounds(getBounds());
			loadEditorText();
		}

		editor.setBounds(getBounds());
		// Changing the font fires the editor's "font" listener, which resizes it before its bounds
		// are copied into the annotation below.
		editor.setFont(((FreeTextAnnotation) annotation).getFont());

		setAnnotationBounds(editor.getBounds());
		super.annotUpdated();
	}

	public void setDimensions(int w, int h) {
		applyDimensions(w, h);
	}
	
	@Override
	public boolean checkPoints(int tool, Point2D pageOrig, Point2D currentPt, Point2D dragPt) {
		// Tool 0 moves the component so its page origin lands on dragPt, keeping the current pixel
		// size; tool 3 opens the editor. Either way the result is true.
		if (tool == 0) {
			int x = (int) dragPt.getX();
			int y = (int) dragPt.getY();
			double scale = viewer.getScale2D() / 100.0d;
			setPageBounds(x, y, getWidth(), getHeight(), scale);
		} else if (tool == 3) {
			startEditing();
		}
		
		return true;
	}

	private void startEditing() {
		getEditor().setBounds(getBounds());
		if (editor.getParent() == null) {
			// The editor goes right after this component in the parent's child list, or at the end
			// when this component is not found there.
			int index = indexInParent();

			if (index == -1) {
				getParent().add(editor);
			} else {
				getParent().add(editor, index + 1);
			}
		}

		loadEditorText();

		// Read after loadEditorText, so it is the contents as they stand once the editor text has
		// been written back.
		originalText = PdfUtil.asString((Object) ((FreeTextAnnotation) annotation).getContents());
		originalBounds = getBounds();
		pendingEdit = true;

		// With no contents yet, the empty editor is sized now and those bounds are pushed into the
		// annotation.
		if (((FreeTextAnnotation) annotation).getContents() == null) {
			editor.updateSize(true);
		}

		// The overridden setVisible ignores true, so only setVisibleNative can show the editor;
		// taking focus lets a later focusLost trigger commitEdit.
		editor.setVisibleNative(true);
		editor.grabFocus();
		// Hide this component once the editor has taken its place
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(false);				
			}
		});
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms raise it on
		// different events; it ends editing by faking the editor's focus loss, then hands the
		// event to the mouse controller.
		if (e.getSource() == getEditor() && e.isPopupTrigger()) {
			focusLost(new FocusEvent(getEditor(), 0));
			handler.mouseReleased(e);
		} else {
			super.mousePressed(e);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getEditor() && e.isPopupTrigger()) {
			focusLost(new FocusEvent(getEditor(), 0));
			handler.mouseReleased(e);
		} else {
			super.mouseReleased(e);
		}
	}
	
	@Override
	public void mouseClicked(final MouseEvent e) {
		// Only a left double-click on this component itself, with a modifiable document and
		// unlocked contents, starts editing.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && e.getSource() != getEditor() && canModify(viewer.getDocument()) && !annotation.isContentsLocked()) {
			startEditing();

			// The editor has just been given this component's bounds, so the click's x and y still
			// land on the same spot; replaying it as a press later places the caret where the user
			// clicked.
			final MouseEvent clone = new MouseEvent(getEditor(), MouseEvent.MOUSE_PRESSED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), 1, e.isPopupTrigger());
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getEditor().processMouseEvent(clone);
				}
				
			});
		}
	}

	/**
	 * Finds this component by identity among the parent's children; -1 when it is not one of them.
	 */
	private int indexInParent() {
		int index = -1;
		for (int i = 0; i < getParent().getComponentCount(); i++) {
			if (getParent().getComponent(i) == this) {
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Events from other sources are ignored, so only the editor's loss of focus commits.
		if (e.getSource() == getEditor()) {
			commitEdit();
		}
	}

	private void commitEdit() {
		// The editor bounds become this component's and the annotation's bounds, and the text is
		// saved before the editor is hidden; with no page, only pendingEdit is cleared.
		Rectangle bounds = getEditor().getBounds();
		setBounds(bounds);

		saveEditorText();
		setAnnotationBounds(bounds);
		getEditor().setVisibleNative(false);

		Page page = (Page) getPage();

		if (page != null) {
			setVisible(true);
			
			String newText = ((FreeTextAnnotation) annotation).getContents();
			// Built from the annotation plus the text and bounds saved by startEditing.
			AnnotationReplyContentsEdit edit = new AnnotationReplyContentsEdit((FreeTextAnnotation) getAnnotation(), originalText, originalBounds);
			edit.setDescription(MessageFormat.format(Resources.bundle.getString("ChangeAnnotation"), annotation.getDisplayName())); //$NON-NLS-1$
	
			// Contents stayed empty: undo the edit instead of recording it
			if (PdfUtil.isEmpty((Object) newText) && PdfUtil.isEmpty((Object) originalText) && pendingEdit) {
				try {
					// On success the return skips the change check; if undo throws, the finally
					// still clears pendingEdit, so the change check below records nothing.
					edit.undo();
					return;
				} catch (PDFException e1) {
					if (DebugLog.isDebug()) {
						e1.printStackTrace();
					}
				} finally {
					pendingEdit = false;
				}
			}
			if (!newText.equals(originalText) && pendingEdit) {
				// The edit goes through the viewer's undo manager, and then the viewer is notified
				// with event type 12 for this page and annotation.
				try {
					((AnnotationUndoManager) ((PDFNotesBean) getViewer()).getUndoManager()).execute(edit);
				} catch (PDFException e1) {
					if (DebugLog.isDebug()) {
						e1.printStackTrace();
					}
				}
	
				viewer.documentChanged(new DocumentEvent(null, 12, page.getPageIndex(), annotation));
			}
		}
		
		pendingEdit = false;
	}

	public void updateBounds() {
		// Keeps the editor exactly over this component whenever its bounds are recomputed.
		getEditor().setBounds(getBounds());
		super.updateBounds();
	}

	public AffineTransform getScaleTransform() {
		if (scaleTransform == null) {
			// Uniform scale from page units to pixels: at scale 1.5 a 12-unit line is 18 pixels
			// high.
			scaleTransform = AffineTransform.getScaleInstance(getScale(), getScale());
		}
		
		return scaleTransform;
	}
	
	public AffineTransform getInverseTransform() {
		if (inverseTransform == null) {
			try {
				inverseTransform = getScaleTransform().createInverse();
			} catch (NoninvertibleTransformException e) {
				// A zero scale cannot be inverted, so identity is used instead of failing.
				inverseTransform = new AffineTransform();
			}
		}
		
		return inverseTransform;
	}

	@Override
	public DimensionController createFor(PDFNotesBean src, AnnotationContainer pgCon) {
		Annotation2 au = (Annotation2) getAnnotation();

		// The copy gets its own component at page origin (0, 0), scaled to the target viewer's
		// zoom percentage / 100; a null copy gives null.
		Annotation2 clone = au.copy();
		
		if (clone != null) {
			TypewriterComponent tc = new TypewriterComponent((FreeTextAnnotation) clone, new Point2D.Double(0, 0), src);
			tc.setScale(src.getScale2D() / 100d);
			
			return tc;
		}

		return null;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		// nothing
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Commit is deferred and focus moved to the content pane, which also fires the editor's
		// focusLost; whichever commit runs first clears pendingEdit, so only one undo entry is
		// recorded.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					commitEdit();				
				}
			});
			((ContentPane) getViewer().getRootPane().getContentPane()).grabFocus();
			getViewer().getAnnotationManager().selectAnnotationComponent(this);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// nothing
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// Deselecting while the editor is showing saves and ends the edit.
		if (!selected && getEditor().isVisible()) {
			commitEdit();
		}
	}

	/**
	 * Transparent text area with a dashed selection border; every document change and every font
	 * change resizes it and writes its bounds to the annotation.
	 */
	private class EditorTextArea extends JTextArea {
		public EditorTextArea() {
			setVisible(false);
			setUI(new EditorTextAreaUI());
			setBorder(new MarkupTooltipView.DashedLineBorder(ResizableAnnotationComponent.SELECTION_COLOR));
			setSelectionColor(ResizableAnnotationComponent.SELECTION_COLOR);
			setMargin(new Insets(0, 0, 0, 0));
			setOpaque(false);

			setDocument(new SyncingDocument());

			getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(javax.swing.event.DocumentEvent e) {
					updateSize(true);
				}

				@Override
				public void insertUpdate(javax.swing.event.DocumentEvent e) {
					updateSize(true);
				}

				@Override
				public void removeUpdate(javax.swing.event.DocumentEvent e) {
					updateSize(true);
				}
			});

			addPropertyChangeListener("font", new PropertyChangeListener() { //$NON-NLS-1$
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					updateSize(true);
				}
			});
		}

		/**
		 * Resizes this editor to fit its text at the current scale.
		 */
		private void updateSize(boolean setBounds) {

			try {
				FontMetrics fm = createFontMetrics();
				// Height is (lineHeight × lines + 2) × scale and width is (widest line + 4) ×
				// scale: 3 lines of 12 with a 100-unit widest line at scale 1.5 give 57 × 156
				// pixels.
				int h = (int) ((getLineHeight() * getLineCount() + 2) * getScale());
				int maxX = 0;

				for (int i = 0; i < getLineCount(); i++) {
					int s = getLineStartOffset(i);
					int e = getLineEndOffset(i);
					int x = fm.stringWidth(getText(s, e - s));
					if (x > maxX) {
						maxX = x;
					}
				}

				setSize((int) ((maxX + 4) * getScale()), h);

				if (setBounds) {
					setAnnotationBounds(getBounds());
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
		
		// Only hiding goes through; showing is done by setVisibleNative
		@Override
		public void setVisible(boolean visible) {
			if (!visible) {
				setVisibleNative(false);
			}
		}
		
		/**
		 * The only path that can make the editor visible.
		 */
		private void setVisibleNative(boolean visible) {
			super.setVisible(visible);
		}
	}
	
	/**
	 * Every element is drawn by EditorTextView, and the selection is drawn with
	 * SelectionHighlighter's default painter.
	 */
	private class EditorTextAreaUI extends BasicTextAreaUI {

		@Override
		public View create(Element elem) {
			return new EditorTextView(elem);
		}

		@Override
		public View create(Element elem, int p0, int p1) {
			return null;
		}

		@Override
		protected Highlighter createHighlighter() {
			return new SelectionHighlighter();
		}
		
		@Override
		protected Caret createCaret() {
			return new BasicTextUI.BasicCaret() {
				@Override
				protected Highlighter.HighlightPainter getSelectionPainter() {
					return SelectionHighlighter.DefaultPainter;
				}
			};
		}

	}

	/**
	 * Maps offsets to shapes using the annotation font in page units, converted to pixels by the
	 * scale transform; the text is painted by the annotation itself.
	 */
	private class EditorTextView extends PlainView {

		public EditorTextView(Element elem) {
			super(elem);
		}

		@Override
		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			FontMetrics fm = createFontMetrics();
			JTextArea jta = (JTextArea) getContainer();

			String text = jta.getText();
			if (text == null || text.length() == 0) {
				return 0;
			}

			// Only x is made relative to the allocation; the point is then scaled back to page
			// units.
			Point2D pt = new Point2D.Double(x - a.getBounds2D().getX(), y);
			getInverseTransform().transform(pt, pt);

			int line = (int) (pt.getY() / getLineHeight());

			try {
				int start = jta.getLineStartOffset(line);
				int end = jta.getLineEndOffset(line);

				// Returns the first offset whose prefix width plus the left margin passes x; a
				// line past the end throws and falls back to the document end.
				for (int i = 0; i + start < end; i++) {
					double w = fm.stringWidth(jta.getText(start, i + 1));
					if (jta.getMargin().left + w > pt.getX()) {
						return i + start;
					}
				}

				// Past the text: stop before the line break, except on the last line
				return line == jta.getLineCount() - 1 ? end : end - 1;
			} catch (BadLocationException e) {
				try {
					return jta.getLineEndOffset(jta.getLineCount() - 1);
				} catch (BadLocationException e1) {
					return 0;
				}
			}
		}

		@Override
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			Rectangle2D r2d = a.getBounds2D();
			Font font = ((FreeTextAnnotation) annotation).getFont();

			double lineHeight = getLineHeight();
			double x = 1;
			double y = 1;

			JTextArea jta = (JTextArea) getContainer();
			int line = jta.getLineOfOffset(pos);
			y += line * lineHeight;
			String text = jta.getText();

			if (text == null || text.length() == 0) {
				Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x, y, 0, lineHeight);
				return getScaleTransform().createTransformedShape(rect);
			} else if (pos >= text.length()) {
				double w = font.getStringBounds(text, jta.getLineStartOffset(line), jta.getLineEndOffset(line),
						fontRenderContext).getWidth();
				Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x + w, y, 0, lineHeight);
				return getScaleTransform().createTransformedShape(rect);
			} else {
				double preW = font.getStringBounds(text, jta.getLineStartOffset(line), pos, fontRenderContext).getWidth();
				double w = font.getStringBounds(text, pos, pos + 1, fontRenderContext).getWidth();
				Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x + preW, y, w, lineHeight);
				return getScaleTransform().createTransformedShape(rect);
			}
		}

		@Override
		public Shape modelToView(int pos, Position.Bias b1, int pos2, Position.Bias b2, Shape a) throws BadLocationException {
			Rectangle2D r2d = a.getBounds2D();
			Font font = ((FreeTextAnnotation) annotation).getFont();
			FontMetrics fm = createFontMetrics();

			double lineHeight = getLineHeight();
			double x = 1;
			double y = 1;

			JTextArea jta = (JTextArea) getContainer();
			int sline = jta.getLineOfOffset(pos);
			int eline = jta.getLineOfOffset(pos2);

			y += sline * lineHeight;
			String text = jta.getText();

			if (text == null || text.length() == 0) {
				Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x, y, 0, lineHeight);
				return getScaleTransform().createTransformedShape(rect);
			} else if (pos >= text.length()) {
				Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x, y, 0, lineHeight);
				return getScaleTransform().createTransformedShape(rect);
			} else {
				// One rectangle per line from sline to eline: the first begins after the prefix
				// width, middle lines span the whole line and the last ends at pos2; all are
				// scaled together.
				GeneralPath gp = new GeneralPath();
				for (int line = sline; line <= eline; line++) {
					y = line * lineHeight + 1;

					int s = jta.getLineStartOffset(line);
					int e = jta.getLineEndOffset(line);

					double preW = 0;
					double w = 0;

					if (line == sline) {
						preW = font.getStringBounds(text, s, pos, fontRenderContext).getWidth();
						// When the range stays on the first line, its width is the width up to
						// pos2 minus the prefix width.
						w = fm.stringWidth(text.substring(s, pos2));
						if (pos2 > e) {
							w = font.getStringBounds(text, pos, e, fontRenderContext).getWidth();
						} else {
							w = w - preW;
						}
					} else if (line == eline) {
						if (pos2 >= e) {
							w = font.getStringBounds(text, s, e, fontRenderContext).getWidth();
						} else {
							w = font.getStringBounds(text, s, pos2, fontRenderContext).getWidth();
						}
					} else {
						w = font.getStringBounds(text, s, e, fontRenderContext).getWidth();
					}

					Rectangle2D.Double rect = new Rectangle2D.Double(r2d.getX() + x + preW, y, w, lineHeight);
					gp.append(rect, false);
				}

				return getScaleTransform().createTransformedShape(gp);
			}
		}

		@Override
		public void paint(Graphics g, Shape allocation) {
			Rectangle r = (Rectangle) allocation;
			g.clipRect(r.x, r.y, r.width, r.height);

			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			AffineTransform save = g2d.getTransform();
			g2d.transform(getPageTransform());
			// Offsets the annotation's own painting by the same 1 unit that modelToView uses, so
			// caret and selection line up with the glyphs.
			g2d.translate(1, 1);
			annotation.paint(g2d);
			g2d.setTransform(save);
		}
	}

	private class SyncingDocument extends PlainDocument {
		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// A null insert is dropped before anything is saved.
			if (str == null) {
				return;
			}

			super.insertString(offs, str, a);

			saveEditorText();
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			saveEditorText();
		}

	}
}
