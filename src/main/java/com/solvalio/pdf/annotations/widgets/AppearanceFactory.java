package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.AnnotationData;

import java.awt.geom.Rectangle2D;

/**
 * Makes the paintable appearances of form XObjects.
 */
public class AppearanceFactory {
	/**
	 * @return an empty appearance of the rectangle's size, the start of a new appearance stream
	 */
	public static AnnotationData create(Rectangle2D rect, String state, AppearanceContext ac) {
		PdfStreamObject form = new PdfStreamObject();
		form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("BBox", new PdfArray(new double[] { 0, 0, rect.getWidth(), rect.getHeight() })); //$NON-NLS-1$
		form.setData(new byte[0]);
		return new AnnotationData(form, ac);
	}

	/**
	 * @return the appearance of an existing form XObject (an icon of a button)
	 */
	public AnnotationData b(PdfStreamObject form, AppearanceContext ac) {
		return new AnnotationData(form, ac);
	}
}
