package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.annotations.widgets.FormWidget;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * Orders widgets for tab traversal: by rows (top to bottom, then left to right), by columns (left
 * to right, then top to bottom) or by their structure order (tab order).
 */
public class FieldComparator implements Comparator {
	public static final String ROWS = "R"; //$NON-NLS-1$
	public static final String COLUMNS = "C"; //$NON-NLS-1$
	public static final String STRUCTURE = "S"; //$NON-NLS-1$

	private final String sortBy;
	private final int layout;

	/**
	 * @param sortBy
	 *            the page's Tabs entry (R, C or S)
	 * @param layout
	 *            1 when the page reads right to left
	 */
	public FieldComparator(String sortBy, int layout) {
		this.sortBy = sortBy;
		this.layout = layout;
	}

	public static boolean isSortable(String sortBy) {
		return ROWS.equals(sortBy) || COLUMNS.equals(sortBy) || STRUCTURE.equals(sortBy);
	}

	public int compare(Object o1, Object o2) {
		FormWidget a = (FormWidget) o1, b = (FormWidget) o2;
		if (STRUCTURE.equals(sortBy)) {
			return Integer.compare(a.getTabOrder(), b.getTabOrder());
		}
		Rectangle2D ra = a.getRectangle(), rb = b.getRectangle();
		int byY = Double.compare(rb.getMaxY(), ra.getMaxY());
		int byX = layout == 1 ? Double.compare(rb.getX(), ra.getX()) : Double.compare(ra.getX(), rb.getX());
		if (COLUMNS.equals(sortBy)) {
			return byX != 0 ? byX : byY;
		}
		return byY != 0 ? byY : byX;
	}
}
