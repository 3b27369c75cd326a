package com.solvalio.pdf.annotations.widgets;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.RadioButtonField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The appearance side of a field: it redraws the widgets when the value changes, and makes new
 * widgets for a field.
 */
public class FieldAppearance {
	private final FormField2 field;

	public FieldAppearance(FormField2 field) {
		this.field = field;
	}

	/**
	 * Brings every widget's appearance in line with the field value; a widget that can't be
	 * redrawn is logged and keeps its old appearance.
	 */
	public void regenerate() {
		for (int i = 0; i < field.getWidgets().size(); i++) {
			try {
				FormWidget w = (FormWidget) field.getWidgets().get(i);
				w.fieldValueChanged();
				// the widget's component draws the appearance just written
				PdfDictionary ap = (PdfDictionary) w.getDictionary().get("AP"); //$NON-NLS-1$
				if (ap != null) {
					w.appearances = AnnotationUtil.loadAppearances(ap, w.getElementContext(), w.getElementContext() != null ? w.getElementContext().getAppearanceContext() : null);
				}
				// and shows it; an open editor takes the value unless its own event set it
				JComponent c = w.getComponent();
				AWTEvent event = EventQueue.getCurrentEvent();
				if (c instanceof ResizableAnnotationComponent && ((ResizableAnnotationComponent) c).isActive()
						&& !(event != null && event.getSource() instanceof Component && SwingUtilities.isDescendingFrom((Component) event.getSource(), c))) {
					((ResizableAnnotationComponent) c).reset();
				}
				if (c != null) {
					c.repaint();
				}
			} catch (PDFException e) {
				DebugLog.log(e);
			}
		}
	}

	/**
	 * Makes a new widget of the field at the bounds (page display space, y down from pageTop). A
	 * new radio button gets an on value no other button of the group has.
	 */
	public static FormWidget createWidget(AcroFormImpl acroForm, FormField2 field, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
		d.put("Subtype", new PdfName("Widget")); //$NON-NLS-1$ //$NON-NLS-2$
		double y = pageTop - bounds.getY() - bounds.getHeight();
		d.put("Rect", new PdfArray(new double[] { bounds.getX(), y, bounds.getMaxX(), y + bounds.getHeight() })); //$NON-NLS-1$
		d.put("F", new PdfInteger(4)); //$NON-NLS-1$
		if (rotation != 0) {
			PdfDictionary mk = new PdfDictionary();
			mk.put("R", new PdfInteger(rotation)); //$NON-NLS-1$
			d.put("MK", mk); //$NON-NLS-1$
		}
		d.put("Parent", field.getDictionary()); //$NON-NLS-1$
		FormWidget w = FormWidget.create(field, d, null, acroForm != null ? acroForm.getViewer() : null, acroForm != null ? acroForm.getAppearanceContext() : null, field.getWidgets().size(), field.getFieldFlags());
		if (w instanceof ToggleWidget && field instanceof RadioButtonField) {
			int n = field.getWidgets().size();
			String on;
			do {
				on = "Choice" + (++n); //$NON-NLS-1$
			} while (((RadioButtonField) field).getOptions().contains(on));
			((ToggleWidget) w).setOnValue(on);
		}
		w.fieldValueChanged();
		return w;
	}
}
