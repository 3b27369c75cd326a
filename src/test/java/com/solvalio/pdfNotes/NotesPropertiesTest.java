/*
 * Checks the notes bean's properties dialogs against what a saved file holds. Each test opens a
 * bean through NotesCreateTest and draws or adds annotations. It then changes them through a
 * dialog opened on a later event-queue turn, saves the document, and reads it back into key=value
 * strings. `save` writes the file and rereads its first page's Annots, and `values` pulls nested
 * entries out of them. `over`, `button` and `ViewerKit.dialog` find the modal windows that block
 * while those lambdas are waiting.
 */
package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.pdf.annotations.widgets.PolylineAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.callout.CalloutForm;
import com.solvalio.pdfNotes.callout.DelayedPropertiesDialog;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.FileAttachmentDialog;
import com.solvalio.pdfNotes.callout.FreeTextDialogControls;
import com.solvalio.pdfNotes.callout.LinePropertiesDialog;
import com.solvalio.pdfNotes.callout.LineStyleDialog2;
import com.solvalio.pdfNotes.callout.LinkPropertiesDialog2;
import com.solvalio.pdfNotes.callout.StampDefaultsDialog;
import com.solvalio.pdfNotes.callout.TextMarkupDialog;
import com.solvalio.pdfNotes.callout.TextStyleDialog;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.panels.CommentPanelNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.ViewerKit;
import com.solvalio.pdfViewer.actions.URLAction;

/** Each kind's properties dialog, opened from its context menu, changes the saved dictionary; undo takes the change back (job 21). */
class NotesPropertiesTest {
	/**
	 * One change made to an open dialog on the test thread. It may throw, so a dialog helper can
	 * wait for a nested window.
	 */
	interface Edit {
		void in(JDialog d) throws Exception;
	}

