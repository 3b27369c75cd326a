/*
 * Keeps a clip as a GeneralPath: draw clips the painter and ends the path, writeTo writes the
 * path, then W or W* by its winding rule, then n, and copy clones the path.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Intersects the clip with a path: writes the path and W n (W* n for the even-odd rule).
 */
public class ClipRect extends DrawOperator {
	private GeneralPath path;

	public ClipRect(Shape shape) {
		setShape(shape);
	}

	public ClipRect(GeneralPath path) {
		this.path = path;
	}

	public GeneralPath getPath() {
		return path;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}

	public void setShape(Shape shape) {
		// A GeneralPath is kept as is, so later changes to it show here; any other shape becomes a
		// new path.
		path = shape instanceof GeneralPath ? (GeneralPath) shape : new GeneralPath(shape);
	}

	public void draw(ContentStreamWriter csw) {
		csw.clip(path);
		csw.endPath();
	}

	public void writeTo(PdfContentStream out) {
		writePath(out, path);
		out.writeOperator(path.getWindingRule() == GeneralPath.WIND_EVEN_ODD ? "W*" : "W");
		out.writeOperator("n");
	}

	public DrawOperator copy() {
		return new ClipRect((GeneralPath) path.clone());
	}
}
