/*
 * Exercises AnnotationUndoManager with AppendEdit, an edit that appends to a plain list, so the
 * list shows which edits were performed or reversed. The tests cover execute, which performs and
 * records an edit, and record, which only stores one the caller has already applied. They also
 * cover executeEdit, the undo listener's call count, the limit of fifty undo steps and setEnabled.
 */
package com.solvalio.pdfNotes.thumbnail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnnotationUndoManagerTest {

	/** An edit on a shared list: redo appends its value, undo takes it off again. */
	private static class AppendEdit extends AbstractEdit {
		private final List<String> target;
		private final String value;

		AppendEdit(List<String> target, String value) {
			this.target = target;
			this.value = value;
			setDescription("Append " + value);
		}

		public void redo() throws PDFException {
			target.add(value);
		}

		public void undo() throws PDFException {
			// Undo removes the last element rather than value, so the list stays right only when
			// edits are undone newest first.
			target.remove(target.size() - 1);
		}
	}

	@Test
	void undoAndRedoStepThroughTheEditsAndANewEditDropsTheRedoSteps() throws PDFException {
		List<String> doc = new ArrayList<>();
		int[] notified = { 0 };
		AnnotationUndoManager manager = new AnnotationUndoManager(null);
		manager.addUndoListener(() -> notified[0]++);

		manager.execute(new AppendEdit(doc, "a"));
		// The caller applies b itself; record must not run it again, or the list would read [a, b,
		// b].
		doc.add("b");
		manager.record(new AppendEdit(doc, "b"));
		assertEquals(List.of("a", "b"), doc);
		assertEquals("Append b", manager.getNextUndoAction().getDescription());

		manager.undo();
		manager.undo();
		assertEquals(List.of(), doc);
		assertNull(manager.getNextUndoAction());
		assertEquals("Append a", manager.getNextRedoAction().getDescription());

		manager.redo();
		assertEquals(List.of("a"), doc);

		// executeEdit performs c and clears the redo step left for b, so the redo that follows has
		// nothing to do and the list stays [a, c].
		manager.executeEdit(new AppendEdit(doc, "c"));
		assertNull(manager.getNextRedoAction());
		manager.redo();
		assertEquals(List.of("a", "c"), doc);
		// Six notifications: execute, record, two undos, one redo and executeEdit; the last redo,
		// with nothing to redo, adds none.
		assertEquals(6, notified[0]);
	}

	@Test
	void onlyTheLastFiftyEditsCanBeUndone() throws PDFException {
		List<String> doc = new ArrayList<>();
		AnnotationUndoManager manager = new AnnotationUndoManager(null);
		for (int i = 0; i < 60; i++) {
			manager.execute(new AppendEdit(doc, "e" + i));
		}
		// Only the newest fifty edits, e10 to e59, are undone; the ten extra calls find nothing,
		// leaving e0 to e9.
		for (int i = 0; i < 60; i++) {
			manager.undo();
		}
		assertEquals(10, doc.size());
		assertEquals("e9", doc.get(9));
	}

	@Test
	void aDisabledManagerStillPerformsButRecordsNothing() throws PDFException {
		List<String> doc = new ArrayList<>();
		AnnotationUndoManager manager = new AnnotationUndoManager(null);
		manager.execute(new AppendEdit(doc, "a"));
		manager.setEnabled(false);
		manager.execute(new AppendEdit(doc, "b"));
		// With the manager disabled, undo leaves both entries in place.
		manager.undo();
		assertEquals(List.of("a", "b"), doc);
		manager.setEnabled(true);
		// Nothing is left to undo, not even a, which was recorded before the manager was disabled.
		assertNull(manager.getNextUndoAction());
	}
}
