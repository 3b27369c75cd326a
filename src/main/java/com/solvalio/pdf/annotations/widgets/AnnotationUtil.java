package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.AnnotationData;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Conversions between annotation dictionary entries and Java values.
 */
public class AnnotationUtil {
	/**
	 * @return the colour as an RGB number array
	 */
	public static PdfArray toPDFArray(Color c) {
		float[] rgb = c.getRGBColorComponents(null);
		return new PdfArray(rgb);
	}

	/**
	 * Reads a colour array of 1 (gray), 3 (RGB) or 4 (CMYK) components; an empty or missing
	 * array means no colour.
	 */
	public static Color toColor(PdfArray a) throws PDFException {
		if (a == null) {
			return null;
		}
		double[] v = a.toDoubleArray();
		switch (v.length) {
		case 1:
			return new Color(clamp(v[0]), clamp(v[0]), clamp(v[0]));
		case 3:
			return new Color(clamp(v[0]), clamp(v[1]), clamp(v[2]));
		case 4:
			return new Color(clamp((1 - v[0]) * (1 - v[3])), clamp((1 - v[1]) * (1 - v[3])), clamp((1 - v[2]) * (1 - v[3])));
		default:
			return null;
		}
	}

	private static float clamp(double v) {
		return (float) Math.max(0, Math.min(1, v));
	}

	/**
	 * Reads the N, R and D entries of an appearance dictionary. A stream becomes one appearance;
	 * a dictionary of states becomes a Hashtable of state name to appearance.
	 */
	public static Annotation2.Appearances loadAppearances(PdfDictionary ap, ElementContext ec, AppearanceContext ac) throws PDFException {
		return new Annotation2.Appearances(load(ap.get("N"), ac), load(ap.get("R"), ac), load(ap.get("D"), ac)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Object load(PdfObject o, AppearanceContext ac) throws PDFException {
		if (o instanceof PdfStreamObject) {
			return new AnnotationData((PdfStreamObject) o, ac);
		}
		if (o instanceof PdfDictionary) {
			PdfDictionary d = (PdfDictionary) o;
			Hashtable states = new Hashtable();
			for (Iterator<String> it = d.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				PdfObject s = d.get(key);
				if (s instanceof PdfStreamObject) {
					states.put(key, new AnnotationData((PdfStreamObject) s, ac));
				}
			}
			return states;
		}
		return null;
	}
}
