/*
 * Holds a TJ array of strings and adjustments. Drawing walks it in order, showing each string and
 * passing each number to adjustText. getText joins only the strings, dropping the numbers.
 */
package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.render.ContentStreamWriter;

/**
 * Shows strings with position adjustments between them (TJ).
 */
public class ShowTextArray extends TextOperator {
	private final Object[] elements;

	/**
	 * @param elements char[] strings and Number adjustments (thousandths of text space)
	 */
	public ShowTextArray(Object[] elements) {
		this.elements = elements;
	}

	public Object[] getElements() {
		return elements;
	}

	public char[] getText() {
		StringBuilder sb = new StringBuilder();
		for (Object e : elements)
			if (e instanceof char[])
				sb.append((char[]) e);
		return sb.toString().toCharArray();
	}

	protected void show(ContentStreamWriter csw) {
		for (Object e : elements) {
			if (e instanceof char[])
				csw.showText((char[]) e);
			else if (e instanceof Number)
				csw.adjustText(((Number) e).doubleValue());
		}
	}

	public void writeTo(PdfContentStream out) {
		out.writeText("[");
		for (Object e : elements) {
			// Any element that is not a char[] is cast to Number, so the array must hold only
			// those two kinds. show, by contrast, skips other kinds.
			if (e instanceof char[])
				writeString(out, (char[]) e);
			else
				writeNumbers(out, ((Number) e).doubleValue());
		}
		out.writeText("] ");
		out.writeOperator("TJ");
	}
}
