/*
 * Builds the signature context menu once and registers itself on its Details item. When Details
 * fires, the field is found through the menu's invoker: the popup must have been shown on a
 * WidgetComponent whose annotation is a SignatureAnnotation, otherwise nothing happens. The
 * viewer's signature panel then shows the details, owned by the viewer's window when that window
 * is a Frame.
 */
package com.solvalio.pdfViewer.contextmenus.annotation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.contextmenus.SignatureContextMenu;

/**
 * Controller of a signature field's context menu, shown on the field's component: Details shows
 * the signature in the signatures pane.
 */
public class ViewerSignatureMenuController implements ActionListener {
	protected static final String detailsCommand = "SignatureDetails"; //$NON-NLS-1$

	protected PDFViewerBean viewerBean;
	protected SignatureContextMenu signatureMenu;

	public ViewerSignatureMenuController(PDFViewerBean bean) {
		viewerBean = bean;
	}

	public SignatureContextMenu getSignatureContextMenu() {
		if (signatureMenu == null) {
			signatureMenu = new SignatureContextMenu(viewerBean);
			initMenuItems();
		}
		return signatureMenu;
	}

	protected void initMenuItems() {
		signatureMenu.getDetailsMenuItem().setActionCommand(detailsCommand);
		signatureMenu.getDetailsMenuItem().addActionListener(this);
	}

	/** The component the menu was shown on. */
	protected WidgetComponent getAnnotationComponent() {
		// getPopupMenu builds the menu if needed. The invoker is the component the popup was last
		// shown on; anything other than a WidgetComponent gives null.
		Component invoker = signatureMenu.getPopupMenu().getInvoker();
		return invoker instanceof WidgetComponent ? (WidgetComponent) invoker : null;
	}

	/** The signature field of the component the menu was shown on. */
	public SignatureField getSignatureField() {
		WidgetComponent comp = getAnnotationComponent();
		// The annotation's field is cast to SignatureField without a check, so a different field
		// type would throw ClassCastException.
		if (comp != null && comp.getAnnotation() instanceof SignatureAnnotation)
			return (SignatureField) ((SignatureAnnotation) comp.getAnnotation()).getField();
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (detailsCommand.equals(e.getActionCommand())) {
			SignatureField field = getSignatureField();
			if (field != null) {
				// A window that is not a Frame, or no window at all, gives a null owner.
				Window window = SwingUtilities.getWindowAncestor(viewerBean);
				viewerBean.getSignaturePanel().showSignatureDetails(window instanceof Frame ? (Frame) window : null,
						field);
			}
		}
	}
}
