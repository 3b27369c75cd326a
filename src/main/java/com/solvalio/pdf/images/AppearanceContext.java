package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The resource dictionary of a page, form or appearance stream: looks up named resources
 * (fonts, XObjects, colour spaces, patterns, shadings, graphics states, properties) and merges
 * and renames resources when content moves between streams.
 */
public class AppearanceContext {
	private static final String[] CATEGORIES = { "XObject", "Font", "ColorSpace", "Pattern", "Shading", "ExtGState",
			"Properties" };

	private PdfDictionary resources;

	public AppearanceContext(PdfDictionary resources) {
		this.resources = resources;
	}

	public PdfDictionary getResources() {
		return resources;
	}

	/**
	 * @return the /Resources of a form or appearance stream; with create, an empty one is added
	 *         when it has none
	 */
	public PdfDictionary getResources(PdfDictionary xobject, boolean create) throws PDFException {
		if (xobject == null)
			return resources;
		PdfObject res = xobject.get("Resources");
		if (res instanceof PdfDictionary)
			return (PdfDictionary) res;
		if (!create)
			return null;
		PdfDictionary dict = new PdfDictionary();
		xobject.put("Resources", dict);
		return dict;
	}

	public void setResources(PdfDictionary resources) {
		this.resources = resources;
	}

	public void setResourceDictionary(PdfDictionary resources) {
		setResources(resources);
	}

	/**
	 * @return the named resource of a category (such as "Font"), or null
	 */
	public PdfObject getResource(String category, String name) throws PDFException {
		if (resources == null || name == null)
			return null;
		PdfObject cat = resources.get(category);
		if (!(cat instanceof PdfDictionary))
			return null;
		return ((PdfDictionary) cat).get(name);
	}

	/**
	 * @return the named resource of whichever category holds that name, or null
	 */
	public PdfObject getResource(String name) throws PDFException {
		for (String category : CATEGORIES) {
			PdfObject o = getResource(category, name);
			if (o != null)
				return o;
		}
		return null;
	}

	// ---- adding resources to a page

	/**
	 * @return the name under which a category of the page's resources holds the object, adding
	 *         it under a new name (prefix and a number) when it is not there yet
	 */
	private String addResource(PdfDictionary page, String category, PdfObject ref, String prefix) throws PDFException {
		if (resources == null) {
			resources = new PdfDictionary();
			if (page != null)
				page.put("Resources", resources);
		}
		PdfObject cat = resources.get(category);
		if (!(cat instanceof PdfDictionary)) {
			cat = new PdfDictionary();
			resources.put(category, cat);
		}
		PdfDictionary dict = (PdfDictionary) cat;
		String existing = findName(dict, ref);
		if (existing != null)
			return existing;
		int n = dict.size() + 1;
		while (dict.getRaw(prefix + n) != null)
			n++;
		dict.put(prefix + n, ref);
		return prefix + n;
	}

