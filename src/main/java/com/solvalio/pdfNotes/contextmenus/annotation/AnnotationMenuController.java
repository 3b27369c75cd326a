/*
 * Builds and drives the right-click menu for selected annotation components. getContextMenu
 * creates the AnnotationContextMenu once, gives each item an action command from the constants
 * below, and registers this controller as action and popup listener. Each time the popup is about
 * to show, popupMenuWillBecomeVisible reads the annotation manager's current selection, the
 * document permissions and the AnnotationTools settings, and sets the visibility, enabled state
 * and text of every item and divider. actionPerformed then dispatches on the item's command to
 * SelectionActions on the annotation manager or to the selected component, sometimes reading back
 * item text set earlier to choose a branch.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.MarkableAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.annotations.ui.FileAttachmentView;
import com.solvalio.pdf.annotations.ui.LinkAnnotationView;
import com.solvalio.pdf.annotations.ui.SoundWidget;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.DimensionAnnotationComponent;
import com.solvalio.pdfNotes.callout.LinkAnnotationComponent;
import com.solvalio.pdfNotes.callout.MultiPropertiesComponent;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.SelectionActions;
import com.solvalio.pdfNotes.contextmenus.AnnotationContextMenu;
import com.solvalio.pdfNotes.settings.AnnotationTools;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class controls the annotation context menu and returns modifications 
 * to the menu. 
 *
 */
public class AnnotationMenuController implements ActionListener, PopupMenuListener {

	/**
	 * The notesBean using this class
	 */
	protected PDFNotesBean notesBean;

	/**
	 * Created on the first getContextMenu call; the popup listener methods and actionPerformed
	 * read this field directly, so getContextMenu must have run before the menu is shown.
	 */
	private AnnotationContextMenu contextMenu;

	/**
	 * Action commands are compared with == in actionPerformed, which matches only because
	 * setActionCommand is given these same constant references (and interned literals for Align
	 * and Resize); a command built at run time with equal text would fall through every branch.
	 */
	private static final String propertiesCommand = "Props"; //$NON-NLS-1$
	private static final String groupCommand = "Group";//$NON-NLS-1$
	private static final String openNoteCommand = "OpenNote";//$NON-NLS-1$
	private static final String copyCommand = "Copy";//$NON-NLS-1$
	private static final String cutCommand = "Cut";//$NON-NLS-1$
	private static final String deleteCommand = "Delete"; //$NON-NLS-1$
	private static final String flattenCommand = "Flatten"; //$NON-NLS-1$
	private static final String linkEditCommand = "LinkEdit"; //$NON-NLS-1$
	private static final String openAttachmentCommand = "OpenAttachment"; //$NON-NLS-1$
	private static final String saveAttachmentCommand = "SaveAttachemnt"; //$NON-NLS-1$
	private static final String soundCommand = "Sound"; //$NON-NLS-1$
	private static final String createPerimeterCommand = "CreatePerimeter"; //$NON-NLS-1$
	private static final String convertToPerimeterCommand = "ConvertToPerimeter"; //$NON-NLS-1$
	private static final String copyTextCommand = "CopyText"; //$NON-NLS-1$

	// review
	private static final String reviewCommand = "Review"; //$NON-NLS-1$
	/**
	 * Used both as the checkmark item's command and as the reply kind passed to getReplies and
	 * setReviewStateForSelection; markedCommand and unmarkedCommand are also the two state values
	 * compared against.
	 */
	private static final String markedCommand = "Marked"; //$NON-NLS-1$
	private static final String unmarkedCommand = "Unmarked"; //$NON-NLS-1$
	/**
	 * Doubles as the first review state name and as the fallback translateLabel returns when a
	 * label matches nothing.
	 */
	private static final String noneCommand = "None"; //$NON-NLS-1$

	/**
	 * Parallel to reviewStatusNames: the item whose text equals label i maps to name i, so both
	 * arrays must keep the same order and length.
	 */
	private static final String[] reviewStatusLabels = {
			com.solvalio.pdf.util.Messages.translator.getString("NoneStatus"), 
			com.solvalio.pdf.util.Messages.translator.getString("Accepted"),
			com.solvalio.pdf.util.Messages.translator.getString("Rejected"), 
			com.solvalio.pdf.util.Messages.translator.getString("Cancelled"),
			com.solvalio.pdf.util.Messages.translator.getString("Completed")
	};

