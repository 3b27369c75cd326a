/*
 * Wraps one outline item dictionary both as a Swing tree node and as a Bookmark. The constructor
 * reads the title, colour, style, open state and actions. Children are built from the First/Next
 * chain either at once or on the first call of any child accessor; all of these go through
 * readChildren. Setters write each change back into the dictionary. insert and remove call relink,
 * which rewrites the sibling links and this item's First, Last and Count, registering dictionaries
 * as indirect objects when a cross-reference table exists. The root node (no parent) starts open
 * with no actions.
 */
package com.solvalio.pdfViewer.panels.bookmarks;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.actions.ActionFactory;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PDFNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdfViewer.document.AbstractPage;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.debug.DebugLog;

/**
 * A bookmark of the document's outline, read from its outline item dictionary (Title, C, F,
 * Count, Dest or A, First and Next), and the node of the bookmark tree. The children are read when
 * first asked for when the node was made deferred. Changes are written to the dictionary.
 */
public class BookmarkNode extends DefaultMutableTreeNode implements Bookmark {
	/** Text styles (the F entry). */
	public static final int STYLE_ITALIC = 1;
	public static final int STYLE_BOLD = 2;

	/**
	 * The node's persisted state: the setters and relink write here, and the cached fields mirror
	 * it.
	 */
	private final PdfDictionary item;
	/**
	 * Not read here; only handed on to each child node made.
	 */
	private final PdfDictionary catalog;
	private final IPDFDocument document;
	private final RenderContext renderContext;
	private final Object resources;
	private String title;
	private Color textColor;
	private int textStyle;
	private Vector actions;
	private boolean open;
	/**
	 * Set before the chain is read, so a read that fails part-way is not retried, and the children
	 * already added stay.
	 */
	private boolean childrenRead;

	public BookmarkNode(BookmarkNode parent, PdfDictionary item, PdfDictionary catalog, IPDFDocument document,
			RenderContext renderContext, Object resources, boolean defer) throws PDFException {
		this.item = item;
		this.catalog = catalog;
		this.document = document;
		this.renderContext = renderContext;
		this.resources = resources;
		PdfObject t = item.get("Title"); //$NON-NLS-1$
		// A missing Title gives an empty title.
		title = t != null ? t.getText() : ""; //$NON-NLS-1$
		PdfObject c = item.get("C"); //$NON-NLS-1$
		// A C entry with fewer than three numbers leaves the colour null. Each component is
		// clamped, so 1.4 becomes 1.0 and -0.2 becomes 0.
		if (c instanceof PdfArray && ((PdfArray) c).size() >= 3) {
			PdfArray rgb = (PdfArray) c;
			textColor = new Color(clamp(rgb.get(0).doubleValue()), clamp(rgb.get(1).doubleValue()),
					clamp(rgb.get(2).doubleValue()));
		}
		PdfObject f = item.get("F"); //$NON-NLS-1$
		// Only the italic (1) and bold (2) bits are kept; for example, F = 6 gives 2, bold.
		textStyle = f != null ? f.intValue() & 3 : 0;
		PdfObject count = item.get("Count"); //$NON-NLS-1$
		// The root is always open. Other items are open only for a positive Count, so a missing,
		// zero or negative Count means closed.
		open = parent == null || (count != null && count.intValue() > 0);
		// The root gets an empty, mutable vector, so addAction works on it too.
		actions = parent == null ? new Vector() : ActionFactory.createActions(item, document);
		// A non-deferred node reads its own children now; those children are deferred, so only one
		// level is read.
		if (!defer)
			readChildren();
	}

	private static float clamp(double v) {
		return (float) Math.max(0, Math.min(1, v));
	}

	private void readChildren() {
		if (childrenRead)
			return;
		childrenRead = true;
		try {
			PdfObject child = item.get("First"); //$NON-NLS-1$
			// Ends at the first Next that is not a dictionary, or after 100000 items, so a chain
			// that leads back on itself still stops.
			for (int n = 0; child instanceof PdfDictionary && n < 100000; n++) {
				// super.insert skips the overridden insert, which would relink and rewrite the
				// dictionaries while they are only being read.
				super.insert(new BookmarkNode(this, (PdfDictionary) child, catalog, document, renderContext, resources,
						true), super.getChildCount());
				child = ((PdfDictionary) child).get("Next"); //$NON-NLS-1$
			}
		} catch (PDFException e) {
			DebugLog.log(e);
		}
	}

	@Override
	public int getChildCount() {
		// Every child accessor reads the chain first, so callers never see an unread node as
		// empty.
		readChildren();
		return super.getChildCount();
	}

	@Override
	public TreeNode getChildAt(int index) {
		readChildren();
		return super.getChildAt(index);
	}

	@Override
	public Enumeration<TreeNode> children() {
		readChildren();
		return super.children();
	}

