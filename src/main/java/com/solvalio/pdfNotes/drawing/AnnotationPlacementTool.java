/*
 * Lets the user place a new annotation with the mouse. Activation sets a cursor or, for stamps, a
 * faded ghost image that follows the mouse. A left press fixes the origin and page, drags resize
 * the component through checkPoints, and release commits it through the undo manager. The origin,
 * lastPoint and pageIndex fields are set in mousePressed and read by drag, paint and commit, so a
 * press must come first. In continuous mode every commit activates a fresh tool for a new
 * component on the same page; otherwise the hand tool is restored.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.annotations.widgets.EditableAnnotation;
import com.solvalio.pdf.annotations.widgets.AppearanceBuilder;
import com.solvalio.pdf.util.AffineBox;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.LayoutConstants;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.CircleEditor;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.FreeTextComponent;
import com.solvalio.pdfNotes.callout.LinkAnnotationComponent;
import com.solvalio.pdfNotes.callout.PencilAnnotationEditor;
import com.solvalio.pdfNotes.callout.RubberStampAnnotation;
import com.solvalio.pdfNotes.callout.SquareAnnotationPanel;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfNotes.stamp.StampNotesBean;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.debug.DebugLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AnnotationPlacementTool extends ToolFactory {
	protected PDFNotesBean notesBean;
	protected GlassPane pageContainer;
	/**
	 * The component being drawn. It is cast to WidgetComponent throughout, so it must be one.
	 */
	protected DimensionController annotationComponent;
	/**
	 * Null until a left press; drag and release ignore events while it is null. For stamps it
	 * holds the ghost's top-left corner, not the click point.
	 */
	protected Point origin;
	/**
	 * The previous drag point, handed to checkPoints so the component can tell the old position
	 * from the new one.
	 */
	protected Point lastPoint;
	/**
	 * Zero-based page under the press; the page view is fetched with pageIndex+1, and -1 turns off
	 * page clamping.
	 */
	protected int pageIndex;
	protected boolean continuous;
	/**
	 * Only created for stamps; removed on the first press, after which mouse moves no longer
	 * reposition anything.
	 */
	protected JLabel ghostLabel;
	protected static final Cursor penCursor = IconLoader.createCursor("/images/pen16_cursor.gif", new Point(0, 15)); //$NON-NLS-1$
	protected static final Cursor penAddCursor = IconLoader.createCursor("/images/pen16_add_cursor.gif", new Point(0, 15)); //$NON-NLS-1$
	
	public AnnotationPlacementTool(DimensionController annotationComponent, boolean continuous) {
		super();
		
		this.continuous = continuous;
		this.annotationComponent = annotationComponent;
	}
	
	public void activate(PDFViewerBean viewerBean, GlassPane pageContainer) {
		super.activate(viewerBean, pageContainer);
		this.pageContainer = pageContainer;
		notesBean = (PDFNotesBean)viewerBean;
		
		notesBean.getPageViewPanel().getPageContextMenu().clearSelection();
		
		if (annotationComponent instanceof RubberStampAnnotation) {
			RubberStampAnnotation sa = (RubberStampAnnotation)annotationComponent;
			StampAnnotation ga = (StampAnnotation)sa.getAnnotation();
			// The stamp component's zoom times the stamp's own scale gives the preview image size.
			double scale = sa.getZoom();
			// computeScale may shrink an oversized stamp so the preview and the placed stamp fit
			// the page.
			ga.setStampScale(computeScale(ga));
			
			Image image = null;
			
			// With no appearance the image is drawn at 60% opacity, then the original opacity is
			// put back so the annotation itself is not altered.
			if (ga.getAppearance() == null) {
				float opacity = ga.getOpacity();
				ga.setOpacity(.6f);
				
				image = ga.createImage(scale * ga.getStampScale(), 0, 0);
				
				ga.setOpacity(opacity);
			} else
				image = ga.createImage(scale * ga.getStampScale(), 0, 0);
			
			// If no preview image can be made the tool gives up and returns to the hand tool.
			if (image == null) {
				cancel();
				return;
			}
			
			ghostLabel = new JLabel(new ImageIcon(image));
			ghostLabel.setSize(image.getWidth(null), image.getHeight(null));
			ghostLabel.setVisible(false);
			pageContainer.add(ghostLabel);
			
			// A null layout keeps the ghost label where moveGhost puts it.
			pageContainer.setLayout(null);
			
			// Hide the mouse cursor, the ghost label follows the mouse instead
			Toolkit tk = Toolkit.getDefaultToolkit();
			pageContainer.setCursor(tk.createCustomCursor(tk.createImage(""), new Point(0, 0), ""));
		} else if (annotationComponent instanceof PencilAnnotationEditor)
			pageContainer.setCursor(penCursor);
		else
			pageContainer.setCursor(GlassPane.DRAW_CURSOR);
		
		pageContainer.setTool(this);
		pageContainer.setVisible(true);
		pageContainer.grabFocus();
	}

	public void mouseDragged(MouseEvent e) {
		//if stamp draw, do nothing
		if (annotationComponent instanceof RubberStampAnnotation)
			return;
		
		if (origin == null)
			return;
		
		Point newPoint = e.getPoint();
		
		// Shift forces a square bounding box, but only for these shape, text and link components.
		if (e.isShiftDown() && ((annotationComponent instanceof CircleEditor) || (annotationComponent instanceof SquareAnnotationPanel) ||
				(annotationComponent instanceof FreeTextComponent) || (annotationComponent instanceof LinkAnnotationComponent)))
			constrainToAngle(newPoint);
		
		Rectangle oldRect = ((WidgetComponent)annotationComponent).getBounds();
		
		// Unclamped copy of the point, so autoscrolling still follows the mouse past the page
		// edge.
		Point truePoint = new Point(newPoint);
		constrainToPage(newPoint);
		
		// Mode 1 is a drag step, given origin, previous point and new point.
		annotationComponent.checkPoints(1, origin, lastPoint, newPoint);
		lastPoint.x = newPoint.x;
		lastPoint.y = newPoint.y;
		
		// The union also repaints the area left behind when the box shrinks; the extra pixel
		// covers the right and bottom edges.
		Rectangle newRect = oldRect.union(((WidgetComponent)annotationComponent).getBounds());
		newRect.width++;
		newRect.height++;
		
		// Painting is limited to the part of the area that is visible in the viewport.
		pageContainer.paintImmediately(newRect.intersection(((PDFNotesBean)notesBean).getScrollPane().getViewport().getViewRect()));
		pageContainer.scrollRectToVisible(new Rectangle(truePoint.x, truePoint.y, 1, 1));
	}

	/**
	 * Clamps each axis into the page view's bounds; for bounds x 20..620, a point at x 700 becomes
	 * 620.
	 */
	private void constrainToPage(Point newPoint) {
		if (pageIndex == -1)
			return;
		
		JComponent pageComponent = notesBean.getPageView(pageIndex+1);
		Rectangle bounds = pageComponent.getBounds();
		
		if (!bounds.contains(newPoint)) {
			if (newPoint.x < bounds.getMinX())
				newPoint.x = (int)bounds.getMinX();
			else if (newPoint.x > bounds.getMaxX())
				newPoint.x = (int)bounds.getMaxX();
			
			if (newPoint.y < bounds.getMinY())
				newPoint.y = (int)bounds.getMinY();
			else if (newPoint.y > bounds.getMaxY())
				newPoint.y = (int)bounds.getMaxY();
		}
	}

	/**
	 * Moves the point onto the diagonal through the origin using the smaller of |dx| and |dy|;
	 * origin (100,100) and point (160,130) give dx 60, dy 30, so the point becomes (130,130).
	 */
	private void constrainToAngle(Point newPoint) {
		int dx = newPoint.x - origin.x;
		int dy = newPoint.y - origin.y;
		
		if (dx >= 0)
			if (dy >= 0)
				newPoint.setLocation(origin.x + Math.min(dx, dy), origin.y + Math.min(dx, dy)); 
			else
				newPoint.setLocation(origin.x + Math.min(dx, -dy), origin.y - Math.min(dx, -dy));
		else {
			if (dy >= 0)
				newPoint.setLocation(origin.x - Math.min(-dx, dy), origin.y + Math.min(-dx , dy)); 
			else
				newPoint.setLocation(origin.x - Math.min(-dx, -dy), origin.y - Math.min(-dx, -dy));
		}
	}

	public void mousePressed(MouseEvent e) {
		// A popup trigger opens the page context menu instead of starting a drawing.
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(pageContainer, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			origin = new Point(e.getPoint());
			lastPoint = new Point(origin);
	
			// The ghost is centred on the cursor, so the origin moves back by half its size; an
			// 80x40 ghost clicked at (200,200) gives origin (160,180). lastPoint keeps the click
			// point.
			if ((annotationComponent instanceof RubberStampAnnotation) && (ghostLabel != null))
				origin = new Point((int)origin.getX() - ghostLabel.getWidth()/2, (int)origin.getY() - ghostLabel.getHeight()/2);
			
			if (ghostLabel != null) {
				pageContainer.remove(ghostLabel);
				ghostLabel = null;
			}
	
			((WidgetComponent)annotationComponent).setScale(notesBean.getScale2D() / 100d);
	
			pageIndex = notesBean.getPageByLocation(e.getX(), e.getY());
			if (pageIndex != -1)
				((WidgetComponent) annotationComponent).getAnnotation().updatePageTop(((com.solvalio.pdf.document.Page) notesBean.getDocument().getIPage(pageIndex)).getMediaBox().getMaxY());
			// Mode 0 starts the component at the origin.
			annotationComponent.checkPoints(0, origin, null, origin);
			
			pageContainer.paintImmediately(((WidgetComponent)annotationComponent).getBounds());
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().show(pageContainer, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// A release that closes the context menu does not commit anything.
			if (notesBean.getPageViewPanel().getPageContextMenu().getPopupMenu().isShowing())
				return;
			
			if (origin == null)
				return; // No drawing was started by a mouse press
	
			commitAnnotation();
		}
	}

	/**
	 * Runs once per placement. The finally block always swaps tools, whether the annotation was
	 * added, the dialog declined it, or a PDFException occurred.
	 */
	protected void commitAnnotation() {
		//Check for small annotations where the start and end handles did not move.  The default size should be used.
		Rectangle rect = ((WidgetComponent)annotationComponent).getBounds();
		//The width and height of the annotation will be close to 0 if the start and end handles did not move during drawing
		if (rect != null && (rect.getWidth() < 10 || rect.getHeight() < 10)) {
			// Either side under 10 pixels counts as a click without a drag.
			Dimension defaultSize = annotationComponent.getDimensionSize();
			
			//Adjust rect size & location to the default size
			JComponent pc = notesBean.getPageView(pageIndex+1);
			// The default-sized box is centred on the old location but never starts left of or
			// above the page view; rect (300,200) with a 100x50 default moves to (250,175).
			rect.setLocation(Math.max(pc.getX(), rect.x - (int) (defaultSize.getWidth() / 2)), Math.max(pc.getY(), rect.y - (int) (defaultSize.getHeight() / 2)));
			rect.setSize((int) defaultSize.getWidth(), (int) defaultSize.getHeight());
			((WidgetComponent) annotationComponent).setScaledBounds(rect.x, rect.y, rect.width, rect.height, notesBean.getScale2D() / 100d);
		}
		
		// Zero means go ahead and add; any other dialog result skips adding.
		int style = 0;
		
		try {
			// The dialog appears only for active components and never inside a StampNotesBean.
			if (annotationComponent.isActive() && !(notesBean instanceof StampNotesBean)) {
				style = annotationComponent.showDialog(SwingUtilities.windowForComponent(notesBean), false);
				pageContainer.requestFocus();
			}
	
			if (style == 0) {
				JComponent pageComponent = notesBean.getPageView(pageIndex+1);
				
				if (pageComponent !=  null) {
					annotationComponent.setModel((LayoutConstants)pageComponent);
	
					IPDFPage page = notesBean.getDocument().getIPage(pageIndex);
					final Annotation2 a = (Annotation2)((WidgetComponent)annotationComponent).getAnnotation();
					// Moves the rectangle by the page's display offset before the annotation is
					// added.
					a.shiftRectangle(page.getDisplayX(), page.getDisplayY());
					
					//Rebuild the appearance from the annotation's appearance dictionary
					if (a.getAppearance() != null && a.getDictionary().get("AP") != null) {
						PdfDictionary appearanceStates = (PdfDictionary) a.getDictionary().get("AP");
						PdfObject normAS = appearanceStates.get("N");
						
						if (normAS instanceof PdfStreamObject) {
							// Builds the transform that maps the rectangle into the page's rotated
							// space.
							AffineBox affineBox = PdfUtil.getRotationBox(Math.toRadians(page.getPageRotation()), a.getRectangle());
						
							//The form must respond to the Matrix represented by this affine box.  The matrix is only set
							//if the page is rotated
							if (page.getPageRotation() != 0) {
								// The six entries follow the PDF matrix order a b c d e f, which
								// matches AffineTransform's scaleX, shearY, shearX, scaleY,
								// translateX, translateY.
								PdfArray matrix = new PdfArray();
								matrix.add(new  PdfNumber(affineBox.transform.getScaleX()));
								matrix.add(new  PdfNumber(affineBox.transform.getShearY()));
								matrix.add(new  PdfNumber(affineBox.transform.getShearX()));
								matrix.add(new  PdfNumber(affineBox.transform.getScaleY()));
								matrix.add(new  PdfNumber(affineBox.transform.getTranslateX()));
								matrix.add(new  PdfNumber(affineBox.transform.getTranslateY()));
								((PdfStreamObject)normAS).put("Matrix", matrix);
							}
						}
						// The appearance is rebuilt from all appearance states, so a new Matrix
						// takes effect.
						a.setAppearance(AppearanceBuilder.build(appearanceStates, (ElementContext) notesBean.getDocument().getResourceManager(), null));
					}
	
					Vector<Annotation2> v = new Vector<Annotation2>();
					v.add(a);
					// Adding through the undo manager lets the placement be undone as a single
					// step.
					AddAnnotationsAction aaa = new AddAnnotationsAction(v, (PDFNotesBean)notesBean, pageIndex, true);
					aaa.setDescription(MessageFormat.format(Resources.translator.getString("AddAnnotation"), a.getTypeName())); //$NON-NLS-1$
					AnnotationUndoManager manager = (AnnotationUndoManager)notesBean.getUndoManager(); 
					manager.execute(aaa);
					
					// In single-shot mode focus goes to the new annotation's component; in
					// continuous mode it stays with the overlay for the next placement.
					if (!continuous && (a.getComponent() != null))
						a.getComponent().requestFocus();
					
					if (a instanceof EditableAnnotation)
						try {
							// Deferred to a later event so the component created by the add step
							// exists; mode 3 is sent with the origin as it stands when the task
							// runs.
							SwingUtilities.invokeLater(new Runnable() {
		
								public void run() {
									if (a != null && a.getComponent() != null)
										((DimensionController)a.getComponent()).checkPoints(3, origin, null, origin);
								}
								
							});
						} catch (Throwable t) {
							if (DebugLog.isDebugEnabled())
								t.printStackTrace();
						}
				}
			} else if (continuous)
				pageContainer.repaint();
		} catch (PDFException ex) {
			JOptionPane.showMessageDialog(notesBean, ex.getMessage());
		} finally {
			if (continuous) {
				// A fresh component for the same page; if none can be made the hand tool is
				// restored.
				DimensionController newAnnotation = annotationComponent.createFor(notesBean, (AnnotationContainer)notesBean.getPageView(pageIndex+1));
				if (newAnnotation != null) {
					ToolFactory newTool = createTool(newAnnotation);
					if (newTool != null)
						newTool.activate(notesBean, pageContainer);
				} else
					resetToHandTool();
			} else
				resetToHandTool();
		}
	}
	
	/**
	 * Hook that lets subclasses supply their own tool type; the continuous flag is carried over.
	 */
	protected ToolFactory createTool(DimensionController newAnnotation) {
		return new AnnotationPlacementTool(newAnnotation, continuous);
	}

	/**
	 * The overlay is hidden later on the event thread, but the tool is cleared and the hand button
	 * clicked at once; the menu item is set to match.
	 */
	private void resetToHandTool() {
		//Remove the ghost label
		if (ghostLabel != null) {
			pageContainer.remove(ghostLabel);
			ghostLabel = null;
		}
		
		try {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					pageContainer.setToolActive(false);
					pageContainer.setVisible(false);
				}
				
			});
		} catch (Throwable t) {
			if (DebugLog.isDebugEnabled())
				t.printStackTrace();
		}
		
		pageContainer.setTool(null);
		notesBean.getSelectToolbar().getjbHand().doClick();
		notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
	}

	public void paintAnnotation(Graphics2D g) {
		// Nothing is drawn before a press. The clip is the component's bounds within the viewport,
		// and translating lets the component paint in its own coordinates.
		if (origin != null) {
			WidgetComponent swc = (WidgetComponent)annotationComponent;
			g.setClip(swc.getBounds().intersection(notesBean.getScrollPane().getViewport().getViewRect()));
			g.translate(swc.getX(), swc.getY());
			swc.paint(g);
		}
	}

	/**
	 * Unlike resetToHandTool, hides the overlay at once and does not call setToolActive(false).
	 */
	public void cancel() {
		if (ghostLabel != null) {
			pageContainer.remove(ghostLabel);
			ghostLabel = null;
		}
		
		pageContainer.setVisible(false);
		pageContainer.setTool(null);
		notesBean.getSelectToolbar().getjbHand().doClick();
		notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
	}
	
	public void keyPressed(KeyEvent e) {
		// Escape abandons placement and consumes the key so no other handler acts on it.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
			e.consume();
		}
	}
	
	public void keyTyped(KeyEvent e) {
		// voided
	}

	public void mouseEntered(MouseEvent e) {
		// The ghost reappears centred on the cursor when the mouse enters.
		if (ghostLabel != null) {
			moveGhost(e);
			ghostLabel.setVisible(true);
		}
	}

	public void mouseClicked(MouseEvent e) {
		// voided
	}

	public void mouseMoved(MouseEvent e) {
		if (ghostLabel != null) {
			moveGhost(e);
			ghostLabel.setVisible(true);
		}
	}
	
	public void mouseExited(MouseEvent e) {
		// Hidden when the mouse leaves, so no stale preview stays behind.
		if (ghostLabel != null)
			ghostLabel.setVisible(false);
	}
	
	public DimensionController getAnnotationComponent() {
		return annotationComponent;
	}

	private void moveGhost(MouseEvent e) {
		// Centres the ghost on the cursor, matching the origin offset used in mousePressed.
		ghostLabel.setLocation(e.getX() - ghostLabel.getWidth()/2, e.getY() - ghostLabel.getHeight()/2);
	}
	
	private double computeScale(StampAnnotation ga) {
		// Uses the page currently shown, not the page under the cursor; returns 1 when there is no
		// page.
		IPDFPage page = notesBean.getDocument().getIPage(notesBean.getPageNumber() - 1);
		
		if (page == null)
			return 1;
		
		double width = page.getDisplayWidth();
		double height = page.getDisplayHeight();
		
		// At 90 or 270 degrees the displayed width and height trade places.
		if (page.getPageRotation() % 180 != 0) {
			width = page.getDisplayHeight();
			height = page.getDisplayWidth();
		}
		
		// Converts the page size to display pixels so it can be compared with the stamp size.
		width = width * LayoutConstants.DISPLAY_SCALE;
		height = height * LayoutConstants.DISPLAY_SCALE;
		
		// The stamp may fill at most 90% of each dimension.
		double maxWidth =  width - (width/10);
		double maxHeight = height - (height/10);
		
		
		double aWidth = ga.getRectangle().getWidth() * ga.getStampScale();
		double aHeight = ga.getRectangle().getHeight() * ga.getStampScale();
		
		// The tighter ratio wins; with a 540 pixel limit and a 600 pixel stamp at scale 1, the
		// result is 0.9.
		if ((aWidth > maxWidth) || (aHeight > maxHeight)) {
			double wReduction = maxWidth/aWidth;
			double hReduction = maxHeight/aHeight;
			
			return Math.min(wReduction, hReduction) * ga.getStampScale();
		}
		
		return ga.getStampScale();
	}
}
