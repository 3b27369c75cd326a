/*
 * Keeps a popup's Open flag in a field and mirrors it into the dictionary once one exists. The
 * popup takes its text from its parent annotation, not from an entry of its own. updateAppearance
 * loads Open from a read dictionary, and writeDictionary writes it back, after the base entries,
 * together with a Parent reference.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdf.util.PdfUtil;

/**
 * The popup window of a markup annotation (its parent); Open says whether it shows at first.
 */
public class PopupAnnotation extends Annotation2 {
	private boolean initialOpen;

	public PopupAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
	}

	@Override
	public String getSubtype() {
		return "Popup"; //$NON-NLS-1$
	}

	@Override
	public boolean isInitialOpen() {
		return initialOpen;
	}

	@Override
	public void setInitialOpen(boolean open) {
		initialOpen = open;
		if (dictionary != null) {
			dictionary.put("Open", new PdfBoolean(open)); //$NON-NLS-1$
		}
	}

	@Override
	public String getContents() {
		// Without a parent, a popup has no contents and returns null.
		return parent != null ? parent.getContents() : null;
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		// A missing Open entry reads as closed.
		initialOpen = PdfUtil.getBoolean(dict.get("Open"), false); //$NON-NLS-1$
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		d.put("Open", new PdfBoolean(initialOpen)); //$NON-NLS-1$
		// Parent is written only when a parent is set.
		if (parent != null) {
			d.put("Parent", parent.getDictionary()); //$NON-NLS-1$
		}
	}
}
