/*
 * Holds an annotation's text contents, and forwards both reads and writes to the parent annotation
 * when one is set. On an annotation without a parent, a write stores the string, mirrors it into
 * the dictionary's Contents entry, and reports the change to the component's document listener.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.util.PdfUtil;

/**
 * An annotation with contents
 */
@SuppressWarnings("serial")
public abstract class ContentAnnotation extends Annotation2 {
	protected String contents;

	/**
	 * Create a new content annotation
	 * 
	 * @param initRotation
	 * @param context
	 */
	public ContentAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
	}

	/**
	 * Return text contents
	 * 
	 * @return
	 */
	public String getContents() {
		// With a parent set, the parent's value is returned and the local field is ignored.
		if (parent != null) {
			return parent.getContents();
		}
		return contents;
	}

	/**
	 * Set contents text
	 * 
	 * @param contents
	 */
	public void setContents(String contents) {
		if (parent != null) {
			// When the parent is not a ContentAnnotation, the write is dropped.
			if (parent instanceof ContentAnnotation) {
				((ContentAnnotation) parent).setContents(contents);
			}
		} else {

			// An unchanged value returns early, so there is no dictionary write and no change
			// event.
			if (PdfUtil.isEqual(this.contents, contents))
				return;

			this.contents = contents;

			if (dictionary != null) {
				if (contents != null) {
					dictionary.put("Contents", new PdfEncoding(contents)); //$NON-NLS-1$
				} else {
					dictionary.remove("Contents"); //$NON-NLS-1$
				}
			}

			// The event is sent only for a WidgetComponent that has a page, and it carries that
			// page's index.
			if (getComponent() != null && getComponent() instanceof WidgetComponent) {
				WidgetComponent c = (WidgetComponent) getComponent();
				IPDFPage page = c.getPage();
				if (page != null)
					c.getDocumentListener().documentChanged(new DocumentEvent(null, 12, page.getPageIndex(), this));
			}
		}
	}
}
