/*
 * Builds a Swing tree on a DefaultTreeModel that starts with no root. reset clears it by setting a
 * null root. isEmpty decides when a grey hint is painted over the tree. Printing renders the rows
 * now shown with the tree's own cell renderer, a fixed number per page.
 */
package com.solvalio.pdf.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of the side-pane trees: a JTree over a DefaultTreeModel, with expand/collapse helpers, a
 * text shown while the tree is empty, and printing of the expanded rows.
 */
public class BaseTree extends JTree {
	private String emptyText;

	public BaseTree() {
		super(new DefaultTreeModel(null));
	}

	/** Empties the tree. */
	public void reset() {
		clearSelection();
		((DefaultTreeModel) getModel()).setRoot(null);
	}

	public void clear() {
		reset();
	}

	public boolean isEmpty() {
		Object root = getModel().getRoot();
		// A root with no children also counts as empty, so the hint still shows.
		return root == null || getModel().getChildCount(root) == 0;
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
		repaint();
	}

	public String getEmptyText() {
		return emptyText;
	}

	/** Makes the node's children visible, opening every ancestor. */
	public void expandNode(TreeNode node) {
		if (node != null)
			expandPath(pathOf(node));
	}

	public static TreePath pathOf(TreeNode node) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		// Walks up to the root, inserting at the front so the path runs from the root down.
		for (TreeNode n = node; n != null; n = n.getParent())
			nodes.add(0, n);
		return new TreePath(nodes.toArray());
	}

	public void expandAll() {
		// getRowCount is read on each pass, so rows that expanding adds are visited too.
		for (int row = 0; row < getRowCount(); row++)
			expandRow(row);
	}

	public void collapseAll() {
		// Runs from the bottom up, so collapsing a row doesn't shift the rows still to visit. With
		// a hidden root only top-level rows (path length 2) collapse; with a visible root every
		// row but row 0 collapses.
		for (int row = getRowCount() - 1; row >= 0; row--) {
			if (!isRootVisible() && getPathForRow(row).getPathCount() == 2)
				collapseRow(row);
			else if (isRootVisible() && row > 0)
				collapseRow(row);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (emptyText != null && isEmpty()) {
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			g.drawString(emptyText, 6, 6 + g.getFontMetrics().getAscent());
		}
	}

	/**
	 * Prints the rows shown now, as many as fit on a page, page after page, through the system
	 * print dialog.
	 */
	public void printTree(int copies) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setCopies(Math.max(copies, 1));
		job.setPrintable(new Printable() {
			public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
				return printRows((Graphics2D) graphics, format, pageIndex);
			}
		});
		try {
			if (job.printDialog())
				job.print();
		} catch (PrinterException e) {
			javax.swing.JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	protected int printRows(Graphics2D g, PageFormat format, int pageIndex) {
		// A row height of 0 or less means rows of varying height; 18 is used then.
		int rowHeight = getRowHeight() > 0 ? getRowHeight() : 18;
		// At least one row per page. For example, 648 points of height with 18-point rows gives 36
		// rows, so page 2 starts at row 72.
		int perPage = Math.max(1, (int) (format.getImageableHeight() / rowHeight));
		int first = pageIndex * perPage;
		// NO_SUCH_PAGE past the last row is what ends the print job.
		if (first >= getRowCount())
			return Printable.NO_SUCH_PAGE;
		g.translate(format.getImageableX(), format.getImageableY());
		int y = 0;
		for (int row = first; row < Math.min(getRowCount(), first + perPage); row++) {
			java.awt.Rectangle bounds = getRowBounds(row);
			TreePath path = getPathForRow(row);
			java.awt.Component c = getCellRenderer().getTreeCellRendererComponent(this,
					path.getLastPathComponent(), false, isExpanded(row), getModel().isLeaf(path.getLastPathComponent()),
					row, false);
			c.setSize(c.getPreferredSize());
			// Each row is clipped to its own band and keeps its x offset, so nesting still shows.
			Graphics2D cg = (Graphics2D) g.create(bounds.x, y, c.getWidth(), rowHeight);
			c.print(cg);
			cg.dispose();
			y += rowHeight;
		}
		return Printable.PAGE_EXISTS;
	}
}
