package com.solvalio.pdfNotes.callout;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.ui.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.FixedBoundsAnnotation;
import com.solvalio.pdf.annotations.widgets.FixedFrameAnnotation;
import com.solvalio.pdf.annotations.widgets.FixedSizeAnnotation;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfNotes.edit.StateChangeEdit;
import com.solvalio.pdfNotes.edit.DeleteAnnotationsAction;
import com.solvalio.pdfNotes.edits.FlattenEdit;
import com.solvalio.pdfNotes.edit.GroupAnnotationsEdit;
import com.solvalio.pdfNotes.edit.MoveAnnotationsEdit;
import com.solvalio.pdfNotes.edits.PerimeterEdit;
import com.solvalio.pdfNotes.edit.ChangeBoundsAction;
import com.solvalio.pdfNotes.edit.LineGeometryAction;
import com.solvalio.pdfNotes.edits.ReviewStateEdit;
import com.solvalio.pdfNotes.edit.UngroupCommand;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.undo.CompoundEdit;
import com.solvalio.pdfViewer.undo.FlattenedComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SelectionActions extends AnnotationSelectionManager {

	private static final String MARKED = "Marked"; //$NON-NLS-1$
	private static final String UNMARKED = "Unmarked"; //$NON-NLS-1$

	private MoveTimer moveTimer;

	public SelectionActions(PDFNotesBean bean) {
		super(bean);
	}

	/*****************************************************************************
	 * Copies the selected annotations onto the clipboard
	 ****************************************************************************/
	public boolean copyAnnotations() {
		// check document permissions
		if (!checkEditPermissions())
			return false;

		// A single annotation is placed on the clipboard without relative center points, since
		// there is nothing to position it against.
		if (components.size() == 1) {
			Annotation2[] anns = new Annotation2[components.size()];
			Annotation2 ann = ((Annotation2) ((AnnotationComponent) components.get(0)).getAnnotation()).copy();

			// Text markup annotations are not copied as annotations; checkEditPermissions has
			// already put their text on the clipboard, so this still reports success.
			if (ann instanceof TextAnnotation2)
				return true;

			anns[0] = ann;
			Point2D.Double[] relativeScaledAnnotationCenterPoints = null;

			Transferable t = new Annotation2.AnnotationTransferable(anns, relativeScaledAnnotationCenterPoints);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
		} else if (components.size() > 1) {
			// First, calculate the middle point of all of the selected
			// annotations

			Annotation2 tmpAnn = (Annotation2) ((AnnotationComponent) components.get(0)).getAnnotation();
			double ax = tmpAnn.getRectangle().getX();
			double ay = tmpAnn.getRectangle().getY();
			double ax2 = tmpAnn.getRectangle().getX() + tmpAnn.getRectangle().getWidth();
			double ay2 = tmpAnn.getRectangle().getY() + tmpAnn.getRectangle().getHeight();
			for (int i = 1; i < components.size(); i++) {
				tmpAnn = (Annotation2) ((AnnotationComponent) components.get(i)).getAnnotation();
				ax = Math.min(tmpAnn.getRectangle().getX(), ax);
				ay = Math.min(tmpAnn.getRectangle().getY(), ay);
				ax2 = Math.max(tmpAnn.getRectangle().getX() + tmpAnn.getRectangle().getWidth(), ax2);
				ay2 = Math.max(tmpAnn.getRectangle().getY() + tmpAnn.getRectangle().getHeight(), ay2);
			}

			Point2D.Double center = new Point2D.Double((ax + ax2) / 2, (ay + ay2) / 2);

			// Now we need the relative points between the components and their
			// middle point
			Annotation2[] anns = new Annotation2[components.size()];
			Point2D.Double[] relativeScaledAnnotationCenterPoints = new Point2D.Double[components.size()];

			// Each copy stores its own center's offset from the shared center, so a paste can
			// rebuild the arrangement around a new point. In the example above the offsets are -10
			// and +10.
			for (int i = 0; i < components.size(); i++) {
				Annotation2 ann = ((Annotation2) ((AnnotationComponent) components.get(i)).getAnnotation()).copy();
				Point2D.Double relativeScaledAnnotationCenterPoint = new Point2D.Double(
						ann.getRectangle().getCenterX() - center.getX(),
						ann.getRectangle().getCenterY() - center.getY());
				anns[i] = ann;
				relativeScaledAnnotationCenterPoints[i] = relativeScaledAnnotationCenterPoint;
			}
			// a reply copied with the comment it answers answers that comment's copy, so the paste
			// links the pasted pair
			for (int i = 0; i < components.size(); i++) {
				Annotation2 ann = (Annotation2) ((AnnotationComponent) components.get(i)).getAnnotation();
				for (int j = 0; j < components.size(); j++)
					if (ann.isPlainReply() && ann.getInReplyTo() == ((AnnotationComponent) components.get(j)).getAnnotation())
						anns[i].setInReplyTo(anns[j], false);
			}

			Transferable t = new Annotation2.AnnotationTransferable(anns, relativeScaledAnnotationCenterPoints);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);

			return true;
		}

		return true;
	}

	/*****************************************************************************
	 * Cuts the selected annotations to the clipboard and removes them from the
	 * document.
	 ****************************************************************************/
	public void cutAnnotations() {
		// Removal happens only if copying succeeded, so a cut never deletes annotations that did
		// not reach the clipboard.
		if (copyAnnotations()) {
			removeSelected(true);
		}
	}

	/*****************************************************************************
	 * Copies the selected annotations onto the clipboard and removes them from
	 * the document.
	 ****************************************************************************/
	public boolean copyAndDelete() {
		// Unlike cutAnnotations, the delete runs even when the copy is refused, and the edit keeps
		// the default delete name.
		copyAnnotations();
		return deleteAnnotations();
	}

	/*****************************************************************************
	 * Removes the selected annotations from the PDF document
	 * 
	 * @return false if one of the selected annotations may not be edited, else
	 *         true
	 ****************************************************************************/
	public boolean deleteAnnotations() {
		return removeSelected(false);
	}

	/*****************************************************************************
	 * removes the selected annotations
	 ****************************************************************************/
	private boolean removeSelected(boolean forCut) {
		if (components.size() > 0) {
			// The primary component is remembered before the selection is cleared and is
			// reselected afterwards only if it was not among the deleted annotations.
			AnnotationComponent org = getPrimaryComponent(true);
			Vector anns = new Vector();
			Vector indexes = new Vector();
			for (int i = 0; i < components.size(); i++) {
				WidgetComponent ann = (WidgetComponent) components.get(i);
				if (!isEditable(ann.getAnnotation()))
					return false;

				anns.add(ann.getAnnotation());
				indexes.add(Integer.valueOf(ann.getPageIndex()));
			}

			DeleteAnnotationsAction de = new DeleteAnnotationsAction(anns, (PDFNotesBean) bean, indexes);
			// When called for a cut, the undo entry is labelled Cut instead of the default delete
			// name.
			if (forCut)
				de.setEditName(Resources.bundle.getString("Cut")); //$NON-NLS-1$

			try {
				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(de);
			} catch (PDFException x) {
				showError(x);
			}

			clearSelection();

			if (org != null && !anns.contains(org.getAnnotation()))
				addComponentToSelection(org);

			return true;
		}

		return true;
	}

	/*****************************************************************************
	 * Returns the selected component the user picked last (newest true) or first
	 * (newest false), or null when nothing is selected
	 ****************************************************************************/
	protected AnnotationComponent getPrimaryComponent(boolean newest) {
		if (recentSelections.isEmpty())
			return null;
		return (AnnotationComponent) recentSelections.get(newest ? 0 : recentSelections.size() - 1);
	}

	/*****************************************************************************
	 * shows the error message
	 ****************************************************************************/
	protected void showError(PDFException x) {
		x.printStackTrace();
		JOptionPane.showMessageDialog(bean, x.getMessage(), com.solvalio.pdf.util.Messages.messages
				.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	/*****************************************************************************
	 * Flattens the selected annotations into the PDF and then removes them.
	 ****************************************************************************/
	public void flattenAnnotations() {
		if (components.size() > 0) {
			AnnotationComponent org = getPrimaryComponent(true);
			// Iterates over a copy, because flattening changes the live selection while the loop
			// runs.
			Vector comps = new Vector(components);
			// Page views are numbered from 1, so index i maps to page i + 1. Text selection is
			// cleared on every page before flattening.
			for (int i = 0; i < bean.getPageCount(); i++)
				((AnnotationContainer) bean.getPageView(i + 1)).clearTextSelection();
			Vector views = new Vector();
			Vector parents = new Vector();
			boolean isForm = false;
			for (WidgetComponent comp: (Vector<WidgetComponent>) comps) {
				if (!isEditable(comp.getAnnotation()))
					continue;

				if (comp.getPage() instanceof PdfPage) {
					try {
						JComponent parent = (JComponent) comp.getParent();

						// Form widgets are removed from the page rather than flattened into a
						// component, so no undoable view is collected for them.
						if (comp instanceof ResizableAnnotationComponent) {
							((PdfPage) comp.getPage()).removeWidget((Widget) comp.getAnnotation());
							isForm = true;
						} else {
							FlattenedComponent fc = (FlattenedComponent) ((PdfPage) comp.getPage()).flattenAnnotation(comp.getAnnotation());
							if (fc != null) {
								views.add(fc);
								parents.add(parent);
							}
						}
					} catch (PDFException x) {
						JOptionPane.showMessageDialog(comp, x.getMessage());
					}
				}
			}

			if (views.size() > 0) {
				AbstractEdit fe = new FlattenEdit(views, parents);
				fe.setEditName(Resources.bundle.getString("Flatten")); //$NON-NLS-1$
				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).recordEdit(fe);
			}

			// Removing a form widget cannot be undone here, so the whole undo history is dropped
			// to keep older edits from referring to the removed widget.
			if (isForm)
				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).clearUndoList();

			clearSelection();

			if (org != null)
				selectAnnotationComponent(org);
		}
	}

	/*****************************************************************************
	 * Creates a group edit for the given component and the other selected
	 * components
	 * 
	 * @param comp
	 *            AnnotationComponent object
	 ****************************************************************************/
	public void removeFromSelection(AnnotationComponent comp) {
		// Acts only when the given component is part of a multi-selection; it is then passed with
		// the other selected components to a GroupAnnotationsEdit.
		if (components.size() <= 1 || !components.contains(comp))
			return;

		Vector others = new Vector();
		for (int i = 0; i < components.size(); i++) {
			if ((AnnotationComponent) components.get(i) != comp)
				others.add((AnnotationComponent) components.get(i));
		}

		GroupAnnotationsEdit ge = new GroupAnnotationsEdit((WidgetComponent) comp, others, (PDFNotesBean) bean, new Vector());

		try {
			((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(ge);
		} catch (PDFException x) {
			showError(x);
		}
	}

	/*****************************************************************************
	 * Checks whether the selection can be grouped (more than one annotation,
	 * all on the same page, all content annotations and none grouped yet)
	 * 
	 * @return true if they can be grouped, false if not
	 ****************************************************************************/
	public boolean canGroupSelection() {
		boolean result = true;
		Vector comps = getSelectedComponents();

		// Grouping needs at least two annotations, all on one page, all content annotations, none
		// already grouped. A single or empty selection yields false.
		if (comps.size() > 1) {
			int pageIndex = ((AnnotationComponent) comps.get(0)).getPageIndex();
			for (int i = 0; i < comps.size(); i++) {
				if (pageIndex != ((AnnotationComponent) comps.get(i)).getPageIndex())
					return false;

				if (!(((AnnotationComponent) comps.get(i)).getAnnotation() instanceof ContentAnnotation))
					return false;

				if (((Annotation2) ((AnnotationComponent) comps.get(i)).getAnnotation()).isGrouped())
					return false;
			}
		} else
			result = false;

		return result;
	}

	/***************************************************************************
	 * Checks whether all selected annotations are on the same page
	 **************************************************************************/
	public boolean allOnSamePage() {
		boolean result = true;
		Vector comps = getSelectedComponents();

		// Fewer than two selected components count as being on the same page.
		if (comps.size() > 1) {
			int pageIndex = ((AnnotationComponent) comps.get(0)).getPageIndex();
			for (int i = 0; i < comps.size(); i++) {
				if (pageIndex != ((AnnotationComponent) comps.get(i)).getPageIndex())
					result = false;
			}
		} else {
			return result;
		}

		return result;
	}

	/*****************************************************************************
	 * Checks if the selected annotation components can be flattened
	 * 
	 * @return true if they can be flattened, false if not.
	 ****************************************************************************/
	public boolean canFlattenSelection(boolean canFlatten) {
		if (canFlatten) {
			Vector comps = getSelectedComponents();
			// Enable flatten when the selection is a group
			if (comps.size() == 2 && ((Annotation2) ((AnnotationComponent) comps.get(0)).getAnnotation()).isGrouped())
				return true;

			for (int i = 0; i < comps.size(); i++)
				if (!(comps.get(i) instanceof ResizableAnnotationComponent))
					return false;

			return true;
		}

		return false;
	}

	/*****************************************************************************
	 * checks whether none of the selected annotations is grouped.
	 * 
	 * @return true if none is grouped, false if not
	 ****************************************************************************/
	public boolean noneLocked() {
		boolean result = true;
		Vector comps = getSelectedComponents();

		for (int i = 0; i < comps.size(); i++)
			if (((Annotation2) ((AnnotationComponent) comps.get(i)).getAnnotation()).isGrouped())
				result = false;

		return result;
	}

	/*****************************************************************************
	 * Creates an ungroup edit from the selected group parent and its selected
	 * members.
	 ****************************************************************************/
	public void groupAnnotations() {
		// The one annotation without a group parent is taken as the parent and all others as
		// members. If every selected item has a group parent, comp stays null.
		if (components.size() > 0) {
			Vector others = new Vector();
			AnnotationComponent comp = null;
			for (int i = 0; i < components.size(); i++) {
				if (((Annotation2) ((AnnotationComponent) components.get(i)).getAnnotation()).getGroupAnnotation() != null)
					others.add((AnnotationComponent) components.get(i));
				else
					comp = (AnnotationComponent) components.get(i);
			}

			UngroupCommand un = new UngroupCommand((WidgetComponent) comp, others, (PDFNotesBean) bean, new Vector());
			try {
				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(un);
			} catch (PDFException x) {
				showError(x);
			}
		}
	}

	/**
	 * @return true when the selection is one group, which can be ungrouped
	 */
	public boolean canUngroup() {
		return getGroupParent() != null;
	}

	/**
	 * @param multipleSelected true when more than one annotation is selected
	 * @return true when the selection's properties can be edited: always for one annotation,
	 *         for several when they are of one kind (one dialog serves them all), form a group or
	 *         are all form fields
	 */
	public boolean canEditProperties(boolean multipleSelected) {
		Vector comps = getSelectedComponents();
		for (int i = 1; multipleSelected && i < comps.size(); i++)
			if (!PdfUtil.isEqual(((Annotation2) ((AnnotationComponent) comps.get(i)).getAnnotation()).getSubtype(),
					((Annotation2) ((AnnotationComponent) comps.get(0)).getAnnotation()).getSubtype()))
				return canFlattenSelection(true);
		return true;
	}

	/*****************************************************************************
	 * gets the group parent annotation if the selection consists of one group
	 * 
	 * @return the group parent annotation, or null
	 ****************************************************************************/
	public Annotation2 getGroupParent() {
		Annotation2 result = null;
		// Returns a parent only when more than one component is selected and every selected item
		// is either that parent or one of its members. A parent with no members yields null.
		if (components.size() > 1) {
			result = (Annotation2) ((AnnotationComponent) components.get(0)).getAnnotation();
			Vector groupMembers = null;
			if (result.getGroupAnnotation() == null) {
				groupMembers = result.getGroupMembers();
			} else {
				result = result.getGroupAnnotation();
				if (result != null)
					groupMembers = result.getGroupMembers();
			}

			if (groupMembers == null || groupMembers.size() == 0) {
				result = null;
			} else {
				for (int i = 0; i < components.size(); i++) {
					Annotation2 ann = (Annotation2) ((WidgetComponent) components.get(i)).getAnnotation();
					if (ann.getGroupAnnotation() == null) {
						if (ann != result)
							return null;
					} else if (!groupMembers.contains(ann)) {
						return null;
					}
				}
			}
		}

		return result;
	}

	/*****************************************************************************
	 * Changes the selected annotation's state
	 * 
	 * @param annotation
	 * @param model
	 *            annotation state model
	 * @param state
	 *            state
	 ****************************************************************************/
	public void setReviewState(Annotation annotation, String model, String state) {
		if (!(annotation.getComponent() instanceof WidgetComponent))
			return;

		WidgetComponent comp = (WidgetComponent) annotation.getComponent();
		if (!isEditable(comp.getAnnotation()))
			return;

		if (!(comp.getAnnotation() instanceof Annotation2))
			return;

		if (!(comp.getPage() instanceof PdfPage))
			return;

		Container parent = comp.getParent();
		PdfPage page = (PdfPage) comp.getPage();

		try {
			// For the Marked model, an existing separate state annotation is updated in place;
			// otherwise a new hidden state annotation is created below.
			if (MARKED.equals(model)
					&& ((Annotation2) comp.getAnnotation()).getStateAnnotation(model) != comp.getAnnotation()) {
				// Modify state
				TextAnnotation markedAnnotation = (TextAnnotation) ((Annotation2) comp.getAnnotation())
						.getStateAnnotation(model);

				Calendar now = Calendar.getInstance();
				// Milliseconds are zeroed so the stored modified date matches what a date with
				// second precision can hold.
				now.set(Calendar.MILLISECOND, 0);
				markedAnnotation.setModifiedDate(now.getTime());

				StateChangeEdit edit = new StateChangeEdit(markedAnnotation, state, bean, page
						.getPageIndex());

				if (MARKED.equals(state))
					edit.setEditName(Resources.bundle.getString("MarkwithCheckmark")); //$NON-NLS-1$
				else if (UNMARKED.equals(state))
					edit.setEditName(Resources.bundle.getString("RemoveCheckmark")); //$NON-NLS-1$

				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(edit);
			} else {
				// create state for annotation
				// First create a new hidden text annotation parented to the
				// selected annotation
				TextAnnotation ann = new TextAnnotation(0.0, (ElementContext) bean.getDocument().getResourceManager());
				ann.setHidden(true);
				ann.setStateModel(model);
				ann.setOpen(false);

				Vector annotations = new Vector();
				annotations.add(ann);

				ReviewStateEdit edit = new ReviewStateEdit(annotations, (PDFNotesBean) bean, page.getPageIndex(), true,
						(Annotation2) comp.getAnnotation(), model, state);
				if (MARKED.equals(model))
					edit.setEditName(Resources.bundle.getString("MarkwithCheckmark")); //$NON-NLS-1$
				else
					edit.setEditName(Resources.bundle.getString("Review")); //$NON-NLS-1$

				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(edit);
			}
		} catch (PDFException x) {
			JOptionPane.showMessageDialog(parent, x.getMessage());
		}
	}

	/*****************************************************************************
	 * Changes state for all selected annotations
	 * 
	 * @param model
	 * @param state
	 ****************************************************************************/
	public void setReviewStateForSelection(String model, String state) {
		// Copy the selection vector, it may get deleted during the for loop
		Vector comps = new Vector();
		for (int i = 0; i < components.size(); i++)
			comps.add(components.get(i));

		Vector edits = new Vector();
		for (int i = 0; i < comps.size(); i++) {
			WidgetComponent comp = (WidgetComponent) comps.get(i);
			if (!isEditable(comp.getAnnotation()))
				continue;

			if (!(comp.getAnnotation() instanceof Annotation2))
				continue;

			if (!(comp.getPage() instanceof PdfPage))
				continue;

			PdfPage page = (PdfPage) comp.getPage();

			if (MARKED.equals(model)
					&& ((Annotation2) comp.getAnnotation()).getStateAnnotation(model) != comp.getAnnotation()) {
				// Modify state
				TextAnnotation markedAnnotation = (TextAnnotation) ((Annotation2) comp.getAnnotation())
						.getStateAnnotation(model);

				Calendar now = Calendar.getInstance();
				now.set(Calendar.MILLISECOND, 0);
				markedAnnotation.setModifiedDate(now.getTime());

				edits.add(new StateChangeEdit(markedAnnotation, state, bean, page
						.getPageIndex()));
			} else {
				// create state for annotation
				// First create a new hidden text annotation parented to the
				// selected annotation
				TextAnnotation ann = new TextAnnotation(0.0, (ElementContext) bean.getDocument().getResourceManager());
				ann.setHidden(true);
				ann.setStateModel(model);
				ann.setOpen(false);

				Vector annotations = new Vector();
				annotations.add(ann);

				edits.add(new ReviewStateEdit(annotations, (PDFNotesBean) bean, page.getPageIndex(), true,
						(Annotation2) comp.getAnnotation(), model, state));
			}
		}

		try {
			CompoundEdit compound = new CompoundEdit(edits);

			if (MARKED.equals(state))
				compound.setEditName(Resources.bundle.getString("MarkwithCheckmark")); //$NON-NLS-1$
			else if (UNMARKED.equals(state))
				compound.setEditName(Resources.bundle.getString("RemoveCheckmark")); //$NON-NLS-1$
			else
				compound.setEditName(Resources.bundle.getString("Review")); //$NON-NLS-1$

			((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(compound);
		} catch (PDFException x) {
			JOptionPane.showMessageDialog(bean, x.getMessage());
		}
	}

	/***************************************************************************
	 * Moves the selected components
	 * 
	 * @param dx
	 *            delta x position
	 * @param dy
	 *            delta y position
	 * @param delay
	 *            whether to delay the creation of the move edit to group
	 *            multiple edits together
	 **************************************************************************/
	public Point moveSelection(int dx, int dy, boolean delay) {
		// before the move, correct the change in x,y if needed by checking for
		// position out of bounds.
		for (int i = 0; i < components.size(); i++) {
			int[] adjustment = ((WidgetComponent) components.get(i)).adjustOffset(dx, dy);
			if (Math.abs(adjustment[0]) < Math.abs(dx))
				dx = adjustment[0];
			if (Math.abs(adjustment[1]) < Math.abs(dy))
				dy = adjustment[1];
		}

		// When delayed, the move is applied to the components immediately below but the undo edit
		// is recorded only when the timer fires, with the total offset of the burst.
		if (delay) {
			if (moveTimer == null) {
				// Create the timer that will batch the moves within 500ms
				moveTimer = new MoveTimer(500, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Vector edits = new Vector();
						if (components.size() > 0) {
							// record the move only if at least one annotation
							// is neither locked nor grouped
							boolean canGroup = false;
							for (int i = 0; i < components.size(); i++) {
								if (components.get(i) instanceof LockedComponent ||
										((Annotation2) ((WidgetComponent) components.get(i)).getAnnotation()).isGrouped())
									continue;
								canGroup = true;
								break;
							}
							// The components vector is cloned so later selection changes do not
							// alter the set that this recorded edit will undo.
							if (canGroup)
								edits.add(new MoveAnnotationsEdit((Vector) components.clone(),
										moveTimer.offsetX, moveTimer.offsetY, bean));
						}

						if (edits.size() > 0) {
							CompoundEdit compound = new CompoundEdit(edits);
							((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).recordEdit(compound);
						}

						// Cleared here so that the next delayed move creates a new timer with
						// offsets starting at zero.
						moveTimer = null;
					}
				});
			}

			moveTimer.accumulateOffset(dx, dy);
		}

		// Only draggable components are moved; the returned point is the step actually applied
		// after clamping.
		for (int i = 0; i < components.size(); i++) {
			WidgetComponent comp = ((WidgetComponent) components.get(i));
			if (comp instanceof DimensionController) {
				((DimensionController) comp).setDimensions(dx, dy);
				comp.repaint();
			}
		}

		return new Point(dx, dy);
	}

	/***************************************************************************
	 * Moves the selected annotations.
	 * 
	 * @param keyCode
	 **************************************************************************/
	private void moveByArrowKey(int keyCode) {
		if (keyCode == KeyEvent.VK_UP) {
			moveSelection(0, -1, true);
		} else if (keyCode == KeyEvent.VK_LEFT) {
			moveSelection(-1, 0, true);
		} else if (keyCode == KeyEvent.VK_RIGHT) {
			moveSelection(1, 0, true);
		} else if (keyCode == KeyEvent.VK_DOWN) {
			moveSelection(0, 1, true);
		}
	}

	/***************************************************************************
	 * Checks document permissions to see if the selection could be edited.
	 **************************************************************************/
	private boolean canEditSelection() {
		// Arrow-key moves need annotate permission, a non-empty selection, and no read-only or
		// locked item; form widgets also need form-modify permission.
		if (!AnnotationPermissions.canAnnotate(bean.getDocument()))
			return false;

		boolean canModifyForms = AnnotationPermissions.canModifyForms(bean.getDocument());

		if (components.size() > 0) {
			for (int i = 0; i < components.size(); i++) {
				Annotation ann = ((WidgetComponent) components.get(i)).getAnnotation();

				if (ann.isReadOnly() || ann.isLocked() || ann instanceof Widget && !canModifyForms)
					return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/***************************************************************************
	 * @see javax.swing.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 **************************************************************************/
	public void keyPressed(KeyEvent event) {
		if (isArrowKeyPress(event)) {
			if (canEditSelection()) {
				moveByArrowKey(event.getKeyCode());
				event.consume();
			}
		} else if (event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				&& event.getKeyCode() == KeyEvent.VK_C) {
			copyAnnotations();
			event.consume();
		} else if (event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				&& event.getKeyCode() == KeyEvent.VK_X && AnnotationTools.isDeleteEnabled()) {
			cutAnnotations();
			event.consume();
		} else {
			super.keyPressed(event);
		}
	}

	/***************************************************************************
	 * @see javax.swing.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 **************************************************************************/
	public void keyTyped(KeyEvent event) {
		// Delete or backspace removes the selected annotations
		if (AnnotationTools.isDeleteEnabled()) {
			// The typed character is compared with the Delete and Backspace key codes; the check
			// is skipped entirely when deletion is disabled in the tools settings.
			if (event.getKeyChar() == KeyEvent.VK_DELETE || event.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
				removeSelected(false);
			}
		}
	}

	/***************************************************************************
	 * Checks if you can edit the specified annotation
	 **************************************************************************/
	private boolean isEditable(Annotation ann) {
		// Form widgets in a document whose form has XFA are never editable here, whatever the
		// permissions allow.
		if (ann instanceof FormWidget && bean.getDocument().getAcroForm() != null
				&& bean.getDocument().getAcroForm().hasXFA()) {
			return false;
		}
		return AnnotationPermissions.canEdit(ann, bean.getDocument());
	}

	/***************************************************************************
	 * Checks if the KeyEvent has a modifier, which means the keypress will have
	 * another function.
	 **************************************************************************/
	private boolean hasModifierKey(KeyEvent event) {
		// Control, Alt or Shift each count as a modifier, so such arrow presses go to the
		// superclass instead of moving annotations.
		return !event.isControlDown() && !event.isAltDown() && !event.isShiftDown() ? false : true;
	}

	/***************************************************************************
	 * Checks for an arrow key pressed without modifier keys
	 **************************************************************************/
	private boolean isArrowKeyPress(KeyEvent event) {
		int code = event.getKeyCode();
		boolean isArrowKey = code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_RIGHT
				|| code == KeyEvent.VK_LEFT;

		return isArrowKey && !hasModifierKey(event);
	}

	/***************************************************************************
	 * Checks whether the selected annotations may be copied
	 **************************************************************************/
	private boolean checkEditPermissions() {
		boolean result = true;
		Annotation ann;
		for (int i = 0; i < components.size(); i++) {
			ann = ((WidgetComponent) components.get(i)).getAnnotation();

			// This page check does not depend on the annotation; an empty selection skips it and
			// returns true.
			if (!AnnotationPermissions.canModifyPage(bean.getDocument(), bean))
				return false;

			if (ann instanceof Widget && !AnnotationPermissions.canEditPage(bean.getDocument(),
					bean))
				return false;

			// An annotation was checked that cannot be copied, don't let the
			// action occur; its text is copied instead
			if (ann instanceof TextAnnotation2) {
				result = false;
				try {
					WidgetComponent comp = (WidgetComponent) components.get(i);
					if (comp.getPage() != null) {
						String text = ((TextAnnotation2) comp.getAnnotation()).getText(comp.getPage());
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
					}
				} catch (PDFPermissionException ex) {
					JOptionPane.showMessageDialog(bean, ex.getMessage());
				}
				break;
			}

			// Popups and XFA form widgets stop the copy without placing anything on the clipboard.
			if (ann instanceof PopupAnnotation) {
				result = false;
				break;
			}

			if (ann instanceof FormWidget && bean.getDocument().getAcroForm() != null
					&& bean.getDocument().getAcroForm().hasXFA()) {
				result = false;
				break;
			}
		}

		return result;
	}

	/***************************************************************************
	 * Toggles the state of the perimeter
	 * 
	 * @param ann
	 *            the poly line annotation that will change state
	 * @param isPerimeter
	 *            whether the state of the perimeter
	 **************************************************************************/
	public void createPerimeter(LineAnnotation ann, boolean isPerimeter) {
		PerimeterEdit edit = new PerimeterEdit(ann, isPerimeter, (PDFNotesBean) bean);
		// The edit name is chosen from the isPerimeter flag before the edit runs.
		if (isPerimeter)
			edit.setEditName(Resources.bundle.getString("ConvertToPerimeter")); //$NON-NLS-1$
		else
			edit.setEditName(Resources.bundle.getString("CreatePerimeter")); //$NON-NLS-1$

		try {
			((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(edit);
			JOptionPane.showMessageDialog(bean, com.solvalio.pdf.util.Messages.messages
					.getString("Done")); //$NON-NLS-1$
		} catch (PDFException x) {
			// Failures are printed and shown to the user in an error dialog.
			showError(x);
		}
	}

	/***************************************************************************
	 * Copies the annotation text to the clipboard
	 **************************************************************************/
	public void copyText() {
		// Only the first selected component is used, and only when it is a text markup annotation.
		if (components.size() > 0) {
			AnnotationComponent comp = (AnnotationComponent) components.get(0);
			if (comp.getAnnotation() instanceof TextAnnotation2) {
				try {
					String text = ((TextAnnotation2) comp.getAnnotation()).getText(comp.getPage());
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
				} catch (PDFPermissionException x) {
					JOptionPane.showMessageDialog(bean, x.getMessage());
				}
			}
		}
	}

	/*****************************************************************************
	 * Aligns all selected annotations (works with at least two annotations
	 * selected
	 * 
	 * @param alignType
	 *            "Top" - Align to top," "Bottom" - Align to bottom," "Left" -
	 *            Align Left," "Right" - Align Right," "Horizontally" - Align
	 *            Horizontally" "Vertically" - Align Vertically"
	 *            "DistributeHorizontally" - Distribute Horizontally"
	 *            "DistributeVertically" - Distribute Vertically"
	 ****************************************************************************/
	public void alignSelection(String alignType) {
		try {
			// get Selected components
			Vector comps = getSelectedComponents();

			// Align or distribute the currently selected objects
			if (alignType.startsWith("Center")) { //$NON-NLS-1$
				// Find which type of alignment is needed
				// find out which page the annotation is on
				int pageIndex = ((AnnotationComponent)comps.get(0)).getPageIndex();

				// find the page dimensions
				Component c = bean.getPageView(pageIndex + 1);

				// define the bounds of the annotation
				int dx = 0, dy = 0;
				int minx = c.getWidth(), maxx = 0, miny = c.getHeight(), maxy = 0;

				// find the bounds for the entire selection
				for (int i = 0; i < comps.size(); i++) {
					WidgetComponent comp = (WidgetComponent) comps.get(i);
					if (comp.getX() < minx)
						minx = comp.getX();
					if (comp.getX() + comp.getWidth() > maxx)
						maxx = comp.getX() + comp.getWidth();
					if (comp.getY() < miny)
						miny = comp.getY();
					if (comp.getY() + comp.getHeight() > maxy)
						maxy = comp.getY() + comp.getHeight();
				}

				// find the amount to move the selection
				if (PdfUtil.matches(alignType, "CenterHorizontally")) { //$NON-NLS-1$
					// Places the selection's left edge so equal space remains on both sides. On a
					// page 600 wide with the selection spanning 100..200, dx is (600 - 100) / 2 -
					// 100 = 150.
					dx = (c.getWidth() - (maxx - minx)) / 2 - minx;
				} else if (PdfUtil.matches(alignType, "CenterVertically")) { //$NON-NLS-1$
					dy = (c.getHeight() - miny + maxy) / 2 - maxy;
				}

				MoveAnnotationsEdit editMove = new MoveAnnotationsEdit(comps, dx, dy, bean);
				if (bean instanceof PDFNotesBean)
					((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).executeEdit(editMove);
				return;
			}

			// for distribution, find the width/height to use as the gap
			int gap = 0;
			// Components are insertion-sorted by x or y, and the gap is the free space between the
			// first start and the last end, minus all sizes, divided by the number of spaces.
			// Three 10-wide items from x 0 to 50 give (50 - 30) / 2 = 10.
			if (alignType.startsWith("Distribute")) { //$NON-NLS-1$
				Vector newComps = new Vector(comps.size());
				for (int i = 0; i < comps.size(); i++) {
					// find the pageIndex order
					WidgetComponent comp = ((WidgetComponent)comps.get(i));

					// add the width/height to calculate the gap
					if (PdfUtil.matches(alignType, "DistributeHorizontally")) //$NON-NLS-1$
						gap += comp.getWidth();
					else 
						gap += comp.getHeight();

					for (int j = 0; j < i; j++) {
						WidgetComponent nComp = ((WidgetComponent)newComps.get(j));

						if ((comp.getX() < nComp.getX() && (PdfUtil.matches(alignType, "DistributeHorizontally"))) //$NON-NLS-1$
								|| (comp.getY() < nComp.getY() && (PdfUtil.matches(alignType, "DistributeVertically")))) { //$NON-NLS-1$
							newComps.insertElementAt(comp, j);
							break;
						}
						if (j == i - 1) { //We have already inspected all of the components in the vector and we have not yet added this one
							newComps.insertElementAt(comp, j + 1);
							break;
						}
						
					}
					//Handle the case if this is the first component we add to the vector
					if (i == 0)
						newComps.add(comp);
				}

				// calculate the gap
				if (PdfUtil.matches(alignType, "DistributeHorizontally")) {//$NON-NLS-1$
					WidgetComponent lastComponent = ((WidgetComponent)newComps.get(newComps.size() - 1));
					WidgetComponent firstComponent = ((WidgetComponent)newComps.get(0));
					gap = (lastComponent.getX() + lastComponent.getWidth() - firstComponent.getX() - gap) / (newComps.size() - 1);
				}
				else {
					
					WidgetComponent lastComponent = ((WidgetComponent)newComps.get(newComps.size() - 1));
					WidgetComponent firstComponent = ((WidgetComponent)newComps.get(0));
					gap = (lastComponent.getY() + lastComponent.getHeight() - firstComponent.getY() - gap) / (newComps.size() - 1);
				}

				comps = newComps;
			}

			Vector edits = new Vector(comps.size());

			int dx = 0, dy = 0, xPos = 0, yPos = 0;
			boolean isForm = true, isObject = false;
			for (int i = 0; i < comps.size(); i++) {
				WidgetComponent comp = ((WidgetComponent)comps.get(i));

				Vector tmpSelection = new Vector(1);
				tmpSelection.add(comp);

				if (comp instanceof ResizableAnnotationComponent)
					isObject = true;
				else
					isForm = false;

				if (PdfUtil.matches(alignType, "DistributeHorizontally")) { //$NON-NLS-1$
					// The last component stays put, since the gap already places it at the end of
					// the range.
					if (i == (comps.size() - 1))
						break;

					if (i != 0) {
						WidgetComponent wComp = ((WidgetComponent)comps.get(i - 1));
						xPos += wComp.getWidth() + gap;
					} else
						xPos = comp.getX();

					dx = xPos - comp.getX();
					dy = 0;
				} else if (PdfUtil.matches(alignType, "DistributeVertically")) { //$NON-NLS-1$
					if (i == (comps.size() - 1))
						break;

					if (i != 0) {
						WidgetComponent wComp = ((WidgetComponent)comps.get(i - 1));
						yPos += wComp.getHeight() + gap;
					} else
						yPos = comp.getY();

					dx = 0;
					dy = yPos - comp.getY();
				} else {
					int newX = 0;
					int newY = 0;

					// Align modes use the first selected component as the reference, which is
					// never moved; text markup annotations are skipped.
					if (comp == selectedComponents.get(0))
						continue;

					if (comp.getAnnotation() instanceof TextAnnotation2)
						continue;

					if (PdfUtil.matches(alignType, "Top")) { //$NON-NLS-1$
						newY = ((WidgetComponent)selectedComponents.get(0)).getY();
						dy = newY - comp.getY();
						dx = 0;
					} else if (PdfUtil.matches(alignType, "Bottom")) { //$NON-NLS-1$
						newY = ((WidgetComponent)selectedComponents.get(0)).getY() + ((WidgetComponent)selectedComponents.get(0)).getHeight();
						dy = newY - (comp.getY() + comp.getHeight());
						dx = 0;
					} else if (PdfUtil.matches(alignType, "Left")) { //$NON-NLS-1$
						newX = ((WidgetComponent)selectedComponents.get(0)).getX();
						dx = newX - comp.getX();
						dy = 0;
					} else if (PdfUtil.matches(alignType, "Right")) { //$NON-NLS-1$
						newX = ((WidgetComponent)selectedComponents.get(0)).getX() + ((WidgetComponent)selectedComponents.get(0)).getWidth();
						dx = newX - (comp.getX() + comp.getWidth());
						dy = 0;
					} else if (PdfUtil.matches(alignType, "Horizontally")) { //$NON-NLS-1$
						newY = ((WidgetComponent)selectedComponents.get(0)).getY() + ((WidgetComponent)selectedComponents.get(0)).getHeight() / 2;
						dy = newY - (comp.getY() + comp.getHeight() / 2);
						dx = 0;
					} else if (PdfUtil.matches(alignType, "Vertically")) { //$NON-NLS-1$
						newX = ((WidgetComponent)selectedComponents.get(0)).getX() + ((WidgetComponent)selectedComponents.get(0)).getWidth() / 2;
						dx = newX - (comp.getX() + comp.getWidth() / 2);
						dy = 0;
					}
				}

				MoveAnnotationsEdit editMove = new MoveAnnotationsEdit(tmpSelection, dx, dy, bean);
				// Each move is applied at once so later positions in the loop use the updated
				// coordinates, then all moves are recorded together as one undo step.
				editMove.apply();
				edits.add(editMove);
			}

			if (bean instanceof PDFNotesBean && edits.size() > 0) {
				CompoundEdit compound = new CompoundEdit(edits);
				// A custom name is used only for several edits: Fields if all are form components,
				// Objects if some are, otherwise the general name.
				if (edits.size() > 1) {
					if (isForm)
						compound.setEditName(MessageFormat.format(Resources.bundle.getString("ChangeAnnotation"), Resources.bundle.getString("Fields"))); //$NON-NLS-1$ //$NON-NLS-2$
					else if (isObject)
						compound.setEditName(MessageFormat.format(Resources.bundle.getString("ChangeAnnotation"), Resources.bundle.getString("Objects"))); //$NON-NLS-1$ //$NON-NLS-2$
					else
						compound.setEditName(Resources.bundle.getString("ChangeAnnotations")); //$NON-NLS-1$
				}
				((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).recordEdit(compound);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*****************************************************************************
	 * Resizes all selected annotations (works with at least two annotations
	 * selected
	 * 
	 * @param resizeType
	 *            "Height", "Width", or "Both"
	 ****************************************************************************/
	public void resizeSelection(String resizeType) {
		Vector selection = getSelectedComponents();
		// Height resizes height only, Both resizes width and height, and any other value resizes
		// width only.
		boolean doHeight = PdfUtil.matches(resizeType, "Height");
		boolean doWidth = PdfUtil.matches(resizeType, "Both");

		if (selection.size() <= 1)
			return;

		// The first selected component sets the target size; its own size is never changed.
		double width = ((WidgetComponent) this.selectedComponents.get(0)).getBounds().getWidth();
		double height = ((WidgetComponent) this.selectedComponents.get(0)).getBounds().getHeight();

		// For a line, four border widths are taken off the rectangle size so the target covers the
		// line extent, not the space reserved for its border.
		double bufferWidth = ((WidgetComponent) this.selectedComponents.get(0)).getAnnotation().getRectangle().getWidth()
				- (((WidgetComponent) this.selectedComponents.get(0)).getAnnotation() instanceof LineAnnotation ? ((WidgetComponent) this.selectedComponents.get(0)).getAnnotation().getBorderWidth() * 4
						: 0);
		double bufferHeight = ((WidgetComponent) this.selectedComponents.get(0)).getAnnotation().getRectangle().getHeight()
				- (((WidgetComponent) this.selectedComponents.get(0)).getAnnotation() instanceof LineAnnotation ? ((WidgetComponent) this.selectedComponents.get(0)).getAnnotation().getBorderWidth() * 4
						: 0);

		Vector edits = new Vector(selection.size());
		WidgetComponent comp;
		boolean isForm = true, isObject = false;

		for (int i = 0; i < selection.size(); i++) {
			comp = ((WidgetComponent)selection.get(i));

			// These cannot be resized
			if ((comp.getAnnotation() instanceof SquareAnnotation) || (comp.getAnnotation() instanceof PolylineAnnotation)
					|| (comp.getAnnotation() instanceof FixedSizeAnnotation) || (comp.getAnnotation() instanceof TextAnnotation2)
					|| (comp.getAnnotation() instanceof CaretAnnotation) || (comp.getAnnotation() instanceof PolygonAnnotation)
					|| (comp.getAnnotation() instanceof FixedFrameAnnotation) || (comp.getAnnotation() instanceof ShapeAnnotation)
					|| (comp.getAnnotation() instanceof FixedBoundsAnnotation)
					|| (comp.getAnnotation() instanceof FreeTextAnnotation && ((FreeTextAnnotation) comp.getAnnotation()).isIntentTypeWriter()))
				continue;
			
			if (comp == this.selectedComponents.get(0))
				continue;
			
			ChangeBoundsAction edit = null;
			if (comp instanceof ResizableAnnotationComponent)
				isObject = true;
			else
				isForm = false;

			// Handle Line with a LineGeometryAction

			if (comp.getAnnotation() instanceof LineAnnotation) {
				// The direction of each axis is kept, so the resized line still runs the same way.
				// X2 is moved unless only height changes, and Y2 is moved down from Y1 unless only
				// width changes.
				boolean leftX = ((LineAnnotation) comp.getAnnotation()).getX1() < ((LineAnnotation) comp.getAnnotation()).getX2();
				boolean leftY = ((LineAnnotation) comp.getAnnotation()).getY1() < ((LineAnnotation) comp.getAnnotation()).getY2();
				double oldX1 = ((LineAnnotation) comp.getAnnotation()).getX1();
				double oldY1 = ((LineAnnotation) comp.getAnnotation()).getY1();
				double newX2 = doHeight ? ((LineAnnotation) comp.getAnnotation()).getX2() : ((LineAnnotation) comp
						.getAnnotation()).getX1()
						+ bufferWidth;
				double newY2 = doHeight || doWidth ? ((LineAnnotation) comp.getAnnotation()).getY1() - bufferHeight
						: ((LineAnnotation) comp.getAnnotation()).getY2();

				edit = new LineGeometryAction((Annotation2) comp.getAnnotation(), new Rectangle2D.Double(leftX ? Math.min(
						oldX1, newX2) : Math.max(oldX1, newX2), leftY ? Math.min(oldY1, newY2) : Math.max(oldY1,
								newY2), leftX ? Math.max(oldX1, newX2) : Math.min(oldX1, newX2), leftY ? Math
										.max(oldY1, newY2) : Math.min(oldY1, newY2)), bean);
			} else if (comp.getAnnotation() instanceof ShapeAnnotation) {
				continue;
			} else { // General resize edits for other annotations

				// Only the size changes; the component keeps its top-left position.
				Rectangle2D.Double rec = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(),
						width, comp.getBounds().getHeight());
				if (doHeight) {
					rec = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(),
							comp.getBounds().getWidth(), height);
				} else if (doWidth) {
					rec = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(),
							width, height);
				}
				edit = new ChangeBoundsAction((Annotation2) comp.getAnnotation(), rec, bean);
			}
			edit.apply();
			edits.add(edit);
		}

		if (bean instanceof PDFNotesBean && edits.size() > 0) {
			CompoundEdit compound = new CompoundEdit(edits);
			if (edits.size() > 1) {
				if (isForm)
					compound.setEditName(MessageFormat.format(Resources.bundle.getString("ChangeAnnotation"), Resources.bundle.getString("Fields"))); //$NON-NLS-1$ //$NON-NLS-2$
				else if (isObject)
					compound.setEditName(MessageFormat.format(Resources.bundle.getString("ChangeAnnotation"), Resources.bundle.getString("Objects"))); //$NON-NLS-1$ //$NON-NLS-2$
				else
					compound.setEditName(Resources.bundle.getString("ChangeAnnotations")); //$NON-NLS-1$
			}
			((AnnotationUndoManager) ((PDFNotesBean) bean).getUndoManager()).recordEdit(compound);
		}
	}

	/**
	 * Swing timer that fires once per burst of arrow-key moves; each accumulateOffset restarts the
	 * countdown, so a series of nudges closer together than the delay becomes one recorded move
	 * with the summed offset.
	 */
	private class MoveTimer extends Timer {
		private int offsetX;
		private int offsetY;

		public MoveTimer(int delay, ActionListener listener) {
			super(delay, listener);
			// Non-repeating, so the listener runs exactly once after the last restart and then
			// clears moveTimer, letting the next burst start a fresh timer.
			setRepeats(false);
		}

		private void accumulateOffset(int dx, int dy) {
			offsetX += dx;
			offsetY += dy;
			// restart() pushes the firing time out again, so moves keep accumulating as long as
			// keys arrive faster than the delay.
			restart();
		}
	}
}
