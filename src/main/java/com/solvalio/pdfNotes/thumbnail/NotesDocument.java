/*
 * Adapts a PdfDocument to the page-editing, flattening and FDF/XFDF import and export calls used
 * with a PDFNotesBean. Page deletes, inserts, moves and extracts act on the document directly.
 * Rotation and annotation flattening go through the viewer's undo manager, cast to
 * AnnotationUndoManager, but only when the viewer is showing this same document; otherwise
 * rotation is set directly and flattening builds nothing. Inserts open the source file as a
 * temporary PdfDocument and copy its page objects in. Extracts copy pages into a new empty
 * PdfDocument and then write it out.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.document.annotation.AnnotationReference;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfNotes.MutableDocument;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.CompositeAction;
import com.solvalio.pdfNotes.edit.RepaintingAction;
import com.solvalio.pdfNotes.edit.RotatePageEdit;
import com.solvalio.pdfViewer.undo.CompoundEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Vector;

public class NotesDocument implements MutableDocument {
	private PDFNotesBean viewer;
	private PdfDocument document;
	
	public NotesDocument(PDFNotesBean aViewer, PdfDocument aDoc) {
		viewer = aViewer;
		document = aDoc;
	}

	/**
	 * Compares references, so this is true only when the viewer holds this exact PdfDocument
	 * object; that decides whether an edit is routed through undo.
	 */
	private boolean isCurrentDocument() {
		if (document == viewer.getDocument())
			return true;
		return false;
	}
	
	public void deletePage(int pageIndex) throws PDFException {
		document.removePage(pageIndex);
	}
	
	public void deletePages(int startPage, int endPage) throws PDFException {
		// The range is inclusive and is removed from the end backwards so lower indexes don't
		// shift; deleting 2..4 removes page 4, then 3, then 2.
		for (int p = endPage; p >= startPage; p--) {
			document.removePage(p);
		}
	}

	public void insertPages(String filename, int insertPage, int startPage, int endPage) throws PDFException {
		PdfDocument temp = new PdfDocument(filename, null);
    	// The range is inclusive and clamped to the source's page count: pages 3..10 of a 5-page
    	// file copies pages 3 and 4. Advancing insertPage keeps the copied pages in their original
    	// order.
    	for(int i = startPage; i <= endPage && i < temp.getPageCount(); i++) {
    		document.insertPage(temp.getPageObject(i), insertPage);
    		insertPage++;
    	}
	}
	
	public void insertPage(String filename, int insertPage) throws PDFException {
    	PdfDocument temp = new PdfDocument(filename, null);
    	// Copies every page of the source file, in order, starting at insertPage.
    	for(int i = 0; i < temp.getPageCount(); i++) {
    		document.insertPage(temp.getPageObject(i), insertPage);
    		insertPage++;
    	}
	}
	
	public void extractPages(int startPage, int endPage, String newFilename) throws IOException, PDFException {
		PdfDocument newDoc = new PdfDocument();

		// The range is inclusive and not clamped to the document's page count.
		for(int i = startPage; i <= endPage; i++) 
			newDoc.addPage(document.getPageObject(i));
		
		newDoc.saveToFile(newFilename);
	}
	
	public void extractPages(int startPage, int endPage, OutputStream out) throws IOException, PDFException {
		PdfDocument newDoc = new PdfDocument();
		
		for(int i = startPage; i <= endPage; i++) 
			newDoc.addPage(document.getPageObject(i));
		
		newDoc.writePdf(out);
	}
	
	public void movePage(int src, int dest) throws PDFException {
		// A null page moves nothing. The page is removed before it is inserted, so dest is an
		// index in the document as it stands after the removal.
		PdfPage page = document.getPageObject(src);
		if (page != null) {
			document.removePage(src);
			document.insertPage(page, dest);
		}
	}
	
	@Override
	public int getPageRotation(int pageIndex) throws PDFException {
		return document.getPageObject(pageIndex).getPageRotation();
	}
	
	public void setPageRotation(int pageIndex, int rotation) throws PDFException {
		// For the viewer's current document, the undo manager performs the RotatePageEdit and
		// pushes it so the rotation can be undone; any other document is rotated with no undo
		// entry.
		if (isCurrentDocument()) {
			Page page = document.getPageObject(pageIndex);
			Page pages[] = { page };
			// The old rotation is read before the edit runs so that reverting can restore it.
			int oldRot[] = { page.getPageRotation() };
			int newRot[] = { rotation };
			RotatePageEdit rpe = new RotatePageEdit(viewer, pages, oldRot, newRot);
			((AnnotationUndoManager) viewer.getUndoManager()).execute(rpe);
		} else
			document.getPageObject(pageIndex).setRotation(rotation);
	}
	
	public void flattenAnnotations() throws PDFException {
		// Collects one CompositeAction per page that has annotation handles, then records them as
		// a single grouped edit, so one undo step covers every page.
		Vector actions = new Vector();
		for (int p = 0; p < document.getPageCount(); p++) {
			Page page = document.getPageObject(p);
			@SuppressWarnings("unchecked")
			Vector<AnnotationReference> applicableAnnotations = (Vector<AnnotationReference>) page.getAnnotationHandles(false);
			if (isCurrentDocument() && applicableAnnotations != null && applicableAnnotations.size() > 0) {
				// getPageView is passed the page index plus one; the single-page version passes
				// the same value.
				CompositeAction a = new CompositeAction(applicableAnnotations, viewer.getPageView(page.getPageIndex() + 1));
				actions.add(a);
			}
		}
		// record only pushes the edit onto the undo stack; unlike execute, it does not call
		// perform.
		if (actions.size() > 0) {
			CompoundEdit group = new CompoundEdit(actions);
			group.setDescription(Resources.translator.translate("Flatten"));
			((AnnotationUndoManager) viewer.getUndoManager()).record(group);
		}
	}
	
	public void flattenFields(boolean flattenFields, boolean hideWidgetOnly) throws PDFException {
		// The undo history is cleared before the form is flattened, so edits made earlier can no
		// longer be undone afterwards.
		viewer.getUndoManager().clearUndoList();
		document.flattenForm(flattenFields, hideWidgetOnly);
	}

	public void flattenAnnotations(int pageIndex) throws PDFException {
		Page page = document.getPageObject(pageIndex);
		@SuppressWarnings("unchecked")
		Vector<AnnotationReference> applicableAnnotations = (Vector<AnnotationReference>) page.getAnnotationHandles(false);
		if (isCurrentDocument() && applicableAnnotations != null && applicableAnnotations.size() > 0) {
			// Same as the whole-document version, but the single page's action is recorded on its
			// own with the "Flatten" description.
			RepaintingAction ra = new CompositeAction(applicableAnnotations, viewer.getPageView(pageIndex + 1));
			ra.setDescription(Resources.translator.translate("Flatten"));
			((AnnotationUndoManager) viewer.getUndoManager()).record(ra);
		}
	}

	public void flattenAnnotation(Annotation annot, int pageIndex) throws PDFException {
		Page page = document.getPageObject(pageIndex);
		// Builds a handle for just this annotation; a null handle records nothing.
		AnnotationReference ah = (AnnotationReference) page.createAnnotationHandle(annot);
		if (isCurrentDocument() && ah != null) {
			Vector<AnnotationReference> handles = new Vector<AnnotationReference>();
			handles.add(ah);
			RepaintingAction ra = new CompositeAction(handles, viewer.getPageView(pageIndex + 1));
			ra.setDescription(Resources.translator.translate("Flatten"));
			((AnnotationUndoManager) viewer.getUndoManager()).record(ra);
		}
	}

	public void exportAnnotsAsFDF(OutputStream output, String origPDFURL) throws PDFException, IOException {
		// This export and the import and export methods below pass straight to the PdfDocument and
		// leave no undo entry.
		document.exportFdf(output, origPDFURL);
	}
	
	public void exportAnnotsAsFDF(OutputStream output, String origPDFURL, Set annotTypes) throws PDFException, IOException {
		document.exportFdf(output, origPDFURL,annotTypes);
	}
	
	public void exportAnnotsAsXFDF(OutputStream output, String origPDFURL) throws PDFException, IOException {
		document.exportXfdf(output, origPDFURL);
	}
	
	public void exportAnnotsAsFDF(String fdfFile) throws PDFException {
		document.exportFdfFile(fdfFile);
	}
	
	public void exportAnnotsAsFDF(String fdfFile, Set annotTypes) throws PDFException {
		document.exportFdfFile(fdfFile, annotTypes);
	}
	
	public void exportAnnotsAsXFDF(String xfdfFile) throws PDFException {
		document.exportXfdfFile(xfdfFile);
	}
	
	public void importAnnotsFromFDF(InputStream input) throws PDFException {
		document.importFdf(input);
	}
	
	public void importAnnotsFromFDF(String fdfFile) throws PDFException {
		document.importFdfFile(fdfFile);
	}
	
	public void importAnnotsFromXFDF(InputStream input) throws PDFException {
		document.importXfdf(input);
	}
	
	public void importAnnotsFromXFDF(String xfdfFile) throws PDFException {
		document.importXfdfFile(xfdfFile);
	}

}
