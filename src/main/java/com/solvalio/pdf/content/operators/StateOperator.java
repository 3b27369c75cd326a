package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.render.TextMeasurer;

import java.awt.geom.AffineTransform;

/**
 * Any other operator that only changes the graphics or text state (J, j, M, ri, i, gs, Tc, Tw,
 * Tz, Ts, Tr, T*, TD, d0, d1, BX, EX, MP, DP), or that the painter does not know: it writes its
 * operands back as they were read.
 */
public class StateOperator extends DrawOperator {
	private final String operator;
	private final PdfObject[] operands;
	private final PdfDictionary extGState;

	/**
	 * @param operator the operator keyword
	 * @param operands the operands as read
	 * @param extGState for gs, the graphics state parameter dictionary
	 */
	public StateOperator(String operator, PdfObject[] operands, PdfDictionary extGState) {
		this.operator = operator;
		this.operands = operands != null ? operands : new PdfObject[0];
		this.extGState = extGState;
	}

	public String getOperator() {
		return operator;
	}

	public PdfObject[] getOperands() {
		return operands;
	}

	private float number(int i) {
		return i < operands.length ? operands[i].floatValue() : 0f;
	}

	public void draw(ContentStreamWriter csw) {
		ContentStreamWriter.GraphicsState gs = csw.getGraphicsState();
		TextMeasurer ts = gs.textState;
		switch (operator) {
		case "J": gs.lineCap = (int) number(0); break;
		case "j": gs.lineJoin = (int) number(0); break;
		case "M": gs.miterLimit = number(0); break;
		case "Tc": ts.charSpacing = number(0); break;
		case "Tw": ts.wordSpacing = number(0); break;
		case "Tz": ts.horizontalScaling = number(0); break;
		case "Ts": ts.rise = number(0); break;
		case "Tr": ts.renderMode = (int) number(0); break;
		case "TL": ts.leading = number(0); break;
		case "T*":
			ts.lineMatrix.concatenate(AffineTransform.getTranslateInstance(0, -ts.leading));
			ts.textMatrix = new AffineTransform(ts.lineMatrix);
			break;
		case "TD":
			ts.leading = -number(1);
			ts.lineMatrix.concatenate(AffineTransform.getTranslateInstance(number(0), number(1)));
			ts.textMatrix = new AffineTransform(ts.lineMatrix);
			break;
		case "gs":
			if (extGState != null) {
				try {
					applyExtGState(gs);
				} catch (PDFException e) {
					com.solvalio.debug.DebugLog.log(e);
				}
			}
			break;
		default:
			break;
		}
	}

	private void applyExtGState(ContentStreamWriter.GraphicsState gs) throws PDFException {
		PdfObject o;
		if ((o = extGState.get("LW")) != null)
			gs.lineWidth = o.floatValue();
		if ((o = extGState.get("LC")) != null)
			gs.lineCap = o.intValue();
		if ((o = extGState.get("LJ")) != null)
			gs.lineJoin = o.intValue();
		if ((o = extGState.get("ML")) != null)
			gs.miterLimit = o.floatValue();
		if ((o = extGState.get("CA")) != null)
			gs.strokeAlpha = o.floatValue();
		if ((o = extGState.get("ca")) != null)
			gs.fillAlpha = o.floatValue();
		if ((o = extGState.get("D")) instanceof PdfArray && ((PdfArray) o).size() == 2) {
			PdfObject dash = ((PdfArray) o).get(0);
			if (dash instanceof PdfArray) {
				double[] d = ((PdfArray) dash).toDoubleArray();
				gs.dashArray = new float[d.length];
				for (int i = 0; i < d.length; i++)
					gs.dashArray[i] = (float) d[i];
			}
			gs.dashPhase = ((PdfArray) o).get(1).floatValue();
		}
	}

	public void writeTo(PdfContentStream out) {
		for (PdfObject o : operands) {
			o.write(out);
			out.writeText(" ");
		}
		out.writeOperator(operator);
	}
}
