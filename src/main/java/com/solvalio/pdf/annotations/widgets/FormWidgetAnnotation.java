package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Vector;

/**
 * Base of the choice widgets (combo box, list box): they rebuild their appearance from the
 * field's options and values.
 */
public abstract class FormWidgetAnnotation extends FormWidget {
	public FormWidgetAnnotation(double zoom, FormField2 field, ElementContext context) {
		super(zoom, field, context);
	}

	/**
	 * Rebuilds the normal appearance from the field value.
	 *
	 * @param appearanceChanged
	 *            true when the whole appearance (not only the value) must be written again
	 */
	public abstract void refreshAppearance(boolean appearanceChanged) throws PDFException;

	/**
	 * @return the content operators of the appearance for the selected values; the base keeps the
	 *         existing operators
	 */
	protected Vector buildContentStream(Vector selected, double width, double height, Vector existingOperands) {
		return existingOperands;
	}

	/**
	 * Writes the operators as the normal appearance of the widget dictionary; a widget that builds
	 * its appearance in one step rebuilds it.
	 */
	public void writeAppearance(PdfDictionary descriptor, PdfDictionary resources, Vector operands, boolean existingAppearanceStream) throws PDFException {
		refreshAppearance(!existingAppearanceStream);
	}

	/**
	 * Fits the font size to the widget.
	 */
	public void updateFontSize() {
	}

	/**
	 * @return the kind of choice widget, for labels
	 */
	public String getWidgetType() {
		return getSubtype();
	}

	/**
	 * @return the background and border operators, under the selection of the list
	 */
	protected Vector buildSelectionContent(double width, double height) throws PDFException {
		return buildBaseContent(width, height);
	}

	protected void writeResources(com.solvalio.pdf.objects.PdfStreamObject stream, PdfDictionary resources) throws PDFException {
		applyResources(stream, resources);
	}

	/**
	 * Takes the operators written for the value as the widget's current appearance.
	 */
	protected void updateMarkedContent(Vector content, boolean existingAppearanceStream) {
		applyContents(content, existingAppearanceStream);
	}
}