	/**
	 * Internal review state names stored on replies; the first entry is noneCommand, so an
	 * unmatched label and the explicit no-status item both yield None.
	 */
	private static final String[] reviewStatusNames = { noneCommand, "Accepted", "Rejected", "Cancelled", "Completed" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$

	// alignment
	private static final int alignDistributeHIndex = 7;
	/**
	 * Menu components at this index and the next are left untouched by updateAlignmentMenu's
	 * single-selection hiding; indices count the alignment menu's components, separators included,
	 * not entries of alignmentLabels.
	 */
	private static final int centerIndexStart = 10;
	/**
	 * Alignment menu items at this index and after are wired with the Resize command, earlier ones
	 * with Align.
	 */
	public static final int resizeMenuIndex = 13;
	/**
	 * Parallel to alignmentCommands by index. For example the item named with the Middle label
	 * (index 4) is translated to Horizontally and the Center label (index 5) to Vertically before
	 * alignSelection is called.
	 */
	private static final String[] alignmentLabels = { 
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Top"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Bottom"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Left"),
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Right"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Middle"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Center"),
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Distribute") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Distribute") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Vertically"), //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("CenterInPage") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("CenterInPage") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("Vertically") }; //$NON-NLS-1$  //$NON-NLS-2$
	private static final String[] alignmentCommands = { "Top", "Bottom", "Left", "Right", "Horizontally", "Vertically", "DistributeHorizontally", "DistributeVertically", "CenterHorizontally", "CenterVertically" }; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$  //$NON-NLS-7$  //$NON-NLS-8$  //$NON-NLS-9$

	// resize
	private static final String[] resizeLabels = { com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("AlignHeight"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("AlignWidth"), com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("AlignBoth") }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	/**
	 * Parallel to resizeLabels by index: the AlignHeight label gives Height, AlignWidth gives
	 * Width and AlignBoth gives Both.
	 */
	private static final String[] resizeNames = { "Height", "Width", "Both" }; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$

	/**
	 * The group item's text doubles as its state: updateGroupMenu sets one of these two labels,
	 * and actionPerformed compares the text against groupLabel to pick a branch.
	 */
	private static final String groupLabel = com.solvalio.pdf.util.Messages.translator.getString("Group");
	private static final String unGroupLabel = com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("UnGroup");
	/**
	 * The checkmark item shows one of these; actionPerformed sets state Marked when the text
	 * equals markCheckmarkLabel and Unmarked otherwise.
	 */
	private static final String removeCheckmarkLabel = com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("RemoveCheckmark"); //$NON-NLS-1$
	private static final String markCheckmarkLabel = com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("MarkwithCheckmark"); //$NON-NLS-1$

	/**
	 * updateSoundMenu picks the label from the player's current state, and actionPerformed plays
	 * only when the text equals playSoundLabel, stopping otherwise.
	 */
	private static final String stopSoundLabel = com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("StopSound"); //$NON-NLS-1$
	private static final String playSoundLabel = com.solvalio.pdfNotes.thumbnail.Resources.Messages.getString("PlaySound"); //$NON-NLS-1$

	/**
	 * Offset of the popup's top-left from its invoker's top-left, in screen pixels, recorded on
	 * each close over a WidgetComponent; null until then.
	 */
	private Point menuOffset;

	/**
	 * Creates a new AnnotationMenuController.
	 * @param notesBean
	 */
	public AnnotationMenuController(PDFNotesBean notesBean) {
		// The menu itself is not built here but on the first getContextMenu call.
		this.notesBean = notesBean;
	}

	/**
	 * Retrieve the context menu used for Annotation Components
	 * @return The annotation context menu
	 */
	public AnnotationContextMenu getContextMenu() {
		// Wiring runs once; later calls only adjust listener order and return the same menu.
		if (contextMenu == null) {
			contextMenu = new AnnotationContextMenu();

			contextMenu.getShowNoteMenuItem().setActionCommand(openNoteCommand);
			contextMenu.getShowNoteMenuItem().addActionListener(this);

			contextMenu.getCheckmarkMenuItem().setActionCommand(markedCommand);
			contextMenu.getCheckmarkMenuItem().addActionListener(this);

			// Every review item shares one command; actionPerformed tells them apart by
			// translating the clicked item's text through reviewStatusLabels.
			for (int i = 0; i < contextMenu.getReviewMenu().getItemCount(); i++) {
				JMenuItem jmi = (JMenuItem) contextMenu.getReviewMenu().getItem(i);
				jmi.addActionListener(this);
				jmi.setActionCommand(reviewCommand);
			}

			contextMenu.getGroupMenuItem().setActionCommand(groupCommand);
			contextMenu.getGroupMenuItem().addActionListener(this);

			contextMenu.getCopyMenuItem().setActionCommand(copyCommand);
			contextMenu.getCopyMenuItem().addActionListener(this);

			contextMenu.getCutMenuItem().setActionCommand(cutCommand);
			contextMenu.getCutMenuItem().addActionListener(this);

			contextMenu.getDeleteMenuItem().setActionCommand(deleteCommand);
			contextMenu.getDeleteMenuItem().addActionListener(this);

			contextMenu.getFlattenMenuItem().setActionCommand(flattenCommand);
			contextMenu.getFlattenMenuItem().addActionListener(this);

			// JMenu.getItem returns null for components that are not menu items, such as
			// separators, so those indices are skipped but still counted toward resizeMenuIndex.
			for (int i = 0; i < contextMenu.getAlignmentMenu().getItemCount(); i++) {
				JMenuItem jmi = (JMenuItem) contextMenu.getAlignmentMenu().getItem(i);
				if (jmi != null) {
					jmi.addActionListener(this);
					if (i >= resizeMenuIndex) {// setup resize menu commands
						jmi.setActionCommand("Resize"); //$NON-NLS-1$
					} else {
						jmi.setActionCommand("Align"); //$NON-NLS-1$
					}
				}
			}

			contextMenu.getPropertiesMenuItem().setActionCommand(propertiesCommand);
			contextMenu.getPropertiesMenuItem().addActionListener(this);

			contextMenu.getOpenAttachmentMenuItem().setActionCommand(openAttachmentCommand);
			contextMenu.getOpenAttachmentMenuItem().addActionListener(this);

			contextMenu.getSaveAttachmentMenuItem().setActionCommand(saveAttachmentCommand);
			contextMenu.getSaveAttachmentMenuItem().addActionListener(this);

			contextMenu.getSoundMenuItem().setActionCommand(soundCommand);
			contextMenu.getSoundMenuItem().addActionListener(this);

			contextMenu.getEditMenuItem().setActionCommand(linkEditCommand);
			contextMenu.getEditMenuItem().addActionListener(this);

			contextMenu.getCreatePerimeterMenuItem().setActionCommand(createPerimeterCommand);
			contextMenu.getCreatePerimeterMenuItem().addActionListener(this);
			
			contextMenu.getConvertToPerimeterMenuItem().setActionCommand(convertToPerimeterCommand);
			contextMenu.getConvertToPerimeterMenuItem().addActionListener(this);
			
			contextMenu.getCopyTextMenuItem().setActionCommand(copyTextCommand);
			contextMenu.getCopyTextMenuItem().addActionListener(this);
		}

		// keep this listener last in the popup menu's listener list
		PopupMenuListener plisteners[] = contextMenu.getPopupMenu().getPopupMenuListeners();
		// Runs on every call, not just the first. Removing and re-adding moves this controller to
		// the end of the listener array; when the array is empty nothing is added here.
		if (plisteners != null && plisteners.length > 0) {
			if (plisteners[plisteners.length - 1] != this) {
				contextMenu.getPopupMenu().removePopupMenuListener(this);
				contextMenu.getPopupMenu().addPopupMenuListener(this);
			}
		}

		return contextMenu;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Holds the manager's selection at click time; most branches act on the first element, so
		// they expect at least one selected component.
		Vector<AnnotationComponent> selected = notesBean.getAnnotationManager().getSelectedComponents();

		// properties
		if (e.getActionCommand() == propertiesCommand) {
			// When the selection is not exactly one component and the first one's annotation is
			// not grouped, the multi-properties dialog is given the whole selection; otherwise the
			// first component's own dialog is shown.
			if (selected.size() != 1 && !((Annotation2)((WidgetComponent) selected.get(0)).getAnnotation()).isGrouped()) {
				WidgetComponent widComp = (WidgetComponent) selected.get(0);
				((MultiPropertiesComponent) widComp).showPropertiesDialog(SwingUtilities.windowForComponent(widComp), true, selected);
			} else {
				WidgetComponent widComp = (WidgetComponent) selected.get(0);
				((DimensionController) widComp).showPropertiesDialog(SwingUtilities.windowForComponent(widComp), true);
			}
			// open note
		} else if (e.getActionCommand() == openNoteCommand) {
			// Default note position relative to the component, used when the menu was not invoked
			// on a WidgetComponent or no close offset has been recorded yet.
			Point loc = new Point(10, 10);
			if (getPopupInvoker() instanceof WidgetComponent && menuOffset != null) {
				loc = menuOffset;
			}

			((WidgetComponent) selected.get(0)).showPopup(loc.x, loc.y);

			// copy
		} else if (e.getActionCommand() == copyCommand) {
			((SelectionActions) notesBean.getAnnotationManager()).copyAnnotations();
			// cut
		} else if (e.getActionCommand() == cutCommand) {
			((SelectionActions) notesBean.getAnnotationManager()).cutAnnotations();
			// delete
		} else if (e.getActionCommand() == deleteCommand) {
			((SelectionActions) notesBean.getAnnotationManager()).deleteAnnotations();
			// group
		} else if (e.getActionCommand() == groupCommand) {
			// The text updateGroupMenu set while preparing the menu decides the branch; the
			// component the menu was invoked on is preferred over the first selected one.
			if (contextMenu.getGroupMenuItem().getText().equals(groupLabel)) {
				AnnotationComponent ac = (AnnotationComponent) selected.get(0);
				if (getPopupInvoker() instanceof AnnotationComponent) {
					ac = (AnnotationComponent) getPopupInvoker();
				}
				((SelectionActions) notesBean.getAnnotationManager()).removeFromSelection(ac);
			} else {
				((SelectionActions) notesBean.getAnnotationManager()).groupAnnotations();
			}
			// flatten
		} else if (e.getActionCommand() == flattenCommand) {
			((SelectionActions) notesBean.getAnnotationManager()).flattenAnnotations();
		} else if (e.getActionCommand() == reviewCommand) {
			// The clicked item's visible text is translated back to its state name, e.g. the
			// Rejected label becomes Rejected; unknown text becomes None.
			String state = translateLabel(((JMenuItem) e.getSource()).getText(), reviewStatusLabels, reviewStatusNames);
			((SelectionActions) notesBean.getAnnotationManager()).setReviewStateForSelection(reviewCommand, state);
		} else if (e.getActionCommand() == markedCommand) {
			// Toggle follows the label set in updateReviewMenu: the mark label means at least one
			// selected annotation was unmarked, so all are marked; otherwise all are unmarked.
			String state = markedCommand;
			if (!PdfUtil.isEqual(((JMenuItem) e.getSource()).getText(), markCheckmarkLabel)) {
				state = unmarkedCommand;
			}
			((SelectionActions) notesBean.getAnnotationManager()).setReviewStateForSelection(markedCommand, state);
			// align
		} else if (e.getActionCommand() == "Align") { //$NON-NLS-1$
			// Alignment and resize items are matched by component name, not text, against the
			// label arrays; a name that matches nothing is translated to None.
			String alignment = translateLabel(((Component) e.getSource()).getName(), alignmentLabels, alignmentCommands);
			((SelectionActions) notesBean.getAnnotationManager()).alignSelection(alignment);
			// resize
		} else if (e.getActionCommand() == "Resize") { //$NON-NLS-1$
			String resize = translateLabel(((Component) e.getSource()).getName(), resizeLabels, resizeNames);
			((SelectionActions) notesBean.getAnnotationManager()).resizeSelection(resize);
			// sound
		} else if (e.getActionCommand() == soundCommand) {
			// The sound item is only visible for a single SoundWidget selection, and its label
			// reflects whether that widget was playing when the menu opened.
			SoundWidget sc = (SoundWidget) selected.get(0);
			if (PdfUtil.isEqual(contextMenu.getSoundMenuItem().getText(), playSoundLabel)) {
				sc.playSound();
			} else {
				sc.stopSound();
			}
		} else if (e.getActionCommand() == openAttachmentCommand) {
			((FileAttachmentView) selected.get(0)).openAttachment();
		} else if (e.getActionCommand() == saveAttachmentCommand) {
			((FileAttachmentView) selected.get(0)).saveAttachment();
		} else if (e.getActionCommand() == linkEditCommand) {
			((LinkAnnotationComponent) getPopupInvoker()).activate();
		} else if (e.getActionCommand() == createPerimeterCommand) {
			// The boolean passed to createPerimeter is the only difference between the create and
			// convert commands.
			LineAnnotation ia = (LineAnnotation) ((DimensionAnnotationComponent) selected.get(0)).getAnnotation();
			((SelectionActions) notesBean.getAnnotationManager()).createPerimeter(ia, false);
		} else if (e.getActionCommand() == convertToPerimeterCommand) {
			LineAnnotation ia = (LineAnnotation) ((DimensionAnnotationComponent) selected.get(0)).getAnnotation();
			((SelectionActions) notesBean.getAnnotationManager()).createPerimeter(ia, true);
		} else if (e.getActionCommand() == copyTextCommand) {
			((SelectionActions) notesBean.getAnnotationManager()).copyText();
		}
 
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Runs before every show and recomputes all item states from scratch, since the same menu
		// instance is reused for every selection.
		Vector<AnnotationComponent> selected = notesBean.getAnnotationManager().getSelectedComponents();
		boolean multipleSelected = selected.size() > 1;
		Annotation2 popupRoot = ((SelectionActions) notesBean.getAnnotationManager()).getGroupParent();
		boolean groupRootSelected = popupRoot != null;
		// Any single component failing a check makes allEditable false: a read-only or locked
		// annotation, a document that forbids annotation changes, or a Widget annotation when form
		// filling is not permitted.
		boolean allEditable = true;
		for (int i = 0; i < selected.size(); i++) {
			WidgetComponent ac = (WidgetComponent) selected.get(i);
			if (ac.getAnnotation().isReadOnly() || ac.getAnnotation().isLocked()) {
				allEditable = false;
				break;
			} else if (!AnnotationPermissions.canModifyAnnotations(notesBean.getDocument())) {
				allEditable = false;
				break;
			} else if ((ac.getAnnotation() instanceof Widget) && !AnnotationPermissions.canFillForms(notesBean.getDocument())) {
				allEditable = false;
				break;
			}
		}

		// allEditableRoot is stricter: it is also false when any selected annotation is a
		// TextAnnotation2 or MarkableAnnotation. It governs cut and copy, while delete uses
		// allEditable.
		boolean allEditableRoot = allEditable;

		// Check for text markup and markable annotations
		for (int i = 0; i < selected.size() && allEditableRoot; i++) {
			WidgetComponent ac = (WidgetComponent) selected.get(i);
			if (ac.getAnnotation() instanceof TextAnnotation2 || ac.getAnnotation() instanceof MarkableAnnotation) {
				allEditableRoot = false;
			}
		}

		// check for form fields
		boolean ff = false;
		for (int i = 0; i < selected.size(); i++) {
			if (((WidgetComponent) selected.get(i)).getAnnotation() instanceof FormWidget) {
				ff = true;
				break;
			}
		}

		// check for markable annotations
		boolean me = false;
		// Each markable component overwrites me, so the last markable one in selection order
		// decides; with the default isGroupEditable any markable annotation sets it to true.
		for (int i = 0; i < selected.size(); i++) {
			WidgetComponent ac = (WidgetComponent) selected.get(i);
			if (ac.getAnnotation() instanceof MarkableAnnotation) {
				me = !isGroupEditable(ac);
			}
		}

		// With an empty selection the item states from the previous showing remain; only the
		// dividers below are recomputed.
		if (selected.size() > 0) {
			updateShowNoteMenu(groupRootSelected, popupRoot, selected, ff);
			updateReviewMenu(selected, ff);
			updateGroupMenu(multipleSelected, groupRootSelected, allEditable, ff, me);
			contextMenu.getCutMenuItem().setEnabled(allEditableRoot);
			contextMenu.getCopyMenuItem().setEnabled(allEditableRoot);
			updateDeleteCutMenu(allEditable, allEditableRoot);
			updateFlattenMenu(selected, allEditable, me);
			updateAlignmentMenu(selected, allEditable, me);
			// For form field selections properties need full editability; otherwise only the
			// markable flag and canEditProperties decide.
			boolean allowProps = ff ? allEditable : true;
			contextMenu.getPropertiesMenuItem().setEnabled(
					!me && allowProps
							&& ((SelectionActions) notesBean.getAnnotationManager()).canEditProperties(multipleSelected));
			updateAttachmentMenu(selected);
			updateSoundMenu(selected);
			updateEditMenu(selected);
			updatePerimeterMenu(selected);
			//copy text is only available for a single selected text markup annotation
			contextMenu.getCopyTextMenuItem().setVisible(
					selected.size() == 1 && ((WidgetComponent)selected.get(0)).getAnnotation() instanceof TextAnnotation2);
		}

		// Dividers are derived from item visibility, so they must be set after all update calls
		// above.
		contextMenu.getNoteDivider().setVisible(contextMenu.getShowNoteMenuItem().isVisible());
		contextMenu.getReviewDivider().setVisible(contextMenu.getReviewMenu().isVisible() || contextMenu.getCheckmarkMenuItem().isVisible());
		contextMenu.getGroupDivider().setVisible(contextMenu.getGroupMenuItem().isVisible());
		contextMenu.getFlattenDivider().setVisible(contextMenu.getDeleteMenuItem().isVisible() || contextMenu.getFlattenMenuItem().isVisible() || contextMenu.getCopyMenuItem().isVisible() || contextMenu.getCutMenuItem().isVisible() || contextMenu.getCopyTextMenuItem().isVisible());
		contextMenu.getSizeSeparator().setVisible(contextMenu.getAlignmentMenu().isVisible());
		// The properties separator appears only when properties and at least one of the
		// attachment, sound or create-perimeter items are visible together.
		contextMenu.getPropertiesSeparator().setVisible(contextMenu.getPropertiesMenuItem().isVisible() && (contextMenu.getOpenAttachmentMenuItem().isVisible() || contextMenu.getSaveAttachmentMenuItem().isVisible() || contextMenu.getSoundMenuItem().isVisible() || contextMenu.getCreatePerimeterMenuItem().isVisible()));

		// XFA should be read only
		if (ff) {
			// Runs last so it overrides the enabled states set above: form fields in a document
			// whose AcroForm has XFA cannot be cut, copied, deleted or aligned.
			if (notesBean.getDocument().getAcroForm() != null
					&& notesBean.getDocument().getAcroForm().hasXFA()) {
				contextMenu.getCutMenuItem().setEnabled(false);
				contextMenu.getCopyMenuItem().setEnabled(false);
				contextMenu.getDeleteMenuItem().setEnabled(false);
				contextMenu.getAlignmentMenu().setEnabled(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// compute the offset from the topleft corner of the invoker component
		if (getPopupInvoker() instanceof WidgetComponent) {
			// Example: invoker at screen (100, 200) and popup at (130, 260) gives menuOffset (30,
			// 60), so a later note popup opens at that point relative to the component.
			Point invoke = ((WidgetComponent) getPopupInvoker()).getLocationOnScreen();
			Point popLoc = contextMenu.getPopupMenu().getLocationOnScreen();
			menuOffset = new Point(popLoc.x - invoke.x, popLoc.y - invoke.y);
		}

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
	};

	private void updateShowNoteMenu(boolean groupRootSelected, Annotation2 popupRoot, Vector<AnnotationComponent> selected, boolean ff) {

		// The note item is hidden when the group parent is a popup annotation or a form field is
		// selected; a single selection shows it only for a ContentAnnotation that is neither a
		// PopupAnnotation nor a FormWidget.
		if (popupRoot instanceof PopupAnnotation) {
			contextMenu.getShowNoteMenuItem().setVisible(false);
		} else if (ff) {
			contextMenu.getShowNoteMenuItem().setVisible(false);
		} else if (selected.size() == 1) {
			Annotation2 a = (Annotation2) ((WidgetComponent) selected.get(0)).getAnnotation();
			if (a instanceof PopupAnnotation || !(a instanceof ContentAnnotation) || a instanceof FormWidget) {
				contextMenu.getShowNoteMenuItem().setVisible(false);
			} else {
				contextMenu.getShowNoteMenuItem().setVisible(true);
				contextMenu.getShowNoteMenuItem().setEnabled(true);
			}
		} else {
			// For several selected components the item is visible but enabled only when the
			// manager reports a group parent.
			contextMenu.getShowNoteMenuItem().setVisible(true);
			contextMenu.getShowNoteMenuItem().setEnabled(groupRootSelected);
		}
	}

	/**
	 * Subclasses may override this to keep a markable annotation component editable.
	 **/
	protected boolean isGroupEditable(WidgetComponent widget) {
		// Returning false makes every markable annotation mark the selection non-editable, which
		// hides alignment and disables grouping, flattening and properties.
		return false;
	}

	private void updateGroupMenu(boolean multipleSelected, boolean groupRootSelected, boolean allEditable, boolean ff, boolean me) {
		// Visibility starts from the AnnotationTools setting and is then forced off unless several
		// components are selected, none is a form field and me is false.
		contextMenu.getGroupMenuItem().setVisible(AnnotationTools.isGroupingEnabled());

		if ((multipleSelected && !ff) && !me) {
			if (groupRootSelected) {
				// A selection with a group parent offers ungrouping, gated by canUngroup;
				// otherwise grouping is gated by canGroupSelection, and both require allEditable.
				contextMenu.getGroupMenuItem().setText(unGroupLabel);
				contextMenu.getGroupMenuItem().setEnabled(((SelectionActions) notesBean.getAnnotationManager()).canUngroup() && allEditable);
			} else {
				contextMenu.getGroupMenuItem().setText(groupLabel);
				contextMenu.getGroupMenuItem().setEnabled(((SelectionActions) notesBean.getAnnotationManager()).canGroupSelection()  && allEditable );
			}
		} else {
			// Text is reset to the group label even while hidden, so actionPerformed never sees a
			// stale ungroup label.
			contextMenu.getGroupMenuItem().setText(groupLabel);
			contextMenu.getGroupMenuItem().setVisible(false);
		}
	}

	private void updateDeleteCutMenu(boolean allEditable, boolean allEditableRoot) {

		// Delete and cut share the AnnotationTools delete setting for visibility but differ in
		// enablement: delete needs allEditable, cut needs the stricter allEditableRoot.
		contextMenu.getDeleteMenuItem().setVisible(AnnotationTools.isDeleteEnabled());
		contextMenu.getDeleteMenuItem().setEnabled(allEditable);

		contextMenu.getCutMenuItem().setVisible(AnnotationTools.isDeleteEnabled());
		contextMenu.getCutMenuItem().setEnabled(allEditableRoot);
	}

	private void updateFlattenMenu(Vector<AnnotationComponent> selected, boolean allEditable, boolean me) {

		// Any link, file attachment or sound component in the selection hides flattening entirely
		// rather than just disabling it.
		boolean flattenDisabled = false;
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i) instanceof LinkAnnotationView 
					|| selected.get(i) instanceof FileAttachmentView 
					|| selected.get(i) instanceof SoundWidget) {
				flattenDisabled = true;
				break;
			}
		}

		contextMenu.getFlattenMenuItem().setVisible(AnnotationTools.isFlatteningEnabled() && !flattenDisabled);
		// Flattening also needs the document's change permission, checked through
		// isChangeDocumentAllowed(true).
		contextMenu.getFlattenMenuItem().setEnabled(allEditable && notesBean.getDocument().getPDFPermissions().isChangeDocumentAllowed(true) && !me);
	}

	private void updateAlignmentMenu(Vector<AnnotationComponent> selected, boolean allEditable, boolean me) {

		// Despite its name this flag holds allOnSamePage, so the alignment menu is shown only when
		// every selected component is on one page, all are editable and me is false.
		boolean multipleSelected = ((SelectionActions) notesBean.getAnnotationManager()).allOnSamePage();
		contextMenu.getAlignmentMenu().setVisible(!me && multipleSelected && allEditable);
		for (int i = 0; i < contextMenu.getAlignmentMenu().getMenuComponentCount(); i++) {
			if (i != centerIndexStart && i != centerIndexStart + 1) {
				// With exactly one selection every component except the two at centerIndexStart
				// and centerIndexStart + 1 is hidden; with any other count all are shown.
				contextMenu.getAlignmentMenu().getMenuComponent(i).setVisible(selected.size() != 1);
			}
		}

		// The two items starting at alignDistributeHIndex are enabled only for three or more
		// selected components while the alignment menu is visible; with two selected they stay
		// disabled.
		contextMenu.getAlignmentMenu().getItem(alignDistributeHIndex).setEnabled(selected.size() > 2 && contextMenu.getAlignmentMenu().isVisible());
		contextMenu.getAlignmentMenu().getItem(alignDistributeHIndex + 1).setEnabled(selected.size() > 2 && contextMenu.getAlignmentMenu().isVisible());
	}

	private void updateAttachmentMenu(Vector<AnnotationComponent> selected) {
		boolean att = false;
		// Attachment items appear only for a single selection whose annotation is a
		// FileAttachmentAnnotation.
		if (selected.size() == 1 && ((AnnotationComponent) selected.get(0)).getAnnotation() instanceof FileAttachmentAnnotation) {
			att = true;
		}

		contextMenu.getOpenAttachmentMenuItem().setVisible(att);
		contextMenu.getSaveAttachmentMenuItem().setVisible(att);
	}

	private void updateSoundMenu(Vector<AnnotationComponent> selected) {
		boolean sound = false;
		if (selected.size() == 1) {
			AnnotationComponent ac = (AnnotationComponent) selected.get(0);
			if (ac instanceof SoundWidget) {
				sound = true;
				if (((SoundWidget) ac).getSoundPlayer().isPlaying()) {
					contextMenu.getSoundMenuItem().setText(stopSoundLabel);
				} else {
					contextMenu.getSoundMenuItem().setText(playSoundLabel);
				}
			}
		}

		contextMenu.getSoundMenuItem().setVisible(sound);
	}

	private void updateEditMenu(Vector<AnnotationComponent> selected) {
		boolean link = false;
		// The link edit item appears only for a single LinkAnnotationView selection.
		if (selected.size() == 1 
				&& selected.get(0) instanceof LinkAnnotationView) {
			link = true;
		}

		contextMenu.getEditMenuItem().setVisible(link);
	}

	private void updateReviewMenu(Vector<AnnotationComponent> selected, boolean ff) {
		// Form field selections hide both review items and skip the state computation entirely.
		if (ff) {
			contextMenu.getCheckmarkMenuItem().setVisible(false);
			contextMenu.getReviewMenu().setVisible(false);
			return;
		}

		contextMenu.getCheckmarkMenuItem().setVisible(AnnotationTools.isReviewEnabled());
		contextMenu.getReviewMenu().setVisible(AnnotationTools.isReviewEnabled());
		// The common review state of the selection: the first annotation's state, replaced by an
		// empty string as soon as any other differs, which matches none of the review names.
		String s = getReviewState((Annotation2) ((AnnotationComponent) selected.get(0)).getAnnotation());
		if (selected.size() > 1) {
			for (int i = 1; i < selected.size(); ++i) {
				if (!s.equals(getReviewState((Annotation2) ((AnnotationComponent) selected.get(i)).getAnnotation()))) {
					s = ""; //$NON-NLS-1$
					break;
				}
			}
		}

		Component[] cmps = contextMenu.getReviewMenu().getMenuComponents();
		for (int i = 0; i < cmps.length; ++i) {
			JMenuItem m = (JMenuItem) cmps[i];
			// Each review item is checked only when its translated name equals the common state,
			// so a mixed selection shows no checked item.
			m.setSelected(PdfUtil.isEqual(translateLabel(m.getText(), reviewStatusLabels, reviewStatusNames), s));
		}

		// marked is true when any selected annotation's latest checkmark state is Unmarked; the
		// loop stops at the first such annotation.
		boolean marked = getMarkedState((Annotation2) ((WidgetComponent) selected.get(0)).getAnnotation()).equals(unmarkedCommand);

		if (selected.size() > 1 && !marked) {
			for (int i = 1; i < selected.size(); ++i) {
				marked = getMarkedState((Annotation2) ((WidgetComponent) selected.get(i)).getAnnotation()).equals(unmarkedCommand);
				if (marked) {
					break;
				}
			}
		}

		// Example: one annotation whose last Marked reply has state Marked plus one with no
		// replies gives marked true, so the item offers to mark both.
		if (marked) {
			contextMenu.getCheckmarkMenuItem().setText(markCheckmarkLabel);
		} else {
			contextMenu.getCheckmarkMenuItem().setText(removeCheckmarkLabel);
		}
	}

	private void updatePerimeterMenu(Vector<AnnotationComponent> selected) {
		boolean intentDim = false;
		if (selected.size() == 1) {
			AnnotationComponent ac = (AnnotationComponent) selected.get(0);
			if (ac instanceof DimensionAnnotationComponent) {
				// Perimeter items appear only for a single DimensionAnnotationComponent whose
				// LineAnnotation reports isIntentDimension.
				intentDim = ((LineAnnotation) ((DimensionAnnotationComponent) ac).getAnnotation()).isIntentDimension();
			}
		}

		contextMenu.getCreatePerimeterMenuItem().setVisible(intentDim);
		contextMenu.getConvertToPerimeterMenuItem().setVisible(intentDim);
	}

	private String getMarkedState(Annotation2 a) {
		// With no Marked replies the state defaults to Unmarked; otherwise the last reply's state
		// is used.
		String state = unmarkedCommand;
		Vector<Annotation2> replies = a.getReplies(markedCommand);
		if (replies != null && replies.size() > 0) {
			// if there is more then one, the last state is most relevant
			state = ((TextAnnotation) replies.get(replies.size() - 1)).getState();
		}
		return state;
	}

	private String getReviewState(Annotation2 a) {
		// With no Review replies the state defaults to None; otherwise the last reply's state is
		// used.
		String s = noneCommand;
		Vector<Annotation2> replies = a.getReplies(reviewCommand);
		if (replies != null && replies.size() > 0) {
			// if there is more then one, the last state is most relevant
			s = ((TextAnnotation) replies.get(replies.size() - 1)).getState();
		}
		return s;
	}

	private String translateLabel(String s, String[] labels, String[] names) {
		// Linear scan over the parallel arrays; the first matching label wins and its name at the
		// same index is returned.
		for (int i = 0; i < labels.length; ++i) {
			if (PdfUtil.isEqual(s, labels[i])) {
				return names[i];
			}
		}

		// Reached for null or unmatched text, so callers always receive a non-null name.
		return noneCommand;
	}

	/**
	 * Returns the component that invoked the popup menu.
	 * @return The popup invoker
	 */
	private Component getPopupInvoker() {
		// JPopupMenu.getInvoker gives the component the menu was last shown on, or null if it has
		// never been shown.
		return contextMenu.getPopupMenu().getInvoker();
	}
}
