package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Closes the marked-content section opened by a MarkedContentTag or ArtifactMarker (EMC). Layers
 * and appearance streams end their tagged section with it.
 */
public class SaveState extends DrawOperator {

	public SaveState() {
	}

	public void draw(ContentStreamWriter csw) {
		csw.endMarkedContent();
	}

	public void writeTo(PdfContentStream out) {
		out.writeOperator("EMC");
	}
}
