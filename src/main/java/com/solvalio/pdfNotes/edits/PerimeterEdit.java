package com.solvalio.pdfNotes.edits;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;

/**
 * Starts a perimeter measurement from a distance line: a dimension polyline through the line's
 * two end points, with its colour, width and author, is added to the line's page. Converting
 * also removes the line. Undo reverses both.
 */
public class PerimeterEdit extends AbstractEdit {
	private final LineAnnotation line;
	private final boolean convert;
	private final PDFNotesBean notesBean;
	private final int pageIndex;
	private PolylineAnnotation perimeter;

	/**
	 * @param line the distance line
	 * @param convert true to replace the line by the perimeter, false to keep it
	 */
	public PerimeterEdit(LineAnnotation line, boolean convert, PDFNotesBean notesBean) {
		this.line = line;
		this.convert = convert;
		this.notesBean = notesBean;
		this.pageIndex = line.getPage() != null ? line.getPage().getPageIndex() : notesBean.getPageNumber() - 1;
	}

	private PolylineAnnotation getPerimeter() {
		if (perimeter == null) {
			perimeter = new PolylineAnnotation(line.getContents(), PolylineAnnotation.INTENT_DIMENSION,
					(ElementContext) notesBean.getDocument().getResourceManager());
			perimeter.getVertices().addVertex(line.getX1(), line.getY1());
			perimeter.getVertices().addVertex(line.getX2(), line.getY2());
			perimeter.setColor(line.getColor());
			perimeter.setBorderWidth(line.getBorderWidth());
			perimeter.setOpacity(line.getOpacity());
			perimeter.setCreator(line.getCreator());
			perimeter.revalidateRectangle();
		}
		return perimeter;
	}

	public void redo() throws PDFException {
		notesBean.addAnnotation(getPerimeter(), pageIndex, true);
		if (convert) {
			notesBean.removeAnnotation(line, pageIndex);
		}
	}

	public void undo() throws PDFException {
		notesBean.removeAnnotation(perimeter, pageIndex);
		if (convert) {
			notesBean.addAnnotation(line, pageIndex, false);
		}
	}
}
