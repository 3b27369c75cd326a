/*
 * Drives the signature-field context menu of the notes bean. getSignatureContextMenu builds a
 * SignatureContextMenuNotes once and calls initMenuItems, which tags each item with an action
 * command and routes it to this controller. Before the popup shows, popupMenuWillBecomeVisible
 * enables items based on document permissions, the global signing switch and whether the field is
 * signed. actionPerformed then dispatches on the command string and passes unknown commands to the
 * superclass. Both callbacks act on what getAnnotationComponent returns, so that component must be
 * set before the menu is shown or used.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.SelectionActions;
import com.solvalio.pdfNotes.contextmenus.SignatureContextMenuNotes;
import com.solvalio.pdfNotes.settings.SignatureTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.contextmenus.SignatureContextMenu;
import com.solvalio.pdfViewer.contextmenus.annotation.ViewerSignatureMenuController;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class is a controller for menu items on the ContextMenu.  It isn't tied to any <code>JMenuItem</code>s.
 * However, on <code>show</code>, it enables only the menu items associated with the <code>SignatureAnnotation</code> there the menu was activated.
 */
public class SignatureMenuController extends ViewerSignatureMenuController implements PopupMenuListener {

	/**
	 * Action command strings. actionPerformed compares them by reference, which works because
	 * initMenuItems assigns these same constant objects to the menu items.
	 */
	private static final String applySignatureCommand = "SigFieldApplySignature"; //$NON-NLS-1$
	private static final String applyCertifyingSignatureCommand = "SigFieldApplyCertifyingSignature"; //$NON-NLS-1$
	private static final String clearSignatureCommand = "SigFieldClearSignature"; //$NON-NLS-1$
	private static final String fieldEditCommand = "FieldEdit"; //$NON-NLS-1$
	private static final String deleteCommand = "Delete"; //$NON-NLS-1$
	
