/*
 * A notes viewer set up for editing stamps. Each page is shown through a stamp page view, the
 * border is removed, and the zoom buttons get their own icons with alternate icons cleared. Edits
 * always start with the last flag forced to false.
 */
package com.solvalio.pdfNotes.stamp;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfNotes.PDFNotesBean;

import javax.swing.ImageIcon;

public class StampNotesBean extends PDFNotesBean {

	public StampNotesBean() {
		super();
		
		setBorder(null);
		
		configureToolbarIcons();
	}

	@Override
	protected AnnotationContainer createPageView(IPDFPage inPage) {
		// Pages use the read-only stamp layer while keeping the bean's component visibility and
		// render hints.
		return new StampPageView(inPage, this, isCommentComponentsVisible(), renderCache);
	}
	
	private void configureToolbarIcons() {
		//	Set actual size button icon
		ToolbarButton jbActualSize = (ToolbarButton) getEditToolbar().getJbActualSize();
		jbActualSize.setIcon(new ImageIcon(getClass().getResource("/images/fitactual16.png")));
		// Clearing the alternate icon leaves the button with only its single icon.
		jbActualSize.setAlternateIcon(null);
		
		//	Set fit to width button icon
		ToolbarButton jbFitToWidth = (ToolbarButton) getEditToolbar().getJbFitToWidth();
		jbFitToWidth.setIcon(new ImageIcon(getClass().getResource("/images/fitwidth16.png")));
		jbFitToWidth.setAlternateIcon(null);
		
		//	Set fit to page button icon
		ToolbarButton jbFitToPage = (ToolbarButton) getEditToolbar().getJbFitToPage();
		jbFitToPage.setIcon(new ImageIcon(getClass().getResource("/images/fitpage16.png")));
		jbFitToPage.setAlternateIcon(null);
		
		((ToolbarButton)getToolbar().getjbMagLess()).setAlternateIcon(null);
		((ToolbarButton)getToolbar().getjbMagMore()).setAlternateIcon(null);
	}

	//	Always passes false as the last flag
	@Override
	public void startEdit(Annotation annotation, boolean clearSelectedComponent, boolean closeOld) {
		super.startEdit(annotation, clearSelectedComponent, false);
	}
}
