/*
 * Tracks which annotation components on the viewer's pages are selected, and drives that selection
 * from mouse presses, keys and container changes. Components enter allComponents when they are
 * added to an AnnotationContainer (componentAdded, then registerComponent), or when the list is
 * rebuilt from the document after a container is removed. The order of that list decides where
 * each newly selected component is inserted in selectedComponents, and how Tab and Shift+Tab
 * cycle. Selecting a child annotation redirects to its parent, and a selected parent brings its
 * child annotations with it. selectComponent, deselectAnnotationComponent and clearSelection
 * report changes to the registered IAnnotSelectionListeners.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.IAnnotSelectionListener;
import com.solvalio.pdf.annotations.IAnnotationManager;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.SignatureAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.gui.ContentPane;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class AnnotationSelectionManager implements IAnnotationManager, MouseListener, KeyListener, ActionListener, ContainerListener {
	protected Vector allComponents; // all the annots in our doc
	protected Vector selectedComponents; // all the currently selected annots
	/**
	 * Most recent first: each selection is inserted at index 0, and it is cleared and pruned
	 * together with selectedComponents.
	 */
	protected Vector recentSelections;
	protected Vector hiddenComponents; // all the hidden annots in our doc
	protected final String deselectCommand = "DeselectAnnots"; //$NON-NLS-1$
	/**
	 * Action commands bound to Tab and Shift+Tab in the constructor and matched in
	 * actionPerformed.
	 */
	protected final String tabCommand = "TabAnnots"; //$NON-NLS-1$
	protected final String shiftTabCommand = "ShiftTabAnnots"; //$NON-NLS-1$
	protected PDFViewerBean viewer;
	/**
	 * Every listener here is told of each selection and deselection made through selectComponent,
	 * deselectAnnotationComponent and clearSelection.
	 */
	private Vector selectionListeners;

	/**
	 * Holds the SelectionAwareListener instances from addSelectionListener, so each one is also in
	 * selectionListeners.
	 */
	protected Vector selectionAwareListeners;
	/**
	 * Counts the HiddenComponent entries added to allComponents, and goes down again when one is
	 * removed; nextSelectable subtracts it from the list size.
	 */
	protected int hiddenCount = 0;
	/** The selected components and the viewer under the names the notes manager uses. */
	protected Vector components;
	protected PDFViewerBean bean;
	/** The scale of the most recently selected component. */
	protected double scale = 1;
	/**
	 * Gates only click selection in mousePressed; keys and direct calls still select.
	 */
	private boolean selectionEnabled = true;

	/**
	 * Created lazily by getClipboardOwner and shared by every copy.
	 */
	private ClipboardOwner clipboardOwner;

	/**
	 * The cast requires the viewer's content pane to be a ContentPane.
	 */
	public AnnotationSelectionManager(PDFViewerBean pdf) {
		selectedComponents = new Vector();
		recentSelections = new Vector();
		allComponents = new Vector();
		hiddenComponents = new Vector();
		selectionListeners = new Vector();
		selectionAwareListeners = new Vector();

		viewer = pdf;
		// components is the same Vector object as selectedComponents, so it always shows the
		// current selection.
		components = selectedComponents;
		bean = pdf;

		ContentPane cp = (ContentPane) viewer.getRootPane().getContentPane();

		cp.addKeyListener(this);
		cp.addContainerListener(this);
		cp.registerKeyboardAction(this, tabCommand, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);
		cp.registerKeyboardAction(this, shiftTabCommand, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), JComponent.WHEN_FOCUSED);
		// Without this, Swing focus traversal would take Tab and Shift+Tab, and the two bindings
		// above would never fire.
		cp.setFocusTraversalKeysEnabled(false);
	}

	public void addSelectionListener(IAnnotSelectionListener l) {
		selectionListeners.add(l);

		if (l instanceof SelectionAwareListener) {
			selectionAwareListeners.add(l);
		}
	}

	public void addComponentToSelection(AnnotationComponent c) {
		// Null and anything that is not a WidgetComponent are ignored; unlike
		// selectAnnotationComponent, the current selection is kept.
		if (c == null || !(c instanceof WidgetComponent))
			return;

		WidgetComponent ac = (WidgetComponent) c;

		// A HiddenComponent is not added when the only selected component is already a
		// HiddenComponent.
		if (selectedComponents.size() == 1 && selectedComponents.get(0) instanceof HiddenComponent && selectedComponents.size() > 0 && ac instanceof HiddenComponent)
			return;

		// The cast requires the widget's annotation to be an Annotation2; components that cannot
		// be selected or are already selected are skipped, so this path never lists a component
		// twice.
		if (isSelectable((Annotation2) ac.getAnnotation()) && !selectedComponents.contains(ac))
			selectComponent(ac);
	}

	/**
	 * Returns true if the annotation can be selected
	 */
	protected boolean isSelectable(Annotation2 dakannot) {
		// A signature widget can be selected only while its field is unsigned. The cast requires
		// getField to return a SignatureField2.
		if (dakannot instanceof SignatureAnnotation) {
			SignatureField2 sfStart = (SignatureField2) ((SignatureAnnotation) dakannot).getField();
			return !(sfStart.hasBeenSigned());
		}

		// Every other form widget is never selectable, and any non-widget annotation is.
		return !(dakannot instanceof com.solvalio.pdf.annotations.widgets.FormWidget);
	}

	/**
	 * Each insertion keeps selectedComponents in allComponents order, for example with
	 * allComponents [A,B,C] and selected [A,C], selecting B checks 1<0 at i=0, then 1<2 at i=1,
	 * and is inserted at 1, giving [A,B,C]; a component missing from allComponents has index -1
	 * and goes first.
	 */
	protected void selectComponent(WidgetComponent ac) {
		Annotation2 dakannot = (Annotation2) ac.getAnnotation();
		// Recorded before the parent check, so a child that redirects to its parent still sets the
		// scale.
		scale = ac.getScale();

		if (dakannot.getParentAnnotation() == null) {
			ac.setSelected(true);
			if (selectedComponents.size() != 0) {
				for (int i = 0; i < selectedComponents.size(); i++) {
					if (allComponents.indexOf(ac) < allComponents.indexOf(selectedComponents.get(i))) {
						selectedComponents.add(i, ac);
						break;
					} else if (i == selectedComponents.size() - 1) {
						selectedComponents.add(ac);
						break;
					}
				}
			} else {
				selectedComponents.add(ac);
			}

			recentSelections.add(0, ac);
			for (int i = 0; i < selectionListeners.size(); i++) {
				IAnnotSelectionListener al = (IAnnotSelectionListener) selectionListeners.get(i);
				al.componentSelected(ac);
			}

			List annotsCompound = dakannot.getChildAnnotations();
			if (annotsCompound != null) {
				for (int i = 0; i < annotsCompound.size(); i++) {
					Annotation2 a = (Annotation2) annotsCompound.get(i);
					WidgetComponent awc = (WidgetComponent) a.getComponent();

					// Children that are already selected are skipped, so they get no duplicate
					// entry and no second event.
					if (awc != null && !isSelected(awc)) {
						awc.setSelected(true);
						if (selectedComponents.size() != 0) {
							for (int j = 0; j < selectedComponents.size(); j++) {
								if (allComponents.indexOf(awc) < allComponents.indexOf(selectedComponents.get(j))) {
									selectedComponents.add(j, awc);
									break;
								} else if (j == selectedComponents.size() - 1) {
									selectedComponents.add(awc);
									break;
								}
							}
						} else {
							selectedComponents.add(awc);
						}

						recentSelections.add(0, awc);
						for (int j = 0; j < selectionListeners.size(); j++) {
							IAnnotSelectionListener al = (IAnnotSelectionListener) selectionListeners.get(j);
							al.componentSelected(awc);
						}
					}
				}
			}
		} else
			addComponentToSelection((AnnotationComponent) dakannot.getParentAnnotation().getComponent());
	}

	/**
	 * When nothing is selected, no event is sent; otherwise the components are copied first,
	 * because selectedComponents is emptied before the single componentsDeselected call.
	 */
	public void clearSelection() {
		if (selectedComponents.size() > 0) {
			Vector willBeUnselected = new Vector(selectedComponents.size());
			for (int i = 0; i < selectedComponents.size(); i++) {
				WidgetComponent ac = (WidgetComponent) selectedComponents.get(i);
				ac.setSelected(false);
				willBeUnselected.add(ac);
			}

			selectedComponents.clear();
			recentSelections.clear();

			for (int i = 0; i < selectionListeners.size(); i++) {
				IAnnotSelectionListener al = (IAnnotSelectionListener) selectionListeners.get(i);
				al.componentsDeselected(willBeUnselected);
			}
		}
	}

	/**
	 * Deselecting a child first deselects its parent, which takes the parent's children with it,
	 * and then deselects the child again, so listeners may get the child in two events; events are
	 * sent even if nothing was selected.
	 */
	public void deselectAnnotationComponent(AnnotationComponent c) {
		if (c == null || !(c instanceof WidgetComponent))
			return;

		WidgetComponent ac = (WidgetComponent) c;
		Annotation2 dakannot = (Annotation2) ac.getAnnotation();

		if (dakannot.getParentAnnotation() != null)
			deselectAnnotationComponent((AnnotationComponent) dakannot.getParentAnnotation().getComponent());

		Vector willBeUnselected = new Vector();
		ac.setSelected(false);
		selectedComponents.remove(ac);
		recentSelections.remove(ac);
		willBeUnselected.add(ac);

		List annotsCompound = dakannot.getChildAnnotations();
		if (annotsCompound != null) {
			for (int i = 0; i < annotsCompound.size(); i++) {
				Annotation2 a = (Annotation2) annotsCompound.get(i);
				WidgetComponent awc = (WidgetComponent) a.getComponent();

				if (awc != null) {
					awc.setSelected(false);
					selectedComponents.remove(awc);
					recentSelections.remove(awc);
					willBeUnselected.add(awc);
				}
			}
		}

		for (int i = 0; i < selectionListeners.size(); i++) {
			IAnnotSelectionListener al = (IAnnotSelectionListener) selectionListeners.get(i);
			al.componentsDeselected(willBeUnselected);
		}
	}

	/**
	 * Returns the live Vector, so a caller's changes alter the selection without notifying
	 * listeners.
	 */
	public Vector getSelectedComponents() {
		return selectedComponents;
	}

	public boolean isSelected(AnnotationComponent ac) {
		return selectedComponents.contains(ac);
	}

	/**
	 * Replaces the selection: listeners first hear the deselection, and an unselectable argument
	 * leaves nothing selected.
	 */
	public void selectAnnotationComponent(AnnotationComponent c) {
		clearSelection();
		addComponentToSelection(c);
	}

	public void selectAnnotationComponents(AnnotationComponent[] c) {
		clearSelection();
		for (int i = 0; i < c.length; i++)
			addComponentToSelection(c[i]);
	}

	/**
	 * The document argument is not used; this empties every list and resets the hidden count, the
	 * same as clear.
	 */
	public void reset(IPDFDocument doc) {
		allComponents.clear();
		clearSelection();
		hiddenComponents.clear();
		hiddenCount = 0;
	}

	public void loadDocument(IPDFDocument doc) {
		reset(doc);
	}

	/**
	 * Turns selecting by click on or off (off while a drawing tool is active).
	 */
	public void setSelectionEnabled(boolean enabled) {
		selectionEnabled = enabled;
		if (!enabled) {
			// Turning selection off also drops the current selection.
			clearSelection();
		}
	}

	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	public Vector getNoViewComponents() {
		return getHiddenComponents();
	}

	public void clear() {
		allComponents.clear();
		clearSelection();
		hiddenComponents.clear();
		hiddenCount = 0;
	}

	/**
	 * Needs at least one selected component, since get(0) fails on an empty Vector. Returns the
	 * highest allComponents index when going forward and the lowest when going back; with
	 * selections at indexes 3 and 7 it gives 7 forward and 3 backward.
	 */
	protected int findSelectionIndex(boolean forward) {
		int idx = allComponents.indexOf(selectedComponents.get(0));

		if (selectedComponents.size() > 1) {
			for (int i = 1; i < selectedComponents.size(); i++) {
				int saveidx = allComponents.indexOf(selectedComponents.get(i));
				if (forward)
					idx = Math.max(idx, saveidx);
				else
					idx = Math.min(idx, saveidx);
			}
		}

		return idx;
	}

	/**
	 * Returns null when allComponents holds only hidden entries.
	 */
	protected AnnotationComponent nextSelectable(boolean forward) {
		AnnotationComponent c = null;

		if (allComponents.size() - hiddenCount > 0) {
			// With nothing selected, or with every visible component selected, cycling restarts at
			// the first entry (forward) or the last (backward) and skips read-only components.
			if (selectedComponents.size() == 0 || selectedComponents.size() == allComponents.size() - hiddenCount) {
				int i;
				if (forward)
					i = 0;
				else
					i = allComponents.size() - 1;
				while (c == null || (c instanceof ReadOnlyComponent)) {
					c = (AnnotationComponent) allComponents.get(i);
					if (forward)
						i++;
					else
						i--;
				}
				return c;
			} else {
				// Pick the next annotation in the collection after the last selected
				int idx = findSelectionIndex(forward);
				if (forward)
					idx++;
				else
					idx--;

				// Wraps around: with 5 entries and index 4 selected, forward gives 5, which
				// becomes 0.
				if (forward && idx >= allComponents.size())
					idx = 0;
				else if (!forward && idx < 0)
					idx = allComponents.size() - 1;

				// Read-only components are skipped unless they are already selected, and the step
				// wraps at both ends.
				while (c == null || (c instanceof ReadOnlyComponent && !selectedComponents.contains(c))) {
					c = (AnnotationComponent) allComponents.get(idx);
					if (forward) {
						idx++;
						if (idx >= allComponents.size())
							idx = 0;
					} else {
						idx--;
						if (idx < 0)
							idx = allComponents.size() - 1;
					}
				}
				return c;
			}
		} else {
			return c;
		}
	}

	protected void registerComponent(JComponent c) {
		// Read-only components and annotations flagged hidden or no-view are skipped, unless the
		// component is a HiddenComponent, which is always registered.
		if (((c instanceof ReadOnlyComponent) || ((c instanceof AnnotationComponent) && (((AnnotationComponent) c).getAnnotation().isHidden() || ((AnnotationComponent) c).getAnnotation().isNoView()))) && !(c instanceof HiddenComponent))
			return;
		c.addMouseListener(this);
		if (c instanceof AnnotationComponent) {
			allComponents.add(c);
			// Text annotations also get the key listener, so key presses made while they have
			// focus reach keyPressed.
			if (((AnnotationComponent) c).getAnnotation() instanceof TextAnnotation2)
				c.addKeyListener(this);
		}

		if (c instanceof HiddenComponent) {
			hiddenCount++;
			// A HiddenComponent goes into hiddenComponents only when its annotation is hidden or
			// no-view, and it is shown at once in design or edit mode.
			if (((AnnotationComponent) c).getAnnotation().isHidden() || ((AnnotationComponent) c).getAnnotation().isNoView()) {
				hiddenComponents.add(c);
				if (ViewerUtils.isDesignMode(viewer) || ViewerUtils.isEditMode(viewer))
					c.setVisible(true);
			}
		}
	}

	public void actionPerformed(ActionEvent a) {
		if (a.getActionCommand().equals(tabCommand) || a.getActionCommand().equals(shiftTabCommand)) {
			// Pick the next annotation in the collection after the last selected
			AnnotationComponent c = nextSelectable(a.getActionCommand().equals(tabCommand));
			if (c != null) {
				viewer.selectAnnotation(c.getAnnotation());
			}
		}
	}

	/**
	 * Rebuilds allComponents page by page from the document, with a filter like the one in
	 * registerComponent but without adding listeners or changing visibility. A page whose
	 * annotations cannot be read is logged and skipped, and later pages still load. With no
	 * document, the lists stay empty.
	 */
	protected void rebuildComponentList() {
		allComponents.clear();
		clearSelection();
		hiddenComponents.clear();
		hiddenCount = 0;

		IPDFDocument doc = viewer.getDocument();
		if (doc == null)
			return;

		for (int i = 0; i < doc.getPageCount(); i++) {
			try {
				Vector annotations = doc.getIPage(i).getAnnotations();

				if (annotations != null) {
					for (int j = 0; j < annotations.size(); j++) {
						JComponent comp = ((com.solvalio.pdf.annotations.Annotation) annotations.get(j)).getComponent();
						if (!(comp instanceof ReadOnlyComponent) && !((com.solvalio.pdf.annotations.Annotation) annotations.get(j)).isHidden() && !((com.solvalio.pdf.annotations.Annotation) annotations.get(j)).isNoView()
								|| (comp instanceof HiddenComponent)) {
							allComponents.add(comp);
							if (comp instanceof HiddenComponent) {
								hiddenCount++;
								if (((AnnotationComponent) comp).getAnnotation().isHidden() || ((com.solvalio.pdf.annotations.Annotation) annotations.get(j)).isNoView()) {
									hiddenComponents.add(comp);
								}
							}
						}
					}
				}
			} catch (PDFException e) {
				DebugLog.log(e);
			}
		}
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
		// The container receives presses only on its empty area, because widgets get their own
		// events.
		if (arg0.getSource() instanceof AnnotationContainer) {
			// clear the selection if the click occurred in the container
			clearSelection();
		} else if (arg0.getSource() instanceof AnnotationComponent && selectionEnabled) {
			AnnotationComponent srcComp = (AnnotationComponent) arg0.getSource();

			// Focus goes to the content pane so its key bindings receive later keys, except from a check
			// box or radio button (it takes the keys itself) and, outside design mode, a read-only component.
			if (!(srcComp instanceof ReadOnlyComponent) && !(srcComp instanceof ButtonWidget) || ViewerUtils.isDesignMode(viewer))
				viewer.getRootPane().getContentPane().requestFocus();

			// Either Control or the platform's menu shortcut key makes the press toggle membership
			// rather than replace the selection.
			if (arg0.isControlDown() || (arg0.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				// Only a plain left press on a selected component removes it; popup triggers and
				// other buttons add.
				if (selectedComponents.contains(srcComp) && arg0.getButton() == MouseEvent.BUTTON1 && !arg0.isPopupTrigger())
					deselectAnnotationComponent(srcComp);
				else
					addComponentToSelection(srcComp);
			} else {
				if (!selectedComponents.contains(srcComp)) {
					selectAnnotationComponent(srcComp);
					// Action components that do not keep their selection, and read-only components
					// outside design mode, are selected and then deselected at once, so listeners
					// see both events.
					if (srcComp instanceof ActionComponent && !arg0.isPopupTrigger() && !((ActionComponent) srcComp).keepsSelection()) {
						clearSelection();
					} else if (srcComp instanceof ReadOnlyComponent && !ViewerUtils.isDesignMode(viewer)) {
						clearSelection();
					}
				} else if (selectedComponents.contains(srcComp) && srcComp instanceof ActionComponent && !arg0.isPopupTrigger() && srcComp instanceof ActionComponent && !((ActionComponent) srcComp).keepsSelection()) {
					clearSelection();
				}
			}
		}
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	public void keyPressed(KeyEvent arg0) {
		// Escape drops the whole selection.
		if (arg0.getKeyCode() == KeyEvent.VK_ESCAPE) {
			clearSelection();
		} else if (arg0.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && arg0.getKeyCode() == KeyEvent.VK_C) {
			try {
				// Menu shortcut plus C (with no other modifier) joins the text of selected text
				// annotations held in an AnnotationContainer, without separators, and puts it on
				// the clipboard only if the result is not empty; a permission error is shown in a
				// dialog.
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < selectedComponents.size(); i++) {
					WidgetComponent ac = (WidgetComponent) selectedComponents.get(i);
					if (ac.getAnnotation() instanceof TextAnnotation2 && ac.getParent() instanceof AnnotationContainer) {
						String textVal = ((TextAnnotation2) ac.getAnnotation()).getText(((AnnotationContainer) ac.getParent()).getPage());
						if (!PdfUtil.isEmpty(textVal))
							buf.append(textVal);
					}
				}
				String text = buf.toString();
				if (!PdfUtil.isEmpty(text))
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), getClipboardOwner());
			} catch (PDFPermissionException ex) {
				JOptionPane.showMessageDialog(viewer, ex.getMessage());
			}
		} else if (arg0.getKeyCode() == KeyEvent.VK_ENTER && arg0.getModifiers() == 0) {
			// ENTER show the popup menu
			if (getSelectedComponents().size() == 1) {
				WidgetComponent ac = (WidgetComponent) selectedComponents.get(0);
				if (!(ac instanceof ReadOnlyComponent) && !(ac instanceof ActionComponent)) {
					// The popup opens at the middle of the component's top edge.
					ac.showPopup(ac.getWidth() / 2, 0);
				}
			}
		} else if (arg0.getKeyCode() == KeyEvent.VK_SPACE && getSelectedComponents().size() == 1 && getSelectedComponents().get(0) instanceof ActionComponent) {
			// Space runs the actions of a single selected action component, and consumes the key
			// so it is not handled again.
			ActionComponent ac = (ActionComponent) getSelectedComponents().get(0);
			ac.executeActions(ac.getAnnotation().getActions());
			arg0.consume();
		}
	}

	private ClipboardOwner getClipboardOwner() {
		if (clipboardOwner == null) {
			clipboardOwner = new ClipboardOwner() {

				public void lostOwnership(Clipboard clipboard, Transferable contents) {
				}
			};
		}
		return clipboardOwner;
	}

	public void setHiddenComponentsVisible(boolean visible) {
		// The first hidden component's visibility stands for all of them; if it already matches,
		// nothing is changed.
		if (hiddenComponents.size() > 0 && visible != ((JComponent) hiddenComponents.get(0)).isVisible()) {
			for (int i = 0; i < hiddenComponents.size(); i++)
				((JComponent) hiddenComponents.get(i)).setVisible(visible);
		}
	}

	public Vector getHiddenComponents() {
		return hiddenComponents;
	}

	public void componentAdded(ContainerEvent e) {
		// New widgets in an annotation container are registered, and a new container gets this
		// class as its container and mouse listener, so its later widgets and empty-area presses
		// arrive here.
		if (e.getContainer() instanceof AnnotationContainer && e.getChild() instanceof WidgetComponent) {
			registerComponent((WidgetComponent) e.getChild());
		} else if (e.getChild() instanceof AnnotationContainer) {
			((AnnotationContainer) e.getChild()).addContainerListener(this);
			((AnnotationContainer) e.getChild()).addMouseListener(this);
		}
	}

	public void componentRemoved(ContainerEvent e) {
		if (e.getContainer() instanceof AnnotationContainer && e.getChild() instanceof WidgetComponent) {
			WidgetComponent ac = (WidgetComponent) e.getChild();
			// The removed widget leaves every list without any deselection event.
			allComponents.remove(ac);
			selectedComponents.remove(ac);
			recentSelections.remove(ac);
			hiddenComponents.remove(ac);
			ac.removeMouseListener(this);
			if (ac instanceof HiddenComponent)
				hiddenCount--;
		} else if (e.getChild() instanceof AnnotationContainer) {
			// Removing a whole container rebuilds allComponents from the document, which also
			// clears the selection.
			rebuildComponentList();
		}
	}
}
