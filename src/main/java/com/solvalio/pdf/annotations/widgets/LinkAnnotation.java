package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A link: a rectangle that runs its actions (A, or a Dest as a go-to) when clicked, with an
 * optional border in the C colour and a highlight mode (H).
 */
public class LinkAnnotation extends Annotation2 implements Link {
	private List actions;
	private String highlightMode = "I"; //$NON-NLS-1$

	public LinkAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
		borderWidth = 0;
		color = null;
	}

	@Override
	public String getSubtype() {
		return "Link"; //$NON-NLS-1$
	}

	public Color getBorderColor() {
		return color;
	}

	public void setBorderColor(Color c) {
		setColor(c);
	}

	public String getHighlightMode() {
		return highlightMode;
	}

	public void setHighlightMode(String mode) {
		highlightMode = mode;
		if (dictionary != null) {
			dictionary.put("H", new PdfName(mode)); //$NON-NLS-1$
		}
	}

	@Override
	public JComponent createComponent(Point2D pageRatio, IPDFActionHandler handler) {
		return new com.solvalio.pdf.annotations.ui.LinkAnnotationView(this, pageRatio, handler);
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		if (dict.get("H") != null) { //$NON-NLS-1$
			highlightMode = dict.get("H").getStringValue(); //$NON-NLS-1$
		}
		if (dict.get("BS") == null && !(dict.get("Border") instanceof PdfArray)) { //$NON-NLS-1$ //$NON-NLS-2$
			// A link without Border or BS draws a border of width 1 (the PDF default).
			borderWidth = 1;
		}
		actions = null;
	}

	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null) {
			paintAppearance((Graphics2D) g);
			return;
		}
		if (color != null && borderWidth > 0) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.scale(scale, scale);
			g2.setColor(color);
			g2.setStroke(new java.awt.BasicStroke((float) borderWidth));
			g2.draw(new java.awt.geom.Rectangle2D.Double(borderWidth / 2, borderWidth / 2, rectangle.width - borderWidth, rectangle.height - borderWidth));
			g2.dispose();
		}
	}
}
