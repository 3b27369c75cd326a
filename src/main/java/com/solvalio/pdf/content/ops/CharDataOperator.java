package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Text shown with its own rendering flags: togglePrimary turns filling on or off,
 * toggleSecondary stroking; the characters can be replaced.
 */
public class CharDataOperator extends DrawOperator {
	private char[] chars;
	private boolean fill = true;
	private boolean stroke;
	/** the render mode before the text, set again after it */
	private int oldMode;

	public CharDataOperator(char[] chars) {
		this.chars = chars;
	}

	public char[] getChars() {
		return chars;
	}

	public void setChars(char[] chars) {
		this.chars = chars;
	}

	public void togglePrimary() {
		fill = !fill;
	}

	public void toggleSecondary() {
		stroke = !stroke;
	}

	/**
	 * @return the text rendering mode of the flags (0 fill, 1 stroke, 2 both, 3 neither)
	 */
	public int getRenderMode() {
		return fill ? (stroke ? 2 : 0) : (stroke ? 1 : 3);
	}

	public void draw(ContentStreamWriter csw) {
		int old = oldMode = csw.getGraphicsState().textState.renderMode;
		csw.getGraphicsState().textState.renderMode = getRenderMode();
		csw.showText(chars);
		csw.getGraphicsState().textState.renderMode = old;
	}

	public void writeTo(PdfContentStream out) {
		writeNumbers(out, getRenderMode());
		out.writeOperator("Tr");
		writeString(out, chars);
		out.writeOperator("Tj");
		writeNumbers(out, oldMode);
		out.writeOperator("Tr");
	}
}