	@Override
	public boolean isLeaf() {
		// A node whose item has no First is a leaf. Asking this reads the chain.
		return getChildCount() == 0;
	}

	public PdfDictionary getDictionary() {
		return item;
	}

	/**
	 * A new vector on each call; changing it does not change the tree.
	 */
	public Vector getChildren() {
		Vector children = new Vector();
		for (int i = 0; i < getChildCount(); i++)
			children.add(getChildAt(i));
		return children;
	}

	public Bookmark getChildBookmarkAt(int index) {
		return (Bookmark) getChildAt(index);
	}

	public boolean isOpen() {
		return open;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) throws PDFException {
		this.title = title;
		// Kept both in the field and in the dictionary, as a PdfEncoding of the text.
		item.put("Title", new PdfEncoding(title)); //$NON-NLS-1$
	}

	/** The title without line breaks and control characters. */
	public String getPlainTitle() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < title.length(); i++) {
			char c = title.charAt(i);
			// Control characters, including line breaks and tabs, become spaces; trim then drops
			// the outer ones. For example, "\tIntro\nPart" gives "Intro Part".
			sb.append(Character.isISOControl(c) ? ' ' : c);
		}
		return sb.toString().trim();
	}

	/** The bookmark as an XML element. */
	public String getXmlTitle() {
		// & is replaced first, so the & of the later entities is not escaped twice. For example,
		// A<"B" gives A&lt;&quot;B&quot;.
		return "<bookmark title=\"" + getPlainTitle().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				.replace("\"", "&quot;") + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String toString() {
		return getPlainTitle();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
		if (color == null) {
			// With no C entry, readers get no colour, as the constructor's null does.
			item.remove("C"); //$NON-NLS-1$
		} else {
			// RGB components in the 0..1 range, the same scale the constructor reads.
			float[] rgb = color.getRGBColorComponents(null);
			item.put("C", new PdfArray(rgb)); //$NON-NLS-1$
		}
	}

	/** 0 plain, 1 italic, 2 bold, 3 bold italic. */
	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int style) {
		textStyle = style;
		// Stored as given: any nonzero style is written to F, and 0 removes the entry.
		if (style == 0)
			item.remove("F"); //$NON-NLS-1$
		else
			item.put("F", new PdfInteger(style)); //$NON-NLS-1$
	}

	public Vector getActions() {
		return actions;
	}

	public void setActions(Vector actions) {
		this.actions = actions;
	}

	public void addAction(Action action) throws PDFException {
		// The action is always added to the list. The dictionary changes only for a go-to action
		// whose page is an AbstractPage.
		actions.add(action);
		if (action instanceof GotoPageAction && ((GotoPageAction) action).getPage() instanceof AbstractPage) {
			GotoPageAction g = (GotoPageAction) action;
			PdfArray dest = new PdfArray();
			dest.add(((AbstractPage) g.getPage()).getPageDictionary().getReference());
			// XYZ carries left, top and scale for ZOOM_SCALE, or three nulls for ZOOM_INHERIT:
			// [page /XYZ null null null] keeps the reader's current view.
			if (g.getZoomMode() == GotoPageAction.ZOOM_SCALE || g.getZoomMode() == GotoPageAction.ZOOM_INHERIT) {
				boolean at = g.getZoomMode() == GotoPageAction.ZOOM_SCALE;
				dest.add(new PdfName("XYZ")); //$NON-NLS-1$
				dest.add(at ? new PdfInteger(g.getX()) : (PdfObject) PDFNull.NULL);
				dest.add(at ? new PdfInteger(g.getY()) : (PdfObject) PDFNull.NULL);
				dest.add(at ? new PdfNumber(g.getScale()) : (PdfObject) PDFNull.NULL);
			} else {
				// Fit-width becomes FitH, fit-visible becomes FitB, and any other mode becomes
				// Fit.
				dest.add(new PdfName(g.getZoomMode() == GotoPageAction.ZOOM_FIT_WIDTH ? "FitH" //$NON-NLS-1$
						: g.getZoomMode() == GotoPageAction.ZOOM_FIT_VISIBLE ? "FitB" : "Fit")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The A entry is dropped so the item holds only the new Dest.
			item.remove("A"); //$NON-NLS-1$
			item.put("Dest", dest); //$NON-NLS-1$
		}
	}

	public Bookmark addChildBookmark(String title) throws PDFException {
		// Appends after the last child, reading deferred children first so the count is real.
		return insertChildBookmark(title, getChildCount());
	}

	/** Makes a bookmark with the title, the index-th child of this one. */
	public Bookmark insertChildBookmark(String title, int index) throws PDFException {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Title", new PdfEncoding(title)); //$NON-NLS-1$
		// The new dictionary has no First, so not deferring reads nothing. With no Count the child
		// starts closed, and its actions come from the almost empty dictionary.
		BookmarkNode child = new BookmarkNode(this, dict, catalog, document, renderContext, resources, false);
		insert(child, index);
		return child;
	}

	@Override
	public void insert(javax.swing.tree.MutableTreeNode child, int index) {
		// Unread children are read first. Otherwise relink would write First and Last from the new
		// child alone, and the old chain would be lost from the dictionary.
		readChildren();
		super.insert(child, index);
		relink();
	}

	@Override
	public void remove(int index) {
		readChildren();
		super.remove(index);
		relink();
	}

	/** Writes the children into the outline: First, Last, Parent, Prev, Next and Count. */
	private void relink() {
		// super is used because the chain is already read by the callers.
		int count = super.getChildCount();
		// With no children left, the item gets no First, Last or Count.
		if (count == 0) {
			item.remove("First"); //$NON-NLS-1$
			item.remove("Last"); //$NON-NLS-1$
			item.remove("Count"); //$NON-NLS-1$
			return;
		}
		for (int i = 0; i < count; i++) {
			PdfDictionary d = ((BookmarkNode) super.getChildAt(i)).item;
			// The first child gets no Prev and the last no Next, so stale links from an earlier
			// order are removed.
			d.put("Parent", indirect(item)); //$NON-NLS-1$
			if (i > 0)
				d.put("Prev", indirect(((BookmarkNode) super.getChildAt(i - 1)).item)); //$NON-NLS-1$
			else
				d.remove("Prev"); //$NON-NLS-1$
			if (i + 1 < count)
				d.put("Next", indirect(((BookmarkNode) super.getChildAt(i + 1)).item)); //$NON-NLS-1$
			else
				d.remove("Next"); //$NON-NLS-1$
		}
		item.put("First", indirect(((BookmarkNode) super.getChildAt(0)).item)); //$NON-NLS-1$
		item.put("Last", indirect(((BookmarkNode) super.getChildAt(count - 1)).item)); //$NON-NLS-1$
		// Counts direct children only, positive when open and negative when closed: three children
		// under a closed item give -3.
		item.put("Count", new PdfInteger(open ? count : -count)); //$NON-NLS-1$
	}

	/** The outline's items link to each other as indirect objects of the file (direct while it has none). */
	private PdfObject indirect(PdfDictionary d) {
		CrossRefTable table = item.getCrossRefTable();
		// A dictionary with no reference is registered as a new object, but only when this item
		// belongs to a table.
		if (d.getReference() == null && table != null)
			table.addObject(d);
		// Without a table the dictionary itself is linked, as a direct object.
		return d.getReference() != null ? d.getReference() : d;
	}

	/** Adds copies of the bookmarks of another document, references mapped through refs. */
	public void appendBookmarks(IPDFDocument document, BookmarkNode source, Map refs, RenderContext renderContext,
			Object resources) throws PDFException {
		for (int i = 0; i < source.getChildCount(); i++) {
			BookmarkNode from = (BookmarkNode) source.getChildAt(i);
			// A deep copy, so the source outline is not changed. The link keys are stripped
			// because they point into the source outline; insert's relink writes new ones.
			PdfDictionary copy = from.item.deepCopy();
			copy.remove("First"); //$NON-NLS-1$
			copy.remove("Last"); //$NON-NLS-1$
			copy.remove("Next"); //$NON-NLS-1$
			copy.remove("Prev"); //$NON-NLS-1$
			copy.remove("Parent"); //$NON-NLS-1$
			copy.remove("Count"); //$NON-NLS-1$
			copy.remapReferences(refs);
			BookmarkNode child = new BookmarkNode(this, copy, catalog, document, renderContext, resources, false);
			// Each insert appends and relinks. The recursion then copies the source child's own
			// children, to the depth of the source tree.
			insert(child, super.getChildCount());
			child.appendBookmarks(document, from, refs, renderContext, resources);
		}
	}

	/** Drops the go-to actions of this bookmark and those under it that lead to the page. */
	public void removePage(PdfDictionary pageDict, IPDFPage page) throws PDFException {
		// Walks backwards so removing an entry does not skip the one after it.
		for (int i = actions.size() - 1; i >= 0; i--) {
			// The page is matched by identity.
			if (actions.get(i) instanceof GotoPageAction && ((GotoPageAction) actions.get(i)).getPage() == page)
				actions.remove(i);
		}
		PdfObject dest = item.get("Dest"); //$NON-NLS-1$
		// Only an array Dest whose first entry is this very page dictionary object is removed; A
		// entries are left as they are.
		if (dest instanceof PdfArray && ((PdfArray) dest).size() > 0 && ((PdfArray) dest).get(0) == pageDict)
			item.remove("Dest"); //$NON-NLS-1$
		// Recurses through all descendants, reading deferred children on the way.
		for (int i = 0; i < getChildCount(); i++)
			((BookmarkNode) getChildAt(i)).removePage(pageDict, page);
	}
}
