/*
 * Keeps undo and redo stacks of DocumentEdit objects, with the undo stack capped at 50 entries,
 * and notifies listeners and an optional debug window after each change. execute performs an edit
 * and then stacks it, while record stacks an edit that has already been applied. Any new edit
 * clears the redo stack. undo reverts the top edit and moves it to the redo stack, and redo
 * performs it again and moves it back. While disabled, every call is a no-op except the perform
 * inside execute.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfNotes.textedit.UndoDebugDialog;
import com.solvalio.pdfNotes.undo.UndoAction;
import com.solvalio.pdfNotes.undo.UndoListener;
import com.solvalio.pdfNotes.undo.UndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class AnnotationUndoManager implements UndoManager {
	private boolean enabled = true;
	private static final int MAX_UNDO_SIZE = 50;
	private Stack undoStack; 
	private Stack redoStack;
	private final PDFViewerBean viewer;
	private UndoDebugDialog undoWindow;
	private Vector listeners = new Vector();
	private HierarchyListener hierarchyListener;
	
	public AnnotationUndoManager(PDFViewerBean viewer) {
		this.viewer = viewer;
		// enabled is already true from its initializer at this point, so both stacks are always
		// created.
		if (enabled) {
			// The debug window is requested only when the system property solvalio.debug.undostack is
			// exactly "true".
			showUndoWindow("true".equals(System.getProperty("solvalio.debug.undostack")));
			
			undoStack = new Stack() {
				@Override
				public Object push(Object item) {
					// When the stack is full, the oldest entries at the bottom are dropped: at
					// size 50, removeRange(0, 1) removes index 0, and the push brings the size
					// back to 50.
					if (this.size() >= MAX_UNDO_SIZE) {
						this.removeRange(0, size() - MAX_UNDO_SIZE + 1);
					}
					return super.push(item);
				}
			};
			redoStack = new Stack();
		}
	}
	
	public void setEnabled(boolean val) {
		// Clearing happens before enabled becomes false, because clearUndoList returns early once
		// the manager is disabled.
		if (!val) {
			clearUndoList();
		}
		enabled = val;
	}
	
	/**
	 * Register <code>UndoListener</code>.
	 * @param ul - <code>UndoListener</code> to register.
	 */
	public void addUndoListener(UndoListener ul) {
		listeners.add(ul);
	}
	
	/**
	 * Create the undo stack debug window.
	 * @param v - true if window should be visible.
	 */
	private void showUndoWindow(boolean v) {
		if (!enabled) return;
		if (v) {
			// If the viewer is not yet inside a window, a hierarchy listener waits until it is,
			// then removes itself so the dialog is created only once.
			Window windowAncestor = SwingUtilities.windowForComponent(viewer);
			if (windowAncestor != null) {
				undoWindow = UndoDebugDialog.createFor(windowAncestor);
				
				if(undoWindow != null) {
					undoWindow.setVisible(true);
				}
			}
			else
			{
				hierarchyListener = new HierarchyListener() {

					@Override
					public void hierarchyChanged(HierarchyEvent arg0) {
						Window windowAncestor = SwingUtilities.windowForComponent(viewer);
						if (windowAncestor != null) {
							viewer.removeHierarchyListener(hierarchyListener);
							
							undoWindow = UndoDebugDialog.createFor(windowAncestor);
							
							if(undoWindow != null) {
								undoWindow.setVisible(true);
							}
						}
					}
					
				};
				viewer.addHierarchyListener(hierarchyListener);
			}
		}
	}
	
	/**
	 * Update undo stacks displayed in the undo stack debug window.
	 */
	private void updateUndoWindow() {
		if (!enabled) return;
		if (undoWindow != null) {
			// The dialog receives clones, so it holds snapshots of the stacks rather than the live
			// ones.
			undoWindow.setUndoStacks((Stack) undoStack.clone(), (Stack) redoStack.clone());
		}
	}
	
	@Override
	public void clearUndoList() {
		if (!enabled) return;
		undoStack.clear();
		redoStack.clear();
		updateUndoWindow();
		notifyListeners();
	}

	public void execute(DocumentEdit de) throws PDFException {
		// perform runs even while disabled; only the recording is skipped. If perform throws,
		// nothing is pushed.
		de.perform();
		if (enabled) {
			undoStack.push(de);
			redoStack.clear();
			updateUndoWindow();	
			notifyListeners();
		}
	}

	public void record(DocumentEdit de) {
		if (!enabled) return;
		undoStack.push(de);
		redoStack.clear();
		updateUndoWindow();
		notifyListeners();
	}

	public void executeEdit(DocumentEdit de) throws PDFException {
		execute(de);
	}

	public void doAction(DocumentEdit de) throws PDFException {
		execute(de);
	}

	public void recordEdit(DocumentEdit de) {
		record(de);
	}

	public void recordChange(DocumentEdit de) {
		record(de);
	}

	public void addChange(DocumentEdit de) {
		record(de);
	}

	public void addEdit(DocumentEdit de) {
		record(de);
	}

	public void addAction(DocumentEdit de) {
		record(de);
	}

	public void add(DocumentEdit de) {
		record(de);
	}

	public void pushUndo(DocumentEdit de) {
		record(de);
	}

	@Override
	public void undo() {
		if (!enabled) return;
		
		try {
			if (undoStack.size() > 0) {
				// The edit is popped only after revert succeeds, so an edit whose revert throws
				// PDFException stays on the undo stack.
				DocumentEdit de = (DocumentEdit) undoStack.peek();
				de.revert();
				undoStack.pop();
				redoStack.push(de);
				updateUndoWindow();
				notifyListeners();
			}
		} catch (PDFException e) {
			if (DebugLog.isDebugEnabled())
				e.printStackTrace();
		}
	}

	@Override
	public void redo() {
		if (!enabled) return;
		try {
			if (redoStack.size() > 0) {
				// In the same way, an edit whose perform throws stays on the redo stack, and
				// the exception is logged in debug mode.
				DocumentEdit de = (DocumentEdit) redoStack.peek();
				de.perform();
				redoStack.pop();
				undoStack.push(de);
				updateUndoWindow();
				notifyListeners();
			}
		} catch (PDFException e) {
			if (DebugLog.isDebugEnabled())
				e.printStackTrace();
		}
	}

	@Override
	public UndoAction getNextUndoAction() {
		if (undoStack.size() > 0) {
			// lastElement is the top of the stack; its description is captured for the returned
			// UndoAction. An empty stack returns null.
			String description = ((DocumentEdit) undoStack.lastElement()).getDescription();
			return new UndoAction() {
				@Override
				public String getDescription() { return description; }
			};
		}
		return null;
	}

	@Override
	public UndoAction getNextRedoAction() {
		if (redoStack.size() > 0) {
			String description = ((DocumentEdit) redoStack.lastElement()).getDescription();
			return new UndoAction() {
				@Override
				public String getDescription() { return description; }
			};
		}
		return null;
	}
	
	private void notifyListeners() {
		// Listeners are called in the order they were registered, on the calling thread.
		for (int i = 0; i < listeners.size(); i++) {
			((UndoListener) listeners.get(i)).undoListModified();
		}
	}
}