	@Test
	void eachPropertiesDialogChangesTheSavedAnnotationAndUndoes(@TempDir Path dir) throws Exception {
		NotesCreateTest t = new NotesCreateTest();
		t.open();
		try {
			AnnotToolbar tb = t.bean.getAnnotToolbar();
			// Edits are applied by index to the page's non-popup annotations in the order they are
			// created below. That order is square, arrow, free text, link, callout, polyline,
			// stamp, note, highlight, typewriter, ink and attachment, so a cast fails if that
			// order changes.
			Edit[] edits = { d -> {
				LineStyleDialog2 s = (LineStyleDialog2) d;
				s.getLineWidthSpinner().setValue(3.0);
				s.getColorChooser().setColor(Color.blue);
				s.getFillColorChooser().setColor(Color.green);
				s.getTransparencySpinner().setValue(50);
				s.getAuthorField().setText("Reviewer");
			}, d -> {
				((LinePropertiesDialog) d).getLineStartCombo().setSelectedIndex(2);
				((LinePropertiesDialog) d).getLockedCheckBox().setSelected(true);
			}, d -> {
				FreeTextDialogControls f = (FreeTextDialogControls) d;
				f.getFontSizeCombo().setSelectedItem(20);
				f.getTextColorButton().setColor(Color.green);
				f.getHorizontalAlignCombo().setSelectedIndex(2);
				f.getBorderColorButton().setColor(Color.red);
			}, d -> {
				// Add is clicked on a later event turn because it opens a modal dialog that would
				// block this lambda. The test thread then finds that dialog over d and confirms
				// it.
				SwingUtilities.invokeLater(() -> button(d, "Add").doClick());
				ViewerKit.click(over(d), "OK");
			}, d -> {
				CalloutForm f = (CalloutForm) d;
				f.getFontFamilyCombo().setSelectedIndex(1);
				f.getFillColorButton().setColor(Color.yellow);
				f.getHorizontalAlignCombo().setSelectedIndex(1);
			}, d -> ((LineStyleDialog2) d).getLineWidthSpinner().setValue(4.0),
					d -> ((StampDefaultsDialog) d).getOpacitySpinner().setValue(25), d -> ((StampDefaultsDialog) d).getColorButton().setColor(Color.cyan),
					d -> ((TextMarkupDialog) d).getSubtypeCombo().setSelectedItem("Underline"), d -> {
						((TextStyleDialog) d).getSizeCombo().setSelectedItem(18);
						((TextStyleDialog) d).getColorButton().setColor(Color.blue);
					}, d -> {
						((DelayedPropertiesDialog) d).getLineWidthSpinner().setValue(6.0);
						((DelayedPropertiesDialog) d).getColorChooser().setColor(Color.blue);
					}, d -> ((FileAttachmentDialog) d).getIconCombo().setSelectedItem("Tag") };
			// Row i holds the entries annotation i must save after edit i. The part before '=' is
			// a slash-separated path through nested dictionaries, so "BS/W=3" reads entry W of the
			// BS dictionary. F=132 is the Print flag (4) plus the Locked flag (128), as the PDF
			// standard numbers them.
			String[][] expected = { { "BS/W=3", "C=[0 0 1]", "IC=[0 1 0]", "CA=0.5", "T=Reviewer" }, { "LE=[/Circle /ClosedArrow]", "F=132" },
					{ "DA=/Helv 20.0 Tf 0.0 1.0 0.0 rg 1.0 0.0 0.0 RG", "Q=2" }, { "A/S=/GoTo" }, { "DA=/Cour 12.0 Tf 1.0 0.0 0.0 rg 1.0 0.0 0.0 RG", "C=[1 1 0]", "Q=1" }, { "BS/W=4" }, { "CA=0.75" }, { "C=[0 1 1]" }, { "Subtype=/Underline" },
					{ "DA=/Helv 18.0 Tf 0.0 0.0 1.0 rg 0.0 0.0 0.0 RG" }, { "BS/W=6", "C=[0 0 1]" }, { "Name=/Tag" } };
			t.draw(tb.getjbSquare(), 100, 60, 220, 110);
			t.draw(tb.getjbArrow(), 100, 140, 220, 190);
			t.draw(tb.getjbFreeText(), 100, 220, 220, 270);
			t.draw(tb.getjbLink(), 100, 300, 220, 350);
			t.draw(tb.getjbCallOut(), 300, 300, 420, 350);
			// Kinds not drawn with a toolbar tool are built here and added to page 0, keeping the
			// order the edits expect.
			PolylineAnnotation polyline = new PolylineAnnotation(null, null, null);
			polyline.getVertices().addVertex(100, 400);
			polyline.getVertices().addVertex(220, 420);
			polyline.revalidateRectangle();
			t.bean.addAnnotation(polyline, 0);
			StampAnnotation stamp = new StampAnnotation("Approved", null);
			stamp.setBounds(300, 100, 150, 50);
			t.bean.addAnnotation(stamp, 0);
			TextAnnotation note = new TextAnnotation(0, null);
			note.setBounds(300, 200, 20, 20);
			t.bean.addAnnotation(note, 0);
			Vector<Point2D[]> quads = new Vector<Point2D[]>();
			quads.add(new Point2D[] { new Point2D.Double(300, 400), new Point2D.Double(400, 400), new Point2D.Double(300, 420), new Point2D.Double(400, 420) });
			t.bean.addAnnotation(new TextAnnotation2(null, quads, "Highlight", null, null), 0);
			FreeTextAnnotation typewriter = new FreeTextAnnotation(null, null);
			typewriter.setIntent(FreeTextAnnotation.INTENT_TYPEWRITER);
			typewriter.setBounds(300, 450, 100, 20);
			t.bean.addAnnotation(typewriter, 0);
			InkAnnotation ink = new InkAnnotation(null, null);
			ink.addGesture().addVertex(100, 500);
			ink.getGestures().getGesture(0).addVertex(200, 550);
			ink.revalidateRectangle();
			t.bean.addAnnotation(ink, 0);
			FileAttachmentAnnotation attachment = new FileAttachmentAnnotation(0, null);
			attachment.setBounds(400, 500, 20, 20);
			t.bean.addAnnotation(attachment, 0);
			// Waits for the view to finish laying out the new components before their context
			// menus are opened.
			ViewerKit.settle();
			Page page = (Page) t.bean.getDocument().getIPage(0);
			// Taken before any edit, so the undone save can be compared with it.
			List<String> before = values(save(t, dir, "before.pdf"), expected);
			// Popups share the page's annotation list but take no edit here. Dropping them lines
			// the indices up with edits, as `values` does for the rows.
			List<Object> made = new ArrayList<Object>(page.getAnnotations());
			made.removeIf(a -> a instanceof PopupAnnotation);
			for (int i = 0; i < edits.length; i++) {
				Component c = ((Annotation2) made.get(i)).getComponent();
				// A synthetic right-button press marked as a popup trigger at (2,2), inside the
				// annotation's component, brings up the comment panel's context menu.
				SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, MouseEvent.BUTTON3)));
				JMenuItem properties = ((CommentPanelNotes) t.bean.getCommentPanel()).getAnnotContextMenu().getPropertiesMenuItem();
				assertTrue(properties.isShowing() && properties.isEnabled(), "the context menu offers Properties for " + made.get(i));
				// The click opens a modal dialog, so it runs on a later event turn while this
				// thread waits for the dialog to appear.
				SwingUtilities.invokeLater(() -> {
					MenuSelectionManager.defaultManager().clearSelectedPath(); // as a click on the item does
					properties.doClick();
				});
				JDialog d = ViewerKit.dialog();
				edits[i].in(d);
				ViewerKit.click(d, "OK");
			}
			// Flattening the rows in order and comparing with a single equals checks every entry
			// of every annotation at once.
			List<String> after = values(save(t, dir, "after.pdf"), expected);
			List<String> all = new ArrayList<String>();
			for (String[] row : expected)
				all.addAll(Arrays.asList(row));
			assertEquals(all, after);
			// Reopening the saved file shows the border colour is parsed back from the free text's
			// DA, not only written.
			Object read = new PdfDocument(dir.resolve("after.pdf").toString(), null).getPageObject(0).getAnnotations().stream().filter(a -> a instanceof FreeTextAnnotation).findFirst().get();
			assertEquals(Color.red, ((FreeTextAnnotation) read).getBorderColor(), "the free text reads its border colour back");
			// One undo per edit; the loop variable only counts.
			for (Edit e : edits)
				SwingUtilities.invokeAndWait(() -> t.bean.getUndoManager().undo());
			// The square saves no CA before its edit but CA=1 after the undo, so null is matched
			// with full opacity here.
			assertEquals(before.toString().replace("CA=null", "CA=1"), values(save(t, dir, "undone.pdf"), expected).toString(), "undo takes each change back");
		} finally {
			t.close();
		}
	}

	@Test
	void aToolsPropertiesDialogSetsTheDefaultsItsNextAnnotationTakesAlsoAfterAnXmlRoundTrip(@TempDir Path dir) throws Exception {
		// The tool defaults are process-wide, so they are kept here and restored in the finally
		// block for later tests.
		String original = AnnotationTools.toXMLString();
		NotesCreateTest t = new NotesCreateTest();
		t.open();
		try {
			JToggleButton line = t.bean.getAnnotToolbar().getjbLine();
			// A right-button press on the line tool's button opens its menu, whose Tool Properties
			// item opens the defaults dialog.
			SwingUtilities.invokeAndWait(() -> line.dispatchEvent(
					new MouseEvent(line, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
			SwingUtilities.invokeLater(t.bean.getAnnotToolbar().getJmiToolProperties()::doClick);
			LinePropertiesDialog d = (LinePropertiesDialog) ViewerKit.dialog();
			d.getLineWidthSpinner().setValue(5.0);
			d.getLineEndCombo().setSelectedIndex(5);
			ViewerKit.click(d, "OK");
			// Serialising, resetting to the original and loading the saved text again makes the
			// next line draw with defaults read back from XML, not the in-memory ones.
			String saved = AnnotationTools.toXMLString();
			AnnotationTools.setFromXML(original);
			AnnotationTools.setFromXML(saved);
			t.draw(line, 100, 100, 200, 150);
			// Width 5 and the end chosen at index 5 must both reach the newly drawn line's saved
			// dictionary.
			assertEquals(Arrays.asList("BS/W=5", "LE=[/None /ClosedArrow]"), values(save(t, dir, "line.pdf"), new String[][] { { "BS/W", "LE" } }));
		} finally {
			AnnotationTools.setFromXML(original);
			t.close();
		}
	}

	@Test
	void theDialogOfANewLinkSetsItsWebLink(@TempDir Path dir) throws Exception {
		NotesCreateTest t = new NotesCreateTest();
		t.open();
		try {
			t.draw(t.bean.getAnnotToolbar().getjbLink(), 100, 100, 200, 150);
			Annotation2 annotation = (Annotation2) ((Page) t.bean.getDocument().getIPage(0)).getAnnotations().get(0);
			DimensionController link = (DimensionController) annotation.getComponent();
			// Run later because the properties dialog is modal and would block this thread.
			ViewerKit.later(() -> link.showPropertiesDialog(SwingUtilities.getWindowAncestor(t.bean), false));
			LinkPropertiesDialog2 d = (LinkPropertiesDialog2) ViewerKit.dialog();
			SwingUtilities.invokeAndWait(() -> d.getLinkTargetField().setText("http://localhost/notes"));
			ViewerKit.click(d, "OK");
			// The mouse-enter action goes through the same property change the dialogs use,
			// applied on the event thread, and is saved under AA/E.
			HashMap<String, Object> enter = new HashMap<String, Object>();
			enter.put(AnnotationPropertyChange.KEY_MOUSE_ENTER_ACTIONS, new Vector<Object>(Arrays.asList(new URLAction("http://localhost/enter"))));
			SwingUtilities.invokeAndWait(() -> new AnnotationPropertyChange(annotation, t.bean, 0, true, enter).apply());
			assertEquals(Arrays.asList("A/S=/URI", "A/URI=http://localhost/notes", "AA/E/URI=http://localhost/enter"),
					values(save(t, dir, "link.pdf"), new String[][] { { "A/S", "A/URI", "AA/E/URI" } }), "a mouse enter action is saved in AA");
		} finally {
			t.close();
		}
	}

	/** The dialog that shows up over the owner. */
	static JDialog over(Window owner) throws InterruptedException {
		// Polls up to 100 times, sleeping 100 ms after each miss, so it gives up after about ten
		// seconds. The first check runs without waiting.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : owner.getOwnedWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
		throw new AssertionError("no dialog over " + owner);
	}

	/**
	 * Depth-first search of the component tree. It returns the first button whose text equals
	 * `text` exactly, or null if none matches.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) ? (AbstractButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Saves through the bean, then opens the file as a fresh document so the check sees what was
	 * parsed, not the live objects.
	 */
	static PdfArray save(NotesCreateTest t, Path dir, String name) throws Exception {
		File out = dir.resolve(name).toFile();
		t.bean.saveDocument(out.getPath());
		return (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
	}

	/**
	 * Walks the Annots array, skipping popups without advancing the row, so keys[row] must exist
	 * for every other annotation. Each path step reads the next dictionary and yields null once an
	 * entry is missing. For example, "AA/E/URI" reads a.get("AA").get("E").get("URI"), and a
	 * missing AA gives "AA/E/URI=null".
	 */
	static List<String> values(PdfArray annots, String[][] keys) throws Exception {
		List<String> v = new ArrayList<String>();
		int row = 0;
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary a = (PdfDictionary) annots.get(i);
			if (String.valueOf(a.get("Subtype")).contains("Popup"))
				continue;
			for (String entry : keys[row]) {
				String key = entry.split("=")[0];
				Object o = a;
				for (String k : key.split("/"))
					o = o == null ? null : ((PdfDictionary) o).get(k);
				v.add(key + "=" + o);
			}
			row++;
		}
		return v;
	}
}
