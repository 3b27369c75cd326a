package com.solvalio.pdf.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.JavaScriptEnabler;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.form.acroform.FormPdf;
import com.solvalio.pdfViewer.actions.JSAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class JavaScriptHandlerTest {
	private static final String W = "/Type /Annot /Subtype /Widget /P 3 0 R /F 4 /DA (/Helv 12 Tf 0 g) "; //$NON-NLS-1$

	private static String js(String script) {
		return "<< /S /JavaScript /JS (" + script.replace("(", "\\(").replace(")", "\\)") + ") >>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Test
	void formatKeystrokeValidateAndCalculateScriptsRunThroughRhino() throws Exception {
		// total (7) is in the calculation order
		byte[] pdf = FormPdf.pdf("5 0 R 6 0 R 7 0 R] /CO [7 0 R", "5 0 R 6 0 R 7 0 R", //$NON-NLS-1$ //$NON-NLS-2$
				"<< " + W + "/FT /Tx /T (amount) /Rect [72 700 272 720] /AA << /F " + js("AFNumber_Format(2, 0, 0, 0, \"$\", true);") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " /K " + js("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);") + " >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"<< " + W + "/FT /Tx /T (qty) /Rect [72 670 272 690] /AA << /V " + js("event.rc = event.value <= 10;") + " >> >>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"<< " + W + "/FT /Tx /T (total) /Rect [72 640 272 660] /AA << /C " //$NON-NLS-1$ //$NON-NLS-2$
						+ js("event.value = this.getField(\"amount\").value * this.getField(\"qty\").value;") + " >> >>"); //$NON-NLS-1$ //$NON-NLS-2$
		JavaScriptSettings.setJSEnabler(new JavaScriptEnabler());
		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf), null);
		AcroForm form = doc.getAcroForm();
		TextField amount = (TextField) form.getField("amount"), qty = (TextField) form.getField("qty"), total = (TextField) form.getField("total"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		amount.setValue("1234.5"); //$NON-NLS-1$
		amount.setValue("12x"); // refused by the keystroke script //$NON-NLS-1$
		qty.setValue("11"); // refused by the validate script //$NON-NLS-1$
		qty.setValue("2"); //$NON-NLS-1$
		assertEquals("1234.5", amount.getValue()); //$NON-NLS-1$
		assertEquals("2", qty.getValue()); //$NON-NLS-1$
		assertEquals("2469", total.getValue()); //$NON-NLS-1$

		// the appearance shows the formatted value
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveToStream(out);
		assertTrue(out.toString("ISO-8859-1").contains("($1,234.50) Tj")); //$NON-NLS-1$ //$NON-NLS-2$

		JavaScriptHandler js = doc.getJavaScriptEngine();
		assertThrows(PDFException.class, () -> js.execute(new JSAction("this is not javascript"), js.createEvent(new Hashtable()), "bad")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
