package com.solvalio.pdfViewer.font;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a Type 3 font: glyphs drawn by content procedures, with vertical advances of
 * their own.
 */
public class Type3FontInfo extends FontMetricsInfo {
	private final Map<Integer, Double> verticalAdvances = new HashMap<Integer, Double>();

	public Type3FontInfo() {
	}

	public void setVerticalAdvance(int code, double advance) {
		verticalAdvances.put(code, advance);
	}

	/**
	 * @return the vertical advance of a code in text space units (1 when not given)
	 */
	public double getVerticalAdvance(char code) {
		Double a = verticalAdvances.get((int) code);
		return a != null ? a : 1.0;
	}
}
