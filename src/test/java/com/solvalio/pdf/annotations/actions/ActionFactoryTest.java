/*
 * Builds a one-page PDF in memory that holds a text field, a check box and one link annotation for
 * each action dictionary in ACTIONS. It then checks what ActionFactory makes of each action and
 * what FormSubmitter produces from a submit action. Numbering is positional: the two fields are
 * objects 5 and 6, and the link for ACTIONS[i] is object 7 + i, which is also index 2 + i in the
 * page's Annots array. The first test reads the typed action objects back; the second fills the
 * fields and compares the HTML, XFDF and FDF submission data.
 */
package com.solvalio.pdf.annotations.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdf.form.acroform.FormSubmitter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.NamedAction;
import com.solvalio.pdfViewer.actions.ResetForm;
import com.solvalio.pdfViewer.actions.SubmitFormAction;
import com.solvalio.pdfViewer.actions.URLAction;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ActionFactoryTest {
	/**
	 * Widget entries shared by both fields: the parent page reference 3 0 R, annotation flag 4 and
	 * a default appearance string; each field adds its own type, name and rectangle.
	 */
	private static final String W = "/Type /Annot /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) "; //$NON-NLS-1$
	/**
	 * The tests reach each action by its index in this array, so the order must not change; the
	 * last entry, a Thread action, is expected to produce no action object at all.
	 */
	private static final String[] ACTIONS = { //
			"<< /S /GoTo /D [3 0 R /XYZ 10 20 2] /Next << /S /Named /N /NextPage >> >>", //$NON-NLS-1$
			"<< /S /GoToR /F (other.pdf) /D [4 /Fit] >>", //$NON-NLS-1$
			"<< /S /URI /URI (http://localhost/x) >>", //$NON-NLS-1$
			"<< /S /Launch /F << /F (run.txt) >> >>", //$NON-NLS-1$
			"<< /S /JavaScript /JS (app.alert\\(1\\);) >>", //$NON-NLS-1$
			"<< /S /Hide /T [(name) (agree)] /H false >>", //$NON-NLS-1$
			"<< /S /ResetForm /Fields [(name)] /Flags 1 >>", //$NON-NLS-1$
			"<< /S /SubmitForm /F (http://localhost/submit) /Fields [(name)] /Flags 4 >>", //$NON-NLS-1$
			"<< /S /Thread >>" }; //$NON-NLS-1$

	private static PdfDocument document() throws Exception {
		// The two form fields take the first two slots, so the links for ACTIONS start at
		// objects[2].
		String[] objects = new String[2 + ACTIONS.length];
		objects[0] = "<< " + W + "/FT /Tx /T (name) /Rect [72 700 272 720] >>"; //$NON-NLS-1$ //$NON-NLS-2$
		objects[1] = "<< " + W + "/FT /Btn /T (agree) /Rect [72 670 90 688] /V /Off /AS /Off " + FormPdf.states("Yes") + " >>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Annots begins with the two widgets, and the first FormPdf.pdf argument lists only those
		// two as form fields, so the links are page annotations but not fields.
		StringBuilder annots = new StringBuilder("5 0 R 6 0 R"); //$NON-NLS-1$
		for (int i = 0; i < ACTIONS.length; i++) {
			objects[2 + i] = "<< /Type /Annot /Subtype /Link /Rect [0 0 10 10] /A " + ACTIONS[i] + " >>"; //$NON-NLS-1$ //$NON-NLS-2$
			// objects[k] becomes object 5 + k, so the link in objects[2 + i] is object 7 + i; for
			// example i = 0 gives 7 0 R.
			annots.append(' ').append(7 + i).append(" 0 R"); //$NON-NLS-1$
		}
		return new PdfDocument(new ByteArrayInputStream(FormPdf.pdf("5 0 R 6 0 R", annots.toString(), objects)), null); //$NON-NLS-1$
	}

	@Test
	void eachActionKindKeepsItsData() throws Exception {
		PdfDocument doc = document();
		// The two widgets come first in Annots, so index 2 + i holds the link for ACTIONS[i].
		PdfArray annots = (PdfArray) doc.getPageObject(0).getPageDictionary().get("Annots"); //$NON-NLS-1$
		Vector[] a = new Vector[ACTIONS.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = ActionFactory.createActions((PdfDictionary) annots.get(2 + i), doc);
		}
		// The destination [3 0 R /XYZ 10 20 2] points at object 3, the page, so the page index is
		// 0, and the final XYZ value 2 is the zoom read back as the scale. The /Next NamedAction
		// becomes the second element of the same Vector.
		GotoPageAction go = (GotoPageAction) a[0].get(0);
		assertEquals(0, go.getPage().getPageIndex());
		assertEquals(2, go.getScale(), 1e-9);
		assertEquals("NextPage", ((NamedAction) a[0].get(1)).getActionName()); //$NON-NLS-1$
		assertEquals("other.pdf", ((GotoPageRemoteAction) a[1].get(0)).getFileName()); //$NON-NLS-1$
		// The remote destination gives page 4, which is a zero-based index in PDF, so the action
		// reports page number 5.
		assertEquals(5, ((GotoPageRemoteAction) a[1].get(0)).getPageNumber());
		assertEquals("http://localhost/x", ((URLAction) a[2].get(0)).getURL()); //$NON-NLS-1$
		assertEquals("run.txt", ((LaunchAction) a[3].get(0)).getFileName()); //$NON-NLS-1$
		// The escaped parentheses in the PDF string literal come back unescaped.
		assertEquals("app.alert(1);", ((JSAction) a[4].get(0)).getJavascript()); //$NON-NLS-1$
		HideShowAction show = (HideShowAction) a[5].get(0);
		assertEquals(Arrays.asList("name", "agree"), show.getFieldNames()); //$NON-NLS-1$ //$NON-NLS-2$
		// /H false makes this a show action, not a hide action.
		assertFalse(show.isHide());
		ResetForm reset = (ResetForm) a[6].get(0);
		assertEquals(Arrays.asList("name"), reset.getFields()); //$NON-NLS-1$
		assertEquals(1, reset.getFlags());
		assertEquals("http://localhost/submit", ((SubmitFormAction) a[7].get(0)).getSubmitURL().toString()); //$NON-NLS-1$
		// For the Thread action, ActionFactory returns an empty Vector rather than failing.
		assertTrue(a[8].isEmpty());
		// a reset without fields resets the whole form
		PdfDictionary all = new PdfDictionary();
		all.put("S", new com.solvalio.pdf.objects.PdfName("ResetForm")); //$NON-NLS-1$ //$NON-NLS-2$
		// A dictionary holding only /S gives null fields rather than an empty list, which is the
		// whole-form case.
		assertNull(((ResetForm) ActionFactory.createAction(all, doc)).getFields());
	}

	@Test
	void submittedDataHoldsTheChosenFieldsInTheChosenFormat() throws Exception {
		PdfDocument doc = document();
		AcroFormImpl form = (AcroFormImpl) doc.getAcroForm();
		((TextField) form.getField("name")).setValue("Ann Lee"); //$NON-NLS-1$ //$NON-NLS-2$
		((com.solvalio.pdf.form.CheckBoxField) form.getField("agree")).setValue("Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		PdfArray annots = (PdfArray) doc.getPageObject(0).getPageDictionary().get("Annots"); //$NON-NLS-1$
		// annots.get(9) is the link for ACTIONS[7], the SubmitForm action with /Fields [(name)]
		// and /Flags 4.
		SubmitFormAction html = (SubmitFormAction) ActionFactory.createActions((PdfDictionary) annots.get(9), doc).get(0);
		// Flag 4 selects HTML form encoding, so only the listed field is sent, URL-encoded with
		// the space turned into '+'; the checked box is left out because it is not listed.
		assertEquals("name=Ann+Lee", new String(FormSubmitter.createData(html, form), "US-ASCII")); //$NON-NLS-1$ //$NON-NLS-2$

		// Exclude (1) sends all but the listed fields; XFDF (32) and the default FDF
		SubmitFormAction xfdf = new SubmitFormAction(html.getSubmitURL(), FormSubmitter.FLAG_EXCLUDE | FormSubmitter.FLAG_XFDF);
		// Copying the field list keeps (name) as the excluded field, so only agree may appear in
		// the XFDF.
		xfdf.setFields(html.getFields());
		String x = new String(FormSubmitter.createData(xfdf, form), "UTF-8"); //$NON-NLS-1$
		assertTrue(x.contains("<field name=\"agree\">") && !x.contains("name=\"name\""), x); //$NON-NLS-1$ //$NON-NLS-2$
		// With flags 0 the data is FDF, which starts with %FDF and holds the text value as a
		// string literal.
		String fdf = new String(FormSubmitter.createData(new SubmitFormAction(html.getSubmitURL(), 0), form), "ISO-8859-1"); //$NON-NLS-1$
		assertTrue(fdf.startsWith("%FDF") && fdf.contains("(Ann Lee)"), fdf); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
