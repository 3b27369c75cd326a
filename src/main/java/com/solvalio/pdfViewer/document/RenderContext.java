package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.GotoPageAction;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The document's navigation context: its named destinations (the catalog's Dests dictionary and
 * the Dests name tree) and turning destinations into go-to actions on its pages.
 */
public class RenderContext {

	private BaseDocument document;
	private Hashtable destinations = new Hashtable();

	public RenderContext(PdfDictionary catalog, BaseDocument document) throws PDFException {
		this.document = document;

		// Old style: a dictionary from name to destination.
		PdfObject dests = catalog.get("Dests");
		if (dests instanceof PdfDictionary) {
			PdfDictionary dd = (PdfDictionary) dests;
			for (Iterator it = dd.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				destinations.put(key, dd.get(key));
			}
		}

		// New style: a name tree in the Names dictionary.
		PdfObject names = catalog.get("Names");
		if (names instanceof PdfDictionary) {
			PdfObject tree = ((PdfDictionary) names).get("Dests");
			if (tree instanceof PdfDictionary) {
				destinations.putAll(new NamesTree((PdfDictionary) tree).getNames());
			}
		}
	}

	public BaseDocument getDocument() {
		return document;
	}

	/**
	 * Looks a named destination up; null if there is none of that name.
	 */
	public NamedDestination getDestination(PdfName name) throws PDFException {
		return getDestination(name.getValue());
	}

	public NamedDestination getDestination(String name) throws PDFException {
		PdfArray dest = getDestinationArray(destinations.get(name));
		if (dest == null) {
			return null;
		}
		return new NamedDestination(name, dest, createGotoAction(dest));
	}

	/**
	 * A destination value is an array or a dictionary whose D entry is the array.
	 */
	private static PdfArray getDestinationArray(Object value) throws PDFException {
		if (value instanceof PdfArray) {
			return (PdfArray) value;
		}
		if (value instanceof PdfDictionary) {
			PdfObject d = ((PdfDictionary) value).get("D");
			if (d instanceof PdfArray) {
				return (PdfArray) d;
			}
		}
		return null;
	}

	/**
	 * Turns a destination (an explicit array, or a name or string naming one) into a go-to action.
	 * Returns null when the target page is not in the document.
	 */
	public GotoPageAction resolveDestination(PdfObject dest) throws PDFException {
		if (dest instanceof PdfArray) {
			return createGotoAction((PdfArray) dest);
		} else if (dest != null) {
			NamedDestination nd = getDestination(dest.getText());
			return nd != null ? nd.getAction() : null;
		}
		return null;
	}

