/*
 * Shows a markup annotation without a popup and presents its author and modified date as an HTML
 * tooltip. getToolTipText builds the text through buildTooltipHtml and keeps it in the ToolTipText
 * client property. It reuses that stored value while the freshly computed author string matches
 * the cached one. The nested DashedLineBorder paints a line border as a series of nested dashed
 * rectangles.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextUtil;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.text.DateFormat;

import javax.swing.border.LineBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class MarkupTooltipView extends WidgetComponent {

	/**
	 * Holds the author text, with the date appended, from the last tooltip build that had a
	 * modified date; it is compared with the fresh author string to decide whether the stored
	 * tooltip can be reused.
	 */
	private String cachedAuthorInfo = ""; //$NON-NLS-1$

	/**
	 * Makes the first tooltip request return null; every later request builds a tip or reuses the
	 * stored one.
	 */
	private boolean tooltipShown = false;

	/**
	 * Constructor
	 * 
	 * @param annot
	 *            Annotation2
	 */
	public MarkupTooltipView(Annotation2 annot, Point2D pageRenderingSize, IPDFActionHandler actionHandler) {
		super(annot, pageRenderingSize, actionHandler);
		init();
		addMouseListener(this);
	}

	@Override
	protected AnnotationPopup createPopup() {
		// No popup object is created for this view.
		return null;
	}

	/*
	 * (non-Javadoc) @see javax.swing.JComponent#getToolTipText()
	 */
	public String getToolTipText() {
		if (!tooltipShown) {
			tooltipShown = true;
			return null;
		}
		if (annotation != null) {
			// create author string
			String author = PdfUtil.safeString(annotation.getCreator());

			// reuse the stored tooltip when the author info is unchanged
			if (PdfUtil.stringsEqual(author, cachedAuthorInfo)) {
				return (String) getClientProperty("ToolTipText"); //$NON-NLS-1$
			}

			// check for any date
			if (annotation.getModifiedDate() != null) {
				// create date formatter
				DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT);

				// add date to author
				author += " - " + fmt.format(annotation.getModifiedDate()); //$NON-NLS-1$

				// cache this string
				cachedAuthorInfo = author;
			}

			String tip = buildTooltipHtml(author);
			putClientProperty("ToolTipText", tip); //$NON-NLS-1$
			return tip;
		}

		// With no annotation, whatever tip was stored earlier is returned, which may be null.
		return (String) getClientProperty("ToolTipText"); //$NON-NLS-1$
	}

	protected String buildTooltipHtml(String author) {
		// The leading html tag makes Swing render the tip as HTML, so the br after the author acts
		// as a line break; an empty author yields only the opening tag.
		StringBuffer toolTip = new StringBuffer("<html>"); //$NON-NLS-1$

		if (!PdfUtil.isEmpty((Object) author)) {
			toolTip.append(TextUtil.escapeHtml(author) + "<br>"); //$NON-NLS-1$
		}

		return toolTip.toString();
	}

	/**
	 * A border for drawing a dashed line.
	 */
	public static class DashedLineBorder extends LineBorder implements UIResource {

		/**
		 * Constructor
		 * 
		 * @param color
		 *            Color
		 */
		public DashedLineBorder(Color color) {
			super(color);
		}

		/**
		 * Constructor
		 * 
		 * @param color
		 *            Color
		 * @param i
		 *            int
		 */
		public DashedLineBorder(Color color, int i) {
			super(color, i);
		}

		/**
		 * Paint the border for the specified component with the specified position and size.
		 * 
		 * @param c
		 *            the component for which this border is being painted
		 * @param g
		 *            the paint graphics
		 * @param x
		 *            the x position of the painted border
		 * @param y
		 *            the y position of the painted border
		 * @param width
		 *            the width of the painted border
		 * @param height
		 *            the height of the painted border
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color oldColor = g.getColor();
			g.setColor(lineColor);
			// Draws one dashed rectangle per unit of thickness, each inset one more pixel on every
			// side; with thickness 2 and width 10, rectangles of width 10 at x and width 8 at x+1
			// are drawn.
			for (int i = 0; i < thickness; i++) {
				BasicGraphicsUtils.drawDashedRect(g, x + i, y + i, width - i - i, height - i - i);
			}
			// Restores the caller's color so that later painting on the same Graphics is
			// unaffected.
			g.setColor(oldColor);
		}
	}
}