	private static String findName(PdfDictionary dict, PdfObject ref) {
		for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			PdfObject value = dict.getRaw(key);
			if (value == ref || value != null && (value.isSameObject(ref) || value.equals(ref)))
				return key;
		}
		return null;
	}

	private PdfDictionary category(String category) throws PDFException {
		if (resources == null)
			return null;
		PdfObject cat = resources.get(category);
		return cat instanceof PdfDictionary ? (PdfDictionary) cat : null;
	}

	public String addXObject(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "XObject", ref, "Im");
	}

	public String addForm(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "XObject", ref, "Fm");
	}

	public String addFont(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "Font", ref, "F");
	}

	public String addPattern(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "Pattern", ref, "P");
	}

	public String addExtGState(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "ExtGState", ref, "GS");
	}

	// ---- names of layer forms (XObject resources)

	/**
	 * Gives a form a new XObject name.
	 */
	public String assignName(PdfDictionary page, PdfObject ref) throws PDFException {
		return addResource(page, "XObject", ref, "Layer");
	}

	/**
	 * @return the XObject name of a form, or null
	 */
	public String getName(PdfDictionary page, PdfObject ref) throws PDFException {
		PdfDictionary xobjects = category("XObject");
		return xobjects != null ? findName(xobjects, ref) : null;
	}

	/**
	 * @return the XObject name of a form, assigning one when it has none
	 */
	public String lookupName(PdfDictionary page, PdfObject ref) throws PDFException {
		String name = getName(page, ref);
		return name != null ? name : assignName(page, ref);
	}

	/**
	 * @return the form an XObject name stands for, or null
	 */
	public PdfDictionary getDictionary(String name) throws PDFException {
		PdfDictionary xobjects = category("XObject");
		PdfObject o = xobjects != null ? xobjects.get(name) : null;
		return o instanceof PdfDictionary ? (PdfDictionary) o : null;
	}

	/**
	 * @return the XObject of the resources that is the given dictionary, or null
	 */
	public PdfDictionary findDictionary(PdfDictionary dict) throws PDFException {
		PdfDictionary xobjects = category("XObject");
		if (xobjects == null || dict == null)
			return null;
		for (Enumeration<String> keys = xobjects.keys(); keys.hasMoreElements();) {
			PdfObject o = xobjects.get(keys.nextElement());
			if (o == dict || o != null && o.isSameObject(dict))
				return (PdfDictionary) o;
		}
		return null;
	}

	/**
	 * Frees an XObject name.
	 */
	public void release(String name) throws PDFException {
		PdfDictionary xobjects = category("XObject");
		if (xobjects != null && name != null)
			xobjects.remove(name);
	}

	public void remove(String name) throws PDFException {
		release(name);
	}

	// ---- copying pages between documents

	/**
	 * Notes every resource of this context under "category/name", keeping the first object
	 * seen for a name.
	 */
	public void collectResources(Hashtable seen) throws PDFException {
		if (resources == null)
			return;
		for (Enumeration<String> cats = resources.keys(); cats.hasMoreElements();) {
			String category = cats.nextElement();
			PdfObject cat = resources.get(category);
			if (!(cat instanceof PdfDictionary))
				continue;
			PdfDictionary dict = (PdfDictionary) cat;
			for (Enumeration<String> names = dict.keys(); names.hasMoreElements();) {
				String name = names.nextElement();
				String key = category + "/" + name;
				if (!seen.containsKey(key) && dict.getRaw(name) != null)
					seen.put(key, dict.getRaw(name));
			}
		}
	}

	/**
	 * Notes the resources annotations of this context draw with, as collectResources does.
	 */
	public void collectAnnotationRefs(Hashtable seen) throws PDFException {
		collectResources(seen);
	}

	/**
	 * Points the resources' references at the copies of the objects they named.
	 * 
	 * @param copies original reference to the copy's reference
	 */
	public void remapResources(Hashtable copies, Hashtable seen) {
		if (resources != null)
			resources.remapReferences(copies);
	}

	/**
	 * Points references to annotations (in appearance forms of the resources) at their copies.
	 */
	public void remapAnnotationRefs(Hashtable copies, Hashtable seen) {
		if (resources != null)
			resources.remapReferences(copies);
	}

	/**
	 * Copies the resources of source into target. A name that target already uses for another
	 * object gets a new name.
	 * 
	 * @return the renamed names, old name to new name
	 */
	public static Hashtable mergeResources(PdfDictionary target, PdfDictionary source) throws PDFException {
		Hashtable renamed = new Hashtable();
		if (source == null || target == null)
			return renamed;
		for (Enumeration<String> cats = source.keys(); cats.hasMoreElements();) {
			String category = cats.nextElement();
			PdfObject src = source.get(category);
			if (!(src instanceof PdfDictionary)) {
				if (target.get(category) == null && src != null)
					target.put(category, src);
				continue;
			}
			PdfObject dst = target.get(category);
			if (!(dst instanceof PdfDictionary)) {
				dst = new PdfDictionary();
				target.put(category, dst);
			}
			PdfDictionary from = (PdfDictionary) src, to = (PdfDictionary) dst;
			for (Enumeration<String> names = from.keys(); names.hasMoreElements();) {
				String name = names.nextElement();
				PdfObject value = from.getRaw(name);
				PdfObject existing = to.getRaw(name);
				if (existing == null) {
					to.put(name, value);
				} else if (!existing.isSameObject(value) && !existing.equals(value)) {
					String newName = (String) renamed.get(name);
					if (newName == null) {
						int n = 1;
						while (nameUsed(target, source, name + "_" + n))
							n++;
						newName = name + "_" + n;
					}
					to.put(newName, value);
					renamed.put(name, newName);
				}
			}
		}
		// a renamed name is renamed in every category, so each category holds the new name
		for (Enumeration<?> olds = renamed.keys(); olds.hasMoreElements();) {
			String name = olds.nextElement().toString();
			String newName = renamed.get(name).toString();
			for (Enumeration<String> cats = source.keys(); cats.hasMoreElements();) {
				String category = cats.nextElement();
				PdfObject src = source.get(category), dst = target.get(category);
				if (src instanceof PdfDictionary && dst instanceof PdfDictionary
						&& ((PdfDictionary) src).getRaw(name) != null && ((PdfDictionary) dst).getRaw(newName) == null)
					((PdfDictionary) dst).put(newName, ((PdfDictionary) src).getRaw(name));
			}
		}
		return renamed;
	}

	private static boolean nameUsed(PdfDictionary target, PdfDictionary source, String name) throws PDFException {
		for (PdfDictionary d : new PdfDictionary[] { target, source }) {
			for (Enumeration<String> cats = d.keys(); cats.hasMoreElements();) {
				PdfObject cat = d.get(cats.nextElement());
				if (cat instanceof PdfDictionary && ((PdfDictionary) cat).getRaw(name) != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * @return the stream's content with the renamed resource names replaced
	 */
	public static byte[] renameResources(Hashtable names, PdfStreamObject stream) throws PDFException {
		return translateContent(names, stream);
	}

	/**
	 * @return the decoded content of the stream with every name token /old in names written as
	 *         /new
	 */
	public static byte[] translateContent(Hashtable names, PdfStreamObject stream) throws PDFException {
		byte[] data = stream.getDecodedData();
		if (names == null || names.isEmpty())
			return data;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		int i = 0;
		while (i < data.length) {
			byte b = data[i];
			if (b == '(') {
				// strings are copied as they are
				int depth = 0;
				do {
					if (data[i] == '\\' && i + 1 < data.length) {
						out.write(data[i++]);
					} else if (data[i] == '(') {
						depth++;
					} else if (data[i] == ')') {
						depth--;
					}
					out.write(data[i++]);
				} while (i < data.length && depth > 0);
			} else if (b == '/') {
				int end = i + 1;
				while (end < data.length && !isDelimiter(data[end]))
					end++;
				String name = new String(data, i + 1, end - i - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
				Object replacement = names.get(name);
				String written = replacement != null ? replacement.toString() : name;
				out.write('/');
				byte[] nb = written.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				out.write(nb, 0, nb.length);
				i = end;
			} else {
				out.write(b);
				i++;
			}
		}
		return out.toByteArray();
	}

	private static boolean isDelimiter(byte b) {
		return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0 || b == '/' || b == '[' || b == ']'
				|| b == '(' || b == ')' || b == '<' || b == '>' || b == '{' || b == '}' || b == '%';
	}

	/**
	 * Copies the attributes a page inherits from its page tree parents (Resources, MediaBox,
	 * CropBox, Rotate) into the page dictionary itself.
	 */
	public static void copyInheritedAttributes(PdfDictionary page) throws PDFException {
		String[] keys = { "Resources", "MediaBox", "CropBox", "Rotate" };
		PdfObject parent = page.get("Parent");
		int guard = 0;
		while (parent instanceof PdfDictionary && guard++ < 100) {
			PdfDictionary p = (PdfDictionary) parent;
			for (String key : keys) {
				if (page.getRaw(key) == null && p.getRaw(key) != null)
					page.put(key, p.get(key));
			}
			parent = p.get("Parent");
		}
	}
}
