/*
 * Drives the PDF viewer bean through real Swing input to check how annotations are edited. Each
 * test opens the viewer through a NotesCreateTest fixture, draws two squares and switches to the
 * select tool. The helpers build mouse and key events on the event thread and read the page's
 * annotations back as strings. Most tests take a snapshot after each edit, save to a temporary
 * folder or reopen the saved file, then step the undo manager back and forth and compare each
 * state with its snapshot.
 */
package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.CalloutAnnotation;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.callout.LineStyleDialog2;
import com.solvalio.pdfNotes.callout.SelectionActions;
import com.solvalio.pdfNotes.contextmenus.AnnotationContextMenu;
import com.solvalio.pdfNotes.textedit.AnnotationTextArea;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

/** Two squares drawn with the tool, edited with the mouse, the keys, the context menu and the toolbars; saved, undone and redone (jobs 20, 22). */
class NotesEditTest {
	/**
	 * Used as a fixture: open, close, draw, at and savedAnnots come from it, and its bean is the
	 * viewer that every test drives.
	 */
	final NotesCreateTest kit = new NotesCreateTest();
	/**
	 * The squares drawn in open(), in drawing order: a spans page points (100,100)-(200,150) and b
	 * spans (300,200)-(400,260), measured from the page's top left.
	 */
	Annotation2 a, b;

	/**
	 * Both squares are drawn before the select tool is clicked, because draw works with the square
	 * tool that is active at that point.
	 */
	@BeforeEach
	void open() throws Exception {
		kit.open();
		kit.draw(kit.bean.getAnnotToolbar().getjbSquare(), 100, 100, 200, 150);
		kit.draw(kit.bean.getAnnotToolbar().getjbSquare(), 300, 200, 400, 260);
		// Indexes 0 and 1 assume the page lists its annotations in the order they were drawn;
		// later tests count on the same order for indexes 2 and up.
		a = annots().get(0);
		b = annots().get(1);
		// the select tool, clicked where it shows on its toolbar
		JToggleButton tool = kit.bean.getSelectToolbarNotes().getjbObjectSelect();
		// The button's centre is found in its parent's coordinates, so the deepest component at
		// that spot can be looked up: the event goes where a real click would land.
		Point p = SwingUtilities.convertPoint(tool, tool.getWidth() / 2, tool.getHeight() / 2, tool.getParent());
		Component at = SwingUtilities.getDeepestComponentAt(tool.getParent(), p.x, p.y);
		Point q = SwingUtilities.convertPoint(tool.getParent(), p, at);
		// The press carries BUTTON1_DOWN_MASK and the release carries none, as AWT reports a real
		// click. invokeAndWait makes the press finish on the event thread before the release is
		// sent.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			SwingUtilities.invokeAndWait(() -> at.dispatchEvent(new MouseEvent(at, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, q.x, q.y, 1, false, MouseEvent.BUTTON1)));
	}

	@AfterEach
	void close() throws Exception {
		// Closing here lets each test reopen the fixture on its own, which several tests also do
		// in the middle to reload a saved file.
		kit.close();
	}

	/**
	 * Page 0 is the first page. The cast to Page is what gives access to getAnnotations.
	 */
	Vector<Annotation2> annots() throws Exception {
		return ((Page) kit.bean.getDocument().getIPage(0)).getAnnotations();
	}

