/*
 * Shows a PDF's bookmark outline as a tree in a scroll pane under a toolbar, and turns clicks and
 * the Enter key on one selected bookmark into calls to the ActionHandler with that bookmark's
 * actions. The panel registers itself as the listener for its toolbar buttons, export menu items,
 * tree mouse and key events and its own show events, so actionPerformed and the other callbacks
 * form its whole event path. loadDocument puts the document's root bookmark into the tree model,
 * sets editing and drag from AnnotationPermissions and then re-adds the open nodes. Text and XML
 * export walk the same model depth first from the root's children and write one CRLF-ended line
 * per node, indented one tab per level.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.util.AnnotationPermissions;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.IconLoader;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.gui.BookmarkTree;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdf.annotations.widgets.TextUtil;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.BookmarkPanel;
import com.solvalio.pdfViewer.panels.PanelToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The BookmarkViewPanel class represents a panel containing the PDF Bookmarks
 * tree.
 */
public class BookmarkViewPanel extends PanelBase implements BookmarkPanel, ActionListener, ComponentListener,
		MouseListener, KeyListener {

	/**
	 * Static, so one controller is shared by every instance of this panel, and setController
	 * replaces it for all of them at once.
	 */
	private static BookmarkController controller;

	/**
	 * Loaded once for the class; the renderer uses this same icon for leaf, open and closed nodes,
	 * so expanded and collapsed bookmarks look alike.
	 */
	private static final ImageIcon bookmarkIcon = IconLoader.loadIcon("/images/bookmark16.png"); //$NON-NLS-1$

	private JScrollPane scrollPane;
	private BookmarkTree bookmarkTree;
	private PanelToolbar toolbar;

	private ToolbarButton expandButton;
	private ToolbarButton collapseButton;

	/**
	 * These strings are matched in actionPerformed, so each button's command must stay equal to
	 * the string tested there.
	 */
	private String collapseCommand = "CollapseAll"; //$NON-NLS-1$
	private String expandCommand = "ExpandAll"; //$NON-NLS-1$

	private ActionHandler actionHandler;

	/**
	 * Kept exactly as passed to loadDocument and returned by getItems; clear sets it back to null.
	 */
	private Vector items;

	private IPDFDocument document;

	private ExportButton exportButton;

	public static void setController(BookmarkController controller) {
		BookmarkViewPanel.controller = controller;
	}

	public static BookmarkController getDocumentOpener() {
		return controller;
	}

	/**
	 * The order matters: scrollPane must exist before createTree, because setBookmarkTree adds the
	 * tree to it. Toolbar buttons appear in the order they are added: expand, collapse, separator,
	 * export.
	 */
	public BookmarkViewPanel(ActionHandler actionHandler, PDFViewerBean viewer, SplitSidebar context, JPanel parentContainer) {
		super(viewer, context, parentContainer);

		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));

		this.actionHandler = actionHandler;

		toolbar = new PanelToolbar();

		toolbar.getButtons().add(getExpandButton());

		toolbar.getButtons().add(getCollapseButton());

		toolbar.getButtons().add(new ToolbarSeparator(ToolbarSeparator.SEPARATOR));

		toolbar.getButtons().add(getExportButton());

		add(toolbar, BorderLayout.PAGE_START);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		createTree();

		addComponentListener(this);
	}

	/**
	 * Protected so a subclass can supply a different tree; it runs from the constructor, before
	 * any subclass fields are set.
	 */
	protected void createTree() {
		setBookmarkTree(new BookmarkTree());
	}

	/**
	 * Built on first call only, so the three menu items get this panel as listener exactly once,
	 * each with its own command.
	 */
	public JButton getExportButton() {
		if (exportButton == null) {
			exportButton = new ExportButton(PanelToolbar.BUTTON_GROUP);
			exportButton.getExportTextItem().setActionCommand(ExportButton.EXPORT_TEXT_COMMAND);
			exportButton.getExportTextItem().addActionListener(this);

			exportButton.getExportXmlItem().setActionCommand(ExportButton.EXPORT_XML_COMMAND);
			exportButton.getExportXmlItem().addActionListener(this);

			exportButton.getPrintItem().setActionCommand(ExportButton.PRINT_COMMAND);
			exportButton.getPrintItem().addActionListener(this);
		}
		
		return exportButton;
	}

	public JToggleButton getToggleButton() {
		return getTabButton();
	}

	protected String getPaneTitle() {
		return "Bookmarks"; //$NON-NLS-1$
	}

	/**
	 * Built lazily and cached, so repeated calls return one button and the listener is added only
	 * once.
	 */
	public JButton getExpandButton() {

		if (expandButton == null) {
			expandButton = new ToolbarButton(PanelToolbar.BUTTON_GROUP);
			expandButton.setToolTipText(Messages.bundle.getString("Expand")); //$NON-NLS-1$
			expandButton.setIcon(new ImageIcon(getClass().getResource("/images/expand16.png"))); //$NON-NLS-1$
			expandButton.setActionCommand(expandCommand);
			expandButton.addActionListener(this);
		}

		return expandButton;
	}

	public JButton getCollapseButton() {
		if (collapseButton == null) {
			collapseButton = new ToolbarButton(PanelToolbar.BUTTON_GROUP);
			collapseButton.setToolTipText(Messages.bundle.getString("Collapse")); //$NON-NLS-1$
			collapseButton.setIcon(new ImageIcon(getClass().getResource("/images/collapse16.png"))); //$NON-NLS-1$
			collapseButton.setActionCommand(collapseCommand);
			collapseButton.addActionListener(this);
		}

		return collapseButton;
	}

	public JTree getBookmarkTree() {
		return bookmarkTree;
	}

	/**
	 * Also drops the document, so hasDocument-guarded actions and getItems reflect an empty panel
	 * until the next loadDocument.
	 */
	public void clear() {
		if (bookmarkTree != null)
			bookmarkTree.clear();

		document = null;
		items = null;
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * A panel without a tree counts as empty.
	 */
	public boolean isEmpty() {
		return bookmarkTree != null ? bookmarkTree.isEmpty() : true;
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * When the panel becomes visible with no selection, the first row is selected, which gives
	 * keyPressed a selection to act on when Enter is pressed.
	 */
	public void componentShown(ComponentEvent e) {
		if (bookmarkTree.getSelectionPath() == null && bookmarkTree.getRowCount() > 0)
			bookmarkTree.setSelectionRow(0);
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Dispatches on the action command; a command that matches none of the five branches is
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (PdfUtil.equal(e.getActionCommand(), collapseCommand)) {
			collapseAll();
		} else if (PdfUtil.equal(e.getActionCommand(), expandCommand)) {
			expandAll();
		} else if (e.getActionCommand().equals(ExportButton.EXPORT_TEXT_COMMAND)) {
			exportText();
		} else if (e.getActionCommand().equals(ExportButton.EXPORT_XML_COMMAND)) {
			exportXml();
		} else if (e.getActionCommand().equals(ExportButton.PRINT_COMMAND)) {
			printBookmarks();
		}
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	public void collapseAll() {
		if (bookmarkTree != null)
			bookmarkTree.collapseAll();
	}

	public void expandAll() {
		if (bookmarkTree != null)
			bookmarkTree.expandAll();
	}

	/**
	 * Right clicks do nothing. The bookmark run is the one under the pointer, and only when
	 * exactly one path is selected; with two rows selected by ctrl-click, no actions run.
	 */
	public void mouseClicked(MouseEvent e) {
		Point location = e.getPoint();
		TreePath path = bookmarkTree.getPathForLocation((int) location.getX(), (int) location.getY());

		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
			return;
		}

		if (path != null && (bookmarkTree.getSelectionPaths() != null) && (bookmarkTree.getSelectionPaths().length == 1)) {
			Bookmark bookmark = (Bookmark) path.getLastPathComponent();
			actionHandler.execute(bookmark.getActions());
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * The document is stored first because setEditable and updateDragEnabled both read it, and
	 * refreshNodes runs after the root is replaced so it walks the new bookmarks.
	 */
	public void loadDocument(IPDFDocument doc, Vector items) {
		this.document = doc;

		// Only a DefaultTreeModel can take a new root here; with any other model the tree keeps
		// its old root.
		if (bookmarkTree.getModel() instanceof DefaultTreeModel)
			((DefaultTreeModel) bookmarkTree.getModel()).setRoot((TreeNode) document.getRootBookmark());

		bookmarkTree.setEditable(AnnotationPermissions.isEditable(document));
		updateDragEnabled();

		refreshNodes();

		this.items = items;
	}

	/** Refresh opened items */
	private void refreshNodes() {
		if (bookmarkTree != null) {
			Object root = bookmarkTree.getModel().getRoot();
			if (root instanceof BookmarkNode)
				addNodesRecursive((BookmarkNode) root);
		}
	}

	/**
	 * Depth first, and it stops at a closed node: if the root is open, child A is closed and A's
	 * child is open, only the root is added and A's subtree is not visited.
	 */
	private void addNodesRecursive(BookmarkNode node) {
		if (node.isOpen()) {
			bookmarkTree.addNode(node);
			for (int i = 0; i < node.getChildCount(); i++)
				addNodesRecursive((BookmarkNode) node.getChildBookmarkAt(i));
		}
	}

	/**
	 * Drag is on exactly when AnnotationPermissions reports the document as editable; it is public
	 * so a caller can re-check after permissions change.
	 */
	public void updateDragEnabled() {
		bookmarkTree.setDragEnabled(AnnotationPermissions.isEditable(document));
	}

	/**
	 * The old tree is taken out of the scroll pane before the new one is set up. The root is
	 * hidden, so top-level bookmarks show as the first rows with their own expand handles.
	 */
	public void setBookmarkTree(BookmarkTree bookmarkTree) {
		if (this.bookmarkTree != null)
			scrollPane.remove(this.bookmarkTree);

		bookmarkTree.setRootVisible(false);
		bookmarkTree.setShowsRootHandles(true);
		bookmarkTree.setEmptyText(Messages.bundle.getString("NoBookmarks")); //$NON-NLS-1$
		bookmarkTree.setCellRenderer(new BookmarkCellRenderer());
		bookmarkTree.addMouseListener(this);
		bookmarkTree.addKeyListener(this);

		scrollPane.add(bookmarkTree);
		scrollPane.setViewportView(bookmarkTree);

		this.bookmarkTree = bookmarkTree;
	}

	/**
	 * Enter works like a left click, but on the selection path rather than a point, and again only
	 * when exactly one path is selected.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			TreePath path = bookmarkTree.getSelectionPath();

			if (path != null && bookmarkTree.getSelectionPaths() != null && (bookmarkTree.getSelectionPaths().length == 1)) {
				Bookmark bookmark = (Bookmark) path.getLastPathComponent();
				actionHandler.execute(bookmark.getActions());
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Tooltips set by the renderer show only while the tree is registered with the shared
	 * ToolTipManager.
	 */
	public void setToolTipDisplay(boolean visible) {
		if (bookmarkTree != null) {
			if (visible)
				ToolTipManager.sharedInstance().registerComponent(bookmarkTree);
			else
				ToolTipManager.sharedInstance().unregisterComponent(bookmarkTree);
		}
	}

	private void printBookmarks() {
		if (hasDocument())
			bookmarkTree.printTree(1);
	}

	/**
	 * The suggested file name is the document's base name plus " Bookmarks.xml"; a null from the
	 * chooser means the user cancelled, and nothing is written.
	 */
	private void exportXml() {
		if (!hasDocument())
			return;

		String defaultName = FileDialogs.baseName(viewer.getDocument()) + " Bookmarks.xml"; //$NON-NLS-1$
		File selectedFile = FileDialogs.chooseFile(viewer, defaultName, true, FileDialogs.FILE_SAVE,
				new String[] { "xml" }, "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		if (selectedFile == null)
			return;

		try (FileWriter out = new FileWriter(selectedFile)) {

			out.write("<?xml version=\"1.0\"?>\r\n"); //$NON-NLS-1$

			out.write("<bookmarks>\r\n"); //$NON-NLS-1$

			// The root itself is never written; each top-level bookmark starts at one tab inside
			// the bookmarks element, and its children at two.
			BookmarkNode root = (BookmarkNode) bookmarkTree.getModel().getRoot();

			if (root != null) {
				Vector nodes = root.getChildren();

				for (int i = 0; i < nodes.size(); i++) {
					writeXmlNode((BookmarkNode) nodes.get(i), "\t", out); //$NON-NLS-1$
				}
			}

			out.write("</bookmarks>"); //$NON-NLS-1$
			out.flush();

			out.close();
		} catch (Exception e) {
			viewer.showError(Messages.bundle.getString("BookmarkExportError"), e);
		}
	}

	/**
	 * getXmlTitle supplies the whole element text for the node; this method only adds the indent,
	 * the CRLF and the recursion into the children.
	 */
	private void writeXmlNode(BookmarkNode node, String prefix, FileWriter out) throws IOException {
		out.write(prefix + node.getXmlTitle() + "\r\n"); //$NON-NLS-1$

		Vector children = node.getChildren();

		for (int i = 0; i < children.size(); i++)
			writeXmlNode((BookmarkNode) children.get(i), prefix + "\t", out); //$NON-NLS-1$
	}

	/**
	 * Uses the same dialog flow as exportXml with a .txt name, but writes no wrapper and starts
	 * top-level bookmarks with no indent.
	 */
	private void exportText() {
		if (!hasDocument())
			return;

		String defaultName = FileDialogs.baseName(viewer.getDocument()) + " Bookmarks.txt"; //$NON-NLS-1$
		File selectedFile = FileDialogs.chooseFile(viewer, defaultName, true, FileDialogs.FILE_SAVE,
				new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		if (selectedFile == null)
			return;

		try (FileWriter out = new FileWriter(selectedFile)) {
			BookmarkNode root = (BookmarkNode) bookmarkTree.getModel().getRoot();

			if (root != null) {
				Vector nodes = root.getChildren();

				for (int i = 0; i < nodes.size(); i++) {
					writeTextNode((BookmarkNode) nodes.get(i), "", out); //$NON-NLS-1$
				}
			}

			out.flush();

			out.close();
		} catch (IOException ioe) {
			viewer.showError(Messages.bundle.getString("BookmarkExportError"), ioe);
		}
	}

	/**
	 * For a top-level bookmark "Intro" with a child "Scope", this writes "Intro\r\n\tScope\r\n".
	 */
	private void writeTextNode(BookmarkNode node, String prefix, FileWriter out) throws IOException {
		out.write(prefix + node.getPlainTitle() + "\r\n"); //$NON-NLS-1$

		Vector children = node.getChildren();

		for (int i = 0; i < children.size(); i++) {
			writeTextNode((BookmarkNode) children.get(i), prefix + "\t", out); //$NON-NLS-1$
		}
	}

	/**
	 * Draws each bookmark with its own color and style, and sets a tooltip holding the full title.
	 */
	private class BookmarkCellRenderer extends DefaultTreeCellRenderer {
		BookmarkCellRenderer() {
			setLeafIcon(bookmarkIcon);
			setOpenIcon(bookmarkIcon);
			setClosedIcon(bookmarkIcon);
		}

		/**
		 * The node's color is applied only when the row is not selected, so the selection colors
		 * from the default renderer stay as they are.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component renderer = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
					hasFocus);

			if (value instanceof BookmarkNode) {
				if (((BookmarkNode) value).getTextColor() != null && !selected) {
					renderer.setForeground(((BookmarkNode) value).getTextColor());
				}
				/**
				 * Update the display according to the text style of the object
				 */
				if (((BookmarkNode) value).getTextStyle() != 0) {
					String textToDisplay = "<html>"; //$NON-NLS-1$
					// The title is escaped so characters such as < or & show as text instead of
					// being read as HTML markup. Style 1 gives italic, 2 gives bold and 3 gives
					// bold italic.
					String title = TextUtil.escapeHtml(value.toString());
					// attribute a different html tag according to the text style
					if (((BookmarkNode) value).getTextStyle() == 1)
						textToDisplay += "<i>" + title + "</i></html>"; //$NON-NLS-1$ //$NON-NLS-2$
					else if (((BookmarkNode) value).getTextStyle() == 2)
						textToDisplay += "<b>" + title + "</b></html>"; //$NON-NLS-1$ //$NON-NLS-2$
					else if (((BookmarkNode) value).getTextStyle() == 3)
						textToDisplay += "<b><i>" + title + "</i></b></html>"; //$NON-NLS-1$ //$NON-NLS-2$

					if (renderer instanceof JLabel) {
						((JLabel) renderer).setText(textToDisplay);
					}
				}
				// A title over 60 characters gets an escaped HTML tooltip; a 61-character title
				// takes the HTML branch, while one of 60 characters is set as plain text.
				if (renderer instanceof JLabel) {
					String nodeValue = value.toString();
					if (nodeValue != null && nodeValue.length() > 60) {
						((JLabel) renderer).setToolTipText("<html>" + TextUtil.escapeHtml(nodeValue)); //$NON-NLS-1$
					} else {
						((JLabel) renderer).setToolTipText(nodeValue);
					}
				}
			}

			return renderer;
		}
	}
}
