package com.solvalio.pdf.form.acroform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.annotations.widgets.ToggleWidget;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfViewer.ViewerKit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class FormFieldsTest {
	private static final String W = "/Type /Annot /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) "; //$NON-NLS-1$

	/** A form with a field of each kind. */
	static byte[] form() {
		return FormPdf.pdf("5 0 R 6 0 R 7 0 R 10 0 R 11 0 R 12 0 R", "5 0 R 6 0 R 8 0 R 9 0 R 10 0 R 11 0 R 12 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Tx /T (name) /MaxLen 5 /Rect [72 700 272 720] /V (Ann) /DV (dflt) >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /T (agree) /Rect [72 670 90 688] /V /Off /AS /Off " + FormPdf.states("Yes") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< /FT /Btn /Ff 49152 /T (size) /V /Off /Kids [8 0 R 9 0 R] >>", //$NON-NLS-1$
				"<< " + W + "/Parent 7 0 R /Rect [72 640 90 658] /AS /Off " + FormPdf.states("S") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/Parent 7 0 R /Rect [100 640 118 658] /AS /Off " + FormPdf.states("L") + " >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Ch /Ff 131072 /T (colour) /Rect [72 600 272 620] /V (g) /Opt [[(r) (Red)] [(g) (Green)]] >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Ch /Ff 2097152 /T (pets) /Rect [72 500 272 580] /Opt [(Cat) (Dog) (Fish)] >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Btn /Ff 65536 /T (go) /Rect [300 700 400 720] /MK << /CA (Reset) >> /A << /S /ResetForm >> >>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static PdfDocument load(byte[] pdf) throws Exception {
		return new PdfDocument(new ByteArrayInputStream(pdf), null);
	}

	static byte[] save(PdfDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		return out.toByteArray();
	}

	@Test
	void eachFieldKindIsFilledSavedAndReadBack() throws Exception {
		PdfDocument doc = load(form());
		AcroForm form = doc.getAcroForm();
		assertEquals(6, form.getFieldList().size());
		((TextField) form.getField("name")).setValue("Annabel"); //$NON-NLS-1$ //$NON-NLS-2$
		CheckBoxField agree = (CheckBoxField) form.getField("agree"); //$NON-NLS-1$
		agree.setValue("Yes"); //$NON-NLS-1$
		RadioButtonGroupField size = (RadioButtonGroupField) form.getField("size"); //$NON-NLS-1$
		assertEquals(Arrays.asList("S", "L"), size.getOptions()); //$NON-NLS-1$ //$NON-NLS-2$
		size.setValue("L"); //$NON-NLS-1$
		ComboBoxField colour = (ComboBoxField) form.getField("colour"); //$NON-NLS-1$
		colour.setValue("g"); //$NON-NLS-1$
		ListBoxField pets = (ListBoxField) form.getField("pets"); //$NON-NLS-1$
		pets.selectOption("Cat"); //$NON-NLS-1$
		pets.selectOption("Fish"); //$NON-NLS-1$

		byte[] saved = save(doc);
		AcroForm back = load(saved).getAcroForm();
		assertEquals("Annab", ((TextField) back.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Yes", ((CheckBoxField) back.getField("agree")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("L", ((RadioButtonGroupField) back.getField("size")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("g", ((ComboBoxField) back.getField("colour")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Cat", "Fish"), ((ListBoxField) back.getField("pets")).getValues()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// the appearances show the values
		String text = new String(saved, "ISO-8859-1"); //$NON-NLS-1$
		assertTrue(text.contains("(Annab) Tj"), text); //$NON-NLS-1$
		assertTrue(text.contains("(Green) Tj"), text); //$NON-NLS-1$
		assertTrue(text.contains("/AS /L"), text); //$NON-NLS-1$
	}

	@Test
	void valueRulesOfTheFieldKindsAndReset() throws Exception {
		AcroForm form = load(form()).getAcroForm();
		// a value without an appearance gets one when the field is loaded, the text inside the box
		FormWidget name = (FormWidget) form.getField("name").getWidgets().get(0); //$NON-NLS-1$
		Matcher td = Pattern.compile("([-\\d.]+) Td\\s+\\(Ann\\) Tj").matcher(new String(name.getAppearanceStream().getData())); //$NON-NLS-1$
		assertTrue(td.find());
		double y = Double.parseDouble(td.group(1));
		assertTrue(y > 0 && y + 12 < 20, td.group());
		assertTrue(new String(((FormWidget) form.getField("colour").getWidgets().get(0)).getAppearanceStream().getData()).contains("(Green) Tj")); //$NON-NLS-1$ //$NON-NLS-2$
		CheckBoxField agree = (CheckBoxField) form.getField("agree"); //$NON-NLS-1$
		agree.setValue("Maybe"); //$NON-NLS-1$
		assertEquals("Off", agree.getValue()); //$NON-NLS-1$
		agree.setValue("Yes"); //$NON-NLS-1$
		assertEquals("Yes", ((ToggleWidget) agree.getWidgets().get(0)).getAppearanceState()); //$NON-NLS-1$

		// one button of a group is on; with NoToggleToOff it cannot be switched off
		RadioButtonField size = (RadioButtonField) form.getField("size"); //$NON-NLS-1$
		size.setValue("S"); //$NON-NLS-1$
		size.setValue("L"); //$NON-NLS-1$
		assertEquals("Off", ((ToggleWidget) size.getWidgets().get(0)).getAppearanceState()); //$NON-NLS-1$
		assertEquals("L", ((ToggleWidget) size.getWidgets().get(1)).getAppearanceState()); //$NON-NLS-1$
		size.setValue("Off"); //$NON-NLS-1$
		assertEquals("L", size.getValue()); //$NON-NLS-1$

		ComboBoxField colour = (ComboBoxField) form.getField("colour"); //$NON-NLS-1$
		colour.setValue("r"); //$NON-NLS-1$
		assertEquals("Red", colour.getDisplayValue(colour.getValue())); //$NON-NLS-1$
		assertFalse(((PushButtonFormField) form.getField("go")).shouldExport(true)); //$NON-NLS-1$

		form.resetFields();
		assertEquals("dflt", ((TextField) form.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Off", agree.getValue()); //$NON-NLS-1$
		assertNull(colour.getValue());
	}

	@Test
	void fdfAndXfdfCarryFieldValuesAndComments() throws Exception {
		PdfDocument doc = load(form());
		((TextField) doc.getAcroForm().getField("name")).setValue("A(b)c"); //$NON-NLS-1$ //$NON-NLS-2$
		((CheckBoxField) doc.getAcroForm().getField("agree")).setValue("Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation("a square", null); //$NON-NLS-1$
		square.setBounds(100, 100, 100, 50);
		square.setName("sq1"); //$NON-NLS-1$
		doc.getPageObject(0).addAnnotation(square);

		AcroFormImpl acroForm = (AcroFormImpl) doc.getAcroForm();
		ByteArrayOutputStream fdf = new ByteArrayOutputStream(), xfdf = new ByteArrayOutputStream(), comments = new ByteArrayOutputStream(), xcomments = new ByteArrayOutputStream();
		acroForm.exportAsFDF(fdf, "form.pdf", false); //$NON-NLS-1$
		acroForm.exportAsXFDF(xfdf, "form.pdf", false); //$NON-NLS-1$
		doc.exportFdf(comments, "form.pdf"); //$NON-NLS-1$
		doc.exportXfdf(xcomments, "form.pdf"); //$NON-NLS-1$

		for (int i = 0; i < 2; i++) {
			PdfDocument other = load(form());
			if (i == 0) {
				((AcroFormImpl) other.getAcroForm()).importFDF(new ByteArrayInputStream(fdf.toByteArray()));
				other.importFdf(new ByteArrayInputStream(comments.toByteArray()));
			} else {
				((AcroFormImpl) other.getAcroForm()).importXFDF(new ByteArrayInputStream(xfdf.toByteArray()));
				other.importXfdf(new ByteArrayInputStream(xcomments.toByteArray()));
			}
			AcroForm back = load(save(other)).getAcroForm();
			assertEquals("A(b)c", ((TextField) back.getField("name")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("Yes", ((CheckBoxField) back.getField("agree")).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
			Annotation2 sq = (Annotation2) other.getAnnotationsOnPage(1).lastElement();
			assertTrue(sq instanceof SquareAnnotation);
			assertEquals("sq1", sq.getName()); //$NON-NLS-1$
			assertEquals("a square", sq.getContents()); //$NON-NLS-1$
			assertEquals(square.getRectangle(), sq.getRectangle());
		}
	}

	@Test
	void flattenDrawsTheFieldsAndThenTheCommentsIntoThePage() throws Exception {
		PdfDocument doc = load(form());
		SquareAnnotation square = new SquareAnnotation("a square", null); //$NON-NLS-1$
		square.setBounds(100, 100, 100, 50);
		doc.getPageObject(0).addAnnotation(square);
		doc.flattenForm(false, true);
		assertEquals(Arrays.asList(square), doc.getAnnotationsOnPage(1));
		assertNull(doc.getAcroForm());
		doc.flattenForm(true, false);
		PdfDocument back = load(save(doc));
		assertTrue(back.getAnnotationsOnPage(1).isEmpty());
		// the text field's value and the square's red border are drawn by the page itself
		BufferedImage image = ((Page) back.getPageObject(0)).renderImage(72);
		int dark = 0;
		for (int i = 0; i < 200 * 20; i++)
			dark += (image.getRGB(72 + i % 200, 72 + i / 200) & 0xFF) < 100 ? 1 : 0;
		assertTrue(dark > 20, "text pixels: " + dark); //$NON-NLS-1$
		assertEquals(0xFF0000, image.getRGB(150, 642) & 0xFFFFFF);
		// what the page draws are form XObjects, as other readers need them
		PdfDictionary xobjects = (PdfDictionary) ((PdfDictionary) ((Page) back.getPageObject(0)).getPageDictionary().get("Resources")).get("XObject"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String key : xobjects.keySet())
			assertEquals("Form", ((PdfName) ((PdfDictionary) xobjects.get(key)).get("Subtype")).getName(), key); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aFieldWithoutItsOwnDaTakesTheFormsDa() throws Exception {
		PdfDocument doc = load(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R /AcroForm 4 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [5 0 R] >>", "<< /Fields [5 0 R] /DA (/Cour 9 Tf 1 0 0 rg) >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Annot /Subtype /Widget /P 3 0 R /F 4 /FT /Tx /T (name) /Rect [72 700 272 720] /V (Ann) >>")); //$NON-NLS-1$
		FormWidget name = (FormWidget) doc.getAcroForm().getField("name").getWidgets().get(0); //$NON-NLS-1$
		assertEquals(java.awt.Color.red, name.getTextColor());
		assertTrue(new String(name.getAppearanceStream().getData()).contains("/Cour 9 Tf"), new String(name.getAppearanceStream().getData())); //$NON-NLS-1$
	}

	/** The pixels that differ between two renderings at 72 dpi, in the box of the check box. */
	private static int differ(BufferedImage a, BufferedImage b) {
		int n = 0;
		for (int i = 0; i < 18 * 18; i++)
			n += Math.abs((a.getRGB(72 + i % 18, 104 + i / 18) & 0xFF) - (b.getRGB(72 + i % 18, 104 + i / 18) & 0xFF)) > 100 ? 1 : 0;
		return n;
	}

	@Test
	void aCheckedBoxShowsTheCheckMarkOfZapfDingbats() throws Exception {
		// a combo box painted before it: its appearance's clip (re W n) stays in its own appearance
		PdfDocument doc = load(FormPdf.pdf("5 0 R 6 0 R 7 0 R", "6 0 R 5 0 R 7 0 R", "<< " + W + "/FT /Btn /T (agree) /Rect [72 670 90 688] /V /Off >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Ch /Ff 131072 /T (colour) /Rect [72 600 272 620] /V (g) /Opt [[(r) (Red)] [(g) (Green)]] >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Tx /T (name) /Rect [72 700 272 720] >>")); //$NON-NLS-1$ //$NON-NLS-2$
		((CheckBoxField) doc.getAcroForm().getField("agree")).setValue("Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		((TextField) doc.getAcroForm().getField("name")).setValue("Bob"); //$NON-NLS-1$ //$NON-NLS-2$
		BufferedImage printed = ((Page) doc.getPageObject(0)).renderImage(72); // the field drawn as print draws it
		int bob = 0; // the text field's value, drawn in its box
		for (int i = 0; i < 200 * 20; i++)
			bob += (printed.getRGB(72 + i % 200, 72 + i / 200) & 0xFF) < 128 ? 1 : 0;
		assertTrue(bob > 20, "the text field's value: " + bob); //$NON-NLS-1$
		doc.flattenForm(false, true);
		BufferedImage check = ((Page) load(save(doc)).getPageObject(0)).renderImage(72);
		// the on appearance shows "4" in ZapfDingbats at 14.4 points; the "4" of a text font there
		BufferedImage four = ((Page) load(ViewerKit.pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> >>", //$NON-NLS-1$
				ViewerKit.stream("", "BT /F1 14.4 Tf 75.6 673.96 Td (4) Tj ET"))).getPageObject(0)).renderImage(72); //$NON-NLS-1$ //$NON-NLS-2$
		BufferedImage blank = ((Page) load(FormPdf.pdf("", "")).getPageObject(0)).renderImage(72); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(differ(four, blank) > 20, "the 4: " + differ(four, blank)); //$NON-NLS-1$
		assertTrue(differ(check, blank) > 20 && differ(check, four) > 20, "the check mark: " + differ(check, blank) + ", " + differ(check, four)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(differ(printed, check) < 20, "the field drawn in its box: " + differ(printed, check)); //$NON-NLS-1$
	}
}
