/*
 * An in-place editor for a free-text annotation. It grows the annotation's rectangle as lines are
 * added and records an undoable contents change when editing ends. activate saves the text and
 * bounds first, and closeEditor compares against that snapshot before handing an edit to the
 * bean's undo manager.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.FreeTextComponent;
import com.solvalio.pdfNotes.edit.AnnotationContentsEdit;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

public class TextAnnotationEditor extends AnnotationTextArea {
	/**
	 * Text and parent bounds captured by activate and given to the undo edit as the state before
	 * editing.
	 */
	private String originalText;
	private Rectangle2D originalBounds;

	public TextAnnotationEditor(WidgetComponent host) {
		super(host);
	}

	public FreeTextComponent getAnnotationView() {
		return (FreeTextComponent) host;
	}

	private FreeTextAnnotation getTextAnnotation() {
		return (FreeTextAnnotation) host.getAnnotation();
	}

	protected double measureString(String txt) {
		return getAnnotationView().getTextMetrics().stringWidth(txt);
	}

	public void setLineCount(int lineCount) {
		double newHeight = getLineHeight() * lineCount;
		// Grows only when the lines plus top and bottom borders no longer fit the current text
		// height in page units (screen height divided by scale); it never shrinks. Example: 5
		// lines of 12 with borders of 1 need 62.
		if (newHeight + 2.0 * getTextAnnotation().getBorderWidth() > getTextBounds().height / host.getScale()) {
			// Adds the view's vertical offset and the annotation's extra height so the new size
			// covers the whole box, not just the text.
			newHeight = newHeight + (float) host.getOffsetY() + 2.0 * getTextAnnotation().getBorderWidth() + getTextAnnotation().getExtraHeight();
			Rectangle2D annotBounds = getAnnotation().getRectangle();
			double x = annotBounds.getX();
			double y = annotBounds.getY();
			double h;
			double w;
			// At 0 or 180 degrees the lines stack along the rectangle's height; at other
			// rotations, such as 90, they stack along its width, so the width takes the new size.
			if (getTextAnnotation().getRotation() % 360 == 0 || getTextAnnotation().getRotation() % 180 == 0) {
				w = annotBounds.getWidth();
				h = newHeight;
			} else {
				w = newHeight;
				h = annotBounds.getHeight();
			}

			((FreeTextAnnotation) host.getAnnotation()).setRect(x, y, w, h);
			// The view's bounds and then the editor's are refreshed after the rectangle changes.
			host.refreshBounds();
			updateBounds();
		}
	}

	private Rectangle getTextBounds() {
		Rectangle2D.Double r = new Rectangle2D.Double();
		r.setRect(
				new Rectangle2D.Double(getAnnotationView().getOffsetX(), getAnnotationView().getOffsetY(), getAnnotation()
						.getRectangle().getWidth(), getAnnotation().getRectangle().getHeight()));

		// Places a rectangle of the annotation's size at the view's offset, maps it through the
		// view transform and rounds it out to integer screen bounds.
		return getAnnotationView().getTransform().createTransformedShape(r).getBounds2D().getBounds();
	}

	protected float toScreenX(double b) {
		return getTextAnnotation().getTextX(b) + (float) host.getOffsetX();
	}

	protected float getLineOffset(int lineIdx) {
		return getTextAnnotation().getLineY(lineIdx) + (float) host.getOffsetY();
	}

	protected Point2D.Double getZeroOffset() {
		return new Point2D.Double(0, 0);
	}

	protected double getZoom() {
		return 0;
	}

	protected double getVerticalInset() {
		return 0;
	}

	public void activate(boolean active) {
		originalText = getText();
		// The snapshot is taken before the base activation, so it holds the text as it was before
		// editing.
		originalBounds = getParent().getBounds();
		super.activate(active);
	}

	public void closeEditor() {
		if (isEditing()) {

			String text = ((FreeTextAnnotation) host.getAnnotation()).getContents();
			// An undo entry is recorded only when the contents differ from the snapshot; unchanged
			// or null contents add nothing.
			if (text != null && !text.equals(originalText)) {
				try {
					AnnotationContentsEdit edit = new AnnotationContentsEdit(getTextAnnotation(), originalText, originalBounds);
					
					edit.setPresentationName(MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), getTextAnnotation().getDisplayName()));
					AnnotationUndoManager annotUndoManager = (AnnotationUndoManager)((PDFNotesBean)host.getBean()).getUndoManager();
					// A PDFException here is only printed, and the editor still closes below.
					annotUndoManager.execute(edit);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}

		super.closeEditor();
	}
}
