package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A push button that shows an image the user picks (an image field): its widgets lay out the
 * icon only.
 */
public class ImageField extends PushButtonFormField {
	protected ImageField(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext ac, ElementContext ec, int type, int rowIndex, RenderContext rc) throws PDFException {
		super(acroForm, parent, pdict, ac, ec, type, rowIndex, rc);
	}

	public static ImageField create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, String name, Rectangle2D bounds, double pageTop, int rotation) throws PDFException {
		PdfDictionary d = newFieldDictionary(dict, CheckBoxField.FIELD_TYPE, name, holder(bounds, pageTop, rotation));
		d.put("Ff", new PdfInteger(FLAG_PUSH_BUTTON)); //$NON-NLS-1$
		PdfDictionary mk = new PdfDictionary();
		mk.put("TP", new PdfInteger(1)); //$NON-NLS-1$
		d.put("MK", mk); //$NON-NLS-1$
		ImageField f = new ImageField(acroForm, parent, d, acroForm != null ? acroForm.getAppearanceContext() : null, null, 0, 0, acroForm != null ? acroForm.getViewer() : null);
		return (ImageField) register(acroForm, parent, f);
	}

	/**
	 * @return true when the button lays out an icon only (MK TP 1), as image fields do
	 */
	public boolean isImageField() {
		try {
			PdfDictionary mk = (PdfDictionary) (getWidgets().isEmpty() ? fieldDict : ((PushButtonWidget) getWidgets().get(0)).getDictionary()).get("MK"); //$NON-NLS-1$
			return mk != null && mk.get("TP") != null && mk.get("TP").intValue() == 1; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * Shows the image on every widget of the field.
	 */
	public void setImage(BufferedImage image) {
		for (int i = 0; i < getWidgets().size(); i++) {
			((PushButtonWidget) getWidgets().get(i)).setNormalImage(image);
		}
		markDirty();
	}
}
