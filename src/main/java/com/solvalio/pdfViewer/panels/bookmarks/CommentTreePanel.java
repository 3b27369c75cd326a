/*
 * Shows a document's annotations as a tree, with one child per page under the root and the page's
 * comments under each page node, and keeps it in step with the viewer's annotation selection in
 * both directions. Tree selection changes go to the viewer through valueChanged, and viewer
 * selection events come back through componentSelected, componentsDeselected and
 * selectAnnotations. The toolbar drives expand and collapse, export to text or XML, printing, and
 * a search that steps through matching comment nodes. Every method that changes the tree calls the
 * empty onTreeChanged hook afterwards, so subclasses can react.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.IAnnotSelectionListener;
import com.solvalio.pdf.annotations.components.AnnotationObserver;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.viewer.SplitSidebar;
import com.solvalio.pdf.gui.SearchField;
import com.solvalio.pdf.viewer.SplitPane;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.gui.ToolbarSeparator;
import com.solvalio.pdf.util.DocumentOptions;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.CommentPanel;
import com.solvalio.pdfViewer.panels.PanelToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CommentTreePanel extends PanelBase implements ActionListener, TreeSelectionListener, CommentPanel, IAnnotSelectionListener,
		AnnotationObserver {

	/**
	 * Tree whose root children are page nodes, each holding an Integer 1-based page number, and
	 * whose page children hold Annotation user objects.
	 */
	private CommentTree commentTree;
	private ToolbarButton expandAllButton, collapseAllButton;
	private ExportButton exportButton;

	/**
	 * Action command strings that actionPerformed compares against to route toolbar events.
	 */
	private String collapseAllCommand = "CollapseAll";//$NON-NLS-1$
	private String expandAllCommand = "ExpandAll";//$NON-NLS-1$
	private String printCommand = "Print";//$NON-NLS-1$
	private String searchCommand = "ToolbarSearch";//$NON-NLS-1$
	private String searchPreviousCommand = "SearchPrevious";//$NON-NLS-1$
	private String searchNextCommand = "SearchNext";//$NON-NLS-1$
	private String searchOptionsCommand = "SearchOptions";//$NON-NLS-1$

	private PanelToolbar toolbar;
	private ToolbarButton searchOptionsButton, searchPreviousButton, searchNextButton;
	private SearchField searchField;

	/**
	 * Tree nodes matched by the last search, in the depth-first order findMatchesInNode visits
	 * them.
	 */
	private Vector matches;
	/**
	 * Position in matches of the selected result; search sets it to -1 until the first match is
	 * selected.
	 */
	private int matchIndex;

	private JCheckBoxMenuItem caseSensitiveItem;
	private JCheckBoxMenuItem wholeWordsItem;
	private JPopupMenu optionsMenu;
	/**
	 * The SplitPane that the constructor receives as its toolbar argument, shown or hidden by
	 * setPaneVisible.
	 */
	private SplitPane sidePane;

	public CommentTreePanel(PDFViewerBean pdfViewer, SplitSidebar bookmarks, JPanel comments, SplitPane toolbar) {
		super(pdfViewer, bookmarks, comments, toolbar);
		this.sidePane = toolbar;
		// Registers this panel with the annotation manager, so viewer selection changes reach
		// componentSelected and componentsDeselected.
		viewer.getAnnotationManager().addSelectionListener(this);

		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		setFocusable(true);
		add((JComponent) getToolbar(), BorderLayout.PAGE_START);

		JScrollPane jspComments = new JScrollPane();
		commentTree = new CommentTree();
		// Tree selection changes arrive in valueChanged, which forwards them to the viewer.
		commentTree.addTreeSelectionListener(this);
		jspComments.add(commentTree);
		jspComments.setViewportView(commentTree);
		add(jspComments, BorderLayout.CENTER);
		
		jspComments.setFocusable(true);
		commentTree.setFocusable(true);
	}
	
	public void clear() {
		// Clearing loads a null document into the tree and then fires onTreeChanged like any other
		// load.
		loadDocument(null, null);
	}

	public boolean isEmpty() {
		if (commentTree != null) {
			return commentTree.isEmpty();
		}
		return true;
	}
	
	public boolean updateAnnotation(Annotation2 annotation, int pageIndex) {
		if (commentTree != null) {
			// The tree's boolean result is returned as is, and onTreeChanged runs only when it is
			// true.
			boolean removed = commentTree.updateAnnotation(annotation, pageIndex);
			if (removed) {
				onTreeChanged();
			}
			return removed;
		}
		return false;
	}

	public void addAnnotation(Annotation2 annotation, int pageIndex) {
		if (commentTree != null) {
			commentTree.addNode(annotation, pageIndex);
			onTreeChanged();
		}
	}

	public void refreshTree() {
		if (commentTree != null) {
			commentTree.refresh();
			onTreeChanged();
		}
	}

	public void removePageAnnotations(int pageIndex) {
		if (commentTree != null) {
			commentTree.removePage(pageIndex);
			onTreeChanged();
		}
	}

	public void loadDocument(IPDFDocument pdfDocument, DocumentOptions documentOptions) {
		if (commentTree != null) {
			commentTree.loadDocument(pdfDocument, documentOptions);
			onTreeChanged();
		}
	}

	/**
	 * Pushes tree selection changes to the viewer by walking the event's paths and skipping nodes
	 * whose user object is not an Annotation, such as the root and page nodes.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getSource()instanceof CommentTree && e.getPaths() != null) { // something was selected in the comment panel
			Vector deselectedNonChild = new Vector();
			Vector selected = new Vector();

			for (int i = 0; i < e.getPaths().length; i++) {
				if (((DefaultMutableTreeNode) e.getPaths()[i].getLastPathComponent()).getUserObject()instanceof Annotation) { // potential annotation
					// An added path puts its annotation into the viewer selection; a removed path
					// deselects it only when it is a top-level comment, so removing a reply from
					// the tree selection leaves the viewer selection alone.
					if (e.isAddedPath(i)) { // if we are adding the path
						selected.add(((DefaultMutableTreeNode) e.getPaths()[i].getLastPathComponent()).getUserObject());
					} else {
						Annotation2 a = (Annotation2) ((DefaultMutableTreeNode) e.getPaths()[i].getLastPathComponent()).getUserObject();
						if (a.getParentComment() == null) {// deselect a parent annotation
							deselectedNonChild.add(a);
						}
					}
				}
			}

			// Deselections are applied before additions, so an annotation that is removed and
			// re-added in one event ends up selected.
			for (int i = 0; i < deselectedNonChild.size(); i++) {
				viewer.deselectAnnotation((Annotation) deselectedNonChild.get(i));
			}

			for (int i = 0; i < selected.size(); i++) {
				viewer.addAnnotationToSelection((Annotation) selected.get(i));
			}
		}
	}

	public JButton getjbCollapseAll() {
		if (collapseAllButton == null) {
			collapseAllButton = new ToolbarButton(PanelToolbar.STYLE);
			collapseAllButton.setToolTipText(Messages.translator.getMessage("Collapse"));
			collapseAllButton.setIcon(new ImageIcon(getClass().getResource("/images/collapse16.png")));//$NON-NLS-1$
			collapseAllButton.setActionCommand(collapseAllCommand);
			collapseAllButton.addActionListener(this);
		}
		return collapseAllButton;
	}

	public JButton getjbExport() {
		if (exportButton == null) {
			exportButton = new ExportButton(PanelToolbar.STYLE);
			// Each of the three export menu items gets its own command and this panel as listener,
			// and actionPerformed routes them to the text export, the XML export and print.
			exportButton.getTextItem().setActionCommand(ExportButton.TEXT_COMMAND);
			exportButton.getTextItem().addActionListener(this);

			exportButton.getXmlItem().setActionCommand(ExportButton.XML_COMMAND);
			exportButton.getXmlItem().addActionListener(this);

			exportButton.getPrintItem().setActionCommand(ExportButton.PRINT_COMMAND);
			exportButton.getPrintItem().addActionListener(this);
		}
		return exportButton;
	}

	public AbstractButton getjbPrint() {
		// The print action lives inside the export button's menu, so this builds the export button
		// on first use.
		return ((ExportButton) getjbExport()).getPrintItem();
	}

	public JButton getjbExpandAll() {
		if (expandAllButton == null) {
			expandAllButton = new ToolbarButton(PanelToolbar.STYLE);
			expandAllButton.setToolTipText(Messages.translator.getMessage("Expand"));
			expandAllButton.setIcon(new ImageIcon(getClass().getResource("/images/expand16.png")));//$NON-NLS-1$
			expandAllButton.setActionCommand(expandAllCommand);
			expandAllButton.addActionListener(this);
		}
		return expandAllButton;
	}

	public void actionPerformed(ActionEvent e) {
		// Expand, collapse and print commands are compared by value, the search commands by
		// reference against the strings that the getters set on their components, and export
		// commands with equals.
		if (PdfUtil.isEqual(e.getActionCommand(), collapseAllCommand)) {
			collapseAll();
		} else if (PdfUtil.isEqual(e.getActionCommand(), expandAllCommand)) {
			expandAll();
		} else if (PdfUtil.isEqual(e.getActionCommand(), printCommand)) {
			print();
		} else if (e.getActionCommand() == searchCommand) {
			search();
		} else if (e.getActionCommand() == searchNextCommand) {
			searchNext();
		} else if (e.getActionCommand() == searchPreviousCommand) {
			searchPrevious();
		} else if (e.getActionCommand() == searchOptionsCommand) {
			// Opens the options popup just below the search field's left edge.
			getSearchOptionsMenu().show(getjtfSearchField(), 0, getjtfSearchField().getHeight());
		} else
			if (e.getActionCommand().equals(ExportButton.TEXT_COMMAND)) {
				exportTextComments();
			} else if (e.getActionCommand().equals(ExportButton.XML_COMMAND)) {
				exportXmlComments();
			} else if (e.getActionCommand().equals(ExportButton.PRINT_COMMAND)) {
				print();
			}
	}

	public PanelToolbar getToolbar() {
		// Built once: expand and collapse, then the export button followed by a 15-pixel gap, then
		// the search field and its options, previous and next buttons, with separators between the
		// groups.
		if (toolbar == null) {
			toolbar = new PanelToolbar();

			toolbar.getButtons().add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));

			toolbar.getButtons().add(getjbExpandAll());
			toolbar.getButtons().add(getjbCollapseAll());

			toolbar.getButtons().add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));

			toolbar.getButtons().add(getjbExport());
			toolbar.getButtons().add(Box.createRigidArea(new Dimension(15, 0)));

			toolbar.getButtons().add(new ToolbarSeparator(ToolbarSeparator.DEFAULT_STYLE));

			toolbar.getButtons().add(getjtfSearchField());
			toolbar.getButtons().add(getjbSearchOptions());
			toolbar.getButtons().add(getjbSearchPrevious());
			toolbar.getButtons().add(getjbSearchNext());
		}

		return toolbar;
	}

	public JTree getCommentTree() {
		return commentTree;
	}

	public void print() {
		// Prints starting at tree page 0, and only while a document is loaded.
		if (hasDocument() && commentTree != null) {
			commentTree.printPage(0);
		}
	}

	public void expandAll() {
		if (commentTree != null) {
			commentTree.expandAll();
		}
	}

	public void collapseAll() {
		if (commentTree != null) {
			commentTree.collapseAll();
		}
	}

	public JTextField getjtfSearchField() {
		if (searchField == null) {
			searchField = new SearchField();
			searchField.setHint(Messages.translator.getMessage("Find"));
			// Preferred, minimum and maximum sizes are all 120 by 21, so the toolbar layout cannot
			// stretch or shrink the field.
			searchField.setPreferredSize(new Dimension(120, 21));
			searchField.setMinimumSize(new Dimension(120, 21));
			searchField.setMaximumSize(new Dimension(120, 21));
			searchField.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$
			// updateUI is called after the size-variant client property is set, so the look and
			// feel can apply the smaller variant.
			searchField.updateUI();
			// Pressing Enter in the field fires this command, which starts a new search.
			searchField.setActionCommand(searchCommand);
			searchField.addActionListener(this);
		}
		return searchField;
	}

	public JButton getjbSearchOptions() {
		if (searchOptionsButton == null) {
			searchOptionsButton = new ToolbarButton(null);
			searchOptionsButton.setToolTipText(Messages.translator.getMessage("SearchOptions"));
			searchOptionsButton.setIcon(new ImageIcon(getClass().getResource("/images/down.png")));//$NON-NLS-1$
			searchOptionsButton.setActionCommand(searchOptionsCommand);
			searchOptionsButton.addActionListener(this);
		}
		return searchOptionsButton;
	}

	public JButton getjbSearchPrevious() {
		if (searchPreviousButton == null) {
			searchPreviousButton = new ToolbarButton(PanelToolbar.STYLE);
			searchPreviousButton.setToolTipText(Messages.translator.getMessage("PreviousOccurence"));
			searchPreviousButton.setIcon(new ImageIcon(getClass().getResource("/images/previous16.png")));//$NON-NLS-1$
			searchPreviousButton.setActionCommand(searchPreviousCommand);
			searchPreviousButton.addActionListener(this);
			// Previous and next stay disabled until a search selects a match, and selectMatch
			// enables them.
			searchPreviousButton.setEnabled(false);
		}
		return searchPreviousButton;
	}

	public JButton getjbSearchNext() {
		if (searchNextButton == null) {
			searchNextButton = new ToolbarButton(PanelToolbar.STYLE);
			searchNextButton.setToolTipText(Messages.translator.getMessage("NextOccurence"));
			searchNextButton.setIcon(new ImageIcon(getClass().getResource("/images/next16.png")));//$NON-NLS-1$
			searchNextButton.setActionCommand(searchNextCommand);
			searchNextButton.addActionListener(this);
			searchNextButton.setEnabled(false);
		}
		return searchNextButton;
	}

	private void searchNext() {
		selectMatch(matchIndex + 1);
	}

	private void searchPrevious() {
		selectMatch(matchIndex - 1);
	}

	/**
	 * Stores the index, sets the stepping buttons, then selects and scrolls to the matching node;
	 * the caller must keep the index between 0 and matches.size() - 1. For example, with 3
	 * matches, index 0 disables previous and enables next, index 1 enables both, and index 2
	 * disables next.
	 */
	private void selectMatch(int matchIndex) {
		this.matchIndex = matchIndex;

		if (matchIndex > 0) {
			getjbSearchPrevious().setEnabled(true);
		} else {
			getjbSearchPrevious().setEnabled(false);
		}

		if (matchIndex + 1 < matches.size()) {
			getjbSearchNext().setEnabled(true);
		} else {
			getjbSearchNext().setEnabled(false);
		}

		TreePath tp = new TreePath(((DefaultMutableTreeNode) matches.get(matchIndex)).getPath());
		commentTree.setSelectionPath(tp);
		commentTree.scrollPathToVisible(tp);
	}

	/**
	 * Every search starts over: the old matches are dropped, the index goes back to -1 and both
	 * stepping buttons are disabled.
	 */
	private void search() {
		matchIndex = -1;
		matches = new Vector();

		getjbSearchPrevious().setEnabled(false);
		getjbSearchNext().setEnabled(false);

		boolean isCaseSensitive = false;
		boolean isWholeWordsOnly = false;

		// A checkbox menu item returns null from getSelectedObjects while unchecked, so a non-null
		// result means the option is on.
		if (getCaseSensitiveItem().getSelectedObjects() != null) {
			isCaseSensitive = true;
		}

		if (getWholeWordsItem().getSelectedObjects() != null) {
			isWholeWordsOnly = true;
		}

		String searchText = getjtfSearchField().getText();
		// An empty search text ends here, which leaves the matches list empty and both stepping
		// buttons disabled.
		if (!PdfUtil.isEmpty((Object) searchText)) {
			findMatches(searchText, matches, isCaseSensitive, isWholeWordsOnly);
			if (matches.size() > 0) {
				selectMatch(0);
			} else {
				JOptionPane.showMessageDialog(this, Messages.translator.getMessage("NoMatchesFound"));
				// With no matches, clearing the tree selection also passes the deselection on to
				// the viewer through valueChanged.
				commentTree.setSelectionPath(null);
			}
		}
	}

	private void findMatches(String searchText, Vector matches, boolean isCaseSensitive, boolean isWholeWordOnly) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) commentTree.getModel().getRoot();
		findMatchesInNode(searchText, matches, root, isCaseSensitive, isWholeWordOnly);
	}

	/**
	 * Walks the tree depth-first, testing each node before its children, and adds an Annotation2
	 * node at most once no matter how often the text occurs in its contents. Nodes with empty
	 * contents and non-annotation nodes are never matched, but their children are still searched.
	 */
	private void findMatchesInNode(String searchText, Vector matches, DefaultMutableTreeNode node, boolean isCaseSensitive,
			boolean isWholeWordsOnly) {
		if (node.getUserObject()instanceof Annotation2) {
			Annotation2 annotation = (Annotation2) node.getUserObject();

			if (!PdfUtil.isEmpty((Object) annotation.getContents())) {
				String annotText = annotation.getContents();
				String searchTerms = searchText;
				// Without case sensitivity, both strings are lowercased, so "Draft" matches
				// "draft".
				if (!isCaseSensitive) {
					annotText = annotText.toLowerCase();
					searchTerms = searchTerms.toLowerCase();
				}

				// Cheap substring check first; the whole-word scan below runs only when the text
				// occurs somewhere.
				if (annotText.indexOf(searchTerms) > -1) {
					if (isWholeWordsOnly) {
						int index = 0;
						// Scans every occurrence and stops at the first one that stands as a whole
						// word. For example, "cat" in "concat cat" is first found at 3, where the
						// preceding 'n' is a word character, so the scan moves on to 6 and finds
						// 7, whose neighbours are a space and the end of the text, and the node
						// matches.
						while (index != -1) {
							index = annotText.indexOf(searchTerms, index);
							if (index > -1) {
								if (isWholeWordAt(annotText, searchTerms, index)) {
									matches.add(node);
									break;
								} else {
									// Skipping past the whole occurrence means overlapping
									// occurrences are not tested.
									index = index + searchTerms.length();
								}
							}
						}
					} else {
						matches.add(node);
					}
				}
			}
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			findMatchesInNode(searchText, matches, (DefaultMutableTreeNode) node.getChildAt(i), isCaseSensitive, isWholeWordsOnly);
		}
	}

	/**
	 * True when the characters just before and just after the occurrence are not word characters,
	 * or the occurrence touches the start or end of the text. For example, "cat" at index 0 in
	 * "cat." is followed by '.', so it counts as a whole word.
	 */
	private boolean isWholeWordAt(String annotText, String searchText, int index) {
		boolean rc = false;

		if (index == 0) {
			int i = index + searchText.length();
			if (i < annotText.length()) {
				if (!isWordChar(annotText.charAt(i))) {
					rc = true;
				}
			} else {
				rc = true;
			}
		} else {
			int beforeIndex = index - 1;
			int afterIndex = index + searchText.length();
			if (afterIndex < annotText.length()) {
				if (!isWordChar(annotText.charAt(beforeIndex)) && !isWordChar(annotText.charAt(afterIndex))) {
					rc = true;
				}
			} else {
				if (!isWordChar(annotText.charAt(beforeIndex))) {
					rc = true;
				}
			}
		}

		return rc;
	}

	/**
	 * Only ASCII letters and digits count, so underscores, hyphens and accented letters all act as
	 * word boundaries.
	 */
	private boolean isWordChar(char c) {
		if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
			return true;
		}

		if (('0' <= c && c <= '9')) {
			return true;
		}

		return false;
	}

	/**
	 * @return the search options popup menu
	 */
	public JPopupMenu getSearchOptionsMenu() {
		// The popup is built once, and the same checkbox items keep their state from one search to
		// the next.
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();
			optionsMenu.add(getWholeWordsItem());
			optionsMenu.add(getCaseSensitiveItem());
		}
		return optionsMenu;
	}

	/**
	 * Case sensitive checkbox
	 */
	public JCheckBoxMenuItem getCaseSensitiveItem() {
		if (caseSensitiveItem == null) {
			caseSensitiveItem = new JCheckBoxMenuItem(Messages.translator.getMessage("CaseSensitive"));
		}
		return caseSensitiveItem;
	}

	/**
	 * Whole words checkbox
	 */
	public JCheckBoxMenuItem getWholeWordsItem() {
		if (wholeWordsItem == null) {
			wholeWordsItem = new JCheckBoxMenuItem(Messages.translator.getMessage("WholeWordsOnly"));
		}
		return wholeWordsItem;
	}

	/**
	 * Mirrors a viewer selection in the tree by adding the node's path, which in turn fires
	 * valueChanged on this panel. The view scrolls only when this node is the sole selection, so
	 * growing a multi-selection does not jump the view.
	 */
	public void componentSelected(AnnotationComponent bic) {
		DefaultMutableTreeNode nodeToSelect = getNodeFor(bic);
		if (nodeToSelect != null) {
			commentTree.addSelectionPath(new TreePath(nodeToSelect.getPath()));

			if (commentTree.getSelectionPaths().length == 1) {
				commentTree.scrollPathToVisible(new TreePath(nodeToSelect.getPath()));
			}
		}
	}

	/**
	 * Nodes are looked up first and the selection paths removed afterwards; components without a
	 * node in the tree are skipped.
	 */
	public void componentsDeselected(Vector bics) {

		// collect the tree nodes of the deselected components
		Vector selectedTreeObjects = new Vector();
		for (int i = 0; i < bics.size(); i++) {
			DefaultMutableTreeNode nodeToSelect = getNodeFor((AnnotationComponent) bics.get(i));
			if (nodeToSelect != null) {
				selectedTreeObjects.add(nodeToSelect);
			}
		}

		// remove those nodes from the tree selection
		for (int i = 0; i < selectedTreeObjects.size(); i++) {
			DefaultMutableTreeNode nodeToSelect = (DefaultMutableTreeNode) selectedTreeObjects.get(i);
			commentTree.removeSelectionPath(new TreePath(nodeToSelect.getPath()));
		}
	}

	/**
	 * Only replies, meaning annotations with a parent comment, are added. Each addAnnotation call
	 * already fires onTreeChanged, and one more call follows at the end even when nothing was
	 * added.
	 */
	public void addAnnotations(Vector bics) {
		for (int i = 0; i < bics.size(); i++) {
			WidgetComponent bic = (WidgetComponent) bics.get(i);
			Annotation2 a = (Annotation2) bic.getAnnotation();
			if (a.getParentComment() != null) { // only replies are added here
				addAnnotation(a, bic.getPageIndex());
			}
		}
		onTreeChanged();
	}

	public void selectAnnotations(Vector bics) {
		for (int i = 0; i < bics.size(); i++) {
			WidgetComponent bic = (WidgetComponent) bics.get(i);
			Annotation2 a = (Annotation2) bic.getAnnotation();
			// Refreshes the annotation's node before looking it up, then adds it to the selection
			// through the selection model.
			commentTree.updateAnnotation(a, bic.getPageIndex());
			DefaultMutableTreeNode nodeToSelect = getNodeFor(bic);
			if (nodeToSelect != null)
				commentTree.getSelectionModel().addSelectionPath(new TreePath(nodeToSelect.getPath()));
		}
		onTreeChanged();
	}

	/**
	 * Finds the tree node of a component's annotation. Page nodes hold 1-based numbers while the
	 * component's page index is 0-based, so index 2 matches the page node holding 3. With
	 * duplicate page nodes the last one wins. Only the page node's direct children are searched,
	 * compared by reference, and null comes back when nothing matches.
	 */
	private DefaultMutableTreeNode getNodeFor(AnnotationComponent bic) {
		DefaultMutableTreeNode nodeToSelect = null;

		// find our parent
		Object rootComponent = commentTree.getModel().getRoot();
		if (rootComponent instanceof DefaultMutableTreeNode) {
			Object parentNode = null;
			int pageNumber = bic.getPageIndex();
			for (int i = 0; i < ((DefaultMutableTreeNode) rootComponent).getChildCount(); i++) {
				DefaultMutableTreeNode page = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) rootComponent).getChildAt(i);
				if (pageNumber == ((Integer) page.getUserObject()).intValue() - 1) {
					parentNode = page;
				}
			}

			if (parentNode instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) parentNode;
				Annotation annot = bic.getAnnotation();

				for (int i = 0; i < dmtn.getChildCount(); i++) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) dmtn.getChildAt(i);
					if (annot == child.getUserObject()) {
						nodeToSelect = child;
						break;
					}
				}
			}
		}
		return nodeToSelect;
	}

	/**
	 * Showing the pane also activates the panel if needed, and the tab button's selected state
	 * follows the visibility in both cases.
	 */
	public void setPaneVisible(boolean visible) {
		if (visible) {
			sidePane.setPaneShown(true);
			if (!isActive()) {
				setActive(true);
			}
			getToggleButton().setSelected(true);
		} else {
			sidePane.setPaneShown(false);
			getToggleButton().setSelected(false);
		}
	}

	public JToggleButton getToggleButton() {
		return getTabButton();
	}

	@Override
	protected String getPaneTitle() {
		return null;
	}

	public boolean isPaneSelected() {
		// The panel counts as selected whenever it currently has a height above zero.
		if (getSize().height > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds up the children of every page node, so only comments directly under a page are counted.
	 */
	protected int getCommentCount() {
		int count = 0;
		Object root = commentTree.getModel().getRoot();
		if (root instanceof DefaultMutableTreeNode) {
			for (int i = 0; i < ((DefaultMutableTreeNode) root).getChildCount(); i++) {
				count += ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) root).getChildAt(i)).getChildCount();
			}
		}
		return count;
	}
	
	/**
	 * Hook called after each tree change in this class, empty here for subclasses to override.
	 */
	protected void onTreeChanged() { 
	}
	

	private void exportTextComments() {
		if (hasDocument()) {
			// Offers the document name plus " Comment.txt" as the default file; a null result from
			// the chooser means the user cancelled.
			String filename = FileDialogs.getDocumentName(viewer.getDocument()) + " Comment.txt";//$NON-NLS-1$
			File f = FileDialogs.chooseFile(viewer, filename, true, FileDialogs.FILE_FILTER, new String[] { "txt" },
					"txt");
			if (f == null) {
				return;
			}

			try {
				// FileWriter encodes with the platform default charset, and every line ends with
				// CRLF.
				FileWriter writer = new FileWriter(f);
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) commentTree.getModel().getRoot();

				if (root != null && root.children() != null) {
					for (Enumeration pages = root.children(); pages.hasMoreElements();) {
						DefaultMutableTreeNode page = (DefaultMutableTreeNode) pages.nextElement();
						// Writes one "Page N" heading per page node, then each comment indented
						// one tab as creator, modified date and subject, with its text, mark and
						// reviews indented two tabs.
						writer.write(new StringBuffer("Page ").append(page.getUserObject()).append("\r\n").toString());

						for (Enumeration comments = page.children(); comments.hasMoreElements();) {
							Annotation comment = (Annotation) ((DefaultMutableTreeNode) comments.nextElement()).getUserObject();
							// A comment without a creator is written without a name and without
							// the space after it.
							String name = comment.getCreator() == null ? "" : comment.getCreator() + " ";//$NON-NLS-1$

							writer.write(new StringBuffer("\t").append(name).append(comment.getModifiedDate()).append(" - ")
									.append(comment.getSubject()).append("\r\n").toString());
							if (!PdfUtil.isEmpty((Object) comment.getContents())) {
								// Splits the contents on CRLF, LF or CR; the first line gets a
								// "Note:" prefix and each later line is written on its own
								// indented line.
								String[] text = comment.getContents().split("\\r\\n|\\n|\\r");
								writer.write(new StringBuffer("\t\tNote: ").append(text[0]).append("\r\n").toString());
								for (int i = 1; i < text.length; i++) {
									writer.write(new StringBuffer("\t\t").append(text[i]).append("\r\n").toString());
								}
							}

							if (((Annotation2) comment).isMarked()) {
								writer.write("\t\tMarked\r\n");
							}

							// Review lines follow the comment's own lines, one per reply, in the
							// order getReviewSummaries returns them.
							Vector responses = getReviewSummaries((Annotation2) comment);
							for (int i = 0; i < responses.size(); i++) {
								writer.write(new StringBuffer("\t\t").append(responses.get(i)).append("\r\n").toString());
							}
						}
					}
				}

				writer.flush();
				writer.close();
			} catch (IOException e) {
				viewer.showError(Messages.translator.getMessage("AnnotExportError"), e);
			}
		}
	}

	private void exportXmlComments() {
		if (hasDocument()) {
			// Same flow as the text export, but with " Comments.xml" as the default file name and
			// an XML layout.
			String filename = FileDialogs.getDocumentName(viewer.getDocument()) + " Comments.xml";//$NON-NLS-1$
			File f = FileDialogs.chooseFile(viewer, filename, true, FileDialogs.FILE_FILTER, new String[] { "xml" },
					"xml");
			if (f == null) {
				return;
			}

			try {
				FileWriter writer = new FileWriter(f);
				writer.write("<?xml version=\"1.0\"?>\r\n");//$NON-NLS-1$

				writer.write("<comments>\r\n");//$NON-NLS-1$

				DefaultMutableTreeNode root = (DefaultMutableTreeNode) commentTree.getModel().getRoot();

				if (root != null && root.children() != null) {
					for (Enumeration pages = root.children(); pages.hasMoreElements();) {
						DefaultMutableTreeNode page = (DefaultMutableTreeNode) pages.nextElement();
						// Each page node becomes a page element whose pageNumber attribute is the
						// node's 1-based number.
						writer.write(new StringBuffer("\t<page pageNumber=\"").append(page.getUserObject()).append("\">\r\n")
								.toString());//$NON-NLS-1$

						for (Enumeration comments = page.children(); comments.hasMoreElements();) {
							Annotation comment = (Annotation) ((DefaultMutableTreeNode) comments.nextElement()).getUserObject();
							// The author attribute is written only when the comment has a creator,
							// and it is escaped like subject and contents.
							String name = comment.getCreator() == null ? "" : new StringBuffer(" author=\"")
									.append(escapeXml(comment.getCreator())).append("\"").toString();//$NON-NLS-1$

							writer.write(new StringBuffer("\t\t<comment").append(name).append(" date=\"")
									.append(comment.getModifiedDate()).append("\" subject=\"").append(escapeXml(comment.getSubject()))
									.append("\" type=\"").append(comment.getSubtype()).append("\" marked=\"")
									.append(((Annotation2) comment).isMarked()).append("\"").toString());//$NON-NLS-1$

							if (!PdfUtil.isEmpty((Object) comment.getContents())) {
								writer.write(new StringBuffer(" contents=\"").append(escapeXml(comment.getContents())).append("\"")
										.toString());//$NON-NLS-1$
							}

							// add the reviews
							Vector responses = getReviewXml((Annotation2) comment);
							// A comment with reviews gets nested review elements and a closing
							// tag; one without reviews is written as a self-closing element.
							if (responses.size() > 0) {
								writer.write(">\r\n");//$NON-NLS-1$

								for (int i = 0; i < responses.size(); i++) {
									writer.write(responses.get(i).toString());
								}

								writer.write("\t\t</comment>\r\n");//$NON-NLS-1$
							} else {
								writer.write("/>\r\n");//$NON-NLS-1$
							}
						}

						writer.write("\t</page>\r\n");//$NON-NLS-1$
					}
				}
				writer.write("</comments>");//$NON-NLS-1$

				writer.flush();
				writer.close();
			} catch (Exception e) {
				viewer.showError(Messages.translator.getMessage("AnnotExportError"), e);
			}
		}
	}

	// Escapes text for use inside a double-quoted XML attribute value
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Builds one review element per reply, indented three tabs. Review authors come from the
	 * TreeMap in key order, the null and "Marked" keys are skipped, and each remaining key maps to
	 * a Vector of TextAnnotation replies.
	 */
	private Vector getReviewXml(Annotation2 a) {
		Vector responses = new Vector();
		TreeMap reviews = a.getReviews();
		if (reviews != null) {
			for (Iterator it = reviews.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				if (name == null || name.equals("Marked")) {
					continue;
				}

				Vector childReviews = (Vector) reviews.get(name);
				for (int i = 0; i < childReviews.size(); i++) {
					TextAnnotation reply = (TextAnnotation) childReviews.get(i);
					responses.add(new StringBuffer("\t\t\t<review author=\"").append(escapeXml(reply.getCreator())).append("\" date=\"")
							.append(reply.getModifiedDate()).append("\" state=\"").append(ReviewStates.getName(reply.getState()))
							.append("\"/>\r\n").toString());//$NON-NLS-1$
				}
			}
		}
		return responses;
	}

	/**
	 * Walks the reviews in the same way as getReviewXml but builds plain "state - creator date"
	 * lines for the text export.
	 */
	private Vector getReviewSummaries(Annotation2 a) {
		Vector responses = new Vector();
		TreeMap reviews = a.getReviews();
		if (reviews != null) {
			for (Iterator it = reviews.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				if (name == null || name.equals("Marked")) {
					continue;
				}
				Vector childReviews = (Vector) reviews.get(name);
				for (int i = 0; i < childReviews.size(); i++) {
					TextAnnotation reply = (TextAnnotation) childReviews.get(i);
					responses
							.add(new StringBuffer(String.valueOf(ReviewStates.getName(reply.getState()))).append(" - ").append(reply.getCreator())
									.append(" ").append(reply.getModifiedDate()).toString());
				}
			}
		}
		return responses;
	}

}
