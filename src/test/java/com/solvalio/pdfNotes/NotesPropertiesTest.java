package com.solvalio.pdfNotes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfNotes.callout.FreeTextDialogControls;
import com.solvalio.pdfNotes.callout.LinePropertiesDialog;
import com.solvalio.pdfNotes.callout.LineStyleDialog2;
import com.solvalio.pdfNotes.panels.CommentPanelNotes;
import com.solvalio.pdfViewer.ViewerKit;

/** Each kind's properties dialog, opened from its context menu, changes the saved dictionary; undo takes the change back (job 21). */
class NotesPropertiesTest {
	interface Edit {
		void in(JDialog d) throws Exception;
	}

	@Test
	void eachPropertiesDialogChangesTheSavedAnnotationAndUndoes(@TempDir Path dir) throws Exception {
		NotesCreateTest t = new NotesCreateTest();
		t.open();
		try {
			AnnotToolbar tb = t.bean.getAnnotToolbar();
			Edit[] edits = { d -> {
				LineStyleDialog2 s = (LineStyleDialog2) d;
				s.getLineWidthSpinner().setValue(3.0);
				s.getColorChooser().setColor(Color.blue);
				s.getFillColorChooser().setColor(Color.green);
				s.getTransparencySpinner().setValue(50);
			}, d -> ((LinePropertiesDialog) d).getLineStartCombo().setSelectedIndex(2), d -> {
				FreeTextDialogControls f = (FreeTextDialogControls) d;
				f.getFontSizeCombo().setSelectedItem(20);
				f.getTextColorButton().setColor(Color.green);
				f.getHorizontalAlignCombo().setSelectedIndex(2);
			} };
			String[][] expected = { { "BS/W=3", "C=[0 0 1]", "IC=[0 1 0]", "CA=0.5" }, { "LE=[/Circle /ClosedArrow]" },
					{ "DA=/Helv 20.0 Tf 0.0 1.0 0.0 rg", "Q=2" } };
			t.draw(tb.getjbSquare(), 100, 60, 220, 110);
			t.draw(tb.getjbArrow(), 100, 140, 220, 190);
			t.draw(tb.getjbFreeText(), 100, 220, 220, 270);
			Page page = (Page) t.bean.getDocument().getIPage(0);
			List<String> before = values(save(t, dir, "before.pdf"), expected);
			for (int i = 0; i < edits.length; i++) {
				AnnotationComponent c = (AnnotationComponent) ((Annotation2) page.getAnnotations().get(i)).getComponent();
				SwingUtilities.invokeAndWait(() -> {
					t.bean.getAnnotationManager().clearSelection();
					t.bean.getAnnotationManager().selectAnnotationComponent(c);
				});
				SwingUtilities.invokeLater(((CommentPanelNotes) t.bean.getCommentPanel()).getAnnotContextMenu().getPropertiesMenuItem()::doClick);
				JDialog d = ViewerKit.dialog();
				edits[i].in(d);
				ViewerKit.click(d, "OK");
			}
			List<String> after = values(save(t, dir, "after.pdf"), expected);
			System.out.println(before + "\n" + after);
			List<String> all = new ArrayList<String>();
			for (String[] row : expected)
				all.addAll(Arrays.asList(row));
			assertEquals(all, after);
			for (Edit e : edits)
				SwingUtilities.invokeAndWait(() -> t.bean.getUndoManager().undo());
			assertEquals(before.toString().replace("CA=null", "CA=1"), values(save(t, dir, "undone.pdf"), expected).toString(), "undo takes each change back");
		} finally {
			t.close();
		}
	}

	static void click(NotesCreateTest t, double x, double y, int count) throws Exception {
		Component glass = t.bean.getRootPane().getGlassPane();
		Point p = t.at(x, y, glass);
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), 0, p.x, p.y, count, false, MouseEvent.BUTTON1));
		});
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) ? (AbstractButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	static PdfArray save(NotesCreateTest t, Path dir, String name) throws Exception {
		File out = dir.resolve(name).toFile();
		t.bean.saveDocument(out.getPath());
		return (PdfArray) new PdfDocument(out.getPath(), null).getPageObject(0).getPageDictionary().get("Annots");
	}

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
