package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.DirectReference;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.RectangleUtil;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The attributes a node of the page tree hands down to its pages (resources, media box, crop box,
 * rotation), and the edits of the page tree: removing, inserting and appending pages.
 */
public class PageContext {

	private static final String[] INHERITED = { "Resources", "MediaBox", "CropBox", "Rotate" };

	private AppearanceContext resources;
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;

	/**
	 * A context that hands nothing down.
	 */
	public PageContext() {
	}

	/**
	 * The context of a page tree node: its own attributes, or else those of its parent.
	 */
	public PageContext(PdfDictionary node, PageContext parent, ElementContext resourceManager) throws PDFException {
		if (parent != null) {
			resources = parent.resources;
			mediaBox = parent.mediaBox;
			cropBox = parent.cropBox;
			rotation = parent.rotation;
		}

		PdfObject res = node.get("Resources");
		if (res instanceof PdfDictionary) {
			resources = resourceManager.createResources(resources, (PdfDictionary) res);
		}

		PdfObject box = node.get("MediaBox");
		if (box instanceof PdfArray) {
			mediaBox = RectangleUtil.toRectangle((PdfArray) box);
		}

		box = node.get("CropBox");
		if (box instanceof PdfArray) {
			cropBox = RectangleUtil.toRectangle((PdfArray) box);
		}

		PdfObject rot = node.get("Rotate");
		if (rot != null) {
			rotation = PdfUtil.getIntValue(rot);
		}
	}

	public AppearanceContext getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * Removes the page at the given index from the page tree under root, and lowers the Count of
	 * every node above it. Returns the removed page dictionary, or null if the index is not in
	 * the tree.
	 */
	public static PdfDictionary removePage(PdfDictionary root, int index) throws PDFException {
		return removePage(root, new int[] { index });
	}

	private static PdfDictionary removePage(PdfDictionary node, int[] index) throws PDFException {
		PdfArray kids = (PdfArray) node.get("Kids");
		if (kids == null) {
			return null;
		}
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) kids.get(i);
			if (kid.get("Kids") instanceof PdfArray) {
				int count = PdfUtil.toInt(kid.get("Count"));
				if (index[0] < count) {
					PdfDictionary removed = removePage(kid, index);
					if (removed != null) {
						node.put("Count", new PdfInteger(PdfUtil.toInt(node.get("Count")) - 1));
					}
					return removed;
				}
				index[0] -= count;
			} else {
				if (index[0] == 0) {
					kids.remove(i);
					node.put("Count", new PdfInteger(PdfUtil.toInt(node.get("Count")) - 1));
					return kid;
				}
				index[0]--;
			}
		}
		return null;
	}

	/**
	 * Adds the page at the end of the page tree.
	 */
	public static void appendPage(PdfFile file, PdfDictionary root, PdfDictionary page, int rotation) throws PDFException {
		appendPage(file, root, page, rotation, new Hashtable());
	}

	/**
	 * @param copies references of another file to their copies in this one (a placeholder of the
	 *            page itself stands for the page)
	 */
	public static void appendPage(PdfFile file, PdfDictionary root, PdfDictionary page, int rotation, Hashtable copies) throws PDFException {
		insertPage(file, root, page, PdfUtil.toInt(root.get("Count")), rotation, copies);
	}

	/**
	 * Inserts the page into the page tree so that it gets the given index (the count of pages
	 * appends it). The attributes the page inherited from its old parents are copied into it
	 * first, and its rotation is written into it, so that it looks the same under its new parent.
	 */
	public static void insertPage(PdfFile file, PdfDictionary root, PdfDictionary page, int index, int rotation) throws PDFException {
		insertPage(file, root, page, index, rotation, new Hashtable());
	}

	public static void insertPage(PdfFile file, PdfDictionary root, PdfDictionary page, int index, int rotation, Hashtable copies) throws PDFException {
		copyInherited(page);
		page.remove("Parent");
		if (rotation != 0) {
			page.put("Rotate", new PdfInteger(rotation));
		} else {
			page.remove("Rotate");
		}

		// A page new to the file is added with copies of the objects it refers to in another file,
		// so that file stays as it was.
		PdfReference ref = page.getReference();
		if (ref == null) {
			ref = file.addObject(page);
			DirectReference self = new DirectReference(page);
			for (Object key : new ArrayList(copies.keySet())) {
				if (self.equals(copies.get(key)))
					copies.put(key, ref);
			}
			copies.put(self, ref);
			importReferences(file, page, copies);
		}

		int count = PdfUtil.toInt(root.get("Count"));
		if (index < 0 || index > count) {
			index = count;
		}
		insertPage(root, page, ref, new int[] { index });
	}

	private static PdfObject importReferences(PdfFile file, PdfObject value, Hashtable linked) throws PDFException {
		if (value instanceof PdfReference && ((PdfReference) value).getCrossRefTable() != file) {
			PdfObject o = value.resolve();
			return o == null ? new PdfReference() : file.importObject((PdfReference) value, o, linked);
		}
		if (value instanceof PdfDictionary) {
			for (Enumeration e = ((PdfDictionary) value).keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				((PdfDictionary) value).put(key, importReferences(file, ((PdfDictionary) value).getEntry(key), linked));
			}
		} else if (value instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) value).size(); i++)
				((PdfArray) value).set(i, importReferences(file, ((PdfArray) value).getEntry(i), linked));
		}
		return value;
	}

	private static boolean insertPage(PdfDictionary node, PdfDictionary page, PdfReference ref, int[] index) throws PDFException {
		PdfArray kids = (PdfArray) node.get("Kids");
		if (kids == null) {
			kids = new PdfArray();
			node.put("Kids", kids);
		}
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) kids.get(i);
			if (kid.get("Kids") instanceof PdfArray) {
				int count = PdfUtil.toInt(kid.get("Count"));
				if (index[0] < count) {
					return insertInto(node, insertPage(kid, page, ref, index));
				}
				index[0] -= count;
			} else {
				if (index[0] == 0) {
					kids.add(i, ref);
					return insertInto(node, setParent(page, node));
				}
				index[0]--;
			}
		}
		kids.add(ref);
		return insertInto(node, setParent(page, node));
	}

	private static boolean setParent(PdfDictionary page, PdfDictionary node) {
		page.put("Parent", node.getReference() != null ? (PdfObject) node.getReference() : node);
		return true;
	}

	private static boolean insertInto(PdfDictionary node, boolean inserted) throws PDFException {
		if (inserted) {
			node.put("Count", new PdfInteger(PdfUtil.toInt(node.get("Count")) + 1));
		}
		return inserted;
	}

	/**
	 * Copies the inheritable attributes the page takes from its parents into the page itself.
	 */
	private static void copyInherited(PdfDictionary page) throws PDFException {
		PdfObject parent = page.get("Parent");
		while (parent instanceof PdfDictionary) {
			PdfDictionary node = (PdfDictionary) parent;
			for (int i = 0; i < INHERITED.length; i++) {
				if (page.getRaw(INHERITED[i]) == null && node.getRaw(INHERITED[i]) != null) {
					page.put(INHERITED[i], node.getRaw(INHERITED[i]));
				}
			}
			parent = node.get("Parent");
		}
	}
}
