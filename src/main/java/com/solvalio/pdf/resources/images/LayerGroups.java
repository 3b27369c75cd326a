package com.solvalio.pdf.resources.images;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.LayerImpl;

import java.util.Collection;
import java.util.Vector;

/**
 * The optional content groups (layers) of a document, in the order of the default configuration,
 * each with its visibility.
 */
public class LayerGroups {

	private Vector layers = new Vector();
	private Vector dictionaries = new Vector();

	/**
	 * Reads the layers of the catalog's OCProperties: the groups of the Order array first, then
	 * the other groups of OCGs. A group is off when the default configuration's BaseState is OFF
	 * and its ON array does not list it, or when its OFF array lists it.
	 */
	public void load(PdfDictionary catalog) throws PDFException {
		layers.clear();
		dictionaries.clear();
		all.clear();
		PdfObject props = catalog.get("OCProperties");
		if (!(props instanceof PdfDictionary)) {
			return;
		}
		PdfObject ocgs = ((PdfDictionary) props).get("OCGs");
		if (!(ocgs instanceof PdfArray)) {
			return;
		}
		PdfObject d = ((PdfDictionary) props).get("D");
		PdfDictionary config = d instanceof PdfDictionary ? (PdfDictionary) d : new PdfDictionary();
		PdfObject base = config.get("BaseState");
		boolean baseOn = base == null || !"OFF".equals(base.getString());

		Vector ordered = new Vector();
		PdfObject order = config.get("Order");
		if (order instanceof PdfArray) {
			collectOrder((PdfArray) order, ordered, 0);
		}
		PdfArray all = (PdfArray) ocgs;
		for (int i = 0; i < all.size(); i++) {
			PdfObject g = all.get(i);
			if (g instanceof PdfDictionary && indexOf(ordered, (PdfDictionary) g) < 0) {
				ordered.add(g);
			}
		}

		for (int i = 0; i < ordered.size(); i++) {
			PdfDictionary group = (PdfDictionary) ordered.get(i);
			boolean on = baseOn ? !contains(config.get("OFF"), group) : contains(config.get("ON"), group);
			PdfObject name = group.get("Name");
			register(group, new LayerImpl(group.getReference(), name != null ? name.getText() : "", on ? 1 : 0), true);
		}
	}

	private static void collectOrder(PdfArray order, Vector out, int depth) throws PDFException {
		if (depth > 32) {
			return;
		}
		for (int i = 0; i < order.size(); i++) {
			PdfObject o = order.get(i);
			if (o instanceof PdfArray) {
				collectOrder((PdfArray) o, out, depth + 1);
			} else if (o instanceof PdfDictionary && indexOf(out, (PdfDictionary) o) < 0) {
				out.add(o);
			}
		}
	}

	private static boolean contains(PdfObject array, PdfDictionary group) throws PDFException {
		if (array instanceof PdfArray) {
			PdfArray a = (PdfArray) array;
			for (int i = 0; i < a.size(); i++) {
				PdfObject o = a.get(i);
				if (o == group || (o != null && o.isSameObject(group))) {
					return true;
				}
			}
		}
		return false;
	}

	private static int indexOf(Vector groups, PdfDictionary group) {
		for (int i = 0; i < groups.size(); i++) {
			PdfDictionary g = (PdfDictionary) groups.get(i);
			if (g == group || g.isSameObject(group)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a layer for the group; with inList false it is known (getGroup) but not listed
	 * (getLayer, getLayers).
	 */
	public void register(PdfDictionary group, LayerImpl layer, boolean inList) {
		dictionaries.add(group);
		if (inList) {
			layers.add(layer);
		}
		all.add(layer);
	}

	private Vector all = new Vector();

	public Layer getLayer(int index) {
		return (Layer) layers.get(index);
	}

	public int getLayerCount() {
		return layers.size();
	}

	public Collection getLayers() {
		return layers;
	}

	/**
	 * Returns the layer of the group dictionary, or null.
	 */
	public LayerImpl getGroup(PdfDictionary group) {
		int i = indexOf(dictionaries, group);
		return i >= 0 ? (LayerImpl) all.get(i) : null;
	}

	/**
	 * Returns the layer of a group given by reference or dictionary, or null.
	 */
	public LayerImpl getGroup(PdfObject group) throws PDFException {
		if (group instanceof PdfReference) {
			group = ((PdfReference) group).resolve();
		}
		return group instanceof PdfDictionary ? getGroup((PdfDictionary) group) : null;
	}
}
