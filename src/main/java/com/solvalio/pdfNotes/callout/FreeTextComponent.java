/*
 * Shows a free-text annotation on a page and lets the user place, resize and edit its text in
 * place. The constructor creates an AnnotationMouseController, which handles dragging and owns the
 * corner and edge handles; setSelected shows those handles only while the component is selected. A
 * TextAnnotationEditor is made on first use and added as a child component. While the editor's
 * editing flag is set, paint skips the annotation and the editor shows the text instead. This
 * component also listens to the editor's mouse events, so the mouse handlers check the event
 * source to tell editor clicks from clicks on the annotation.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.annotations.ui.AnnotationContext;
import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.pdf.annotations.ui.ResizableAnnotationComponent;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.FreeTextTool;
import com.solvalio.pdfNotes.textedit.TextAnnotationEditor;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class FreeTextComponent extends MarkupTooltipView implements DimensionController {

	private PDFViewerBean viewer;
	private TextAnnotationEditor editor;
	private AnnotationMouseController helper;

	/**
	 * Keeps the viewer for later scale, document and annotation-manager lookups, then wires the
	 * mouse controller and its corner and edge handles.
	 */
	public FreeTextComponent(FreeTextAnnotation annot, Point2D startPoint, final PDFViewerBean bean) {
		super(annot, startPoint, bean);
		viewer = bean;
		helper = new AnnotationMouseController(this, bean);
		helper.registerListeners();
		helper.addCornerHandles();
		helper.addEdgeHandles();
	}

	public boolean isActive() {
		// Reads a static free-text tool setting, so every free-text component gives the same
		// answer.
		return FreeTextTool.isShowPropDialog();
	}

	public Dimension getDimensionSize() {
		// The tool's minimum annotation size, shared by all free-text components.
		return FreeTextTool.getMinimumAnnotSize();
	}

	public void paint(Graphics g) {
		// Works on a copy of the graphics so the hints and transforms set below do not carry over
		// to paintChildren, which uses the original.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		AffineTransform baseAT = g2d.getTransform();
		// Page transform first, then the offset, maps annotation coordinates to component pixels.
		g2d.transform(getPageTransform());
		g2d.translate(offsetX, offsetY);
		// While editing, the editor child shows the text, so the stored annotation is not drawn
		// beneath it.
		if (!getEditor().isEditing()) {
			annotation.paint(g2d);
		}
		// Restored so the selection outline or border is drawn in plain component coordinates.
		g2d.setTransform(baseAT);
		g2d.dispose();
		
		if (isSelected()) {
			Graphics2D selectionGraphics = (Graphics2D) g.create();
			drawSelection(selectionGraphics);
			selectionGraphics.dispose();
		} else {
			Graphics borderGraphics = g.create();
			paintBorder(borderGraphics);
			borderGraphics.dispose();
		}

		paintChildren(g);
	}
	
	@Override
	public void setDimensions(int width, int height) {
		resizeAnnotation(width, height);
	}


	@Override
	public void applyBounds(Rectangle containerBounds) {
		super.applyBounds(containerBounds);

		// Relays out only an editor that already exists and is editing; unlike getEditor, this
		// check never creates one.
		if (editor != null && editor.isEditing()) {
			editor.updateBounds();
		}
	}

	@Override
	public boolean checkPoints(int x, Point2D s, Point2D e, Point2D m) {
		// Modes 0 and 1 size the box from the two points, mode 3 opens the editor
		if (x == 0) {
			if (getAnnotation().getBorderWidth() == 0) {
				// Give an annotation without a border a visible one
				setBorder(new DashedLineBorder(ResizableAnnotationComponent.BORDER_STYLE));
			}

		}

		// Bounds span the two points whatever the drag direction: s=(10,40) and m=(50,20) give x
		// 10, y 20, width 40, height 20. The viewer scale is divided by 100, so 150 becomes a
		// factor of 1.5.
		if (x == 0 || x == 1) {
			// Resize annotation to match drag point
			setScaledBounds((int)Math.min(s.getX(), m.getX()), (int)Math.min(s.getY(), m.getY()), (int)Math.abs(m.getX()-s.getX()), (int)Math.abs(m.getY()-s.getY()), viewer.getScale2D() / 100.0);
		} else if (x == 3) {
			// Selects this component before opening the editor so it is the current annotation
			// while text is typed.
			viewer.getAnnotationManager().selectAnnotationComponent(this);
			openEditor();
		}
		// Returns true for every mode, including ones that change nothing.
		return true;
	}

	@Override
	public int showDialog(Window owner, boolean settingAsDefault) {
		FreeTextPropertiesDialog dialog = new FreeTextPropertiesDialog();
		
		FreeTextAnnotation ft = (FreeTextAnnotation) annotation;
		
		// Apply the default vertical alignment, then restore the context
		if (ft.getContext() != null) {
			AnnotationContext ac = ft.getContext();
			ft.setAlignVertical(FreeTextTool.getDefaultVerticalAlign());
			ft.setContext(ac);
		}
		
		boolean canEdit = canEdit(viewer.getDocument());
		Page page = (Page) getPage();
		int pageIndex = 0;
		// Uses page index 0 when the component is not attached to a page.
		if (page != null) {
			pageIndex = page.getPageIndex();
		}
		return dialog.editAnnotation(owner, viewer, pageIndex, settingAsDefault, ft, Messages.translator.getString("TextBox") + " - " + com.solvalio.pdfNotes.thumbnail.Resources.translator.getString("AnnotationProperties"), canEdit);		
	}
	
	
	@Override
	public DimensionController createFor(PDFNotesBean bean, AnnotationContainer target) {
		// Attempt to duplicate the annotation
		Annotation2 duplicateAnnotation = ((Annotation2)getAnnotation()).duplicate();
		// A null duplicate means no copy is made and null is returned.
		if (duplicateAnnotation != null) {
			// Create a component for the new annotation
			FreeTextComponent zoomListner = new FreeTextComponent((FreeTextAnnotation) duplicateAnnotation, new Point2D.Double(0, 0), viewer);
			zoomListner.applyScale(bean.getScale2D() / 100.0);
			return zoomListner;
		}

		return null;
	}
	
	protected TextAnnotationEditor getEditor() {
		// Created lazily; registering this component as the editor's mouse listener is why
		// mouseClicked and mouseReleased compare the event source with the editor.
		if (editor == null) {
			editor = new TextAnnotationEditor(this);
			editor.addMouseListener(this);
		}
		return editor;
	}
	
	
	public FontMetrics getTextMetrics() {
		Graphics2D g2d = (Graphics2D) getGraphics();
		// Sets the annotation's font and the same text hints as paint, so measurements match the
		// drawn text.
		g2d.setFont(((FreeTextAnnotation)annotation).getFont());
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		FontMetrics metrics = g2d.getFontMetrics();
		g2d.dispose();
		return metrics;
	}


	protected Rectangle getTransformedBounds() {
		// Maps the page rectangle through the page transform; without a rectangle an empty bounds
		// at the origin is returned.
		if (((FreeTextAnnotation)annotation).getRectangle() != null) {
			return getPageTransform().createTransformedShape(annotation.getRectangle()).getBounds();
		}
		
		return new Rectangle(0, 0,  0,  0);
	}
	
	
	protected void openEditor() {
		// Add the editor to hierarchy if not added already
		if (getEditor().getParent() == null) {
			add(getEditor());
		}

		// Contents are reloaded on every open, replacing whatever text the editor held.
		loadContents();

		// Display the editor
		getEditor().setVisible(true);
		getEditor().grabFocus();
		// The editing flag is set last; paint and mousePressed both check it.
		getEditor().activate(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Acts only on a left double click on the annotation itself; double clicks inside the
		// editor go to the inherited handler.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && e.getSource() != getEditor()) {
			if (annotation.getPopup() != null) {
				showPopup(e.getX(), e.getY());
			} else {
				// Opening the editor needs edit rights, but the caret is still positioned below
				// either way.
				if (canEdit(viewer.getDocument())) {
					openEditor();
				}

				int caretPos = getEditor().viewToModel(e.getPoint());
				// viewToModel gives -1 when no text position matches the point, so the caret goes
				// to the start.
				if (caretPos == -1) {
					caretPos = 0;
				}

				getEditor().setCaretPosition(caretPos);
			}
		} else {
			super.mouseClicked(e);
		}
	}

	public void showPopup(int x, int y) {
		if (annotation.getPopup() != null) {
			// Shows the popup only when its component is a WidgetComponent; otherwise nothing
			// happens.
			if ((annotation.getPopup().getComponent() instanceof WidgetComponent)) {
				((WidgetComponent)annotation.getPopup().getComponent()).showPopup(this, x, y);
			}
		}
	}

	public void mousePressed(MouseEvent mouseEvent) {
		// While editing, presses are consumed so the inherited handler does not act on them.
		if (getEditor().isEditing()) {
			mouseEvent.consume();
		} else {
			super.mousePressed(mouseEvent);
		}
	}
	
	public void mouseReleased(MouseEvent mouseEvent) {
		// A popup trigger released over the editor ends editing before the mouse controller
		// handles the release.
		if ((mouseEvent.getSource() == getEditor()) && mouseEvent.isPopupTrigger()) {
			closeEditor();
			helper.mouseReleased(mouseEvent);
		} else {
			super.mouseReleased(mouseEvent);
		}
	}
	
	
	protected void closeEditor() {
		// Repaint the annotation
		repaintNow();

		// Hide the editor
		getEditor().setVisible(false);
	}

	/**
	 * The component's index as a child of its parent.
	 */
	protected int getComponentIndex() {
		// Returns 0 when there is no parent and -1 when the parent does not list this component.
		if (getParent() == null) {
			return 0;
		}

		for (int i = 0; i < getParent().getComponentCount(); i++) {
			if (getParent().getComponent(i) == this) {
				return i;
			}
		}

		return -1;
	}

	public void repaintNow() {
		repaint();
	}

	protected void loadContents() {
		// Null or empty contents are passed to the editor unchanged.
		String content = PdfUtil.asString((Object) ((FreeTextAnnotation)annotation).getContents());
		if ((content != null) && (content.length() > 0)) {
			// Turn each carriage return, line feed or carriage return plus line feed into a line feed
			content = content.replaceAll("\r\n|\r", "\n");
		}

		getEditor().setText(content);
	}

	@Override
	public void applyScale(double dScale) {
		super.applyScale(dScale);
		// getEditor creates the editor if needed, so every rescale relays it out, even when not
		// editing.
		getEditor().updateBounds();
	}
	
	@Override
	public void refreshLayout() {
		super.refreshLayout();
		
		// The appearance is rebuilt after the inherited layout refresh.
		refreshAppearance();
	}
	
	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);

		// Handles are visible only while the component is selected.
		helper.setHandlesVisible(b);
	}
	
}