	/**
	 * Makes a go-to action from a destination array [page /XYZ left top zoom], [page /Fit],
	 * [page /FitH top] ... Positions are turned from PDF space into distances from the top left of
	 * the page's crop box.
	 */
	public GotoPageAction createGotoAction(PdfArray dest) throws PDFException {
		if (dest == null || dest.size() == 0) {
			return null;
		}
		AbstractPage page = null;
		PdfObject target = dest.get(0);
		if (target instanceof PdfDictionary) {
			page = document.getPageForRef((PdfDictionary) target);
		} else if (target != null && document.getPageCount() > 0) {
			// A page number stands for a page of another document; here it is taken as an index.
			int index = Math.max(0, Math.min(PdfUtil.toInt(target), document.getPageCount() - 1));
			page = (AbstractPage) document.getIPage(index);
		}
		if (page == null) {
			return null;
		}

		GotoPageAction action = new GotoPageAction(page);
		PdfObject view = dest.size() > 1 ? dest.get(1) : null;
		String type = view != null ? view.getString() : "Fit";
		Rectangle2D crop = page.getCropBox();
		if ("XYZ".equals(type)) {
			double left = number(dest, 2, Double.NaN);
			double top = number(dest, 3, Double.NaN);
			double zoom = number(dest, 4, 0);
			if (!Double.isNaN(left)) {
				action.setX((int) (left - crop.getX()));
			}
			if (!Double.isNaN(top)) {
				action.setY((int) (crop.getMaxY() - top));
			}
			if (zoom > 0) {
				action.setScale(zoom);
				action.setZoomMode(GotoPageAction.ZOOM_SCALE);
			}
		} else if ("Fit".equals(type)) {
			action.setZoomMode(GotoPageAction.ZOOM_FIT_PAGE);
		} else if ("FitB".equals(type)) {
			action.setZoomMode(GotoPageAction.ZOOM_FIT_VISIBLE);
		} else if ("FitH".equals(type) || "FitBH".equals(type)) {
			double top = number(dest, 2, Double.NaN);
			if (!Double.isNaN(top)) {
				action.setY((int) (crop.getMaxY() - top));
			}
			action.setZoomMode(GotoPageAction.ZOOM_FIT_WIDTH);
		} else if ("FitV".equals(type) || "FitBV".equals(type)) {
			double left = number(dest, 2, Double.NaN);
			if (!Double.isNaN(left)) {
				action.setX((int) (left - crop.getX()));
			}
			action.setZoomMode(GotoPageAction.ZOOM_FIT_PAGE);
		} else if ("FitR".equals(type)) {
			action.setX((int) (number(dest, 2, crop.getX()) - crop.getX()));
			action.setY((int) (crop.getMaxY() - number(dest, 5, crop.getMaxY())));
			action.setZoomMode(GotoPageAction.ZOOM_FIT_PAGE);
		}
		return action;
	}

	private static double number(PdfArray arr, int index, double dflt) throws PDFException {
		if (index >= arr.size()) {
			return dflt;
		}
		PdfObject obj = arr.get(index);
		if (obj instanceof PdfNumber || obj instanceof com.solvalio.pdf.objects.PdfInteger) {
			return obj.doubleValue();
		}
		return dflt;
	}

	/**
	 * Removes the named destinations and the open action that point at a page that is being
	 * deleted.
	 */
	public void removePageReferences(PdfDictionary catalog, PdfDictionary page, PdfDictionary pagesRoot, int index) throws PDFException {
		for (Iterator it = destinations.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (pointsTo(getDestinationArray(e.getValue()), page)) {
				it.remove();
			}
		}

		PdfObject dests = catalog.get("Dests");
		if (dests instanceof PdfDictionary) {
			PdfDictionary dd = (PdfDictionary) dests;
			Object[] keys = dd.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				if (pointsTo(getDestinationArray(dd.get((String) keys[i])), page)) {
					dd.remove((String) keys[i]);
				}
			}
		}

		PdfObject names = catalog.get("Names");
		if (names instanceof PdfDictionary) {
			PdfObject tree = ((PdfDictionary) names).get("Dests");
			if (tree instanceof PdfDictionary) {
				removeFromNameTree((PdfDictionary) tree, page, 0);
			}
		}

