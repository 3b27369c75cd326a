/*
 * Builds drag-and-drop payloads from a tree, list or table: tree paths, list indices, table rows,
 * or snapshots of PDF pages when the list holds PageThumbnail items. createTransferable picks the
 * payload class by component type, and only move is offered. Each inner Transferable captures its
 * data at construction and hands it back from getTransferData for its own flavors.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfNotes.textedit.DragDropTree;
import com.solvalio.pdfViewer.panels.bookmarks.ThumbItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class CommentTransferHandler extends TransferHandler {

	/**
	 * These three flavors share the local object reference MIME type, so a MIME-type-only check
	 * cannot tell them apart.
	 */
	public static final DataFlavor treePathFlavor =	new DataFlavor( "application/x-java-jvm-local-objectref", "TreePath");

	public static final DataFlavor selectedIndicesFlavor = new DataFlavor( "application/x-java-jvm-local-objectref", "int[]");

	public static final DataFlavor rowsFlavor = new DataFlavor( "application/x-java-jvm-local-objectref", "int[]");

	/**
	 * Both page flavors share one representation class and so one MIME type; DataFlavor.equals
	 * treats them as equal, and getTransferData tells them apart by presentable name.
	 */
	public static final DataFlavor pdfPageFlavor = new DataFlavor(IPDFPage.class, "PdfPage");
	public static final DataFlavor selectedPagesFlavor = new DataFlavor(IPDFPage.class, "SelectedPdfPages");

	public static final DataFlavor actionFlavor = new DataFlavor(Integer.TYPE, "action int");

	protected Transferable createTransferable( JComponent c) {
		if (c instanceof DragDropTree) {
			DragDropTree tree = (DragDropTree)c;

			TreePath[] paths = tree.getSelectionPaths();
			return new TreePathTransferable(paths);
		} else if (c instanceof JList) {
			JList lst = (JList)c;
			// The first element decides the list's kind, so an empty list always falls back to
			// plain selected indices.
			if (lst.getModel() != null && lst.getModel().getSize()>0 && lst.getModel().getElementAt(0) instanceof ThumbItem) {
				return new PdfPagesTransferable(lst);
			} else {
				// Handle a simple int array.
				return new SelectedIndicesTransferable(lst.getSelectedIndices());
			}
		} else if (c instanceof JTable) {
			JTable tbl = (JTable)c;
			return new SelectedRowsTransferable(tbl.getSelectedRows());
		}
		// Any other component yields no transferable, so no drag starts from it.
		return null;
	}

	public int getSourceActions(JComponent c) {
		// Only move is offered, whatever the component.
		return MOVE;
	}

	class TreePathTransferable implements Transferable {
		private TreePath[] paths;

		private DataFlavor[] flavors = { treePathFlavor };

		// Tree paths are sent over in the same VM and thus wrapped as
		// DataFlavor.javaJVMLocalObjectMimeType.

		public TreePathTransferable( TreePath[] treePaths) {
			paths = treePaths;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported( DataFlavor flavor) {
			return Arrays.asList(flavors).contains(flavor);
		}

		public synchronized Object getTransferData( DataFlavor flavor)
				throws UnsupportedFlavorException {
			// Only MIME types are compared, so any flavor of the local object reference type
			// receives the paths.
			if (flavor.isMimeTypeEqual(treePathFlavor.getMimeType())) {
				return paths;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}

	// Used with a JList of any kind.
	class SelectedIndicesTransferable implements Transferable {
		private int[] indices;

		private DataFlavor[] flavors = { selectedIndicesFlavor };

		public SelectedIndicesTransferable( int[] indices) {
			this.indices = indices;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported( DataFlavor flavor) {
			return Arrays.asList(flavors).contains(flavor);
		}

		public synchronized Object getTransferData( DataFlavor flavor)
				throws UnsupportedFlavorException {
			if (flavor.isMimeTypeEqual(selectedIndicesFlavor.getMimeType())) {
				return indices;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}

	class SelectedRowsTransferable implements Transferable {
		private int[] rows;

		private DataFlavor[] flavors = { rowsFlavor };

		public SelectedRowsTransferable(int[] rows) {
			this.rows = rows;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported( DataFlavor flavor) {
			return Arrays.asList(flavors).contains(flavor);
		}

		public synchronized Object getTransferData( DataFlavor flavor)
				throws UnsupportedFlavorException {
			if (flavor.isMimeTypeEqual(rowsFlavor.getMimeType())) {
				return rows;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}

	class PdfPagesTransferable implements Transferable {
		private int[] selectedIndices;
		private IPDFPage[] pages;
		private IPDFPage[] selectedPages;
		private int action;
		private DataFlavor[] flavors;

		/**
		 * Copies all pages and the selected ones out of the list model now, so later changes to
		 * the list do not alter the payload.
		 */
		public PdfPagesTransferable(JList lstPages) {
			selectedIndices = lstPages.getSelectedIndices();
			pages = new IPDFPage[lstPages.getModel().getSize()];
			selectedPages = new IPDFPage[selectedIndices.length];
			ThumbItem pdfPage;
			for (int i=0; i<lstPages.getModel().getSize();i++) {
				pdfPage = (ThumbItem)lstPages.getModel().getElementAt(i);
				pages[i] = pdfPage.getPage();
			}
			for (int i=0; i<selectedIndices.length;i++) {
				pdfPage = (ThumbItem)lstPages.getModel().getElementAt(selectedIndices[i]);
				selectedPages[i] = pdfPage.getPage();
			}
			flavors = new DataFlavor[] {pdfPageFlavor, selectedPagesFlavor, actionFlavor};
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported( DataFlavor flavor) {
			// Support is tested by identity against the shared constants, so an equal but
			// separately built flavor is rejected here.
			if (flavor == pdfPageFlavor || flavor == selectedPagesFlavor)
				return true;
			else if (flavor == actionFlavor)
				return true;
			return false;
		}

		public void setTransferAction(int action) {
			this.action = action;
		}

		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			// Both checks are needed because equals alone matches either page flavor.
			if (flavor.equals(pdfPageFlavor) && flavor.getHumanPresentableName().equals("PdfPage")) {
				return pages;
			} else if (flavor.equals(selectedPagesFlavor) && flavor.getHumanPresentableName().equals("SelectedPdfPages")) {
				return selectedPages;
			} else if (flavor.equals(actionFlavor)) {
				// Returns the value set through setTransferAction, or 0 if it was never called.
				return new Integer(action);
			}

			throw new UnsupportedFlavorException(flavor);
		}
	}

}