	/** Sends a mouse event at the page point (x, y) to the component, in its coordinates at that moment. */
	void mouse(Component c, int id, double x, double y, int mods, int button) throws Exception {
		// The page point is turned into component pixels inside the event-thread task, so a
		// component that an earlier drag moved or resized is hit where it is now.
		SwingUtilities.invokeAndWait(() -> {
			Point p = kit.at(x, y, c);
			// The popup-trigger flag is set only for BUTTON3, so a right press can open the
			// context menu. The click count is always 1.
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, 1, button == MouseEvent.BUTTON3, button));
		});
	}

	/**
	 * No MOUSE_CLICKED event is sent: press and release are the whole click, and the released
	 * event drops the button mask.
	 */
	void click(Component c, double x, double y, int mods) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, mods | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, mods, MouseEvent.BUTTON1);
	}

	/**
	 * Two drag events, one at the midpoint and one at the end, let handlers that work from
	 * step-by-step deltas see more than one move. Drag events carry NOBUTTON, as AWT reports them.
	 */
	void drag(Component c, double x0, double y0, double x1, double y1) throws Exception {
		int down = InputEvent.BUTTON1_DOWN_MASK;
		mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0, down, MouseEvent.BUTTON1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, down, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1, down, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, 0, MouseEvent.BUTTON1);
		// Settling after the release lets work that the drag queued finish before the caller reads
		// the annotations.
		ViewerKit.settle();
	}

	/** Right-clicks the annotation and picks the item of the context menu (path of labels); a dialog it opens stays open. */
	void menu(Annotation2 on, String... path) throws Exception {
		Rect r = new Rect(on);
		// The press lands one unit inside the top-left corner. Rect.y is already the top edge
		// measured downward, so adding 1 keeps the point inside the annotation.
		mouse(on.getComponent(), MouseEvent.MOUSE_PRESSED, r.x + 1, r.y + 1, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		// The popup is looked up after the right press, because the press is what fills and shows
		// the shared context menu.
		JPopupMenu top = ((com.solvalio.pdfNotes.panels.CommentPanelNotes) kit.bean.getCommentPanel()).getAnnotContextMenu().getPopupMenu();
		JPopupMenu popup = top;
		// All labels but the last name submenus. If a label is not found, the search stays at the
		// current level.
		for (int i = 0; i < path.length - 1; i++)
			for (Component c : popup.getComponents())
				if (c instanceof JMenu && path[i].equals(((JMenu) c).getText())) {
					popup = ((JMenu) c).getPopupMenu();
					break;
				}
		// The item is clicked later on the event thread, so a modal dialog it opens does not block
		// the test thread. The popup is hidden first so it is gone before the action runs. Every
		// item with a matching label is clicked.
		for (Component c : popup.getComponents())
			if (c instanceof JMenuItem && path[path.length - 1].equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeLater(() -> {
					top.setVisible(false);
					((JMenuItem) c).doClick();
				});
		// This waits for the queued click, and for any dialog it opens, before the caller looks at
		// the result.
		ViewerKit.settle();
	}

	/**
	 * Key presses go to the content pane, where the viewer listens for shortcuts and nudges.
	 */
	void key(int code, int mods, char typed) throws Exception {
		Component cp = kit.bean.getRootPane().getContentPane();
		ViewerKit.key(cp, code, mods);
		// Pass CHAR_UNDEFINED for keys such as the arrows, which produce no typed character. The
		// nudge loop in the first test relies on that.
		if (typed == KeyEvent.CHAR_UNDEFINED)
			return;
		// The typed event is passed straight to the content pane's key listeners rather than
		// dispatched, so focus does not decide who receives it.
		KeyEvent t = new KeyEvent(cp, KeyEvent.KEY_TYPED, System.currentTimeMillis(), mods, KeyEvent.VK_UNDEFINED, typed);
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : cp.getKeyListeners())
				l.keyTyped(t);
		});
	}

	/** An annotation rectangle in page units from the page's top left, as the test drags them. */
	static class Rect {
		/**
		 * x and y are the top-left corner measured downward from the page's top; w and h are the
		 * same as in the annotation rectangle.
		 */
		final double x, y, w, h;

		Rect(Annotation2 an) {
			x = an.getRectangle().getX();
			// PDF y grows upward, and the code treats the page as 792 units tall. A rectangle
			// whose maxY is 692 gives y = 100.
			y = 792 - an.getRectangle().getMaxY();
			w = an.getRectangle().getWidth();
			h = an.getRectangle().getHeight();
		}
	}

	/** The page's annotations: their rectangles and reply types. */
	List<String> state() throws Exception {
		List<String> s = new ArrayList<String>();
		for (Annotation2 an : annots()) {
			Rect r = new Rect(an);
			// Each entry reads "x y w h RT". Annotations without a reply type print "null", so
			// grouping and ungrouping show up in the snapshot.
			s.add(r.x + " " + r.y + " " + r.w + " " + r.h + " " + an.getDictionary().get("RT"));
		}
		return s;
	}

	/** The states match to 2 page units (a resize is undone to the view's pixels). */
	static void assertState(List<String> expected, List<String> actual, String message) {
		// The size is checked first, so an extra or missing annotation fails here and is not
		// reported as an index error below.
		assertEquals(expected.size(), actual.size(), message + ": " + actual);
		for (int i = 0; i < expected.size(); i++) {
			String[] e = expected.get(i).split(" "), a = actual.get(i).split(" ");
			// Only the four geometry fields get the 2-unit tolerance. For example, "100.0" and
			// "101.5" match, but "100.0" and "103.0" do not.
			for (int j = 0; j < 4; j++)
				assertEquals(Double.parseDouble(e[j]), Double.parseDouble(a[j]), 2, message + ": " + actual);
			// The reply type must match as an exact string: "null" and "/Group" differ.
			assertEquals(e[4], a[4], message);
		}
	}

	@Test
	void editsByMouseKeysAndMenuAreSavedAndEachUndoesAndRedoes(@TempDir Path dir) throws Exception {
		// Rubber-band drags and clicks on empty paper go to this view. Clicks meant for an
		// annotation go to that annotation's own component instead.
		JComponent pv = kit.bean.getPageView(1);
		// The vector is read once and checked after later clicks, so the test depends on the
		// manager updating this same list rather than replacing it.
		Vector<?> selection = kit.bean.getAnnotationManager().getSelectedComponents();
		List<List<String>> states = new ArrayList<List<String>>();
		// Snapshot 0 is the state before any edit. Each edit below adds exactly one snapshot,
		// because the undo loop at the end expects each edit to undo in one step.
		states.add(state());

		// The band from (50,50) to (450,300) encloses a (100..200 × 100..150) and b (300..400 ×
		// 200..260).
		drag(pv, 50, 50, 450, 300);
		assertEquals(2, selection.size(), "the rubber band selects both squares");
		// A click on empty paper at (500,600) clears the band selection, so the next click starts
		// a fresh single selection.
		click(pv, 500, 600, 0);
		click(a.getComponent(), 150, 101, 0);
		assertEquals(1, selection.size(), "a click selects one square");

		// Dragging from (150,101) to (200,111) moves a by 50 across and 10 down, so its x goes
		// from 100 to 150.
		drag(a.getComponent(), 150, 101, 200, 111);
		states.add(state());
		assertEquals(150, new Rect(a).x, 2, "moved by the drag");

		Rect r = new Rect(a);
		// Child 2 of a's component is the corner handle the assertions refer to. The drag starts
		// one unit inside the bottom-right corner and goes 20 right and 30 down, so the width goes
		// from 100 to 120.
		drag(a.getComponent().getComponent(2), r.x + r.w - 1, r.y + r.h - 1, r.x + r.w + 19, r.y + r.h + 29);
		states.add(state());
		assertEquals(120, new Rect(a).w, 2, "resized with the corner handle");
		assertEquals(r.x, new Rect(a).x, 1, "the opposite corner stays");

		double x = new Rect(a).x;
		for (int i = 0; i < 9; i++)
			key(KeyEvent.VK_RIGHT, 0, KeyEvent.CHAR_UNDEFINED);
		// The pause gives the nine nudges time to close as a single edit before the snapshot is
		// taken and the undo description is read.
		Thread.sleep(800);
		ViewerKit.settle();
		states.add(state());
		// The nudges move 9 view pixels. Dividing by the view's 1.104 pixels per page unit gives
		// about 8.15 units.
		assertEquals(x + 9 / 1.104, new Rect(a).x, 1, "nine nudges move 9 pixels, recorded as one edit");
		SwingUtilities.invokeAndWait(() -> assertEquals("Change Square", ((AnnotationUndoManager) kit.bean.getUndoManager()).getNextUndoAction().getDescription()));

		// The Ctrl mask on the press makes the click add b without dropping a.
		click(b.getComponent(), 350, 201, InputEvent.CTRL_DOWN_MASK);
		assertEquals(2, selection.size(), "ctrl-click adds to the selection");
		// The menu is opened on a, so b's left edge moves to a's left edge.
		menu(a, "Alignment", "Left");
		states.add(state());
		assertEquals(new Rect(a).x, new Rect(b).x, 1, "aligned left on the square the menu was opened on");

		menu(a, "Group");
		states.add(state());
		// Grouping makes a the head: b's IRT is a's dictionary itself, and b's RT is /Group.
		assertEquals(a.getDictionary(), b.getDictionary().get("IRT"), "the group member replies to the group");
		assertEquals("/Group", String.valueOf(b.getDictionary().get("RT")));

		menu(a, "Ungroup");
		states.add(state());
		assertEquals(null, b.getDictionary().get("RT"));

		// Copy and paste act on both selected squares, so the page goes from 2 annotations to 4.
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, 'c');
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, 'v');
		states.add(state());
		assertEquals(4, annots().size(), "both squares pasted");

		// After the paste, the pasted pair is the selection, so cutting brings the page back to
		// the original 2.
		key(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK, (char) 24);
		states.add(state());
		assertEquals(2, annots().size(), "the pasted pair cut");
		// Deleting b leaves only a, so the saved file below has exactly one annotation.
		click(b.getComponent(), 350, 201, 0);
		key(KeyEvent.VK_DELETE, 0, (char) KeyEvent.VK_DELETE);
		states.add(state());
		assertEquals(1, annots().size(), "the delete key deletes");

		File out = dir.resolve("e.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray saved = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		assertEquals(1, saved.size());
		PdfArray rect = (PdfArray) ((PdfDictionary) saved.get(0)).get("Rect");
		// A PDF Rect is [llx lly urx ury], so entries 0 and 3 are the left edge and the top edge.
		assertEquals(a.getRectangle().getX(), Double.parseDouble(String.valueOf(rect.get(0))), 0.5, "the saved Rect is the edited one");
		assertEquals(a.getRectangle().getMaxY(), Double.parseDouble(String.valueOf(rect.get(3))), 0.5);

		// Starting at the next-to-last snapshot, each undo must bring back the state before one
		// edit. With n snapshots there are n-1 undos, ending at snapshot 0.
		for (int i = states.size() - 2; i >= 0; i--) {
			SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
			assertState(states.get(i), state(), "undo " + (i + 1));
		}
		// Redo walks forward over the same snapshots and must end at the last edited state.
		for (int i = 1; i < states.size(); i++) {
			SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().redo());
			assertState(states.get(i), state(), "redo " + i);
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void aTextBoxOrCalloutIsEditedInPlaceAndTheEditUndoes(boolean callout, @TempDir Path dir) throws Exception {
		// The box spans (100,400)-(250,450). After the two squares it is annotation index 2.
		kit.draw(callout ? kit.bean.getAnnotToolbar().getjbCallOut() : kit.bean.getAnnotToolbar().getjbFreeText(), 100, 400, 250, 450);
		Annotation2 box = annots().get(2);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		Component c = box.getComponent();
		// A MOUSE_CLICKED event with a click count of 2 is what opens the in-place editor. No
		// press or release is sent with it.
		SwingUtilities.invokeAndWait(() -> {
			Point p = kit.at(150, 420, c);
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 2, false, MouseEvent.BUTTON1));
		});
		AnnotationTextArea editor = ViewerKit.find((JComponent) c, AnnotationTextArea.class);
		assertTrue(editor.isEditing(), "a double click opens the editor on the box");
		if (callout) {
			// The callout's inner rectangle is an offset inside the annotation rectangle, with y
			// growing upward, so both corners are turned into top-down page points before
			// converting to pixels.
			Rectangle2D in = ((CalloutAnnotation) box).getInnerRect(), r = box.getRectangle();
			Point p = kit.at(r.getX() + in.getX(), 792 - r.getY() - in.getMaxY(), c), q = kit.at(r.getX() + in.getMaxX(), 792 - r.getY() - in.getY(), c);
			// One pixel of slack on each side allows for rounding when page points are turned into
			// pixels.
			assertTrue(new Rectangle(p.x - 1, p.y - 1, q.x - p.x + 2, q.y - p.y + 2).contains(editor.getBounds()), "the editor lies over the text box: " + editor.getBounds());
			// Child 0 is the arrow-head handle. It should sit where the draw started, at
			// (100,400).
			assertEquals(0, kit.at(100, 400, c).distance(((JComponent) c).getComponent(0).getLocation()), 2, "the arrow head's handle");
		}
		SwingUtilities.invokeAndWait(() -> editor.setText("Hi\nHello notes"));
		FreeTextAnnotation ft = (FreeTextAnnotation) box;
		// A plain text box has no inner rectangle, so the whole annotation rectangle, starting at
		// (0,0), stands in for it.
		Rectangle2D r = box.getRectangle(), in = callout ? ((CalloutAnnotation) box).getInnerRect() : new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight());
		// x is the text's left edge plus the width of "Hello ", which puts it on the boundary
		// before "notes". Adding 2 below places the click inside the "n".
		double x = r.getX() + in.getX() + ft.getTextX(0) + ft.getFont().getStringBounds("Hello ", new FontRenderContext(null, true, true)).getWidth();
		// The vertical position is the box's top edge plus getLineY(2) and one and a half line
		// heights. The caret assertion below checks that this falls on the character that was
		// clicked.
		double y = 792 - r.getY() - in.getMaxY() + ft.getLineY(2) + ft.getLineHeight() * 1.5;
		click(editor, x + 2, y, 0);
		Rectangle caret = editor.modelToView(editor.getCaretPosition());
		assertTrue(caret.contains(kit.at(x + 2, y, editor)), "the caret shows on the clicked character: " + caret);
		// The typed event is dispatched to the editor itself, so it is inserted at the caret that
		// the click placed.
		SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'X')));
		assertEquals("Hi\nHello Xnotes", box.getContents(), "typed where the text was clicked");
		SwingUtilities.invokeAndWait(() -> editor.setText("Hello notes"));
		// A click on empty paper ends editing. Only then does the annotation's contents reflect
		// the editor.
		click(kit.bean.getPageView(1), 500, 700, 0);
		assertEquals("Hello notes", box.getContents());

		File out = dir.resolve("t.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray saved = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		assertEquals("Hello notes", ((PdfDictionary) saved.get(2)).get("Contents").getString());

		// The box had no text before the edit, so a single undo of the whole in-place edit brings
		// the contents back to empty.
		SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
		assertEquals("", box.getContents(), "undo takes the typed text back");
		SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().redo());
		assertEquals("Hello notes", box.getContents());
		if (callout) {
			in = ((CalloutAnnotation) box).getInnerRect();
			// x is the inner rectangle's left edge. y is its lower edge measured downward from the
			// page top, so y - 5 is just inside the box.
			x = box.getRectangle().getX() + in.getX();
			y = 792 - box.getRectangle().getY() - in.getY();
			// The box must be selected first, because the handles are children of its component.
			click(c, x + 10, y - 5, 0);
			// Child 7 is the move handle. drag() sends two steps, and the inner rectangle's left
			// edge must end 30 units to the right in total.
			drag(((JComponent) c).getComponent(7), x, y, x + 30, y);
			assertEquals(x + 30, box.getRectangle().getX() + ((CalloutAnnotation) box).getInnerRect().getX(), 2, "the move handle dragged in two steps moves the box by their sum (its corner to the pointer's pixel)");
			double[] a = ((CalloutAnnotation) box).getArrow();
			x = box.getRectangle().getX();
			y = 792 - box.getRectangle().getY();
			// The arrow array holds offsets from the rectangle origin, with y growing upward.
			// Child 2 is dragged from the point at offsets 4 and 5, 60 right and 30 up.
			drag(((JComponent) c).getComponent(2), x + a[4], y - a[5], x + a[4] + 60, y - a[5] - 30);
			double[] b = ((CalloutAnnotation) box).getArrow();
			// The tip, at offsets 0 and 1, must stay put on the page even though the annotation
			// rectangle changes around it.
			assertEquals(x + a[0], box.getRectangle().getX() + b[0], 0.01, "the tip stays when the end on the box moves");
			assertEquals(y - a[1], 792 - box.getRectangle().getY() - b[1], 0.01);
		}
	}

	/** A text box whose lines break with CR LF, as other programs write them, keeps one break per line when edited in place. */
	@Test
	void aTextBoxWithCrLfBreaksKeepsOneBreakPerLineWhenEdited() throws Exception {
		kit.draw(kit.bean.getAnnotToolbar().getjbFreeText(), 100, 400, 250, 450);
		Annotation2 box = annots().get(2);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		// The contents are set directly, so the CR LF breaks never pass through the editor's own
		// input.
		SwingUtilities.invokeAndWait(() -> box.setContents("Hi\r\nnotes"));
		Component c = box.getComponent();
		SwingUtilities.invokeAndWait(() -> {
			Point p = kit.at(150, 420, c);
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 2, false, MouseEvent.BUTTON1));
		});
		// Clicking on empty paper closes the editor that the double click opened, and its text is
		// written back as the contents.
		click(kit.bean.getPageView(1), 500, 700, 0);
		assertEquals("Hi\nnotes", box.getContents());
	}

	/** Clicks where a user would: on the deepest component under the page point. */
	void clickOnPage(double x, double y) throws Exception {
		JComponent pv = kit.bean.getPageView(1);
		// The point is found in the page view's pixels, so the deepest child under it, such as an
		// annotation's component, receives the click.
		Point p = kit.at(x, y, pv);
		click(SwingUtilities.getDeepestComponentAt(pv, p.x, p.y), x, y, 0);
	}

	@Test
	void aClickOnTheMarkedTextSelectsTheHighlightAndOneBesideItMisses() throws Exception {
		// The highlight covers page points (80,70)-(250,100) and becomes index 2.
		kit.draw((JToggleButton) NotesCreateTest.button(kit.bean.getAnnotToolbar(), "Highlight"), 80, 70, 250, 100);
		Annotation2 h = annots().get(2);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		Vector<?> selection = kit.bean.getAnnotationManager().getSelectedComponents();
		// y = 60 is above the highlighted band, so nothing is selected.
		clickOnPage(150, 60);
		assertEquals(0, selection.size(), "above the marked text");
		clickOnPage(150, 80);
		// The selection is copied into a list so it can be compared with a one-element list of the
		// highlight's component.
		assertEquals(Arrays.asList(h.getComponent()), new ArrayList<Object>(selection), "on the marked text");
	}

	@Test
	void propertiesOfTwoSquaresColorBothAsOneEdit(@TempDir Path dir) throws Exception {
		click(a.getComponent(), 150, 101, 0);
		click(b.getComponent(), 350, 201, InputEvent.CTRL_DOWN_MASK);
		// The colour is captured before the dialog, so the undo can be checked against it.
		Color red = a.getColor();
		menu(a, "Properties...");
		LineStyleDialog2 d = (LineStyleDialog2) ViewerKit.dialog();
		// A single dialog for both selected squares sets blue, which is saved as C [0 0 1] on
		// each.
		SwingUtilities.invokeAndWait(() -> d.getColorChooser().setColor(Color.BLUE));
		ViewerKit.click(d, "OK");
		ViewerKit.settle();
		PdfArray saved = kit.savedAnnots(dir);
		for (int i = 0; i < 2; i++)
			assertEquals("[0.0, 0.0, 1.0]", Arrays.toString(NotesCreateTest.numbers(((PdfDictionary) saved.get(i)).get("C"))), "square " + i);
		SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
		assertEquals(red, a.getColor(), "one undo restores both");
		assertEquals(red, b.getColor());
	}

	@Test
	void theAlignmentToolbarDistributesAndMatchesSizesOneEditEach() throws Exception {
		// x takes the values 50, 200 and 350, giving boxes 50, 80 and 110 units wide and tall:
		// (50,390)-(100,440), (200,360)-(280,440) and (350,330)-(460,440).
		for (int x = 50; x < 500; x += 150)
			kit.draw(kit.bean.getAnnotToolbar().getjbFreeText(), x, 400 - x / 5, x + 40 + x / 5, 440);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		AnnotAlignmentToolbar bar = kit.bean.getAnnotAlignmentToolBar();
		// The band covers y 300..500, so it takes the three boxes and leaves both squares out.
		drag(kit.bean.getPageView(1), 30, 300, 550, 500);
		List<List<String>> states = new ArrayList<List<String>>();
		states.add(state());
		SwingUtilities.invokeAndWait(bar.getJbDistrHoriz()::doClick);
		states.add(state());
		Rect p = new Rect(annots().get(2)), q = new Rect(annots().get(3)), r = new Rect(annots().get(4));
		// The span 50..460 is 410 units, and the widths add up to 240, which leaves two gaps of
		// 85. The middle box should therefore start at 50 + 50 + 85 = 185.
		assertEquals(q.x - p.x - p.w, r.x - q.x - q.w, 1, "the middle box spaced evenly: " + states);
		assertEquals(350, r.x, 1, "the outer boxes stay");

		// Each size is matched to the first box's size, here a width of 50.
		SwingUtilities.invokeAndWait(bar.getJbWidth()::doClick);
		states.add(state());
		assertEquals(p.w, new Rect(annots().get(4)).w, 1, "the first box's width: " + states);
		assertEquals(r.h, new Rect(annots().get(4)).h, 1, "the height stays (to the pixel)");

		SwingUtilities.invokeAndWait(bar.getJbHeight()::doClick);
		states.add(state());
		assertEquals(p.h, new Rect(annots().get(4)).h, 1, "the first box's height");
		// Only undo is walked here. Each toolbar action must be one undoable edit.
		for (int i = states.size() - 2; i >= 0; i--) {
			SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
			assertState(states.get(i), state(), "undo " + (i + 1));
		}
	}

	@Test
	void threeSquaresGroupedAreAGroupThatMovesAsOneWhenSavedAndOpenedAgain(@TempDir Path dir) throws Exception {
		// A third square at (100,300)-(200,350) sits inside the band below, together with a and b.
		kit.draw(kit.bean.getAnnotToolbar().getjbSquare(), 100, 300, 200, 350);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		drag(kit.bean.getPageView(1), 50, 50, 450, 400);
		menu(a, "Group");
		File out = dir.resolve("g.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray saved = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		for (int i = 1; i < 3; i++)
			assertEquals(saved.getRaw(0) + " /Group", ((PdfDictionary) saved.get(i)).getRaw("IRT") + " " + ((PdfDictionary) saved.get(i)).get("RT"), "member " + i + " refers to the head");

		// Reopening loads the saved file into a fresh viewer. Fit-width zoom keeps the
		// page-to-pixel mapping the helpers use.
		kit.close();
		kit.open();
		kit.bean.loadPDF(out.getPath());
		SwingUtilities.invokeAndWait(() -> kit.bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		Annotation2 c = annots().get(2);
		// Clicking on the last square, a member, selects the whole group.
		click(c.getComponent(), 150, 301, 0);
		assertTrue(((SelectionActions) kit.bean.getAnnotationManager()).canUngroup(), "a click on a member selects the group, which offers Ungroup");
		List<String> before = state();
		// Dragging by 20 across and 30 down must move all three squares 30 down.
		drag(c.getComponent(), 150, 301, 170, 331);
		for (int i = 0; i < 3; i++)
			assertEquals(Double.parseDouble(before.get(i).split(" ")[1]) + 30, new Rect(annots().get(i)).y, 2, "square " + i + " moved with the group");
		menu(c, "Ungroup");
		click(kit.bean.getPageView(1), 500, 600, 0);
		// c moved from (150,301) to (170,331), so (171,331) is just inside it.
		click(c.getComponent(), 171, 331, 0);
		assertEquals(Arrays.asList(c.getComponent()), kit.bean.getAnnotationManager().getSelectedComponents(), "ungrouped, a click selects the member alone");
	}

	@Test
	void aNestedGroupUngroupedAndUndoneKeepsItsInnerGroup() throws Exception {
		// The band covers y 50..280, so only a and b are grouped. a is the head.
		drag(kit.bean.getPageView(1), 50, 50, 450, 280);
		menu(a, "Group");
		kit.draw(kit.bean.getAnnotToolbar().getjbSquare(), 100, 300, 200, 350);
		Annotation2 c = annots().get(2);
		// a group within a group, linked as opening a file that nests them links it
		a.setParentAnnotation(c, true);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		click(a.getComponent(), 150, 101, 0);
		menu(a, "Ungroup");
		SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
		// The undo must restore both links: a's parent c and a's child b.
		assertEquals(c, a.getParentAnnotation(), "undone, the inner group is in the outer one again");
		assertEquals(Arrays.asList(b), a.getChildAnnotations(), "and keeps its member");
	}

	@Test
	void aReviewStateIsSavedReferringToItsSquareAndShownAgainWithoutAnIconWhenOpenedAgain(@TempDir Path dir) throws Exception {
		// Choosing Accepted adds a state reply, saved as annotation index 2, after the two
		// squares.
		menu(a, "Review", "Accepted");
		File out = dir.resolve("r.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray saved = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		assertEquals(saved.getRaw(0), ((PdfDictionary) saved.get(2)).getRaw("IRT"), "the state reply refers to the square");

		kit.close();
		kit.open();
		kit.bean.loadPDF(out.getPath());
		SwingUtilities.invokeAndWait(() -> kit.bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
		Rect r = new Rect(annots().get(0));
		// A right press on the reopened square fills the shared context menu from the loaded
		// state.
		mouse(annots().get(0).getComponent(), MouseEvent.MOUSE_PRESSED, r.x + 1, r.y + 1, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		AnnotationContextMenu m = ((com.solvalio.pdfNotes.panels.CommentPanelNotes) kit.bean.getCommentPanel()).getAnnotContextMenu();
		// In the review submenu, item 0 is None and item 1 is Accepted, as the message states.
		assertTrue(m.getReviewMenu().getItem(1).isSelected() && !m.getReviewMenu().getItem(0).isSelected(), "the menu ticks Accepted, not None");
		SwingUtilities.invokeAndWait(() -> m.getPopupMenu().setVisible(false));
		// The screenshot must not contain the colour checked here, which the message ties to the
		// note icon.
		assertFalse(ViewerKit.has(ViewerKit.shot(kit.bean.getPageView(1)), new Color(255, 255, 96)), "the hidden state reply paints no note icon");
	}

	@Test
	void aReplaceTextStrikeOutIsSavedReferringToItsCaretAndLinkedToItWhenOpenedAgain(@TempDir Path dir) throws Exception {
		// One draw with this tool adds two annotations: the strike-out at index 2 and its replace
		// caret at index 3.
		kit.draw((JToggleButton) NotesCreateTest.button(kit.bean.getAnnotToolbar(), "StrikeOutTextEdit"), 80, 70, 250, 100);
		kit.draw((JToggleButton) NotesCreateTest.button(kit.bean.getAnnotToolbar(), "Caret"), 80, 70, 250, 100);
		// Index 4 is the insert caret from the second draw, which has no strike-out.
		Annotation2 strikeOut = annots().get(2), insert = annots().get(4);
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		// the pair's Properties open on the strike-out and reach its caret; an insert caret's are its own
		menu(strikeOut, "Properties...");
		com.solvalio.pdfNotes.callout.TextMarkupDialog d = (com.solvalio.pdfNotes.callout.TextMarkupDialog) ViewerKit.dialog();
		// A transparency of 50 is saved as CA 0.5 on both the strike-out and its caret.
		SwingUtilities.invokeAndWait(() -> d.getTransparencySpinner().setValue(50));
		ViewerKit.click(d, "OK");
		menu(insert, "Properties...");
		ViewerKit.click(ViewerKit.dialog(), "OK");
		ViewerKit.settle();
		File out = dir.resolve("t.pdf").toFile();
		kit.bean.saveDocument(out.getPath());
		PdfArray saved = (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
		assertEquals("/StrikeOut /StrikeOutTextEdit 0.5", ((PdfDictionary) saved.get(2)).get("Subtype") + " " + ((PdfDictionary) saved.get(2)).get("IT") + " " + ((PdfDictionary) saved.get(2)).get("CA"), "the strike-out keeps its kind");
		assertEquals("/Caret /Replace 0.5 Replace text", ((PdfDictionary) saved.get(3)).get("Subtype") + " " + ((PdfDictionary) saved.get(3)).get("IT") + " " + ((PdfDictionary) saved.get(3)).get("CA") + " " + ((PdfDictionary) saved.get(3)).get("Subj").getString(), "the caret keeps its subject");
		assertEquals(saved.getRaw(3) + " /Group", ((PdfDictionary) saved.get(2)).getRaw("IRT") + " " + ((PdfDictionary) saved.get(2)).get("RT"), "the strike-out refers to its caret");
		assertEquals("/Caret", String.valueOf(((PdfDictionary) saved.get(4)).get("Subtype")), "the insert caret stays a caret");

		kit.close();
		kit.open();
		kit.bean.loadPDF(out.getPath());
		ViewerKit.settle();
		// After reload, the strike-out's parent is its caret, index 3, linked through the IRT and
		// RT saved above.
		assertEquals(annots().get(3), annots().get(2).getParentAnnotation(), "the strike-out's caret, which takes its colour, author, subject and opacity");
		assertEquals("StrikeOut 0.5 Caret 0.5", annots().get(2).getSubtype() + " " + annots().get(2).getOpacity() + " " + annots().get(3).getSubtype() + " " + annots().get(3).getOpacity());
		// Saving a second time after the reopen must write the caret's /Rect as it was first
		// saved.
		assertEquals(Arrays.toString(NotesCreateTest.numbers(((PdfDictionary) saved.get(3)).get("Rect"))), Arrays.toString(NotesCreateTest.numbers(((PdfDictionary) kit.savedAnnots(dir).get(3)).get("Rect"))), "opened and saved again, the caret keeps its /Rect");
	}

	@Test
	void aNoteAndItsReplyCopiedAndPastedAreANoteAndItsReply(@TempDir Path dir) throws Exception {
		// Entries 6 and 7, named by the page's /Annots and by the reply's /IRT, are the note and
		// its reply.
		kit.close();
		kit.open();
		kit.bean.loadPDF(new java.io.ByteArrayInputStream(ViewerKit.pdf(NotesCreateTest.BODIES[0], NotesCreateTest.BODIES[1], NotesCreateTest.BODIES[2].replace(" >> >> >>", " >> >> /Annots [6 0 R 7 0 R] >>"),
				NotesCreateTest.BODIES[3], NotesCreateTest.BODIES[4], "<< /Type /Annot /Subtype /Text /Rect [200 480 220 500] /Contents (note) /NM (n1) >>",
				"<< /Type /Annot /Subtype /Text /Rect [240 480 260 500] /Contents (reply) /IRT 6 0 R /RT /R /NM (n2) >>")));
		SwingUtilities.invokeAndWait(() -> kit.bean.setZoomMode(PDFViewerBean.ZOOMMODE_FITWIDTH));
		ViewerKit.settle();
		SwingUtilities.invokeAndWait(() -> kit.bean.getSelectToolbarNotes().getjbObjectSelect().doClick());
		// The notes lie at top-down y 292..312 and x 200..260, inside this band, so both are
		// copied.
		drag(kit.bean.getPageView(1), 150, 250, 350, 350);
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, 'c');
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, 'v');
		javax.swing.tree.TreeModel tree = ((com.solvalio.pdfViewer.panels.bookmarks.CommentTreePanel) kit.bean.getCommentPanel()).getCommentTree().getModel();
		// The first entry under the tree's root is taken as the note, with two children listed
		// under it.
		assertEquals(2, tree.getChildCount(tree.getChild(tree.getRoot(), 0)), "the pasted reply is listed under the pasted note");
		PdfArray saved = kit.savedAnnots(dir);
		// The pasted reply, index 3, must refer to the pasted note, index 2, not to the original.
		assertEquals(saved.getRaw(2) + " /R", ((PdfDictionary) saved.get(3)).getRaw("IRT") + " " + ((PdfDictionary) saved.get(3)).get("RT"), "the pasted reply refers to the pasted note");
	}

	/** The page's annotations: kind, state and border width. */
	List<String> kinds() throws Exception {
		List<String> s = new ArrayList<String>();
		for (Annotation2 an : annots())
			s.add(an.getDictionary().get("Subtype") + " " + an.getDictionary().get("State") + " " + an.getBorderWidth());
		return s;
	}

	@Test
	void propertiesReviewMarksAndFlattenFromTheMenuUndoAndRedo() throws Exception {
		List<List<String>> states = new ArrayList<List<String>>();
		states.add(kinds());
		click(a.getComponent(), 150, 101, 0);

		menu(a, "Properties...");
		LineStyleDialog2 d = (LineStyleDialog2) ViewerKit.dialog();
		SwingUtilities.invokeAndWait(() -> d.getLineWidthSpinner().setValue(4));
		ViewerKit.click(d, "OK");
		ViewerKit.settle();
		states.add(kinds());
		assertEquals("4", String.valueOf(((PdfDictionary) a.getDictionary().get("BS")).get("W")), "the width set in the dialog");

		menu(a, "Review", "Accepted");
		states.add(kinds());
		menu(a, "Mark with checkmark");
		states.add(kinds());
		// Both state replies are /Text annotations with IRT pointing to a. Only a has the width of
		// 4.
		assertEquals("[/Square null 4.0, /Square null 1.0, /Text Accepted 1.0, /Text Marked 1.0]", kinds().toString(), "state replies");
		assertEquals(a.getDictionary(), annots().get(3).getDictionary().get("IRT"));
		menu(a, "Remove checkmark");
		states.add(kinds());
		// Removing the checkmark changes the existing reply's state in place, so the count stays
		// at 4.
		assertEquals("/Text Unmarked 1.0", kinds().get(3), "the checkmark's reply changes state");

		menu(a, "Flatten");
		states.add(kinds());
		// Flatten removes a and both of its replies, which leaves b alone.
		assertEquals(1, annots().size(), "the square is drawn into the page, its state replies go with it");

		for (int i = states.size() - 2; i >= 0; i--) {
			SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().undo());
			// These checks ignore order: an undone annotation may come back at another index, so
			// only the count and membership are compared.
			assertEquals(states.get(i).size(), kinds().size(), "undo " + (i + 1));
			assertTrue(kinds().containsAll(states.get(i)), "undo " + (i + 1) + ": " + kinds());
		}
		for (int i = 1; i < states.size(); i++) {
			SwingUtilities.invokeAndWait(() -> kit.bean.getUndoManager().redo());
			assertEquals(states.get(i).size(), kinds().size(), "redo " + i);
			assertTrue(kinds().containsAll(states.get(i)), "redo " + i + ": " + kinds());
		}
	}
}
