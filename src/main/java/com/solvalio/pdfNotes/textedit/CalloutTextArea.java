/*
 * Edits a callout annotation's text in place, placing lines in the callout's inner rectangle, which
 * the editor lies on and the page view turns.
 * setLineCount grows that rectangle when more lines need room. activate saves the text and
 * rectangle, and closeEditor turns changed text into one undoable edit that restores both.
 */
package com.solvalio.pdfNotes.textedit;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.CalloutComponent;
import com.solvalio.pdfNotes.edit.AnnotationContentsEdit;
import com.solvalio.pdfNotes.edit.InnerRectAction;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;

public class CalloutTextArea extends AnnotationTextArea {

	private String originalText;
	private Rectangle2D originalBounds;
	
	public CalloutTextArea(WidgetComponent host) {
		super(host);
	}

	public CalloutAnnotation getCallout() {
		return (CalloutAnnotation)host.getAnnotation();
	}

	/**
	 * Needed size is line height times lines, plus the inset for those lines, plus the border. At
	 * rotation 0 or 180 only the height grows: a need of 50 against a height of 40 sets the height
	 * to 50 and keeps x, y and width. Other rotations grow the width instead. The rectangle never
	 * shrinks here.
	 */
	public void setLineCount(int lineCount) {
		double required = getLineHeight() * lineCount + insetFor(lineCount) + getCallout().getBorderWidth();
		Rectangle2D innerRect = getCallout().getInnerRect();
		double size = (getCallout().getRotation() % 360 == 0 || getCallout().getRotation() % 180 == 0) ? innerRect.getHeight() : innerRect.getWidth();
		if (required > size) {
			double newWidth = required, newHeight = required;
			double newX = innerRect.getX();
			double newY = innerRect.getY();
			double oldWidth = innerRect.getWidth();
			double oldHeight = innerRect.getHeight();
			if (getCallout().getRotation() % 360 == 0 || getCallout().getRotation() % 180 == 0) {
				newWidth = innerRect.getWidth();
			} else {
				newHeight = innerRect.getHeight();
			}
			getCallout().setInnerRect(new Rectangle2D.Double(newX, newY, newWidth, newHeight));
			host.updateGeometry();
			updateBounds();
		}
	}
	
	/**
	 * The editor lies over the callout's text box.
	 */
	public void updateBounds() {
		super.updateBounds();
		setBounds(((CalloutComponent) host).getEditorBounds());
	}

	protected double measureString(String text) {
		return ((CalloutComponent)host).getFontMetrics().stringWidth(text);
	}
	
	/**
	 * The editor lies on the text box at every rotation, so a line starts where the box places it.
	 */
	protected float toScreenX (double x) {
		return (float) getCallout().getTextX(x);
	}
	
	/**
	 * Returns the offset of the given line in the text box.
	 */
	protected float getLineOffset (int position) {
		return (float) (getCallout().lineOffset(position) + host.getTopInset());
	}
	
	/**
	 * The text turns by its rotation within the inner rectangle.
	 */
	protected Rectangle2D getTextBox() {
		return getCallout().getInnerRect();
	}
	
	/**
	 * The page view turns the text box the editor lies on, not the callout's whole rectangle.
	 */
	protected AffineTransform getPageTransform() {
		Rectangle2D in = getCallout().getInnerRect();
		return host.getParent() instanceof LayoutConstants ? LayoutConstants.rotationBox(((LayoutConstants) host.getParent()).getQuarterTurns(), in.getWidth() * host.getScale(), in.getHeight() * host.getScale()) : new AffineTransform();
	}
	
	private double insetFor(int lines) {
		return getCallout().lineOffset(lines) + (float)host.getTopInset();
	}
	
	protected double getLeftEdge() {
		return getCallout().getInnerRect().getX() * host.getZoom();
	}
	
	protected double getTopEdge() {
		return getCallout().getInnerRect().getY() * host.getZoom();
	}

	protected double getVerticalInset() {
		return getTopEdge();
	}

	protected double getZoom() {
		return host.getZoom();
	}
	
	/**
	 * Saved before super.activate so it holds the state from before this editing session.
	 */
	public void activate(boolean isNewAnnotation) {
		originalText = getText();
		originalBounds = getCallout().getInnerRect();
		super.activate(isNewAnnotation);
	}
	
	/**
	 * Records an edit only when the contents differ from the text saved at activation.
	 * super.closeEditor runs in every case, even after a PDFException.
	 */
	public void closeEditor() {
		if (isEditing()) {
			String txt = getCallout().getContents();
			String originalTxt = originalText;
			if (txt != null && !txt.equals(originalTxt)) {
				try {
					AnnotationContentsEdit edit = new InnerRectAction(getCallout(), originalTxt, originalBounds);
					edit.setPresentationName(MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), getCallout().getTypeName())); //$NON-NLS-1$
					((AnnotationUndoManager) ((PDFNotesBean)host.getNotesBean()).getUndoManager()).execute(edit);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
		super.closeEditor();
	}

}
