/*
 * Edits a multi-line PDF text form field in place: a Swing text area sits in a scroll pane over
 * the widget, and its custom document, UI and view pass layout, hit testing, caret and selection
 * geometry and painting on to the TextFieldWidget, so typed text is drawn the way the field draws
 * it at any rotation. The scroll pane and the textArea field are built together on the first
 * getScrollPane call, so most other members expect that call to have happened. Typed text goes
 * through LimitedDocument, which strips control characters and rejects input over the length or
 * fit limits. refreshText loads the field value into the editor, and a real focus loss commits the
 * text, notifies listeners, marks the field dirty and closes the editor.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.TextFieldWidget;
import com.solvalio.pdf.form.acroform.FieldListener;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.gui.SelectionHighlighter;
import com.solvalio.pdf.swing.PdfTextArea;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.font.FontMetricsInfo;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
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
 * A text component that will be used to edit form field
 */
public class MultiLineFieldEditor extends ResizableAnnotationComponent implements FieldListener {
	
	/**
	 * The textArea that is part of this component
	 */
	private  TextArea textArea;
	
	
	/**
	 * get the amount of vertical scrolling that has been performed
	 */
	private int getScrollY(){
		// Goes through getScrollPane, so asking for the offset also builds the scroll pane if
		// needed; the value is used to offset caret drawing, highlight clipping and painting of
		// the field's own content.
		JViewport viewport = ((JScrollPane)getScrollPane()).getViewport();
		return viewport.getViewPosition().y;
	}
	
	
	/**
	 * Create a new component
	 * @param formWidget the widget being edited
	 */
	public MultiLineFieldEditor(FormWidget formWidget, Point2D p, IPDFActionHandler parent){
		super(formWidget,p, parent);
		// Only editable widgets get the text cursor here; getCursor recomputes the cursor on every
		// call anyway.
		if (getWidget().isEditable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
	
	/**
	 *  Get the cursor for this component
	 *  @return the cursor to use
	 */
	public Cursor getCursor(){
		// The hover cursor wins over the text cursor, even on an editable field.
		if (isHovering())
			return getHoverCursor();
		if (getWidget().isEditable())
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		else
			return super.getCursor();
	}
	
	
	/**
	 * Get the scroll pane, building it on first use
	 */
	public JComponent getScrollPane(){
		// Built lazily on first use; after that, each call resizes the scroll pane to the current
		// content bounds, so callers that only need the component also keep its size in step.
		if (component == null) {
			JComponent newComp = buildScrollPane();
			
			// setComponent runs before this.component is assigned, and the override below uses
			// textArea, which buildScrollPane has already set.
			setComponent(newComp);
			this.component = newComp;
		} else {
			component.setBounds(getContentBounds());
		}
		return component;
	}
	
	/**
	 * Build the scroll pane for this widget
	 * @return the scroll pane that contains the text area
	 */
	public JComponent buildScrollPane(){
		//create the new text area
		TextFieldWidget widget = (TextFieldWidget)getWidget();

		// The widget's max length goes to the LimitedDocument made in the TextArea constructor,
		// where 0 or less means no limit.
		TextArea newTextArea = new TextArea(widget.getMaxLength());
		newTextArea.addKeyListener(this);
		// With focus traversal keys turned off, Tab and Shift+Tab arrive as ordinary key events at
		// keyPressed, which moves focus between fields itself.
		newTextArea.setFocusTraversalKeysEnabled(false);
		newTextArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		newTextArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		// This editor listens for the text area's focus events so that focusLost can commit the
		// edited value.
		newTextArea.addFocusListener(this);
		// Not opaque, so what is painted beneath shows through; this overrides the setOpaque(true)
		// in the TextArea constructor.
		newTextArea.setOpaque(false);
		newTextArea.setMargin(new Insets(0,3,0,3));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(newTextArea);
		scrollPane.getViewport().setOpaque(false);
		// A non-focusable viewport keeps focus moving only between the text area and the scroll
		// pane, the two components focusLost checks.
		scrollPane.getViewport().setFocusable(false);
		
		//save reference to the text area
		textArea = newTextArea;
		
		// Removes the dashed border that the TextArea constructor installs, so nothing is drawn
		// around the text.
		textArea.setBorder(null);
		scrollPane.setBorder(null);
		scrollPane.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());
		
		// A field that does not scroll never shows a vertical bar; LimitedDocument then rejects
		// text that would overflow the field instead.
		if (((TextFieldWidget)getWidget()).doNotScroll()){
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}
		
		((FormTextField) getWidget().getField()).addListener(this);

		// The editor is registered as a listener on the FormTextField before the scroll pane is
		// handed back.
		return scrollPane;
	}
	
	
	/**
	 * Set the component
	 */
	public void setComponent(JComponent comp){
		super.setComponent(comp);
		// textArea is never null here, because getScrollPane calls this only after buildScrollPane
		// has assigned it.
		textArea.setBounds(getContentBounds());
	}
	
	
	/**
	 * Set the value for this widget
	 */
	public void applyValue() throws PDFException {
		((FormTextField) getWidget().getField()).setValue((String)getValue2());
		// Repaints the parent so the page shows the newly stored field value.
		getParent().repaint();
	}

	/**
	 * Stores the editor's text in the field when it differs from the field's value.
	 */
	@Override
	public void commitValue() throws PDFException {
		String old = ((FormTextField) getWidget().getField()).getValue();
		if (!getValue2().equals(old == null ? "" : old)) //$NON-NLS-1$
			applyValue();
	}
	
	
	/**
	 * Get the new value that will be saved in the field 
	 */
	public Object getValue2() {
		// The live, uncommitted text of the editor; every view method below lays out this string,
		// not the field's stored value.
		return textArea.getText();
	}


	
	/**
	 * Let the mouse events bubble down to the text area
	 */
	public void mousePressed(final MouseEvent e) {
		//make sure the text area has been created
		getScrollPane();
		// getScrollPane is called before super.mousePressed, so textArea exists by the time the
		// copied event is built.
		super.mousePressed(e);
		
		//copy the old event
		final MouseEvent meCopy = new MouseEvent(textArea, e.getID(), e.getWhen(), 
				e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		// The copy has the text area as its source and keeps the original coordinates; invokeLater
		// delivers it only after the current press has been fully handled.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				textArea.processMouseEvent(meCopy);
			}
		});
	}
	
	
	/**
	 * Called when a key is pressed. Check to see if the key is the tab key, if it is then
	 * move to the next field
	 */
	public void keyPressed(KeyEvent e) {
		
		// Shift+Tab must be tested first, because the plain VK_TAB branch would also match it.
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()){
			e.consume();
			// Both branches consume the event so the text area never inserts the key; backward
			// traversal starts from the scroll pane, forward from the focus manager's current
			// owner.
			getScrollPane().transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		} 
	}
	
	
	/**
	 * Set the current text into the text area
	 */
	public void refreshText() throws PDFException{
		// PdfUtil turns the field value into a string, and line breaks are normalized so that
		// wrapping and caret math only ever see \n.
		String text = normalizeLineBreaks(PdfUtil.asString((Object) ((FormTextField) getWidget().getField()).getValue()));
		LimitedDocument doc = (LimitedDocument)textArea.getDocument();
		boolean noScroll = doc.isNoScroll();
		doc.setNoScroll(false);
		try {
			textArea.setText(text);
		} finally {
			doc.setNoScroll(noScroll);
		}
		
	}
	
	/**
	 * Replace all the \r\n and \r with \n
	 */
	private String normalizeLineBreaks(String text){
		// Null, empty and CR-free strings are returned unchanged without running any regex.
		if (text == null || text.length() == 0  || text.indexOf('\r') == -1)
			return text;
		
		// \r\n must be replaced before a lone \r, or each pair would become two newlines; for
		// example "a\r\nb\rc" becomes "a\nb\nc".
		text = text.replaceAll("\r\n", "\n");
		text = text.replaceAll("\r", "\n");
		return text;
	}
	
	
	/**
	 * Set this widget to be the active one.. setup the text text etc..
	 */
	public void setActive(boolean active){
		super.setActive(active);
		// textArea is null until the scroll pane has been built, so there is nothing to focus
		// before then; a closing editor asks for no focus.
		if (active && textArea != null){
			textArea.requestFocus();
		} 
	}
	
	/**
	 * Get the rectangle for the content of this form field
	 * @return gets the content bounds on the page
	 */
	public Rectangle getContentBounds(){
		// When the vertical bar is showing, the bounds grow by its width so the text keeps its
		// full width; for example a 200-wide field with a 15-wide bar gets 215.
		Rectangle b = super.getContentBounds();
		if (component != null){
			if (((JScrollPane)component).getVerticalScrollBar().isVisible()){
				b.setSize(b.width + ((JScrollPane)component).getVerticalScrollBar().getWidth(), b.height);
			}
		}
		return b;
	}
	

	/**
	 * Called when the component looses focus. When this happens we will commit any values
	 * that have been changed and mark the field as changed
	 */
	public void focusLost(FocusEvent e) {
		//ignore temporary focus changes, only commit when focus really leaves the field
		if ((e.isTemporary() == false) && ((textArea == null || e.getSource() == textArea) && e.getOppositeComponent() != getScrollPane() ||
			(e.getSource() == getScrollPane() &&  e.getOppositeComponent() != textArea))){			
			// Commits when the text area (or the editor before the text area exists) loses focus
			// permanently to anything but the scroll pane, or when the scroll pane loses focus
			// permanently to anything but the text area.
			commitEdit();
			try {
				// A PDFException here is printed and the editor closes without reporting a
				// change or marking the field dirty.
				getHandler().getWidgetHandler().getValueFromComponent(this);
			} catch (PDFException e1) {
				e1.printStackTrace();
				stopEditing();
				return;
			}
			notifyChanged();
			// The field is only marked dirty when the widget has one.
			if (getWidget().getField() != null) {
				getWidget().getField().markDirty(1);
			}
			stopEditing();
		}
		
	}

	/**
	 * Copies the widget's current max length, no-scroll flag and needsAutoSize value into the live
	 * document, writing only the values that changed; it needs textArea to be built and does
	 * nothing for read-only editors.
	 */
	public void updateDocumentLimits(){
		if (!isReadOnly()){
			LimitedDocument doc = (LimitedDocument)textArea.getDocument();
			if (doc.getMaxLength2() != ((TextFieldWidget) getWidget()).getMaxLength())
				doc.setMaxLength(((TextFieldWidget) getWidget()).getMaxLength());
			
			if (doc.isNoScroll() != ((TextFieldWidget) getWidget()).doNotScroll())
				doc.setNoScroll(((TextFieldWidget) getWidget()).doNotScroll());
			
			if (doc.isComb() != ((TextFieldWidget) getWidget()).needsAutoSize())
				doc.setComb(((TextFieldWidget) getWidget()).needsAutoSize());
				
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.acroform.FieldListener#onAttach()
	 */
	public void onAttach(){
	}

	public void fieldUpdated() {
		try {
			refreshText();
		} catch (PDFException e) {
		}
	}

	public void fieldChanged() {
		fieldUpdated();
	}

	@Override
	public void reset() {
		fieldUpdated();
	}

	
	/**
	 * An extended text area that has an extra method to process events 
	 */
	private class TextArea extends PdfTextArea {

		/**
		 * create a new text area
		 */
		public TextArea(int maxLength){
			// Installs TextAreaUI so that the view, caret and highlighter all come from the
			// classes below.
			setUI(new TextAreaUI());
			
			//get the border for the text
			setBorder(new MarkupTooltipView.DashedLineBorder(highlightColor));
			
			// get the highlight color
			setSelectionColor(highlightColor);
			
			//set the proper margins
			setMargin(new Insets(0, 0, 0, 0));
			
			setOpaque(true);
			
			// getWidget here is the outer editor's method, so the document starts with that
			// widget's limits; updateDocumentLimits can change them later.
			setDocument(new LimitedDocument(maxLength, ((TextFieldWidget) getWidget()).doNotScroll(), ((TextFieldWidget) getWidget()).needsAutoSize()));
		}

		
		/**
		 * made public so that copied mouse events can be forwarded to the text area
		 */
		public void processMouseEvent(MouseEvent e){
			// Widened from protected so that the outer class can pass copied mouse events straight
			// to it.
			super.processMouseEvent(e);
		}
	}
	
	
	/**
	 * A PlainDocument that cleans inserted text, rejects inserts that break the length or fit
	 * limits by beeping, and asks the page to repaint after every change.
	 */
	private class LimitedDocument extends PlainDocument{
		
		/**
		 * The maximum number of characters we can accept
		 */
		private int maxLength;

		/**
		 * When true, and comb is false, an insert is rejected if the wrapped text would be taller
		 * than the field.
		 */
		private boolean noScroll = false;
		
		/**
		 * The auto size
		 */
		private boolean comb;
		
		/**
		 * Create a new document
		 * @param maxLen the maximum number of characters, 0 or less for no limit
		 */
		public LimitedDocument(int maxLen, boolean noScroll, boolean comb){
			this.maxLength = maxLen;
			this.noScroll = noScroll;
			this.comb = comb;
		}
		
		/**
		 * Intercept the insertString call to monitor the input that is being added 
		 * to the document
		 */
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
			// A null insert is ignored with no beep and no repaint.
			if (str == null)
				return;
			
			char[] chars = str.toCharArray();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				//make sure its a character we want
				
				if (chars[i] < 32 && chars[i] !='\r' && chars[i] != '\n'){
					// Control characters below 32 are dropped except CR and LF, and a tab becomes
					// one space; for example "a\tb" plus a bell character becomes "a b".
					if (chars[i] == '\t'){
						buf.append(' ');
					}
				} else {
					buf.append(chars[i]);
				}
			}
			str = buf.toString();
			
			// when the field does not scroll, reject input that no longer fits
			if (noScroll && !comb){
				// The height check measures the text as it would be after the insert, built by
				// splicing the cleaned string in at offs.
				StringBuffer buffer = new StringBuffer(getText(0, getLength()));
				buffer.insert(offs, str);
				
				//now check to see if we fit in the boundaries
				TextFieldWidget tf = (TextFieldWidget)getWidget();
				double width = tf.getRectangle().getWidth();
				double height = tf.getRectangle().getHeight();
				// At 90 or 270 degrees the text runs along the other side of the rectangle, so
				// width and height are swapped.
				if (tf.getRotation() % 180 != 0){
					width = tf.getRectangle().getHeight();
					height = tf.getRectangle().getWidth();
				}
				// The wrap width leaves the text inset on both sides, matching the width used for
				// the height sum in getPreferredSpan.
				Vector<String > lines = tf.wrapLines(buffer.toString(), width - 2 * tf.getTextInset());
				int line = lines.size();
				// A trailing newline starts one more empty line, which is counted here.
				if (buffer.toString().endsWith("\n")){
					line++;
				}
				double border = tf.getTextField().getBorderWidth(2.0);
				
				// Each line is charged one font size plus the border width; for example with font
				// size 12, border 1 and 3 lines, 37 exceeds a 36-high field and the insert is
				// refused.
				if (line * tf.getFontSize() + border > height){
					// The whole insert is dropped, not cut down to what fits.
					Toolkit.getDefaultToolkit().beep();
					return;
				}

			}
			
			// The check uses the cleaned length; with maxLength 10 and 8 characters present,
			// pasting 3 more is refused in full.
			if (maxLength > 0 && getLength() + str.length() > maxLength){
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			// The current text and insert offset go to filterInput, and its result is what
			// actually reaches the document.
			str = filterInput(str, getText(0, getLength()), offs);
			
			super.insertString(offs, str, a);
			
			// Text is drawn by the widget through WrappedTextView, so the parent is repainted
			// after each accepted insert.
			getParent().repaint();
		}
		
		/**
		 * Remove
		 */
		public void remove(int start, int end) throws BadLocationException {
			// The second argument is passed on to PlainDocument.remove, which takes it as a
			// length.
			super.remove(start, end);
			getParent().repaint();
		}
		
		/**
		 * These accessors let updateDocumentLimits compare each stored limit with the widget
		 * before changing it.
		 */
		public int getMaxLength2() {
			return maxLength;
		}

		public boolean isNoScroll() {
			return noScroll;
		}

		public boolean isComb() {
			return comb;
		}

		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		public void setNoScroll(boolean noScroll) {
			this.noScroll = noScroll;
		}

		public void setComb(boolean comb) {
			this.comb = comb;
		}
	} 
	
	/**
	 * UI delegate that gives the text area a wrapping view, a highlighter clipped to the field's
	 * text area and a caret offset by the scroll position.
	 */
	private class TextAreaUI extends BasicTextAreaUI {
		
		/**
		 * Get the text display manager for this text area 
		 */
		public View create(Element elem) {
			
			// One WrappedTextView handles the whole document, so wrapping, hit testing and
			// painting all run in that single view.
			return new WrappedTextView(elem);
			
		}
		
		/**
		 * Create  view for a text area
		 */
		public View create(Element elem, int startPos, int endPos) {
			
			// No fragment views are made; wrapping is done entirely by WrappedTextView.
			return null;
		}
		
		/**
		 * Create a highlighter
		 */
		protected Highlighter createHighlighter(){
			return new SelectionHighlighter(){
				public void paint(Graphics g){
					// The clip is saved first so the narrowed clip used for highlights can be put
					// back after painting.
					Shape s = g.getClip();
					
					if (component != null){
						double inset = ((TextFieldWidget)getWidget()).getTextInset();
						// Highlights are limited to the field width minus the inset on each side
						// and to the height minus padding at top and bottom, starting at the
						// scroll offset so the band stays on the visible part.
						java.awt.geom.Rectangle2D.Double newClip = new Rectangle2D.Double(inset, getScrollY() + getWidget().getTextStyle().getPadding(), 
								component.getWidth() - 2.0 * inset, component.getHeight() - 2.0 * getWidget().getTextStyle().getPadding());
						Graphics2D g2d = (Graphics2D)g;
						// clip intersects with the existing clip, so highlights can never reach
						// outside the area being painted.
						g2d.clip(newClip);
					}
					
					super.paint(g);
					g.setClip(s);
					
				}				
			};
		}
		
		
		/**
		 * Create a caret that takes the scroll position into account
		 * @return the caret
		 */
		protected Caret createCaret(){
			// The caret is drawn shifted up by the current scroll offset, and its selection
			// painter comes from SelectionHighlighter.
			class TextCaret extends BasicTextUI.BasicCaret{
				protected Highlighter.HighlightPainter getSelectionPainter(){
					return SelectionHighlighter.DefaultPainter;
				}
	
				public void paint(Graphics g){
					g.translate(0,-getScrollY());
					super.paint(g);
				}
	
			}
			
			return new TextCaret();
		}
		 
		
	}
	
	/**
	 *   A wrapped text viewer
	 */
	final private class WrappedTextView extends PlainView{
		
		/**
		 * Create a new view
		 * @param element
		 */
		public WrappedTextView(Element element){
			// A PlainView whose layout, hit testing and painting go through the widget's own
			// wrapping and metrics, so the text lines up with the field's rendering.
			super(element);
		}

		
		/**
		 * Get the preferred span for this view
		 * @param axis, the type of axis that we are being asked about
		 * @return the span we prefer for the view
		 */
		public float getPreferredSpan(int axis){
			switch (axis) {
			case X_AXIS:
				// No preferred width is reported, so only the height from the Y case below decides
				// how far the scroll pane can scroll.
				return 0;
			case Y_AXIS:
				//we need to return the total height of the text within this field
				
				TextFieldWidget tf = (TextFieldWidget)getWidget();
				int line = 0;
				
				//get the string value for this field
				String str = getValue2().toString();
				// Empty text asks for no height.
				if (str == null || str.length() < 1){
					return 0;
				}
				
				//  get the width of this field
				double width = tf.getRectangle().getWidth();
				// As in insertString, rotation by 90 or 270 swaps which side of the rectangle the
				// text wraps against.
				if (tf.getRotation() % 180 != 0){
					width = tf.getRectangle().getHeight();
				}
				
				//figure out how many lines of text we have
				Vector<String > lines = tf.wrapLines(str, width - 2 * tf.getTextInset());
				line = lines.size();
				if (str.endsWith("\n")){
					line++;
				}
				
				double border = 2.0 * tf.getTextField().getBorderWidth(2.0);
				double topPad = tf.getTextStyle().getPadding();
				// Height in pixels is lines times line height plus twice the border plus top
				// padding, scaled by zoom; for example 3 lines of 14 with border 1, padding 2 and
				// zoom 1.5 give (42 + 2 + 2) * 1.5 = 69.
				return (float) ((line * getWidget().getTextStyle().getLineHeight() + (border + topPad)) * getZoom());
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
			}
		}
		
		/**
		 * Something happened to the text of the document and we need to go an d change the 
		 * Wrap position
		 * @param e, the document event 
		 * @param a, the allocation that is available to draw in
		 * @param vf, the view factory
		 */
		protected void updateDamage(DocumentEvent e, Shape a, ViewFactory vf){
			//we just want to repaint everything to do this pass true and true
			preferenceChanged(null, true, true);
		}
		
		/**
		 * Get the model position for a view
		 * @param x the x position within this view to get a model for
		 * @param y the y position within this view to get a model for
		 * @param allocation of the vew to create a model position for
		 * @param bias the bias to use for the view
		 * @return the position within the model that matches the view space location passed in
		 */
		public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias){
			// Maps a click point to a character offset by rebuilding the wrapped lines, undoing
			// rotation and padding, picking a line by height and then a character by glyph
			// midpoints.
			TextFieldWidget tf = ((TextFieldWidget)getWidget());

			String str = getValue2().toString();
			if (str == null || str.length() < 1 ){
				return 0;
			}
			
			Vector<Integer > lineStart = new Vector<Integer>();
			// wrapText fills lineStart with a count per line that is added to that line's length
			// to reach the next line's start offset; here the unswapped rectangle width is used
			// whatever the rotation.
			Vector<String> lines = tf.wrapText(str,
					tf.getRectangle().getWidth() - 2 * tf.getTextInset(), lineStart);
			
			// x is made relative to the allocation, then the view transform maps the point into
			// the space the rotation cases below work in.
			Point2D.Double pt = new Point2D.Double(x - allocation.getBounds2D().getX(), y);
			getViewTransform().transform(pt, pt);
			
			// Border width plus padding is removed along whichever axis the first line starts from
			// for each rotation.
			if (getWidget().getRotation() == 90){
				pt.x -= tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			} else if (getWidget().getRotation() == 180){
				pt.y += tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			} else if (getWidget().getRotation() == 270){
				pt.x += tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			} else {
				pt.y -= tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			}
			
			// Default left offset for left-aligned text; centred and right-aligned lines replace
			// it below.
			double xPadding = borderInset + getAnnotation().getBorderWidth();
			FontMetricsInfo textSize = getWidget().getTextStyle();
			int line = (int)(pt.y / textSize.getLineHeight());
			double mousePosition = pt.x;
			double widthV = getViewTransform().createTransformedShape(allocation.getBounds2D()).getBounds2D().getWidth();
			double heightV = getViewTransform().createTransformedShape(allocation.getBounds2D()).getBounds2D().getHeight(); 

			if (getWidget().getRotation() == 90){
				line = (int)(pt.x / textSize.getLineHeight());
				widthV = getViewTransform().createTransformedShape(allocation.getBounds2D()).getBounds2D().getHeight();
				mousePosition = Math.abs(pt.y - widthV);
			} else if (getWidget().getRotation() == 180){
				line = (int)(Math.abs(pt.y - heightV) / textSize.getLineHeight());
				mousePosition = Math.abs(pt.x - widthV);
			} else if (getWidget().getRotation() == 270){
				line = (int)(Math.abs(pt.x - widthV) / textSize.getLineHeight());
				widthV = getViewTransform().createTransformedShape(allocation.getBounds2D()).getBounds2D().getHeight();
				mousePosition = pt.y;
			}
			
			// Points past the last line go to the end of the text, and points above the first line
			// go to offset 0.
			if (line >= lines.size()){
				return str.length();
			}
			
			if (line < 0)
				return 0;
			
			// so i am on a certain line find out where it starts
			int pos = 0;
			for (int i = 0; i < line; i++){
				pos += PdfUtil.asText(lines.get(i)).length() + PdfUtil.asInt(lineStart.get(i));
			}
			
			//we are on a line, find out which character
			String lineStr = PdfUtil.asText(lines.get(line));

			// get the width
			if (getWidget().getHorzTextAlign() == 0)
				xPadding = (widthV - tf.stringWidth(lineStr)) / 2;
			else if (getWidget().getHorzTextAlign() == 4)
				xPadding = widthV - tf.stringWidth(lineStr) - tf.getTextInset();


			// Returns the first character whose midpoint lies right of the pointer; with 6-wide
			// glyphs and the pointer at 8, the midpoints are 3 then 9, so the result is pos + 1,
			// between the first and second character.
			double lastWidth = 0;
			for (int i = 1; i <= lineStr.length(); i++){		
				double width1 = tf.stringWidth(lineStr.substring(0, i));
				double mouseRelative = mousePosition - xPadding;				
				double strRelative = width1 - ((width1 - lastWidth) / 2.0);
				if (mouseRelative < strRelative)
					return pos + (i - 1);
				lastWidth = width1;	
			}
			
			//where did they click... assume at the end of this row
			return pos + lineStr.length();
		}
		
		/**
		 * Get the rectangle that represents the specified character position.
		 * This is used to know where to put the cursor on the field
		 * 
		 * @param pos the position in the string we need the bounds of
		 * @param allocation our document display
		 * @param bias the position bias
		 * @return a Rectangle that represents the view space position of the character
		 */
		public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException{
			// Returns the caret rectangle for one offset: a box the width of the glyph at that
			// offset and one line high, placed by line, alignment and rotation, and then mapped by
			// the annotation transform.
			TextFieldWidget tf = (TextFieldWidget)getWidget();
			String str = getValue2().toString();

			double borderHeight = 0.0;
			double pad = tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			double yInc = 0.0;
			yInc += getWidget().getTextStyle().getLineHeight(); // line height
			double width1 = tf.getRectangle().getWidth();
			double height = tf.getRectangle().getHeight();
			
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270){
				// At 90 or 270 degrees lines stack across the field, so the border and padding
				// offset moves to the other axis and the two sizes are swapped.
				borderHeight = pad;
				pad = 0;
				height = width1;
				width1 = tf.getRectangle().getHeight();
			}
			
			
			// Empty text puts a zero-width caret at the start point for the alignment: the inset
			// for left, the middle for value 0 and width minus inset for value 4.
			if (str == null || str.length() < 1){
				double xPos = 0;
				if (getWidget().getHorzTextAlign() == 4)
					xPos = width1 - tf.getTextInset();
				else if (getWidget().getHorzTextAlign() == 0)
					xPos = width1 / 2;
				else
					xPos = tf.getTextInset();
				
				// A zero x is moved in by 1/zoom, so after scaling the caret sits one unit in from
				// the field edge.
				if (xPos == 0)
					xPos += (1.0 / getZoom());
				java.awt.geom.Rectangle2D.Double rect = new Rectangle2D.Double(xPos + borderHeight,  pad, 0, yInc);
				if (getWidget().getRotation() == 90){
					rect = new Rectangle2D.Double(borderHeight, Math.abs(xPos - width1) + pad, yInc, 0);
				} else if (getWidget().getRotation() == 180){
					rect = new Rectangle2D.Double(Math.abs(xPos - width1), Math.abs(pad - height) - yInc, 0, yInc);
				} else if (getWidget().getRotation() == 270){
					rect = new Rectangle2D.Double(Math.abs(pad - height) - yInc, xPos, yInc, 0);
				}
				
				Shape s = getAnnotationTransform().createTransformedShape(rect);
				return s;
			}
			
			Vector<Integer > lineStartPos = new Vector<Integer>();
			Vector<String > lines = tf.wrapText(str,
					tf.getRectangle().getWidth() - 2 * tf.getTextInset(), lineStartPos);

			// After a trailing newline an empty last line with separator count 1 is added, so the
			// caret can sit on the new line.
			if (str.endsWith("\n")){
				lines.add(new String());
				lineStartPos.add(new Integer(1));
			}
			
			int diff = 0;
			int currentPos = 0;
			int line = 0;
			String lineStr = null;
			for (line = 0; line < lines.size(); line++){
				lineStr = PdfUtil.asString(lines.get(line));
				int length = lineStr.length() + ((Integer)lineStartPos.get(line)).intValue();
				if (currentPos + length > pos || (currentPos + length == pos && str.length() == pos && lineStr.length() != 0 && !str.endsWith("\n"))){
					diff = pos - currentPos;
					break;
				}
				currentPos += length;
			}

			// The line index moves the caret along the line-stacking axis, and the width of the
			// characters before it moves it along the text.
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270){
				borderHeight += yInc * line;
				pad += tf.stringWidth(lineStr.substring(0, diff));
			} else if (getWidget().getRotation() == 0 || getWidget().getRotation() == 180){
				pad += yInc * line;
				borderHeight += tf.stringWidth(lineStr.substring(0, diff));
			}
			
			//transform to the position we were rendered
			double alignOffset;
			// Same alignment rules as above: value 4 right-aligns minus the inset, value 0
			// centres, anything else uses the inset.
			if (getWidget().getHorzTextAlign() == 4)
				alignOffset = width1 - tf.stringWidth(lineStr) - tf.getTextInset();
			else if (getWidget().getHorzTextAlign() == 0)
				alignOffset = (width1 - tf.stringWidth(lineStr)) / 2;
			else
				alignOffset = tf.getTextInset();


			double xPos = 0;
			// At the end of a line there is no next glyph, so the caret rectangle has zero width.
			if (diff >= lineStr.length()){
				xPos = 0;
			} else {
				xPos = getWidget().getTextStyle().getCharWidth(lineStr.charAt(diff));
			}
			
			java.awt.geom.Rectangle2D.Double rect = new Rectangle2D.Double(borderHeight + alignOffset, pad, xPos, yInc);
			// The unrotated rectangle is rebuilt for each rotation, mirroring against the field
			// width or height.
			if (getWidget().getRotation() == 90){
				rect = new Rectangle2D.Double(borderHeight, Math.abs(pad - width1) - alignOffset - xPos, yInc, xPos);
			} else if (getWidget().getRotation() == 180){
				rect = new Rectangle2D.Double(Math.abs(borderHeight + alignOffset - width1) - xPos, 
						Math.abs(pad - height) - yInc, xPos, yInc);
			} else if (getWidget().getRotation() == 270){
				rect = new Rectangle2D.Double(Math.abs(borderHeight - height) - yInc, 
						pad + alignOffset, yInc, xPos);
			}

			Shape s = getAnnotationTransform().createTransformedShape(rect);
			return s;
		}
		
		
		
	
		/**
		 * Get a view rectangle that represtents the span from 2 positiosn within the document
		 * @param pos1 the beginning position
		 * @param pos2 the ending position
		 * @param allocation aour view allocation
		 * @return a region that represents the 2 positions within this document
		 */
		public Shape modelToView(int pos1, Position.Bias bias1, int pos2, Position.Bias bias2, Shape allocation) throws BadLocationException{
			// Builds the selection outline from pos1 to pos2 as one GeneralPath of rectangles, one
			// per line touched, using the same line search as the single-offset modelToView.
			TextFieldWidget tf = (TextFieldWidget)getWidget();
			
			String str = getValue2().toString();
			
			
			//need to figure out what pad to use for the doc
			double xPos = tf.getTextInset();
			double pad = tf.getTextField().getBorderWidth(2.0) + tf.getTextStyle().getPadding();
			double yInc = 0;
			yInc += getWidget().getTextStyle().getLineHeight(); // line height
			
			if (str == null || str.length() < 1){
				// For empty text the result is a zero-width box at the inset, with no rotation or
				// alignment applied.
				return getAnnotationTransform().createTransformedShape(new Rectangle2D.Double(xPos,  pad, 0, yInc));
			}

			Vector<Integer > lineStartPos = new Vector<Integer>();
			Vector<String > lines = tf.wrapText(str,
					tf.getRectangle().getWidth() - 2 * tf.getTextInset(), lineStartPos);

			if (str.endsWith("\n")){
				lines.add(new String());
				lineStartPos.add(new Integer(1));
			}
			
			int diff = 0;
			int currentPos = 0;
			int line = 0;
			String lineStr = null;
			for (line = 0; line < lines.size(); line++){
				lineStr = PdfUtil.asString(lines.get(line));
				int length = lineStr.length() + ((Integer)lineStartPos.get(line)).intValue();
				if (currentPos + length > pos1 || (currentPos + length == pos1 && str.length() == pos1 && lineStr.length() != 0 && !str.endsWith("\n"))){
					diff = pos1 - currentPos;
					break;
				}
				currentPos += length;
			}
			
			double yPos = pad;
			yPos += line * yInc;
			//	get the width
			double xPos2 = tf.stringWidth(lineStr.substring(0, diff));
			double xPos3 = tf.getTextInset();
			double width1 = tf.getRectangle().getWidth();
			double height = tf.getRectangle().getHeight();
			
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270){
				height = width1;
				width1 = tf.getRectangle().getHeight();
			}
			
			if (getWidget().getHorzTextAlign() == 4)
				xPos3 = width1 - tf.stringWidth(lineStr) - tf.getTextInset();
			else if (getWidget().getHorzTextAlign() == 0)
				xPos3 = (width1 - tf.stringWidth(lineStr)) / 2;

			double xPos4 = 0;
			if (diff >= lineStr.length()){
				xPos4 += 0;
			} else {
				xPos4 = getWidget().getTextStyle().getCharWidth(lineStr.charAt(diff));
			}
			
			// The first rectangle covers only the glyph at pos1; the rest of the selection is
			// added after it.
			Rectangle2D r = glyphRect(xPos2 + xPos3, yPos, xPos4, yInc, width1, height, getWidget().getRotation());
			GeneralPath path = new GeneralPath();
			path.append(r, false);
			
			// Equal offsets give just that first glyph box.
			if (pos1 == pos2)
				return getAnnotationTransform().createTransformedShape(path);
			
			//second position
			int newLine = 0;
			// pos2 is located the same way as pos1, searching again from the first line.
			int endDiff = 0;
			currentPos = 0;
			lineStr = null;
			for (newLine = 0; newLine < lines.size(); newLine++){
				lineStr = PdfUtil.asString(lines.get(newLine));
				int length = lineStr.length() + ((Integer)lineStartPos.get(newLine)).intValue();
				if (currentPos + length > pos2 || (currentPos + length == pos2 && str.length() == pos2 && lineStr.length() != 0 && !str.endsWith("\n"))){
					endDiff = pos2 - currentPos;
					break;
				}
				currentPos += length;
			}

			
			// On a single line the second box runs from just after the pos1 glyph up to pos2; for
			// "hello" with diff 1 and endDiff 4 the boxes cover "e" then "ll".
			if (line == newLine){
				//both positions are on the same line
				r = glyphRect(xPos2 + xPos3 + xPos4, yPos, tf.stringWidth(lineStr.substring(diff + 1, endDiff)),
						 yInc, width1, height, getWidget().getRotation());
				path.append(r, false);
			} else {
				//for the rest of the lines except the last line
				for (int i = line; i <= newLine && i < lines.size(); i++){
					if (i == line){
						//for the first line we need to get the rest of the string that we are on
						String startLine = PdfUtil.asString(lines.get(i));
						double xPos5 = 0;
						// When pos1 sits at or past the end of its line, nothing more of that line
						// is covered.
						if (diff + 1 > startLine.length())
							xPos5 += 0;
						else
							xPos5 = tf.stringWidth(startLine.substring(diff + 1, startLine.length()));
						r = glyphRect(xPos2 + xPos3 + xPos4, yPos, xPos5, yInc, width1, height, getWidget().getRotation());
						new java.awt.geom.Rectangle2D.Double(xPos2 + xPos3 + xPos4, yPos, xPos5, yInc);
						path.append(r, false);
					} else if (i < newLine) {
						//get the rest of the string
						String wholeLine = PdfUtil.asString(lines.get(i));
						double xPos5 = tf.stringWidth(wholeLine);
						xPos3 = tf.getTextInset();
						if (getWidget().getHorzTextAlign() == 4)
							xPos3 = width1 - xPos5 - tf.getTextInset();
						else if (getWidget().getHorzTextAlign() == 0)
							xPos3 = (width1 - xPos5) / 2;
						// Each later line is placed one line height per line below the first
						// selected line.
						r = glyphRect(xPos3, yPos + (i - line) * yInc, xPos5, yInc, width1, height, getWidget().getRotation());
						path.append(r, false);
					} else {
						//to the first part of the last line
						String wholeLine = PdfUtil.asString(lines.get(i));
						double xPos5 = tf.stringWidth(wholeLine.substring(0, endDiff));
						xPos3 = tf.getTextInset();
						if (getWidget().getHorzTextAlign() == 4)
							xPos3 = width1 - tf.stringWidth(PdfUtil.asString(lines.get(i))) - tf.getTextInset();
						else if (getWidget().getHorzTextAlign() == 0)
							xPos3 = (width1 - tf.stringWidth(PdfUtil.asString(lines.get(i)))) / 2;
						r = glyphRect(xPos3, yPos + (i - line) * yInc, xPos5, yInc, width1, height, getWidget().getRotation());
						path.append(r, false);
					}
				}
			}

			return getAnnotationTransform().createTransformedShape(path);
		}
		
		
		/**
		 * The vew gets this call if we are supposed to paint ourselves once we know what portion of
		 * the area is available. This is used to paint the text of the document
		 * @param g
		 * @param a
		 */
		public void paint(Graphics g, Shape a) {
			// Paints in three layers: the widget's existing appearance kept still in the viewport,
			// then the selection highlights, then the live text clipped to the field's text area.
			Rectangle r = (Rectangle)a;
			g.clipRect(r.x, r.y, r.width, r.height);
			Graphics2D g2d = (Graphics2D)g;

			//set all this great stuff to improve text quality
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			
			// Translating by the scroll offset undoes the viewport's scroll, so the field's
			// existing appearance stays fixed while the text scrolls.
			int scrollY = getScrollY();
			g2d.translate(0, scrollY);
			
			//process the pdf stuff
			AffineTransform at = g2d.getTransform();
			g2d.transform(getAnnotationTransform());
			((TextFieldWidget)getWidget()).paintExistingContent(g2d);
			// The saved transform is restored and the translation undone, so highlights and text
			// are painted in scrolled text area space.
			g2d.setTransform(at);
			
			g2d.translate(0, - scrollY);
			
			// first paint any highlight text
            Highlighter hl = textArea.getHighlighter();
            // Highlights are painted before the text so the glyphs appear on top of the selection
            // colour.
            if(hl != null) {
              hl.paint(g2d);
            }
			
			double inset = ((TextFieldWidget)getWidget()).getTextInset();
			// The text clip starts at the scroll offset plus padding and spans the content height
			// minus padding on both sides, so only the visible text band is drawn.
			java.awt.geom.Rectangle2D.Double newClip = new Rectangle2D.Double(r.x + inset, getScrollY() + getWidget().getTextStyle().getPadding(), 
					r.width - 2.0 * inset, getContentBounds().getHeight() - 2.0 * getWidget().getTextStyle().getPadding() );
			g2d.clip(newClip);
			
			//process the pdf stuff
			g2d.transform(getAnnotationTransform());
			((TextFieldWidget)getWidget()).drawText(g2d, getValue2().toString());
			g2d.setTransform(at);
		}
		
		
		/**
		 * Get the retcangle for a specific glyph
		 * @param x, the x position of the glyph
		 * @param y, the y position of t he glyph
		 * @param w the width of the glyph
		 * @param h the height of the glyph
		 * @param width of the field
		 * @param height of the field
		 * @param rotation of the page
		 * @return a glyph rectangle
		 */
		private Rectangle2D glyphRect(double x, double y, double w, double h, double width, double height, int rotation){
			// Mirrors an unrotated glyph box into the rotated field; for 180 degrees, x 10 and
			// width 5 in a field 100 wide give x 85.
			if (rotation == 90){
				return new Rectangle2D.Double(y, Math.abs(x - width) - w, h, w);
			} else if (getWidget().getRotation() == 180){
				return new Rectangle2D.Double(Math.abs(x - width) - w, Math.abs(y - height) - h, w, h);
			} else if (getWidget().getRotation() == 270){
				return new Rectangle2D.Double(Math.abs(y - height) - h, x, h, w);
			}

			return new Rectangle2D.Double(x, y, w, h);
		}
        
	}
}
