package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdfViewer.optionalcontent.OptionalContent;

/**
 * Opens a marked-content section (BMC, or BDC with properties). A section of optional content
 * that is off hides what it holds.
 */
public class MarkedContentTag extends DrawOperator {
	private final String tag;
	private final PdfObject properties;
	private boolean visible = true;
	private OptionalContent optionalContent;

	public MarkedContentTag(String tag) {
		this(tag, null);
	}

	/**
	 * @param properties the property list (a dictionary or a resource name), or null for BMC
	 */
	public MarkedContentTag(String tag, PdfObject properties) {
		this.tag = tag;
		this.properties = properties;
	}

	public String getTag() {
		return tag;
	}

	public PdfObject getProperties() {
		return properties;
	}

	/**
	 * @param visible false for optional content that is turned off
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @param oc the optional content the section belongs to (an OC section): it shows while its
	 *            layers do
	 */
	public void setOptionalContent(OptionalContent oc) {
		optionalContent = oc;
	}

	public boolean isVisible() {
		return visible && (optionalContent == null || optionalContent.isVisible());
	}

	public void draw(ContentStreamWriter csw) {
		csw.beginMarkedContent(isVisible());
	}

	public void writeTo(PdfContentStream out) throws PDFException {
		writeName(out, tag);
		if (properties != null) {
			properties.write(out);
			out.writeText(" ");
			out.writeOperator("BDC");
		} else
			out.writeOperator("BMC");
	}
}
