/*
 * Creates PDF functions from dictionaries and streams through PdfFunction.create and checks what
 * they evaluate to. It covers a stitching function (type 3) over two exponential functions, and a
 * PostScript calculator function (type 4), including clipping of the input and failure on an
 * unknown operator.
 */
package com.solvalio.pdfViewer.function;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PdfFunctionTest {

	/**
	 * Type 2 with N 1 is a straight line from C0 at input 0 to C1 at input 1.
	 */
	private static PdfDictionary exponential(double c0, double c1) {
		PdfDictionary d = new PdfDictionary();
		d.put("FunctionType", new PdfInteger(2));
		d.put("Domain", new PdfArray(new double[] { 0, 1 }));
		d.put("C0", new PdfArray(new double[] { c0 }));
		d.put("C1", new PdfArray(new double[] { c1 }));
		d.put("N", new PdfInteger(1));
		return d;
	}

	@Test
	void stitchingFunctionPicksAndEncodesTheSubdomain() throws Exception {
		PdfDictionary d = new PdfDictionary();
		d.put("FunctionType", new PdfInteger(3));
		d.put("Domain", new PdfArray(new double[] { 0, 1 }));
		// Bounds 0.5 gives the rising line [0, 0.5] and the falling line [0.5, 1], and Encode maps
		// each part onto 0 to 1.
		d.put("Functions", new PdfArray(new PdfObject[] { exponential(0, 1), exponential(1, 0) }));
		d.put("Bounds", new PdfArray(new double[] { 0.5 }));
		d.put("Encode", new PdfArray(new double[] { 0, 1, 0, 1 }));
		PdfFunction f = PdfFunction.create(d, null);
		// 0.25 encodes to 0.5 in the first part, where the rising line gives 0.5; 0.75 encodes to
		// 0.5 in the second, where 1 - t also gives 0.5.
		assertArrayEquals(new float[] { 0.5f }, f.evaluate(new float[] { 0.25f }, null), 1e-6f);
		assertArrayEquals(new float[] { 0.5f }, f.evaluate(new float[] { 0.75f }, null), 1e-6f);
		// inputs are clipped to the domain
		assertArrayEquals(new float[] { 0f }, f.evaluate(new float[] { 7f }, null), 1e-6f);
	}

	@Test
	void postScriptFunctionRunsItsProgram() throws Exception {
		PdfDictionary d = new PdfDictionary();
		d.put("FunctionType", new PdfInteger(4));
		d.put("Domain", new PdfArray(new double[] { 0, 1, 0, 1 }));
		d.put("Range", new PdfArray(new double[] { 0, 1, 0, 10 }));
		// Trace for 0.2 0.9: 2 copy gt is false so exch is skipped, pop drops 0.9, and dup 3 mul
		// leaves 0.2 0.6, inside the second Range of 0 to 10.
		String program = "{ 2 copy gt { exch } if pop dup 3 mul }";
		PdfFunction f = PdfFunction.create(new PdfStreamObject(d, program.getBytes(StandardCharsets.ISO_8859_1)), null);
		// the smaller input, then three times it
		assertArrayEquals(new float[] { 0.2f, 0.6f }, f.evaluate(new float[] { 0.2f, 0.9f }, null), 1e-6f);
		PdfStreamObject bad = new PdfStreamObject(d, "{ 1 foo }".getBytes(StandardCharsets.ISO_8859_1));
		// The lambda covers both create and evaluate, so the test passes whichever of the two
		// reports the unknown operator foo.
		assertThrows(PDFException.class, () -> PdfFunction.create(bad, null).evaluate(new float[] { 0, 0 }, null));
	}
}
