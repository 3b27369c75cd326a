/*
 * Records one undoable edit to a single bookmark node. The constructor snapshots the node's title,
 * text color, style and actions. Callers then set only the values they want to change, and apply
 * or revert writes either the new values or the snapshot back onto the node. A property is touched
 * only when a new value was given and it differs from the snapshot. A title, color or style change
 * makes the tree model repaint the node; an actions change alone does not.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.commands.BaseCommand;
import com.solvalio.pdfViewer.edit.DocumentEdit;
import com.solvalio.pdfViewer.panels.bookmarks.BookmarkNode;

import java.awt.Color;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

public class BookmarkChangeCommand extends BaseCommand implements DocumentEdit {

	/**
	 * Tree model that represents the bookmarks
	 */
	private final DefaultTreeModel treeModel;

	/**
	 * Bookmark node to change
	 */
	private final BookmarkNode node;

	/**
	 * Title after edit
	 */
	private String newTitle;

	/**
	 * Text color after edit
	 */
	private Color newColor;

	/**
	 * Text style flag after edit
	 */
	private int newStyle = -1; // -1 means no new style was set, since 0 is a valid style value (plain)

	/**
	 * Actions after edit
	 */
	private Vector newActions;

	/**
	 * Title before edit
	 */
	private String originalTitle;

	/**
	 * Text color before edit
	 */
	private Color originalColor;

	/**
	 * Text style flag before edit
	 */
	private int originalStyle;

	/**
	 * Actions before edit
	 */
	private Vector originalActions;

	public BookmarkChangeCommand(DefaultTreeModel treeModel, BookmarkNode node) {
		this.treeModel = treeModel;
		this.node = node;

		// The snapshot is taken here, so the command must be built before the node is edited;
		// otherwise revert would restore the already edited values.
		this.originalTitle = this.node.getTitle();
		this.originalColor = this.node.getTextColor();
		this.originalStyle = this.node.getTextStyle();
		this.originalActions = this.node.getActions();
	}

	@Override
	public void apply() throws PDFException {

		boolean redraw = false;

		// Null means no new title was set; unchanged titles are skipped so that an unchanged field
		// causes no repaint.
		if (newTitle != null && !PdfUtil.stringsEqual(newTitle, originalTitle)) {
			node.setTitle(newTitle);
			redraw = true;
		}

		if (newColor != null && !newColor.equals(originalColor)) {
			node.setTextColor(newColor);
			redraw = true;
		}

		// Skips the sentinel and a style equal to the original, e.g. original 0 with newStyle 0
		// leaves the node alone.
		if (newStyle != -1 && newStyle != originalStyle) {
			node.setTextStyle(newStyle);
			redraw = true;
		}

		// Actions are not drawn in the tree, so changing them does not set redraw.
		if (actionsChanged()) {
			node.setActions(newActions);
		}

		if (redraw) {
			treeModel.nodeChanged(node);
		}
	}

	@Override
	public void revert() throws PDFException {

		boolean redraw = false;

		// Revert repeats apply's tests against the snapshot rather than the node's current state,
		// so it restores exactly the properties apply changed.
		if (newTitle != null && !PdfUtil.stringsEqual(newTitle, originalTitle)) {
			node.setTitle(originalTitle);
			redraw = true;
		}

		if (newColor != null && !newColor.equals(originalColor)) {
			node.setTextColor(originalColor);
			redraw = true;
		}

		if (newStyle != -1 && newStyle != originalStyle) {
			node.setTextStyle(originalStyle);
			redraw = true;
		}

		if (actionsChanged()) {
			node.setActions(originalActions);
		}

		if (redraw) {
			treeModel.nodeChanged(node);
		}

	}

	/**
	 * Returns false when no new actions were set. It returns true when the sizes differ or any
	 * position holds a different object. Elements are compared by reference, not equals: for
	 * original [a, b] and new [a, c], index 1 differs and the result is true, while a new vector
	 * holding the same objects in the same order counts as unchanged.
	 */
	private boolean actionsChanged() {
		if (newActions != null) {
			if (newActions.size() == originalActions.size()) {
				for (int i = 0; i < newActions.size(); i++) {
					if (newActions.get(i) != originalActions.get(i)) {
						return true;
					}
				}
			} else {
				return true;
			}
		}
		return false;
	}

	public void setNewTitle(String t) {
		newTitle = t;
	}

	public void setNewActions(Vector a) {
		newActions = a;
	}

	/**
	 * The color of the bookmark text after edit
	 * @param c
	 */
	public void setNewColor(Color c) {
		newColor = c;
	}

	/**
	 * The style of the bookmark text after edit (bold, italic)
	 * @param s
	 */
	public void setNewStyle(int s) {
		newStyle = s;
	}

	public String getDescription() {
		return Resources.translator.getString("ChangeBookmark");
	}
}
