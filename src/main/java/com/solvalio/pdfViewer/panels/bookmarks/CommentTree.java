package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.gui.BaseTree;
import com.solvalio.pdf.util.DocumentOptions;
import com.solvalio.debug.DebugLog;

/**
 * Tree of the document's comments: a node a page that has comments (its user object the 1-based
 * page number), under it the page's comments in page order, under each comment its replies.
 * Form fields, links and pop-ups are not comments.
 */
public class CommentTree extends BaseTree {
	private IPDFDocument document;
	private DocumentOptions options;

	public CommentTree() {
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new CommentTreeRenderer());
		setEmptyText("No comments"); //$NON-NLS-1$
	}

	private DefaultTreeModel model() {
		return (DefaultTreeModel) getModel();
	}

	private DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}

	public static boolean isComment(Annotation2 annotation) {
		return !(annotation instanceof Widget) && !(annotation instanceof Link) && !(annotation instanceof PopupAnnotation);
	}

	public void loadDocument(IPDFDocument document, DocumentOptions options) {
		this.document = document;
		this.options = options;
		model().setRoot(new DefaultMutableTreeNode());
		if (document == null)
			return;
		for (int i = 0; i < document.getPageCount(); i++) {
			try {
				Vector annotations = document.getIPage(i).getAnnotations();
				for (int j = 0; annotations != null && j < annotations.size(); j++)
					addNode((Annotation2) annotations.get(j), i);
			} catch (PDFException e) {
				DebugLog.log(e);
			}
		}
		expandAll();
	}

	/** Builds the tree again from the document. */
	public void refresh() {
		loadDocument(document, options);
	}

	private DefaultMutableTreeNode getPageNode(int pageIndex, boolean create) {
		DefaultMutableTreeNode root = root();
		if (root == null) {
			if (!create)
				return null;
			root = new DefaultMutableTreeNode();
			model().setRoot(root);
		}
		int i = 0;
		for (; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode page = (DefaultMutableTreeNode) root.getChildAt(i);
			int number = ((Integer) page.getUserObject()).intValue();
			if (number == pageIndex + 1)
				return page;
			if (number > pageIndex + 1)
				break;
		}
		if (!create)
			return null;
		DefaultMutableTreeNode page = new DefaultMutableTreeNode(Integer.valueOf(pageIndex + 1));
		model().insertNodeInto(page, root, i);
		return page;
	}

	private static DefaultMutableTreeNode find(DefaultMutableTreeNode node, Annotation2 annotation) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (child.getUserObject() == annotation)
				return child;
			DefaultMutableTreeNode found = find(child, annotation);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Lists the annotation of the page, a reply under the comment it answers.
	 * 
	 * @return whether it is listed (a comment not listed before)
	 */
	public boolean addNode(Annotation2 annotation, int pageIndex) {
		if (!isComment(annotation) || (annotation.isReply() && !annotation.isPlainReply()))
			return false;
		DefaultMutableTreeNode page = getPageNode(pageIndex, true);
		if (find(page, annotation) != null)
			return false;
		DefaultMutableTreeNode parent = page;
		if (annotation.isReply() && annotation.getParentComment() != null) {
			parent = find(page, (Annotation2) annotation.getParentComment());
			if (parent == null)
				return false;
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(annotation);
		model().insertNodeInto(node, parent, parent.getChildCount());
		Vector replies = annotation.getReplies();
		for (int i = 0; replies != null && i < replies.size(); i++)
			addNode((Annotation2) replies.get(i), pageIndex);
		expandPath(new javax.swing.tree.TreePath(parent.getPath()));
		return true;
	}

	/**
	 * Brings the annotation's node up to date: it is redrawn while the annotation is still on the
	 * page, removed when it no longer is.
	 * 
	 * @return whether the tree changed
	 */
	public boolean updateAnnotation(Annotation2 annotation, int pageIndex) {
		DefaultMutableTreeNode page = getPageNode(pageIndex, false);
		DefaultMutableTreeNode node = page == null ? null : find(page, annotation);
		boolean onPage = false;
		try {
			Vector annotations = document == null ? null : document.getIPage(pageIndex).getAnnotations();
			onPage = annotations != null && annotations.contains(annotation);
		} catch (PDFException e) {
			DebugLog.log(e);
		}
		if (node == null)
			return onPage && addNode(annotation, pageIndex);
		if (onPage) {
			model().nodeChanged(node);
		} else {
			model().removeNodeFromParent(node);
			if (page.getChildCount() == 0)
				model().removeNodeFromParent(page);
		}
		return true;
	}

	public boolean update(Annotation2 annotation, int pageIndex) {
		return updateAnnotation(annotation, pageIndex);
	}

	/** Takes the page's comments out of the tree. */
	public void removePage(int pageIndex) {
		DefaultMutableTreeNode page = getPageNode(pageIndex, false);
		if (page != null)
			model().removeNodeFromParent(page);
	}

	/** Prints the tree's rows, starting at the given page of the printout. */
	public void printPage(final int firstPage) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable() {
			public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
				return printRows((Graphics2D) graphics, format, pageIndex + firstPage);
			}
		});
		try {
			if (job.printDialog())
				job.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
