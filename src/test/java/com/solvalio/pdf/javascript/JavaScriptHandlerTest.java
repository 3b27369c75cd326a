package com.solvalio.pdf.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdfViewer.actions.JSAction;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class JavaScriptHandlerTest {

	@Test
	void formatKeystrokeAndCalculateScriptsRunThroughRhino() throws Exception {
		JavaScriptHandler js = new JavaScriptHandler(null);
		FormTextField amount = FormTextField.create(new AcroFormImpl(null, null), null, null, "amount", new Rectangle2D.Double(0, 0, 100, 20), 792, 0);
		Field f = js.getField(amount);

		Event format = js.runFormatAction(new JSAction("AFNumber_Format(2, 0, 0, 0, '$', true);"), f, 0, "amount", Boolean.FALSE, "1234.5"); //$NON-NLS-1$
		assertEquals("$1,234.50", format.jsGet_value());

		Event key = js.runFieldAction(new JSAction("AFNumber_Keystroke(2, 0);"), f, "amount", "12x", true); //$NON-NLS-1$
		assertFalse(key.jsGet_rc());

		amount.setValue("21");
		Event calc = js.runFieldAction(new JSAction("event.value = event.target.value * 2;"), f, "amount", amount.getValue(), true); //$NON-NLS-1$
		assertEquals("42", js.toValueString(calc.jsGet_value()));

		assertThrows(PDFException.class, () -> js.execute(new JSAction("this is not javascript"), js.createEvent(new java.util.Hashtable()), "bad")); //$NON-NLS-1$
	}
}
