/*
 * Places a free-text annotation with one click. The press finds the page, lifts the origin so the
 * text baseline lands on the clicked point, gives the editor default dimensions if it is nearly
 * empty, adds it to the page through AddAnnotationsAction, and finalizes it later on the event
 * queue. With continueTyping a fresh editor and tool are activated for the next click. Otherwise,
 * or after Escape, the canvas is hidden and the toolbar is switched back to the select or hand
 * tool.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.PDFException;
import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TypewriterTool2 extends ToolFactory {

	/**
	 * The hotspot is at (5,14) in the cursor image.
	 */
	protected static Cursor typewriterCursor = IconLoader
			.loadCursor("/images/typewritercursor.gif", new Point(5, 14)); //$NON-NLS-1$
											
	private PDFNotesBean notesBean;
	protected GlassPane viewerComponent;
	
	/**
	 * Editor for the annotation being placed; it is cast to WidgetComponent for bounds, scale and
	 * painting.
	 */
	protected DimensionController annotationComponent;
	
	/**
	 * Null until the first left press, so paintAnnotation draws nothing before that.
	 */
	protected Point textOrigin;
	protected Point lastPoint;
	
	/**
	 * Zero-based page index; getPageView is given pageIndex + 1.
	 */
	private int pageIndex;
	
	private boolean continueTyping;
	
	public TypewriterTool2(DimensionController component, boolean continueTyping) {
		
		this.continueTyping = continueTyping;
		
		this.annotationComponent = component;
	}

	/**
	 * Called when the typewriter tool is activated.
	 */
	public void activate(PDFViewerBean bean, GlassPane canvas) {
		// The canvas takes this tool, becomes visible and grabs focus so keyPressed receives
		// Escape.
		super.activate(bean, canvas);

		viewerComponent = canvas;
		notesBean = (PDFNotesBean) bean;
		
		notesBean.getPageViewPanel().getPageContextMenu().clearSelection();
		
		canvas.setCursor(typewriterCursor);
		canvas.setTool(this);
		canvas.setVisible(true);
		canvas.grabFocus();
	}

	public void onFinish() {
	}

	public void mouseDragged(MouseEvent e) {
		
	}

	/**
	 * Called when a mouse button is pressed on the view port.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(viewerComponent, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			pageIndex = notesBean.getPageByLocation(e.getX(), e.getY());
			if (pageIndex != -1)
				((WidgetComponent) annotationComponent).getAnnotation().updatePageTop(((com.solvalio.pdf.document.Page) notesBean.getDocument().getIPage(pageIndex)).getMediaBox().getMaxY());
			((WidgetComponent) annotationComponent).setScale(notesBean.getScale2D() / 100d);
			
			// The origin is computed before checkPoints so the editor starts at the
			// baseline-adjusted position.
			textOrigin = adjustedOrigin(e.getPoint());
			
			annotationComponent.checkPoints(0, textOrigin, textOrigin, textOrigin);
			
			//place the annotation
			placeAnnotation();
		}
	}
	
	/**
	 * Raises the click point by the font ascent plus 2, times the editor scale. An ascent of 800
	 * at size 12 gives 9.6, plus 2 is 11.6, and times a scale of 1.5 is 17.4, truncated to 17, so
	 * a click at y=200 gives an origin at y=183 with x unchanged.
	 */
	private Point adjustedOrigin(Point pt){
		//Adjust the text origin to place the baseline at the location clicked by the user
		Graphics2D g2d = (Graphics2D) notesBean.getGraphics();
		FreeTextAnnotation ta = (FreeTextAnnotation) ((WidgetComponent) annotationComponent).getAnnotation();
		Font fnt = ta.getFont();
		g2d.setFont(fnt);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		float textHeight =  ta.getAscent() * fnt.getSize2D() / 1000.0f;
		g2d.dispose();
		return new Point(pt.x, pt.y - (int) ((textHeight + 2) * (((WidgetComponent) annotationComponent).getScale())));
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(viewerComponent, e.getX(), e.getY());
		}
	}
	
	/**
	 * Places the text annotation on the page.
	 */
	protected void placeAnnotation() {
		WidgetComponent annotComponent = (WidgetComponent) annotationComponent;

		Rectangle bounds = annotComponent.getBounds();
		
		// A squared diagonal under 50 counts as empty. A 5x4 box gives 41 and is resized to
		// getDimensionSize at the current scale, while a 5x5 box gives 50 and is kept.
		if (bounds != null && Math.pow(bounds.getWidth(), 2) + Math.pow(bounds.getHeight(), 2) < 50) {
			// Size the annotation to reasonable defaults
			Dimension dim = annotationComponent.getDimensionSize();
			bounds.setSize((int) dim.getWidth(), (int) dim.getHeight());
			annotComponent.setScaledBounds(bounds.x, bounds.y, bounds.width, bounds.height, notesBean.getScale2D() / 100.0);
		}

		LayoutConstants pageView = (LayoutConstants) notesBean
				.getPageView(pageIndex + 1);

		// Without a page view nothing is added, but the continue-or-finish step below still runs.
		if (pageView != null) {
			annotationComponent.setModel(pageView);

			final IPDFPage page = notesBean.getDocument().getIPage(pageIndex);
			Annotation2 annot = (Annotation2) annotComponent.getAnnotation();
			// The rectangle is offset by the page's display origin before the annotation is added.
			annot.shiftRectangle(page.getDisplayX(), page.getDisplayY());
			
			Vector<Annotation2> annots = new Vector<Annotation2>();
			annots.add(annot);

			try {
				((AnnotationUndoManager) notesBean.getUndoManager()).execute(new AddAnnotationsAction(annots, notesBean, pageIndex, true));
			} catch (PDFException x) {
				JOptionPane.showMessageDialog(notesBean, x.getMessage());
				return;
			}

			final Annotation2 finalAnnot = annot;
			annot.getComponent().grabFocus();
			
			try {
				// Finalizing with code 3 is queued on the event thread, so it runs after the
				// current press has been handled and focus has been requested.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						((DimensionController) finalAnnot.getComponent()).checkPoints(3, textOrigin, null, textOrigin);
					}
				});
			} catch (Throwable e) {
				if (DebugLog.isEnabled()) {
					e.printStackTrace();
				}
			}
		}
		
		if (continueTyping) {
			// The next tool is bound to a new editor on the same page and activated on the same
			// canvas. If no editor can be created, the select tool is restored.
			DimensionController component = annotationComponent.createFor(notesBean, 
					(AnnotationContainer) notesBean.getPageView(pageIndex + 1));
			
			// create a new edit action
			if (component != null) {
				ToolFactory action = new TypewriterTool2(component, continueTyping);
				if (action != null)
					action.activate(notesBean, viewerComponent);
			} else {
				returnToSelect();
			}
		} else {
			returnToSelect();
		}
	}
	
	/**
	 * Hiding the canvas is queued, but the tool is cleared at once so later events do not reach
	 * this tool.
	 */
	private void returnToSelect() {
	
		// detach the text editing view
		try {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					viewerComponent.setActive(false);
					viewerComponent.setVisible(false);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		viewerComponent.setTool(null);

		// notify the toolbar
		if (ViewerUtils.hasNotesToolbar(notesBean)) {
			// With the notes toolbar present its object select button is clicked; otherwise the
			// hand tool button and menu item are selected.
			notesBean.getSelectToolbarNotes().getjbObjectSelect().doClick();
		} else {
			notesBean.getSelectToolbar().getjbHand().doClick();

			// make sure the hand tool menu item is selected
			notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
		}

		onFinish();
	}
	
	/**
	 * Renders the annotation being placed.
	 */
	public void paintAnnotation(Graphics2D graphics) {
		if (textOrigin != null) {
			WidgetComponent annot = (WidgetComponent) annotationComponent;

			// Clipping to the editor bounds and translating to its origin lets it paint in its own
			// coordinates.
			graphics.setClip(annot.getBounds());
			
			graphics.translate(annot.getX(), annot.getY());
			
			annot.paint(graphics);
		}
	}

	/**
	 * Unlike returnToSelect, this hides the canvas immediately and does not call setActive(false).
	 */
	public void cancel() {
		viewerComponent.setVisible(false);
		viewerComponent.setTool(null);
		
		// notify the toolbar
		if (ViewerUtils.hasNotesToolbar(notesBean)) {
			notesBean.getSelectToolbarNotes().getjbObjectSelect().doClick();
		} else {
			notesBean.getSelectToolbar().getjbHand().doClick();

			// make sure the hand tool menu item is selected
			notesBean.getPageViewPanel().getPageContextMenu()
					.getHandToolMenuItem().setSelected(true);
		}

		onFinish();
	}
	
	public void keyPressed (KeyEvent e) {
		// Only Escape is handled, and it cancels placement.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public DimensionController getAnnotationComponent() {
		return annotationComponent;
	}
}