		PdfObject open = catalog.get("OpenAction");
		PdfArray openDest = open instanceof PdfArray ? (PdfArray) open : getDestinationArray(open);
		if (pointsTo(openDest, page)) {
			catalog.remove("OpenAction");
		}
	}

	private static void removeFromNameTree(PdfDictionary node, PdfDictionary page, int depth) throws PDFException {
		if (depth > 64) {
			return;
		}
		PdfObject obj = node.get("Names");
		if (obj instanceof PdfArray) {
			PdfArray arr = (PdfArray) obj;
			for (int i = arr.size() - 2; i >= 0; i -= 2) {
				if (pointsTo(getDestinationArray(arr.get(i + 1)), page)) {
					arr.remove(i + 1);
					arr.remove(i);
				}
			}
		}
		obj = node.get("Kids");
		if (obj instanceof PdfArray) {
			PdfArray kids = (PdfArray) obj;
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) instanceof PdfDictionary) {
					removeFromNameTree((PdfDictionary) kids.get(i), page, depth + 1);
				}
			}
		}
	}

	private static boolean pointsTo(PdfArray dest, PdfDictionary page) throws PDFException {
		if (dest == null || dest.size() == 0) {
			return false;
		}
		PdfObject target = dest.get(0);
		return target == page || (target != null && target.isSameObject(page));
	}

	/**
	 * Copies the named destinations of another document's catalog into this catalog, with the
	 * references remapped through refs. Names already present are kept.
	 */
	public static void mergeRootEntries(PdfDictionary catalog, PdfDictionary srcCatalog, Map refs) throws PDFException {
		PdfObject srcDests = srcCatalog.get("Dests");
		if (srcDests instanceof PdfDictionary) {
			PdfDictionary dests = (PdfDictionary) catalog.get("Dests");
			if (dests == null) {
				dests = new PdfDictionary();
				catalog.put("Dests", dests);
			}
			PdfDictionary sd = (PdfDictionary) srcDests;
			for (Iterator it = sd.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (dests.getRaw(key) == null) {
					dests.put(key, remap(sd.get(key), refs));
				}
			}
		}

		PdfObject srcNames = srcCatalog.get("Names");
		if (srcNames instanceof PdfDictionary) {
			PdfObject srcTree = ((PdfDictionary) srcNames).get("Dests");
			if (srcTree instanceof PdfDictionary) {
				Hashtable srcEntries = new NamesTree((PdfDictionary) srcTree).getNames();
				PdfDictionary names = (PdfDictionary) catalog.get("Names");
				if (names == null) {
					names = new PdfDictionary();
					catalog.put("Names", names);
				}
				Hashtable entries = new Hashtable();
				PdfObject tree = names.get("Dests");
				if (tree instanceof PdfDictionary) {
					entries.putAll(new NamesTree((PdfDictionary) tree).getNames());
				}
				for (Enumeration e = srcEntries.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					if (!entries.containsKey(key)) {
						entries.put(key, remap((PdfObject) srcEntries.get(key), refs));
					}
				}
				names.put("Dests", createNameTree(entries));
			}
		}
	}

	private static PdfObject remap(PdfObject obj, Map refs) {
		if (obj instanceof PdfArray) {
			PdfArray copy = ((PdfArray) obj).deepCopy();
			copy.remapReferences(refs);
			return copy;
		} else if (obj instanceof PdfDictionary) {
			PdfDictionary copy = ((PdfDictionary) obj).deepCopy();
			copy.remapReferences(refs);
			return copy;
		}
		return obj;
	}

	/**
	 * Builds a flat name tree (one node, names sorted) from a table of names to objects.
	 */
	static PdfDictionary createNameTree(Hashtable entries) {
		Object[] keys = entries.keySet().toArray();
		java.util.Arrays.sort(keys);
		PdfArray arr = new PdfArray();
		for (int i = 0; i < keys.length; i++) {
			arr.add(new com.solvalio.pdf.objects.PdfEncoding((String) keys[i]));
			arr.add((PdfObject) entries.get(keys[i]));
		}
		PdfDictionary node = new PdfDictionary();
		node.put("Names", arr);
		return node;
	}

	/**
	 * Adds to the set the destination stored under key in the dictionary (a link's Dest).
	 */
	public static void collectDestination(PdfDictionary dict, String key, Collection set) throws PDFException {
		PdfObject dest = dict.get(key);
		if (dest != null) {
			set.add(dest);
		}
	}

	/**
	 * Adds to the set an action and the actions chained after it (Next), with their destinations.
	 */
	public static void collectActions(PdfObject action, Collection set) throws PDFException {
		collectActions(action, set, new HashSet());
	}

	private static void collectActions(PdfObject action, Collection set, HashSet seen) throws PDFException {
		if (action instanceof PdfArray) {
			PdfArray arr = (PdfArray) action;
			for (int i = 0; i < arr.size(); i++) {
				collectActions(arr.get(i), set, seen);
			}
		} else if (action instanceof PdfDictionary && seen.add(action)) {
			PdfDictionary dict = (PdfDictionary) action;
			set.add(dict);
			collectDestination(dict, "D", set);
			collectActions(dict.get("Next"), set, seen);
		}
	}
}
