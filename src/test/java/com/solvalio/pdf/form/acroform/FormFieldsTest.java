package com.solvalio.pdf.form.acroform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.annotations.widgets.FieldAppearance;
import com.solvalio.pdf.annotations.widgets.ToggleWidget;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class FormFieldsTest {
	private static final Rectangle2D BOX = new Rectangle2D.Double(72, 72, 144, 20);

	@Test
	void eachFieldKindKeepsItsValueRules() throws Exception {
		AcroFormImpl form = new AcroFormImpl(null, null);

		FormTextField text = FormTextField.create(form, null, null, "name", BOX, 792, 0);
		text.setMaxLen(5);
		text.setValue("abcdefgh");
		assertEquals("abcde", text.getValue());
		text.setDefaultValue("dflt");

		CheckBoxField check = CheckBoxField.create(form, null, null, "agree", BOX, 792, 0);
		String on = ((ToggleWidget) check.getWidgets().get(0)).getOnValue();
		check.setValue(on);
		assertEquals(on, check.getValue());
		assertEquals(on, ((ToggleWidget) check.getWidgets().get(0)).getAppearanceState());
		check.setValue("NotAnOnValue");
		assertEquals("Off", check.getValue());

		RadioButtonField radio = RadioButtonField.create(form, null, null, "size", BOX, 792, 0);
		radio.setWidget(FieldAppearance.createWidget(form, radio, new Rectangle2D.Double(72, 100, 20, 20), 792, 0));
		Vector opts = radio.getOptions();
		assertEquals(2, opts.size());
		radio.setValue((String) opts.get(1));
		assertEquals("Off", ((ToggleWidget) radio.getWidgets().get(0)).getAppearanceState());
		assertEquals(opts.get(1), ((ToggleWidget) radio.getWidgets().get(1)).getAppearanceState());
		// with NoToggleToOff the selected button cannot be switched off
		radio.setValue("Off");
		assertEquals(opts.get(1), radio.getValue());

		ListBoxField list = ListBoxField.create(form, null, null, "pets", BOX, 792, 0);
		list.setOptions(new Vector(Arrays.asList("c", "d")), new Vector(Arrays.asList("Cat", "Dog")));
		list.setMultiSelect(true);
		list.selectOption("Cat");
		list.selectOption("Dog");
		assertEquals(Arrays.asList("c", "d"), list.getValues());

		ComboBoxField combo = ComboBoxField.create(form, null, null, "colour", BOX, 792, 0);
		combo.setOptions(new Vector(Arrays.asList("r", "g")), new Vector(Arrays.asList("Red", "Green")));
		combo.setValue("g");
		assertEquals("Green", combo.getDisplayValue(combo.getValue()));

		PushButtonFormField button = PushButtonFormField.create(form, null, null, "go", BOX, 792, 0);
		assertTrue(!button.shouldExport(true));

		form.resetFields();
		assertEquals("dflt", text.getValue());
		assertEquals("Off", check.getValue());
		assertNull(combo.getValue());
		assertEquals(6, form.getFieldList().size());
	}

	@Test
	void fdfAndXfdfExportImportRoundTrip() throws Exception {
		AcroFormImpl form = new AcroFormImpl(null, null);
		FormTextField text = FormTextField.create(form, null, null, "city", BOX, 792, 0);
		CheckBoxField check = CheckBoxField.create(form, null, null, "agree", BOX, 792, 0);
		String on = ((ToggleWidget) check.getWidgets().get(0)).getOnValue();
		text.setValue("Paris (France)");
		check.setValue(on);

		ByteArrayOutputStream fdf = new ByteArrayOutputStream();
		form.exportAsFDF(fdf, null, false);
		ByteArrayOutputStream xfdf = new ByteArrayOutputStream();
		form.exportAsXFDF(xfdf, null, false);

		form.resetFields();
		form.importFDF(new ByteArrayInputStream(fdf.toByteArray()));
		assertEquals("Paris (France)", text.getValue());
		assertEquals(on, check.getValue());

		form.resetFields();
		form.importXFDF(new ByteArrayInputStream(xfdf.toByteArray()));
		assertEquals("Paris (France)", text.getValue());
		assertEquals(on, check.getValue());
	}
}
