/*
 * Drives a PDFViewerBean inside a real JFrame to check that form widgets on a page act as Swing
 * components: they take focus and keys, store what is entered in the document's AcroForm, and run
 * button actions and trigger scripts. Each test builds a PDF with FormPdf and opens it with
 * open(). That call installs a JavaScript enabler, turns off incremental loading, shows the frame
 * and loads the file. Components are found by walking the page view's component tree. Events are
 * sent synchronously on the event thread through invokeAndWait. Focus changes arrive
 * asynchronously, so await polls for them. The frame is disposed after every test.
 */
package com.solvalio.pdf.annotations.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.annotations.components.PushButtonComponent;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.common.JavaScriptEnabler;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.ChoiceField;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.ViewerKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FieldComponentsTest {
	/**
	 * Widget entries shared by every widget below: the parent page 3 0 R, annotation flag 4 and a
	 * default appearance string.
	 */
	private static final String W = "/Type /Annot /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) "; //$NON-NLS-1$
	/**
	 * Set by open() and disposed in close() after each test.
	 */
	private JFrame frame;

	/** Each kind of field, and push buttons that reset the form, hide the check box and run a script. */
	private static byte[] form() {
		// The first list names the form's fields and the second the page's Annots. Objects are
		// numbered from 5 in argument order: name 5, agree 6, the radio group size 7 with kids 8
		// and 9, colour 10, pets 11, the push buttons reset 12, hide 13 and js 14, and note 15.
		// The group 7 is a field but not an annotation, and its kids are annotations but not
		// listed fields. By the PDF field flags, Ff 49152 marks a radio group that does not toggle
		// to off, 131072 a combo box, 2097152 a multi-select list, 65536 a push button and 4096 a
		// multi-line text field.
		return FormPdf.pdf("5 0 R 6 0 R 7 0 R 10 0 R 11 0 R 12 0 R 13 0 R 14 0 R 15 0 R", "5 0 R 6 0 R 8 0 R 9 0 R 10 0 R 11 0 R 12 0 R 13 0 R 14 0 R 15 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Tx /T (name) /Rect [72 700 272 720] /DV (dflt) >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /T (agree) /Rect [72 670 90 688] /V /Off /AS /Off " + FormPdf.states("Yes") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< /FT /Btn /Ff 49152 /T (size) /V /Off /Kids [8 0 R 9 0 R] >>", //$NON-NLS-1$
				"<< " + W + "/Parent 7 0 R /Rect [72 640 90 658] /AS /Off " + FormPdf.states("S") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/Parent 7 0 R /Rect [100 640 118 658] /AS /Off " + FormPdf.states("L") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Ch /Ff 131072 /T (colour) /Rect [72 600 272 620] /Opt [[(r) (Red)] [(g) (Green)]] >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Ch /Ff 2097152 /T (pets) /Rect [72 500 272 580] /Opt [(Cat) (Dog) (Fish)] /V (Dog) >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /Ff 65536 /T (reset) /Rect [300 700 400 720] /A << /S /ResetForm >> >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /Ff 65536 /T (hide) /Rect [300 670 400 690] /A << /S /Hide /T (agree) >> >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /Ff 65536 /T (js) /Rect [300 640 400 660] /A << /S /JavaScript /JS (this.getField\\(\"name\"\\).value = \"from js\";) >> >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Tx /Ff 4096 /T (note) /Rect [72 400 272 460] /V (two\\nlines) >>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Depth-first and in component order, adding a match before searching inside it, so the
	 * indexes given to find follow this order; a matching container is still searched, and nested
	 * matches come after it.
	 */
	private static <T> List<T> all(Container c, Class<T> kind, List<T> found) {
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k))
				found.add(kind.cast(k));
			if (k instanceof Container)
				all((Container) k, kind, found);
		}
		return found;
	}

	private static <T> T find(Container c, Class<T> kind, int index) {
		// Fails the test with an IndexOutOfBoundsException when fewer than index + 1 components of
		// that kind exist.
		return all(c, kind, new ArrayList<T>()).get(index);
	}

	private static void click(Component c) {
		// Sends entered, pressed, released and clicked at (5, 5) with button 1 and a click count
		// of 1, so a component listening for any of these events sees a full click; dispatchEvent
		// delivers them at once, so callers run this on the event thread.
		for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	@AfterEach
	void close() throws Exception {
		// Disposing on the event thread removes the window before the next test opens its own
		// frame.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	private PDFViewerBean open(byte[] pdf) throws Exception {
		return open(new PDFViewerBean(), pdf);
	}

	private PDFViewerBean open(PDFViewerBean viewer, byte[] pdf) throws Exception {
		// A fresh enabler is installed before every load so the script actions in these forms run.
		JavaScriptSettings.setJSEnabler(new JavaScriptEnabler());
		viewer.setIncrementalLoad(false); // the page's components are there once the file is loaded
		// The frame is built and shown on the event thread before loading, so the viewer already
		// has a visible parent when the page's components are created.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.getContentPane().add(viewer);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
		viewer.loadPDF(new ByteArrayInputStream(pdf));
		// Validating after the load lays out the page view, giving the field components their
		// sizes and positions before the tests look them up.
		SwingUtilities.invokeAndWait(() -> frame.validate());
		return viewer;
	}

	/** Waits (on the event thread) until the condition holds. */
	private static void await(BooleanSupplier condition, String what) throws Exception {
		// A one-element array lets the lambda run on the event thread hand its result back to this
		// thread.
		boolean[] met = new boolean[1];
		// Up to 150 checks with 100 ms pauses, about 15 seconds, before the assertion fails with
		// what; the sleep is 0 once the condition holds, so a met condition returns at once.
		for (int i = 0; i < 150 && !met[0]; i++) {
			SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
			Thread.sleep(met[0] ? 0 : 100);
		}
		assertTrue(met[0], what);
	}

	private static Component focused() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	@Test
	void aClickedFieldTakesTheKeysTyped() throws Exception {
		PDFViewerBean viewer = open(form());
		Container page = viewer.getPageView(1);
		SingleLineFieldEditor text = find(page, SingleLineFieldEditor.class, 0);
		ComboBoxComponent combo = find(page, ComboBoxComponent.class, 0);
		SwingUtilities.invokeAndWait(() -> click(text));
		await(() -> focused() == find(text, JTextField.class, 0), "the text field's editor has the keys"); //$NON-NLS-1$
		// The typed Z goes to the current focus owner, which the await above has made the text
		// field's inner editor.
		SwingUtilities.invokeAndWait(() -> focused().dispatchEvent(new KeyEvent(focused(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'Z')));
		// The name value is read only after the combo has the focus, that is once the text field
		// has been left.
		SwingUtilities.invokeAndWait(() -> click(combo));
		await(() -> focused() == find(combo, JComboBox.class, 0), "the combo box has the keys"); //$NON-NLS-1$
		assertEquals("Z", viewer.getDocument().getAcroForm().getField("name").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void anEditableComboBoxTakesTheKeysInItsEditor() throws Exception {
		// Ff 393216 sets both the combo and the edit flags, so the combo box has a text editor for
		// free entry.
		PDFViewerBean viewer = open(FormPdf.pdf("5 0 R 6 0 R", "5 0 R 6 0 R", "<< " + W + "/FT /Tx /T (name) /Rect [72 700 272 720] >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Ch /Ff 393216 /T (colour) /Rect [72 600 272 620] /Opt [(Red) (Green)] /V (Green) >>")); //$NON-NLS-1$ //$NON-NLS-2$
		Container page = viewer.getPageView(1);
		ComboBoxComponent combo = find(page, ComboBoxComponent.class, 0);
		SwingUtilities.invokeAndWait(() -> click(combo));
		JTextField editor = find(combo, JTextField.class, 0);
		await(() -> focused() == editor, "the combo's editor has the keys"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> {
			// selectAll makes the typed characters replace Green rather than be added to it.
			editor.selectAll();
			for (char c : "Purple".toCharArray()) //$NON-NLS-1$
				editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
		// Clicking the text field moves the focus away; isActive turning false shows the combo was
		// left.
		SwingUtilities.invokeAndWait(() -> click(find(page, SingleLineFieldEditor.class, 0)));
		await(() -> !combo.isActive(), "the combo is left"); //$NON-NLS-1$
		// The stored value is the typed text, even though Purple is not one of the options.
		assertEquals("Purple", viewer.getDocument().getAcroForm().getField("colour").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aClickOnAListBoxItemKeepsTheSelection() throws Exception {
		PDFViewerBean viewer = open(form());
		Container page = viewer.getPageView(1);
		// The list starts with Dog selected, from /V in the file.
		ListBoxComponent list = find(page, ListBoxComponent.class, 0);
		SwingUtilities.invokeAndWait(() -> click(list));
		await(() -> focused() == list.getList(), "the list has the keys"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> click(find(page, SingleLineFieldEditor.class, 0)));
		await(() -> !list.isActive(), "the list is left"); //$NON-NLS-1$
		// After the click that activates the list and the move away from it, the selection must
		// still be exactly Dog.
		assertEquals(Arrays.asList("Dog"), ((ChoiceField) viewer.getDocument().getAcroForm().getField("pets")).getValues()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aMultiLineFieldShowsAndKeepsWhatIsTyped() throws Exception {
		PDFViewerBean viewer = open(form());
		Container page = viewer.getPageView(1);
		MultiLineFieldEditor note = find(page, MultiLineFieldEditor.class, 0);
		SwingUtilities.invokeAndWait(() -> click(note));
		javax.swing.text.JTextComponent area = find(note, javax.swing.text.JTextComponent.class, 0);
		await(() -> focused() == area, "the multi-line editor has the keys"); //$NON-NLS-1$
		// The \n escape in the PDF string (two\nlines) must reach the editor as a real newline.
		assertEquals("two\nlines", area.getText(), "the editor opens on the field's text"); //$NON-NLS-1$ //$NON-NLS-2$
		// the appearance's text is not drawn under the open editor as well
		BufferedImage under = new BufferedImage(note.getWidth(), note.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = under.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, under.getWidth(), under.getHeight());
		SwingUtilities.invokeAndWait(() -> note.paintComponent(g));
		// Index i walks the image row by row: x = i % width and y = i / width.
		for (int i = 0; i < under.getWidth() * under.getHeight(); i++)
			assertEquals(Color.white.getRGB(), under.getRGB(i % under.getWidth(), i / under.getWidth()), "under the editor"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'Z')));
		// the open editor draws its text
		ViewerKit.settle();
		BufferedImage shown = ViewerKit.shot(note);
		// Counts pixels whose low byte, the blue channel, is below 100 inside a 4-pixel margin
		// that skips the border; more than 10 of them means text was drawn.
		int dark = 0;
		for (int x = 4; x < shown.getWidth() - 4; x++)
			for (int y = 4; y < shown.getHeight() - 4; y++)
				dark += (shown.getRGB(x, y) & 0xFF) < 100 ? 1 : 0;
		assertTrue(dark > 10, "text pixels: " + dark); //$NON-NLS-1$
		// a click elsewhere stores the text and closes the editor, leaving the keys to the field clicked
		SingleLineFieldEditor text = find(page, SingleLineFieldEditor.class, 0);
		SwingUtilities.invokeAndWait(() -> click(text));
		await(() -> focused() == find(text, JTextField.class, 0), "the text field's editor has the keys"); //$NON-NLS-1$
		assertFalse(note.isActive());
		String value = viewer.getDocument().getAcroForm().getField("note").getValue(); //$NON-NLS-1$
		// The check does not fix where Z was inserted, only that it is present and the value still
		// ends with lines.
		assertTrue(value.contains("Z") && value.endsWith("lines"), value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void anOpenEditorShowsAValueSetByAScript() throws Exception {
		PDFViewerBean viewer = open(form());
		Container page = viewer.getPageView(1);
		SingleLineFieldEditor text = find(page, SingleLineFieldEditor.class, 0);
		SwingUtilities.invokeAndWait(() -> click(text));
		JTextField editor = find(text, JTextField.class, 0);
		await(() -> focused() == editor, "the text field's editor has the keys"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'Z')));
		// In tree order the third push button is js, object 14, whose script sets name to "from
		// js"; clicking it also takes the focus from the open editor.
		SwingUtilities.invokeAndWait(() -> click(all(page, PushButtonComponent.class, new ArrayList<PushButtonComponent>()).get(2)));
		await(() -> !text.isActive(), "the editor is left"); //$NON-NLS-1$
		// Neither the open editor nor the stored value keeps the typed Z once the script has set
		// the field.
		assertEquals("from js", editor.getText()); //$NON-NLS-1$
		assertEquals("from js", viewer.getDocument().getAcroForm().getField("name").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A script action adding the word to the field log. */
	private static String log(String word) {
		// Each run appends the word and a space to the log field, so the log's final value lists
		// the triggers in the order they fired; the backslashes escape parentheses inside the PDF
		// string literal.
		return "<< /S /JavaScript /JS (getField\\('log'\\).value += '" + word + " ';) >>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aButtonRunsItsMouseTriggersAndATextFieldItsFocusTriggers() throws Exception {
		// the button's enter action gives it a mouse-up action by script
		String setUp = "<< /S /JavaScript /JS (getField\\('btn'\\).setAction\\('MouseUp', \"getField\\('log'\\).value += 'U ';\"\\);) /Next " + log("E") + " >>"; //$NON-NLS-1$ //$NON-NLS-2$
		// Objects 5 to 9 are log, btn, name, box and next, and each is both a field and an
		// annotation. The PDF additional-action keys used are /E enter, /X exit, /D mouse down, /U
		// mouse up, /Fo focus and /Bl blur, while /A on box is its click action.
		PDFViewerBean viewer = open(FormPdf.pdf("5 0 R 6 0 R 7 0 R 8 0 R 9 0 R", "5 0 R 6 0 R 7 0 R 8 0 R 9 0 R", "<< " + W + "/FT /Tx /T (log) /Rect [72 400 272 420] /V () >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Btn /Ff 65536 /T (btn) /Rect [300 700 400 720] /AA << /E " + setUp + " /X " + log("X") + " /D " + log("D") + " >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"<< " + W + "/FT /Tx /T (name) /Rect [72 700 272 720] /AA << /Fo " + log("Fo") + " /Bl " + log("Bl") + " >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"<< " + W + "/FT /Btn /T (box) /Rect [72 600 92 620] /A " + log("cA") + " /AA << /Fo " + log("cFo") + " /Bl " + log("cBl") + " /U " + log("cU") + " >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"<< " + W + "/FT /Tx /T (next) /Rect [72 650 272 670] /AA << /Fo " + log("nFo") + " >> >>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Container page = viewer.getPageView(1);
		// Index 1 is the name field, which has the Fo and Bl triggers; log is index 0 and next
		// index 2.
		SingleLineFieldEditor text = find(page, SingleLineFieldEditor.class, 1);
		SwingUtilities.invokeAndWait(() -> click(text));
		await(() -> focused() == find(text, JTextField.class, 0), "the text field's editor has the keys"); //$NON-NLS-1$
		PushButtonComponent button = find(page, PushButtonComponent.class, 0);
		SwingUtilities.invokeAndWait(() -> {
			click(button);
			// The exit event lands at x 500, outside the button, with no button held, so the X
			// trigger runs after the click's D and the U script installed by E.
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 500, 5, 0, false, MouseEvent.NOBUTTON));
		});
		await(() -> !text.isActive(), "the text field is left"); //$NON-NLS-1$
		// a check box runs its actions on the click and keeps the focus from its press (Space toggles it) until the text field takes it
		CheckBoxWidget box = find(page, CheckBoxWidget.class, 0);
		SwingUtilities.invokeAndWait(() -> click(box));
		await(() -> focused() == box, "the check box has the focus"); //$NON-NLS-1$
		// The Space press goes to the box itself, which the await above made the focus owner.
		SwingUtilities.invokeAndWait(() -> focused().dispatchEvent(new KeyEvent(focused(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ')));
		assertFalse(box.isChecked());
		SwingUtilities.invokeAndWait(() -> click(text));
		await(() -> focused() == find(text, JTextField.class, 0), "the text field is entered again"); //$NON-NLS-1$
		// from one text field into the next: the one left has lost the focus before the next takes it
		SingleLineFieldEditor next = find(page, SingleLineFieldEditor.class, 2);
		SwingUtilities.invokeAndWait(() -> click(next));
		await(() -> focused() == find(next, JTextField.class, 0), "the next text field has the keys"); //$NON-NLS-1$
		// Expected order: Fo on entering name; E, D, U and X from the button; Bl when name is
		// left; cA, cU, cFo and cBl from the check box up to the return to name; Fo and Bl for
		// name again; and nFo last for next.
		assertEquals("Fo E D U X Bl cA cU cFo cBl Fo Bl nFo ", viewer.getDocument().getAcroForm().getField("log").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void spaceLeavesAReadOnlyCheckBoxAndRadioButtonOfTheNotesBeanAsTheyAre() throws Exception {
		// The notes bean is opened through the same path as the viewer. By the PDF field flags, Ff
		// 1 makes the check box read-only and 49153 is the radio group flags plus read-only. The
		// field list names 5 and the group 6, while Annots holds 5 and the group's kid 7.
		PDFViewerBean notes = open(new PDFNotesBean(), FormPdf.pdf("5 0 R 6 0 R", "5 0 R 7 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /Ff 1 /T (agree) /Rect [72 670 90 688] /V /Off /AS /Off " + FormPdf.states("Yes") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< /FT /Btn /Ff 49153 /T (size) /V /Off /Kids [7 0 R] >>", //$NON-NLS-1$
				"<< " + W + "/Parent 6 0 R /Rect [72 640 90 658] /AS /Off " + FormPdf.states("S") + " >>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Both buttons get a click and a Space press, and neither may end up checked.
		for (ButtonWidget button : Arrays.asList(find(notes.getPageView(1), CheckBoxWidget.class, 0), find(notes.getPageView(1), RadioButtonWidget.class, 0))) {
			SwingUtilities.invokeAndWait(() -> click(button));
			await(() -> focused() == button, "the button has the focus"); //$NON-NLS-1$
			SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ')));
			assertFalse(button.isChecked());
		}
		// The stored values stay Off, the /V given in the file.
		assertEquals("Off", notes.getDocument().getAcroForm().getField("agree").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Off", notes.getDocument().getAcroForm().getField("size").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void fieldsAreFilledInTheViewerAndButtonsRunTheirActions() throws Exception {
		PDFViewerBean viewer = open(form());
		// Runs wholly on the event thread, so each click and its handlers finish before the next
		// line; checked exceptions are rethrown as AssertionError because the Runnable cannot
		// throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				Container page = viewer.getPageView(1);
				AcroForm form = viewer.getDocument().getAcroForm();
				// the text field sits where its rectangle is: 72 points from the page's top left
				SingleLineFieldEditor text = find(page, SingleLineFieldEditor.class, 0);
				assertEquals(text.getX(), text.getY());

				click(text);
				JTextField editor = find(text, JTextField.class, 0);
				editor.setText("Bob"); //$NON-NLS-1$
				// postActionEvent notifies the editor's action listeners as pressing Enter would.
				editor.postActionEvent();
				click(find(page, CheckBoxWidget.class, 0));
				// RadioButtonWidget index 1 is the second kid, object 9, whose on state is L.
				click(find(page, RadioButtonWidget.class, 1));
				ComboBoxComponent combo = find(page, ComboBoxComponent.class, 0);
				click(combo);
				// Index 1 picks Green, which is stored as its export value g from the [(g)
				// (Green)] pair.
				find(combo, JComboBox.class, 0).setSelectedIndex(1);
				ListBoxComponent list = find(page, ListBoxComponent.class, 0);
				click(list);
				JList jlist = find(list, JList.class, 0);
				jlist.setSelectedIndices(new int[] { 0, 2 });
				// focusLost is called directly with a synthetic event, so the selection of Cat and
				// Fish (indexes 0 and 2) is stored without moving the focus.
				list.focusLost(new FocusEvent(jlist, FocusEvent.FOCUS_LOST, false, null));

				assertEquals("Bob", ((TextField) form.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("Yes", ((com.solvalio.pdf.form.CheckBoxField) form.getField("agree")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("L", ((RadioButtonGroupField) form.getField("size")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("g", ((ChoiceField) form.getField("colour")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals(Arrays.asList("Cat", "Fish"), ((ChoiceField) form.getField("pets")).getValues()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				List<PushButtonComponent> buttons = all(page, PushButtonComponent.class, new ArrayList<PushButtonComponent>());
				// The first push button is reset, object 12, whose ResetForm has no /Fields: name
				// goes back to its /DV dflt, and agree and size go to Off.
				click(buttons.get(0));
				assertEquals("dflt", ((TextField) form.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("Off", ((com.solvalio.pdf.form.CheckBoxField) form.getField("agree")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("Off", ((RadioButtonGroupField) form.getField("size")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				// the text field spans its rectangle at the page's scale and draws the value it has now
				assertEquals(200 * ((LayoutConstants) page).getScale(), text.getWidth(), 2);
				BufferedImage image = new BufferedImage(text.getWidth(), text.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				// The component's own painting on a white image must show dark pixels for the
				// reset value dflt.
				text.paintComponent(g);
				g.dispose();
				int dark = 0;
				for (int i = 0; i < image.getWidth() * image.getHeight(); i++)
					dark += (image.getRGB(i % image.getWidth(), i / image.getWidth()) & 0xFF) < 100 ? 1 : 0;
				assertTrue(dark > 10, "value pixels: " + dark); //$NON-NLS-1$

				FormField agree = form.getField("agree"); //$NON-NLS-1$
				assertFalse(((FormWidget) agree.getWidgets().get(0)).isHidden());
				// The second button, object 13, runs a Hide action on agree, which must hide
				// agree's first widget.
				click(buttons.get(1));
				assertTrue(((FormWidget) agree.getWidgets().get(0)).isHidden());

				// The third button, object 14, runs the script that sets name.
				click(buttons.get(2));
				assertEquals("from js", ((TextField) form.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
