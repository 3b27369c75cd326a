/*
 * Lets the user drag a rectangle on a page and turns it into a new signature field. When drawing
 * ends it picks an unused field name, converts the drawn view bounds to page space, adds the field
 * and resets the tool. If a SignaturePanel was set, the new field is handed to it later on the
 * event thread with the enclosing Frame (or null) and the showProperties flag.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.view.RectangleDrawTool;
import com.solvalio.pdfViewer.panels.SignaturePanel;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SignatureFieldTool extends RectangleDrawTool {
	private SignaturePanel signaturePanel;
	private boolean showProperties;
	
	public SignatureFieldTool(boolean showProperties) {
		this.showProperties = showProperties;
	}

	public void setSignaturePanel(SignaturePanel inSignaturePanel) {
		signaturePanel = inSignaturePanel;
	}

	@Override
	protected Rectangle drawingCompleted(IPDFPage inPage, JComponent inPageView, Rectangle2D inDrawnBounds, boolean inDragged) throws PDFException {
		
		// Used as is when the document has no AcroForm yet; otherwise nextSignatureName derives an
		// unused name from it.
		String fieldName = "Signature1";
		AcroForm acroForm = ((Page) inPage).getDocument2().getAcroForm();
		if(acroForm != null) {
			fieldName = ((AcroFormImpl) acroForm).nextSignatureName(fieldName);
		}
		
		Rectangle2D scaledLoc = toPageSpace(inDrawnBounds, inPage, (LayoutConstants) inPageView);
		final SignatureField sigField = ((Page) inPage).addSignatureField(fieldName, scaledLoc);
		resetTool();

		if (signaturePanel != null) {
			// Deferred so the panel runs after the current drawing event has finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Window win = SwingUtilities.windowForComponent(viewer);
					Frame parent = null;
					if (win != null && win instanceof Frame) {
						parent = (Frame) win;
					}
					signaturePanel.signatureFieldAdded(parent, viewer, sigField, showProperties);
				}
			});
		}

		return null;
	}

	/**
	 * Undoes view offset and zoom, then the view's rotation, then shifts by the page display
	 * origin: x = 250 on a view at x = 50 with scale 2 gives (250 - 50) / 2 = 100 before the
	 * shift.
	 */
	private Rectangle2D toPageSpace(Rectangle2D inLoc, IPDFPage inPage, LayoutConstants inPageView) {

		double x = (inLoc.getX() - inPageView.getX()) / inPageView.getScale();
		double y = (inLoc.getY() - inPageView.getY()) / inPageView.getScale();
		double w = inLoc.getWidth() / inPageView.getScale();
		double h = inLoc.getHeight() / inPageView.getScale();

		Rectangle2D b = new Rectangle2D.Double(x, y, w, h);

		AffineTransform pt = inPageView.getTransform();
		if (!pt.isIdentity()) {
			try {
				b = pt.createInverse().createTransformedShape(b).getBounds2D();
			} catch (NoninvertibleTransformException e) {
			}
		}

		b.setFrame(b.getX() + inPage.getDisplayX(), b.getY() + inPage.getDisplayY(), b.getWidth(), b.getHeight());
		return b;

	}
}
