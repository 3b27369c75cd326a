/*
 * Provides an undoable drag of a set of annotations by a pixel offset. It records the annotations,
 * their modified dates and the zoom at creation time. redo and undo rescale the stored offset to
 * the current zoom and move each annotation through its DimensionController. Each time, they swap
 * the stored modified dates with the live ones, so every step brings back the previous timestamps.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This class represents an edit where annotations are moved
 */
public class MoveAnnotationsEdit extends AbstractEdit implements DocumentEdit {

    // the annotations that are selected that might change
    private Vector<Annotation2> annotations;

    // the dx and dy of the move
    private int dx, dy;

    // the viewer bean
    private PDFViewerBean viewer = null;

    // the modified dates of the annotations
    private Vector<Date> modifiedDates = null;

    // the initial scale that we are at when the edit is created
    private double initialScale;

    /**
     * Constructor
     * 
     * @param renderers
     *            the renderers that are selected that might be changing
     * @param dx
     *            the dx
     * @param dy
     *            the dy
     * @param viewer
     *            the viewer bean
     */
    public MoveAnnotationsEdit(Vector renderers, int dx, int dy, PDFViewerBean viewer) {
	this.dx = dx;
	this.dy = dy;
	this.viewer = viewer;
	modifiedDates = new Vector<Date>();

	// cache these
	initialScale = viewer.getScale2D();

	// save the annots and modified dates
	annotations = new Vector<Annotation2>();
	// Each renderer must be a WidgetComponent whose annotation is an Annotation2. The two vectors
	// stay aligned by index.
	for (int i = 0; i < renderers.size(); i++) {
	    annotations.add((Annotation2) ((WidgetComponent) renderers.get(i)).getAnnotation());
	    modifiedDates.add(annotations.get(i).getModifiedDate());
	}
    }

    @Override
    public void redo() throws PDFException {
	// The offset is rescaled by the zoom ratio. A dx of 10 recorded at scale 1.0 and replayed at
	// 1.5 becomes round(15) = 15.
	moveAnnotations((int) Math.round(dx * (viewer.getScale2D() / initialScale)), (int) Math.round(dy * (viewer.getScale2D()
		/ initialScale)));
    }

    @Override
    public void undo() throws PDFException {
	// The same rescaling, with the offsets negated.
	moveAnnotations((int) Math.round(-dx * (viewer.getScale2D() / initialScale)), (int) Math.round(-dy * (viewer.getScale2D()
		/ initialScale)));
    }

    /**
     * Moves the annotations by the given offsets and swaps in the stored
     * modified dates.
     * 
     * @param dx
     * @param dy
     */
    private void moveAnnotations(int dx, int dy) {
	for (int i = 0; i < annotations.size(); i++) {
	    // The live date is read before the move, because the move may change it.
	    Date modifiedDate = annotations.get(i).getModifiedDate();

	    // The component must also implement DimensionController for the cast that follows.
	    WidgetComponent component = (WidgetComponent) annotations.get(i).getComponent();
	    ((DimensionController) component).setDimensions(dx, dy);

	    component.repaint();

	    // update viewers
	    Page page = (Page) component.getPage();
	    // Annotations whose component has no page are moved but not announced to the viewer.
	    if (page != null) {
		viewer.documentChanged(new DocumentEvent(null, 12, page.getPageIndex(),
			component.getAnnotation()));
	    }

	    // Swaps the dates: the stored date goes onto the annotation, and the live date replaces it
	    // at the same index. remove(i) followed by add(i, …) keeps the vector aligned.
	    annotations.get(i).setModifiedDate(modifiedDates.remove(i));
	    modifiedDates.add(i, modifiedDate);
	}
    }

    @Override
    public String getDisplayName() {
	// The name is built once, then cached by setDisplayName.
	if (super.getDisplayName() == null) {
	    // figure out the title
	    if (annotations.size() != 1) {
		String end = Resources.translator.getString("ChangeAnnotations");
		boolean has = false;
		boolean all = true;

		// figure out what we have
		for (int i = 0; i < annotations.size(); i++) {
		    if (annotations.get(i) instanceof FormWidget) {
			has = true;
		    } else {
			all = false;
			if (has) {
			    break;
			}
		    }
		}

		// All widgets gives "Fields", a mix gives "Objects", and no widgets keeps the plural
		// default. An empty list skips the loop, so it takes the "Fields" branch.
		if (all) {
		    // we have all widgets
		    end = MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), Resources.translator.getString("Fields"));
		} else if (has) {
		    // we have some widgets
		    end = MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), Resources.translator.getString("Objects"));
		}

		setDisplayName(end);
	    } else {
		// A single annotation is named by its own type name.
		setDisplayName(MessageFormat.format(Resources.translator.getString("ChangeAnnotation"), annotations.get(0).getTypeName()));
	    }
	}

	return super.getDisplayName();
    }
}
