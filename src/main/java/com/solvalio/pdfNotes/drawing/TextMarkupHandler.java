/*
 * Turns a text selection on a page into annotations: highlight, underline, strikeout, squiggly,
 * replace-text (a strikeout paired with a replacement caret), insert caret, or link. Requests come
 * from the selection context menu, whose items the constructor tags with the command constants and
 * routes to actionPerformed, or from a preset popupCommand applied when the left button is
 * released over a selection. Each add method takes color, transparency and author from the tool
 * defaults or from the template set by setAnnotation, maps the selection quadrilaterals into page
 * space, may show a property dialog, and on OK hands the annotations to the notes undo manager.
 * The markup paths then reset the tool unless that markup type is sticky, and a registered
 * CancelListener is told on mouse release and on Escape.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotations.ui.AnnotationIconSize;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation2;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.util.EmailUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PageUtil;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.UrlUtil;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdf.view.TextSelectionTool;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.callout.TextMarkupComponent;
import com.solvalio.pdfNotes.callout.LinkAnnotationComponent;
import com.solvalio.pdfNotes.edit.AddAnnotationsAction;
import com.solvalio.pdfNotes.contextmenus.TextSelectionContextMenuNotes;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.settings.CaretTool;
import com.solvalio.pdfNotes.settings.LinkTool;
import com.solvalio.pdfNotes.settings.TextMarkupTools;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfViewer.undo.AbstractEdit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TextMarkupHandler extends TextSelectionTool {
	public static final String HIGHLIGHT = "Highlight";
	public static final String UNDERLINE = "Underline";
	public static final String STRIKEOUT = "StrikeOut";
	public static final String SQUIGGLY = "Squiggly";
	public static final String STRIKEOUT_TEXT_EDIT = "StrikeOutTextEdit";
	public static final String CARET = "Caret";
	public static final String LINK = "Link";

	/**
	 * Command applied by mouseReleased after a left-button selection; null means releasing only
	 * finishes the selection. It is compared by reference against the constants below.
	 */
	private String popupCommand = null;
	private CancelListener cancelListener = null;

	/**
	 * Optional template: when set, its color and opacity replace the tool defaults and the author
	 * becomes the runtime user name instead of the default author.
	 */
	private TextAnnotation2 annotation = null;

	/**
	 * Wires every selection context-menu item to a command constant and to this listener, so a
	 * menu choice arrives in actionPerformed.
	 */
	public TextMarkupHandler(PDFNotesBean inViewer) {
		super(inViewer);
		markupMode = true;
		TextSelectionContextMenuNotes selContextMenu = inViewer.getPageViewPanelNotes().getTextSelectionContextMenuNotes();
		selContextMenu.getHighlightMenuItem().setActionCommand(HIGHLIGHT);
		selContextMenu.getUnderlineMenuItem().setActionCommand(UNDERLINE);
		selContextMenu.getCrossoutMenuItem().setActionCommand(STRIKEOUT);
		selContextMenu.getSquigglyMenuItem().setActionCommand(SQUIGGLY);
		selContextMenu.getReplaceTextMenuItem().setActionCommand(STRIKEOUT_TEXT_EDIT);
		selContextMenu.getInsertMenuItem().setActionCommand(CARET);
		selContextMenu.getLinkMenuItem().setActionCommand(LINK);
		selContextMenu.getHighlightMenuItem().addActionListener(this);
		selContextMenu.getUnderlineMenuItem().addActionListener(this);
		selContextMenu.getCrossoutMenuItem().addActionListener(this);
		selContextMenu.getSquigglyMenuItem().addActionListener(this);
		selContextMenu.getReplaceTextMenuItem().addActionListener(this);
		selContextMenu.getInsertMenuItem().addActionListener(this);
		selContextMenu.getLinkMenuItem().addActionListener(this);

	}

	public void setPopupCommand(String inCommand) {
		popupCommand = inCommand;
	}

	public void setAnnotation(TextAnnotation2 inAnnotation) {
		annotation = inAnnotation;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference, so only the constant strings set in the constructor
		// match; any other command goes to the selection tool's own handling.
		if (e.getActionCommand() == STRIKEOUT || e.getActionCommand() == HIGHLIGHT
				|| e.getActionCommand() == UNDERLINE || e.getActionCommand() == SQUIGGLY
				|| e.getActionCommand() == STRIKEOUT_TEXT_EDIT || e.getActionCommand() == CARET
				|| e.getActionCommand() == LINK) {

			// Without a non-empty selection the command is dropped silently.
			if (getTextSelection() != null && isTextSelected()) {
				if (e.getActionCommand() == STRIKEOUT_TEXT_EDIT) {
					addReplaceText();
				} else if (e.getActionCommand() == CARET) {
					addCaret();
				} else if (e.getActionCommand() == LINK) {
					addLink();
				} else {
					addMarkup(e.getActionCommand());
				}
			}

		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Builds one text-markup annotation of the given subtype over the selection on pageIndex and
	 * adds it through an undo action passed to execute.
	 */
	private void addMarkup(String inActionCommand) {

		int trans = -1;
		boolean updateContent = false;

		// Underline settings are the baseline, so UNDERLINE and any subtype not tested below keep
		// them.
		Color color = TextMarkupTools.getDefaultUnderlineColor();
		trans = TextMarkupTools.getDefaultUnderlineTransparency();
		updateContent = TextMarkupTools.isSetContentsFromTextUnderline();

		String author = null;

		if (annotation == null) {
			author = AnnotationTools.getDefaultAuthor();
			if (inActionCommand == HIGHLIGHT) {
				color = TextMarkupTools.getDefaultHighlightColor();
				trans = TextMarkupTools.getDefaultHighlightTransparency();
				updateContent = TextMarkupTools.isSetContentsFromTextHighlight();
			} else if (inActionCommand == STRIKEOUT) {
				color = TextMarkupTools.getDefaultCrossoutColor();
				trans = TextMarkupTools.getDefaultCrossoutTransparency();
				updateContent = TextMarkupTools.isSetContentsFromTextCrossout();
			} else if (inActionCommand == SQUIGGLY) {
				color = TextMarkupTools.getDefaultSquigglyColor();
				trans = TextMarkupTools.getDefaultSquigglyTransparency();
				updateContent = TextMarkupTools.isSetContentsFromTextSquiggly();
			}
		} else {
			color = annotation.getColor();
			// Opacity is a 0..1 fraction while tool settings use percent transparency: opacity
			// 0.75 gives (1 - 0.75) * 100 = 25, and the int cast truncates toward zero.
			trans = (int)((1.0f-annotation.getOpacity())*100);
			author = RuntimeUtil.getUserName();
			if (inActionCommand == HIGHLIGHT) {
				updateContent = TextMarkupTools.isSetContentsFromTextHighlight();
			} else if (inActionCommand == STRIKEOUT) {
				updateContent = TextMarkupTools.isSetContentsFromTextCrossout();
			} else if (inActionCommand == SQUIGGLY) {
				updateContent = TextMarkupTools.isSetContentsFromTextSquiggly();
			}
		}

		try {
			// getIPage takes pageIndex directly while getPageView is called with pageIndex + 1.
			IPDFPage selPage = viewer.getDocument().getIPage(pageIndex);
			AnnotationContainer p = (AnnotationContainer) viewer.getPageView(pageIndex + 1);
			// The page's display origin, passed to the property dialog component.
			Point2D.Double loc = new Point2D.Double(selPage.getDisplayX(), selPage.getDisplayY());
			// The selection quadrilaterals are mapped through the page display transform before
			// the annotation is built from them.
			Vector vQuads = transformQuads(selPage, getTextSelection().getQuadrilaterals());
			TextAnnotation2 ta = new TextAnnotation2(null, vQuads, inActionCommand, "", (ElementContext) viewer.getDocument().getResourceManager());

			if (updateContent) {
				try {
					// On a PDFPermissionException the contents stay the empty string given to the
					// constructor and the annotation is still created.
					ta.setContents(ta.getText(selPage));
				} catch (PDFPermissionException e) {
				}
			}

			ta.setColor(color);
			// Turns percent transparency back into opacity: 25 becomes 1 - 0.25 = 0.75.
			ta.setOpacity(1f - (trans / 100f));
			ta.setCreator(author);

			// Each subtype has its own show-dialog setting; a subtype not listed leaves show false
			// and the annotation is added without a dialog.
			boolean show = false;
			if (inActionCommand == HIGHLIGHT)
				show = TextMarkupTools.isShowPropDialogHighlight();
			if (inActionCommand == STRIKEOUT)
				show = TextMarkupTools.isShowPropDialogCrossout();
			else if (inActionCommand == UNDERLINE)
				show = TextMarkupTools.isShowPropDialogUnderline();
			else if (inActionCommand == SQUIGGLY)
				show = TextMarkupTools.isShowPropDialogSquiggly();
			else if (inActionCommand == STRIKEOUT_TEXT_EDIT)
				show = TextMarkupTools.isShowPropDialogReplacement();

			// With no dialog the result stays OK, so the annotation is always added.
			int result = JOptionPane.OK_OPTION;
			if (show) {
				TextMarkupComponent tac = new TextMarkupComponent(ta, loc, viewer);
				result = tac.showDialog(SwingUtilities.windowForComponent(viewer), false);
			}

			// A cancelled dialog skips all of this, leaving the selection in place.
			if (result == JOptionPane.OK_OPTION) {
				Vector annots = new Vector();
				annots.add(ta);
				AbstractEdit action = new AddAnnotationsAction(annots, (PDFNotesBean) viewer, pageIndex, true);
				action.setPresentationName(ta.getDisplayName());
				((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).execute(action);
				viewer.getAnnotationManager().clearSelection();
				p.clearTextSelection();
				annotationAdded();
			}
		} catch (PDFException e) {
			JOptionPane.showMessageDialog(viewer, e.getMessage());
		} finally {
			// Runs after success, cancel or error alike; a sticky subtype keeps the tool active
			// for the next selection.
			if (!isSticky(inActionCommand)) {
				resetTool();
			}
		}
	}

	/**
	 * CARET, LINK and any unknown command are never sticky.
	 */
	private boolean isSticky(String inAC) {
		if (inAC.equals(HIGHLIGHT))
			return TextMarkupTools.isHighlightSticky();
		if (inAC.equals(STRIKEOUT))
			return TextMarkupTools.isCrossoutSticky();
		if (inAC.equals(UNDERLINE))
			return TextMarkupTools.isUnderlineSticky();
		if (inAC.equals(SQUIGGLY))
			return TextMarkupTools.isSquigglySticky();
		if (inAC.equals(STRIKEOUT_TEXT_EDIT))
			return TextMarkupTools.isReplacementSticky();
		return false;
	}

	/**
	 * Creates a strikeout over the selection plus a replacement caret at its right end, links each
	 * to the other and records both as one undo step named by "ReplaceText".
	 */
	private void addReplaceText() {

		Color color = null;
		int trans = 0;
		String author = null;

		if (annotation == null) {
			color = TextMarkupTools.getDefaultReplacementColor();
			trans = TextMarkupTools.getDefaultReplacementTransparency();
			author = AnnotationTools.getDefaultAuthor();
		} else {
			color = annotation.getColor();
			trans = (int)((1.0f-annotation.getOpacity())*100);
			author = RuntimeUtil.getUserName();
		}


		try {
			IPDFPage selPage = viewer.getDocument().getIPage(pageIndex);
			AnnotationContainer p = (AnnotationContainer) viewer.getPageView(pageIndex + 1);
			Point2D.Double loc = new Point2D.Double(selPage.getDisplayX(), selPage.getDisplayY());
			Vector vQuads = transformQuads(selPage, getTextSelection().getQuadrilaterals());
			// Subtype STRIKEOUT with STRIKEOUT_TEXT_EDIT as the fourth argument, where addMarkup
			// passes an empty string.
			TextAnnotation2 ta = new TextAnnotation2(null, vQuads, STRIKEOUT, STRIKEOUT_TEXT_EDIT, (ElementContext) viewer.getDocument().getResourceManager());

			if (TextMarkupTools.isSetContentsFromTextReplacement()) {
				try {
					ta.setContents(ta.getText(selPage));
				} catch (PDFPermissionException e) {
					e.printStackTrace();
				}
			}

			Rectangle2D space = ta.getRectangle();
			// Caret icon size follows the selection height: a rectangle 30 units high gives
			// (int)(30 / 1.5) = 20.
			int iconSize = (int) (space.getHeight() / 1.5);
			CaretAnnotation ca = new CaretAnnotation("", "Replace", iconSize, (ElementContext) viewer.getDocument().getResourceManager());
			AnnotationIconSize sz = AnnotationIconSize.forSize(iconSize);
			// Centers the caret horizontally on the strikeout's right edge (right edge minus half
			// the icon width), with its y at the rectangle's vertical middle.
			ca.setCaretBounds(space.getX() + space.getWidth() - sz.getWidth() / 2, space.getY() + space.getHeight() / 2.0,sz.getWidth(), sz.getHeight());

			ta.setColor(color);
			ca.setColor(color);

			ta.setOpacity(1f - (trans / 100f));
			ca.setOpacity(1f - (trans / 100f));

			ta.setCreator(author);
			ca.setCreator(author);

			int result = JOptionPane.OK_OPTION;
			// The dialog edits only the strikeout; the caret then takes its contents, color and
			// opacity below.
			if (TextMarkupTools.isShowPropDialogReplacement()) {
				TextMarkupComponent tac = new TextMarkupComponent(ta, loc, viewer);
				result = tac.showDialog(SwingUtilities.windowForComponent(viewer), false);
			}

			if (result == JOptionPane.OK_OPTION) {

				// Unlike the other add methods, both annotations are added with addAnnotation here
				// and the undo action is passed to record rather than execute. The strikeout comes
				// first, so the pair's Properties open on it and reach the caret.
				((PDFNotesBean) viewer).addAnnotation(ta, pageIndex);
				((PDFNotesBean) viewer).addAnnotation(ca, pageIndex);
				ca.setReplacement(true);
				// Set after the dialog so contents edited there end up on the caret too.
				ca.setContents(ta.getContents());
				ca.setSubject(Messages.instance.getString("ReplaceText"));

				// The link runs both ways: strikeout to caret here, caret to strikeout two steps
				// below.
				ta.setReplaceCaret(ca, false);

				ca.setStrikeOut(ta);

				// Make sure the caret and strikeout annotation match up.
				ca.setColor(ta.getColor());
				ca.setOpacity(ta.getOpacity());

				Vector annots = new Vector();
				annots.add(ta);
				annots.add(ca);
				AbstractEdit action = new AddAnnotationsAction(annots, (PDFNotesBean) viewer, pageIndex, true);
				action.setPresentationName(Messages.instance.getString("ReplaceText"));
				((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).record(action);
				viewer.getAnnotationManager().clearSelection();
				p.clearTextSelection();
				annotationAdded();

			}
		} catch (PDFException e) {
			JOptionPane.showMessageDialog(viewer, e.getMessage());
		} finally {
			// Uses the replacement stickiness whether the request came from the menu or from
			// popupCommand.
			if (!isSticky(STRIKEOUT_TEXT_EDIT)) {
				resetTool();
			}
		}
	}

	/**
	 * Places an insert caret at the right end of the selection's bounds; a throwaway strikeout
	 * annotation is built only to get those bounds, and only the caret is added.
	 */
	private void addCaret() {
		Color color = null;
		int trans = 0;
		double width = 0;
		String author = null;

		if (annotation == null) {
			color = CaretTool.getDefaultColor();
			trans = CaretTool.getDefaultTransparency();
			width = CaretTool.getDefaultSize();
			author = AnnotationTools.getDefaultAuthor();
		} else {
			color = annotation.getColor();
			trans = (int)((1.0f-annotation.getOpacity())*100);
			width = CaretTool.getDefaultSize();
			author = RuntimeUtil.getUserName();
		}

		try {
			IPDFPage selPage = viewer.getDocument().getIPage(pageIndex);
			AnnotationContainer pview = (AnnotationContainer) viewer.getPageView(pageIndex + 1);
			Point2D.Double loc = new Point2D.Double(selPage.getDisplayX(), selPage.getDisplayY());
			Vector vQuads = transformQuads(selPage, getTextSelection().getQuadrilaterals());

			// Needs at least one quad with four or more points; otherwise nothing is created and
			// no message is shown.
			if (vQuads.size() >= 1 && vQuads.get(0) instanceof Point2D.Double[]
					&& ((Point2D.Double[]) vQuads.get(0)).length >= 4) {
				CaretAnnotation ca = new CaretAnnotation(0.0,"",10,(ElementContext) viewer.getDocument().getResourceManager());
				TextAnnotation2 ta = new TextAnnotation2(null, vQuads, STRIKEOUT, STRIKEOUT_TEXT_EDIT,(ElementContext) viewer.getDocument().getResourceManager());

				if (TextMarkupTools.isSetContentsFromTextCrossout()) {
					try {
						ta.setContents(ta.getText(selPage));
					} catch (PDFPermissionException e) {
						e.printStackTrace();
					}
				}

				Rectangle2D space = ta.getRectangle();
				// The caret sits 5 units left of the right edge at mid-height, with its icon size
				// fixed at 10 whatever the text height.
				ca.setCaretBounds(space.getX() + space.getWidth() - 5.0, space.getY() + space.getHeight()/2.0, AnnotationIconSize.forSize(10.0).getWidth(), AnnotationIconSize.forSize(10.0).getHeight());

				ca.setColor(color);
				ca.setOpacity(1f - (trans / 100f));
				// Math.round rounds half up, so a default size of 2.5 gives width 3.
				ca.setWidth((int) Math.round(width));
				ca.setCreator(author);

				int result = JOptionPane.OK_OPTION;
				if (CaretTool.isShowPropDialog()) {
					TextMarkupComponent pac = new TextMarkupComponent(ca, loc, viewer);
					result = pac.showDialog(SwingUtilities.windowForComponent(viewer), false);
				}

				if (result == JOptionPane.OK_OPTION) {

					Vector annots = new Vector();
					annots.add(ca);
					AbstractEdit action = new AddAnnotationsAction(annots, (PDFNotesBean) viewer, pageIndex, true);
					action.setPresentationName(Messages.instance.getString("InsertText"));
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).execute(action);
					pview.clearTextSelection();
					annotationAdded();
				}
			}

		} catch (PDFException e) {
			JOptionPane.showMessageDialog(viewer, e.getMessage());
		}
	}

	/**
	 * Creates a link annotation over the selection whose rectangle is the selection bounds grown
	 * by the border width; it catches PDFException only around the undo step and does not reset
	 * the tool.
	 */
	private void addLink() {

		IPDFPage selPage = viewer.getDocument().getIPage(pageIndex);
		AnnotationContainer p = (AnnotationContainer) viewer.getPageView(pageIndex + 1);
		Point2D.Double loc = new Point2D.Double(selPage.getDisplayX(), selPage.getDisplayY());
		Vector vQuads = transformQuads(selPage, getTextSelection().getQuadrilaterals());

		// Only the first quad goes into the TextPosition; the selection shape carries the rest.
		if (vQuads.size() >= 1 && vQuads.get(0) instanceof Point2D.Double[]) {

			TextPosition tp = new TextPosition(getTextSelection().getText(), getTextSelection().getSelectionShape(), (Point2D.Double[]) vQuads.get(0), 0.0, pageIndex);

			double width = LinkTool.getDefaultBorderWidth2D();
			LinkAnnotation link = new LinkAnnotation(0.0,(ElementContext) viewer.getDocument().getResourceManager());
			link.setColor(LinkTool.getDefaultBorderColor());
			link.setBorderWidth(width);

			// Bounds come from the enclosing shape mapped by getPageTransform, not from the
			// display transform used for the quads.
			Rectangle2D rctTp = getPageTransform(selPage).createTransformedShape(tp.getEnclosingShape()).getBounds2D();

			double rctTpX = rctTp.getX();
			double rctTpY = rctTp.getY();
			double rctTpW = rctTp.getWidth();
			double rctTpH = rctTp.getHeight();

			// Bounds (100, 200, 50, 12) with border width 1 give (99, 199, 52, 14), one border
			// width added on every side.
			link.setRectangle(new Rectangle2D.Double(rctTpX - width, rctTpY -width, rctTpW + width*2.0, rctTpH + width*2.0));
			

			int result = JOptionPane.OK_OPTION;
			if (LinkTool.isShowPropDialog()) {
				LinkAnnotationComponent lac = new LinkAnnotationComponent(link, loc, viewer);
				// Prefills the dialog title: an email address gets a "mailto:" prefix, a URL is
				// used as is, anything else keeps the default title.
				if (EmailUtil.isEmailAddress(getTextSelection().getText())) {
					// initialize the link panel
					StringBuffer sb = new StringBuffer("mailto:");
					sb.append(getTextSelection().getText());
					lac.setDialogTitle(sb.toString());
				} else if (UrlUtil.isUrl(getTextSelection().getText()))
					lac.setDialogTitle(getTextSelection().getText());
				result = lac.showDialog(SwingUtilities.windowForComponent(viewer), false);
			}

			if (result == JOptionPane.OK_OPTION) {
				try {
					Vector annots = new Vector();
					annots.add(link);
					AbstractEdit action = new AddAnnotationsAction(annots, (PDFNotesBean) viewer, pageIndex, true);
					action.setPresentationName(link.getDisplayName());
					((AnnotationUndoManager) ((PDFNotesBean) viewer).getUndoManager()).execute(action);
				} catch (PDFException pdfx) {
					// Even after this error the selection is cleared and annotationAdded is
					// called.
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(viewer), pdfx.getMessage());
				}
				p.clearTextSelection();
				annotationAdded();
			}
		}
	}

	/**
	 * Returns new Point2D.Double arrays of the same length per quad, leaving the input vector
	 * untouched; each element must be a Point2D array or the cast fails.
	 */
	private Vector transformQuads(IPDFPage selPage, Vector inQuads) {
		AffineTransform transform = PageUtil.getDisplayTransform(selPage);
		Vector vQuads = new Vector();
		for (int i = 0; i < inQuads.size(); i++) {
			Point2D[] inQuad = (Point2D[]) inQuads.get(i);
			Point2D[] quad = new Point2D.Double[inQuad.length];
			for (int v = 0; v < inQuad.length; v++)
				quad[v] = (Point2D) transform.transform(inQuad[v], null);
			vQuads.add(quad);
		}
		return vQuads;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Before the menu opens its items are enabled only when text is selected, so an empty
		// selection shows them disabled.
		if (e.isPopupTrigger()) {
			setMenuItemsEnabled(isTextSelected());
			super.mousePressed(e);
		} else
			super.mousePressed(e);
	}

	/**
	 * This method may add an annotation based on the selected menu item
	 */
	@Override
	public void mouseReleased(MouseEvent e) {

		// Where the popup trigger comes on release, the menu is refreshed and the press handler
		// shows it; the early return skips markup creation and fireCancel.
		if (e.isPopupTrigger()) {
			setMenuItemsEnabled(isTextSelected());
			super.mousePressed(e);
			return;
		} else
			super.mouseReleased(e);

		// STRIKEOUT_TEXT_EDIT and CARET have their own methods; every other preset command goes to
		// addMarkup.
		if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
			if (isTextSelected() && popupCommand != null) {
				if (popupCommand == STRIKEOUT_TEXT_EDIT)
					addReplaceText();
				else if (popupCommand == CARET)
					addCaret();
				else 
					addMarkup(popupCommand);
			}
		}
		// Fired after every non-popup release, whether or not an annotation was made.
		fireCancel();
	}

	/**
	 * Also covers the open-link item, which the constructor does not wire to this listener.
	 */
	private void setMenuItemsEnabled(boolean bEnabled) {
		TextSelectionContextMenuNotes selContextMenu = ((PDFNotesBean) viewer).getPageViewPanelNotes().getTextSelectionContextMenuNotes();
		selContextMenu.getHighlightMenuItem().setEnabled(bEnabled);
		selContextMenu.getUnderlineMenuItem().setEnabled(bEnabled);
		selContextMenu.getCrossoutMenuItem().setEnabled(bEnabled);
		selContextMenu.getSquigglyMenuItem().setEnabled(bEnabled);
		selContextMenu.getReplaceTextMenuItem().setEnabled(bEnabled);
		selContextMenu.getInsertMenuItem().setEnabled(bEnabled);
		selContextMenu.getLinkMenuItem().setEnabled(bEnabled);
		selContextMenu.getOpenLinkMenuItem().setEnabled(bEnabled);
	}

	/**
	 * Translates by the crop box x and by the gap between the crop box top and the media box top:
	 * crop (10, 20, 600, 800) in media (0, 0, 612, 842) gives (10, 842 - 820 = 22).
	 */
	private static AffineTransform getPageTransform(IPDFPage page) {
		Rectangle2D cropBox = page.getCropBox();
		Rectangle2D mediaBox = page.getMediaBox();

		AffineTransform at = new AffineTransform(1, 0, 0, 1, cropBox.getX(), mediaBox.getY() + mediaBox.getHeight() - (cropBox.getY() + cropBox.getHeight()));

		int rotation = page.getPageRotation();
		// For a rotated page the matrix is turned back by the page rotation, then shifted by each negative
		// component of the crop size rotated by the page rotation: at 90, (600, 800) becomes
		// (-800, 600), so x shifts by -800.
		if (rotation != 0) {
			at.rotate(Math.toRadians(-rotation));
			Point2D temp = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
			AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(page.getPageRotation()));
			t.transform(temp, temp);

			if (temp.getX() < 0)
				at.translate(temp.getX(), 0);
			if (temp.getY() < 0)
				at.translate(0, temp.getY());
		}
		return at;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
		// Escape is handled by the superclass first, then the listener is told.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			fireCancel();
	}

	private void fireCancel() {
		if (cancelListener != null)
			cancelListener.cancel();
	}

	/**
	 * Holds one listener; a new call replaces the old one and null stops notices.
	 */
	public void setCancelListener(CancelListener inListener) {
		cancelListener = inListener;
	}

	public interface CancelListener {
		public void cancel();
	}
}
