/*
 * Reuses AnnotationMouseController's dragging and selection handling for signature widgets and
 * replaces only the right-click menu.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdfNotes.panels.SignaturePanelNotes;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.event.MouseEvent;

public class SignatureMouseHandler extends AnnotationMouseController {

	public SignatureMouseHandler (WidgetComponent annotationComponent, PDFViewerBean viewer) {
		super (annotationComponent, viewer);
	}
	
	/**
	 * Opens the viewer's signature context menu at the click point, without first changing the
	 * selection as the parent does.
	 */
	@Override
	protected void showContextMenu (MouseEvent e) {
		((SignaturePanelNotes)viewer.getSignaturePanel()).getSignatureContextMenuNotes().getPopupMenu().show (annotationComponent, e.getX(), e.getY());
	}
}