	public SignatureMenuController(PDFNotesBean bean) {
		super(bean);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerSignatureMenuController#getSignatureContextMenu()
	 */
	@Override
	public SignatureContextMenu getSignatureContextMenu() {
		// The menu is created and wired only once and later calls reuse it, so initMenuItems never
		// adds duplicate action listeners.
		if (signatureMenu == null) {
			signatureMenu = new SignatureContextMenuNotes(viewerBean);
			initMenuItems();
		}
		
		// Add/Move listener to the end of the listeners if we aren't the last listener
		PopupMenuListener[] pml = signatureMenu.getPopupMenu().getPopupMenuListeners();
		// Removing before adding moves this controller to the end of the listener array without
		// registering it twice; when it is already last, nothing changes.
		if (pml != null && pml.length > 0 && pml[pml.length-1] != this) {
			signatureMenu.getPopupMenu().removePopupMenuListener(this);
			signatureMenu.getPopupMenu().addPopupMenuListener(this);
		}
		return signatureMenu;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerSignatureMenuController#initMenuItems()
	 */
	@Override
	protected void initMenuItems() {
		// The superclass wires its own items first. The casts below rely on signatureMenu having
		// been created as a SignatureContextMenuNotes.
		super.initMenuItems();
		
		SignatureContextMenuNotes sigCntxtMenu = (SignatureContextMenuNotes) signatureMenu;
			
		sigCntxtMenu.getDeleteMenuItem().setActionCommand(deleteCommand);
		sigCntxtMenu.getDeleteMenuItem().addActionListener(this);
		
		sigCntxtMenu.getSigFieldApplySignatureMenuItem().setActionCommand(applySignatureCommand);
		sigCntxtMenu.getSigFieldApplySignatureMenuItem().addActionListener(this);
		
		sigCntxtMenu.getSigFieldApplyCertifyingSignatureMenuItem().setActionCommand(applyCertifyingSignatureCommand);
		sigCntxtMenu.getSigFieldApplyCertifyingSignatureMenuItem().addActionListener(this);
		
		sigCntxtMenu.getSigFieldClearSignatureMenuItem().setActionCommand(clearSignatureCommand);
		sigCntxtMenu.getSigFieldClearSignatureMenuItem().addActionListener(this);
		
		sigCntxtMenu.getSigFieldEdit().setActionCommand(fieldEditCommand);
		sigCntxtMenu.getSigFieldEdit().addActionListener(this);

	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.contextmenus.annotation.ViewerSignatureMenuController#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {		
		
		
		// The clicked component is selected before deleteAnnotations runs, so the menu's target is
		// among what the manager deletes even if the user had not selected it.
		if (event.getActionCommand() == deleteCommand) {
			SelectionActions annotMgr = (SelectionActions)viewerBean.getAnnotationManager();
			WidgetComponent comp = getAnnotationComponent();
			if (!annotMgr.isSelected(comp))
				annotMgr.selectAnnotationComponent(comp);		
			annotMgr.deleteAnnotations();
		} else if (event.getActionCommand() == clearSignatureCommand) {

			WidgetComponent comp = getAnnotationComponent();		
			SignatureField sigField = getSignatureField();
			
			// Clearing needs a component and an already signed field, and goes ahead only on a YES
			// answer; any other answer leaves the signature in place. After clearing, the bean is
			// told the document changed for that page and annotation.
			if (comp != null && sigField != null && sigField.hasBeenSigned()) {	
				if(JOptionPane.showConfirmDialog((PDFNotesBean)viewerBean, Resources.translator.getString("ConfirmSignClear")) == JOptionPane.YES_OPTION) {//$NON-NLS-1$
					sigField.clearSignature();
					((PDFNotesBean) viewerBean).documentChanged(new DocumentEvent(null, 12, comp.getPageIndex(), comp.getAnnotation()));
				}
			}
		} else if (event.getActionCommand() == applySignatureCommand) {
			SignatureField sigField = getSignatureField();	
			// Signing is tried only on an unsigned field. A PDFException from signDocument is
			// shown to the user in a message dialog instead of being propagated.
			if (sigField != null && !sigField.hasBeenSigned()) {
			
				try {
					((PDFNotesBean) viewerBean).signDocument(sigField);
				} catch (PDFException x) {
					JOptionPane.showMessageDialog(((PDFNotesBean) viewerBean), x.getMessage());					
				}				
			}
		} else if (event.getActionCommand() == fieldEditCommand) {
			WidgetComponent comp = getAnnotationComponent();
			// The instanceof test only screens out null. The component is then assumed to be the
			// notes SignatureAnnotationComponent, which is locked after its annotation is
			// selected.
			if (comp instanceof WidgetComponent) {
				viewerBean.selectAnnotation(comp.getAnnotation());
				((com.solvalio.pdfNotes.callout.SignatureWidgetEditor)comp).lockSignature();
			}
		} else {
			// Commands not handled above, including the certifying-signature command, fall through
			// to the superclass handler.
			super.actionPerformed(event);
		}
	}

	
	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent arg0) {
		
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {

		WidgetComponent comp = getAnnotationComponent();
		
		if(comp != null) {
			// The target is assumed to hold a SignatureAnnotation whose field is a SignatureField,
			// or these casts fail. With no component, every item keeps its previous enabled state.
			SignatureAnnotation sigAnnot = (SignatureAnnotation)comp.getAnnotation();
			SignatureField sigField = (SignatureField)sigAnnot.getField();

			// Edit and Delete need an annotation that is neither read-only nor locked, in a
			// document whose permissions allow annotation changes.
			boolean bEditable = !sigAnnot.isReadOnly() && !sigAnnot.isLocked() && AnnotationPermissions.canModifyAnnotations(viewerBean.getDocument());
			
			SignatureContextMenuNotes sigCntxtMenu = (SignatureContextMenuNotes) signatureMenu;
			
			AllPDFPermissions permissions = viewerBean.getDocument().getPDFPermissions();
			
			// Missing usage rights count as permission to fill fields, so only an explicit denial
			// disables Clear.
			boolean fillFormsAllowed = permissions.getUsageRightsPermissions() == null || permissions.getUsageRightsPermissions().isFillFormFieldsAllowed();
			
			sigCntxtMenu.getSigFieldClearSignatureMenuItem().setEnabled(fillFormsAllowed && SignatureTool.isAllowSign()&& sigField.hasBeenSigned());
			
			boolean fillForms = permissions.isFillFormFieldsAllowed(true);
			
			// Example: on a signed field with signing allowed, Clear is enabled while Apply, Apply
			// Certifying, Edit and Delete are all disabled, since those need an unsigned field.
			sigCntxtMenu.getSigFieldApplySignatureMenuItem().setEnabled(fillForms && SignatureTool.isAllowSign() && !sigField.hasBeenSigned() && sigAnnot.isSignable());
			sigCntxtMenu.getSigFieldApplyCertifyingSignatureMenuItem().setEnabled(fillForms && SignatureTool.isAllowSign() && !sigField.hasBeenSigned() && sigAnnot.isSignable());
			
			// Edit and Delete share one rule: permission to create and modify fields, an editable
			// annotation and an unsigned field.
			boolean addDelete = permissions.isCreateModifyFieldsAllowed(true);
			sigCntxtMenu.getSigFieldEdit().setEnabled(addDelete && bEditable && !sigField.hasBeenSigned());
			sigCntxtMenu.getDeleteMenuItem().setEnabled(addDelete && bEditable && !sigField.hasBeenSigned());
		}
  	}

}
