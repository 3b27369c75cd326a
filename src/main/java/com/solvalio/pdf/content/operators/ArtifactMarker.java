package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Opens an /Artifact marked-content section with a property dictionary (BDC).
 */
public class ArtifactMarker extends MarkedContentTag {

	public ArtifactMarker(String tag, PdfDictionary properties) {
		super(tag, properties);
	}

	/**
	 * @return the property dictionary
	 */
	public PdfObject getContent() {
		return getProperties();
	}
}
