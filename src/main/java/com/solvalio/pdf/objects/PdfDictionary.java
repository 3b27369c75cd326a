package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * PDF dictionary. Look-ups try the key as given, then ignoring case, so "width" finds /Width.
 */
public class PdfDictionary extends PdfContainer {

	protected LinkedHashMap<String, PdfObject> map = new LinkedHashMap<String, PdfObject>();

	private boolean encrypted = true;

	public PdfDictionary() {
	}

	public PdfDictionary(PdfDictionary src) {
		if (src != null)
			map.putAll(src.map);
	}

	private String findKey(String key) {
		if (key == null)
			return null;
		if (key.startsWith("/"))
			key = key.substring(1);
		if (map.containsKey(key))
			return key;
		for (String k : map.keySet())
			if (k.equalsIgnoreCase(key))
				return k;
		return null;
	}

	/**
	 * @return the value of the key, references resolved; null when absent
	 */
	public PdfObject get(String key) throws PDFException {
		PdfObject o = getRaw(key);
		return o == null ? null : o.resolve();
	}

	public PdfObject getValue(String key) throws PDFException {
		return get(key);
	}

	public PdfObject getObject(String key) throws PDFException {
		return get(key);
	}

	public PdfObject getDirect(String key) throws PDFException {
		return get(key);
	}

	public PdfObject getResolved(String key) throws PDFException {
		return get(key);
	}

	/**
	 * @return the value of the key as stored (references not resolved)
	 */
	public PdfObject getRaw(String key) {
		String k = findKey(key);
		return k == null ? null : map.get(k);
	}

	public PdfObject getEntry(String key) {
		return getRaw(key);
	}

	public boolean containsKey(String key) {
		return findKey(key) != null;
	}

	/**
	 * Set the value of a key; a null value removes it.
	 */
	public void put(String key, PdfObject value) {
		if (key.startsWith("/"))
			key = key.substring(1);
		if (value == null) {
			remove(key);
			return;
		}
		// an entry found ignoring case keeps the spelling it has
		String k = findKey(key);
		if (k != null)
			key = k;
		adopt(value);
		map.put(key, value);
	}

	public void set(String key, PdfObject value) {
		put(key, value);
	}

	public void add(String key, PdfObject value) {
		put(key, value);
	}

	public void setEntry(String key, PdfObject value) {
		put(key, value);
	}

	public void put(PdfName key, PdfObject value) {
		put(key.getName(), value);
	}

	/**
	 * Store the value as an indirect object of this dictionary's file.
	 * 
	 * @return the new reference; a DirectReference holding the value when the dictionary belongs
	 *         to no file yet
	 */
	public PdfReference putIndirect(String key, PdfObject value) {
		PdfObject v = makeIndirect(value);
		put(key, v);
		return v instanceof PdfReference ? (PdfReference) v : new DirectReference(value);
	}

	public PdfReference setIndirect(String key, PdfObject value) {
		return putIndirect(key, value);
	}

	public PdfObject remove(String key) {
		String k = findKey(key);
		return k == null ? null : map.remove(k);
	}

	public PdfObject removeKey(String key) {
		return remove(key);
	}

	public PdfObject removeEntry(String key) {
		return remove(key);
	}

	public int size() {
		return map.size();
	}

	public Enumeration<String> keys() {
		return Collections.enumeration(new ArrayList<String>(map.keySet()));
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	public Enumeration<PdfObject> elements() {
		return Collections.enumeration(new ArrayList<PdfObject>(map.values()));
	}

	/**
	 * @return true for a signature dictionary, whose Contents string is never encrypted
	 */
	public boolean isSignature() {
		PdfObject type = map.get("Type");
		return (type != null && (type.isName("Sig") || type.isName("DocTimeStamp"))) || map.get("ByteRange") != null;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * @return a shallow copy: the same values under a new dictionary without reference
	 */
	@Override
	public PdfObject copy() {
		PdfDictionary d = new PdfDictionary();
		d.map.putAll(map);
		return d;
	}

	/**
	 * @return a copy of this dictionary and every direct container inside it
	 */
	public PdfDictionary deepCopy() {
		PdfDictionary d = (PdfDictionary) copy();
		for (Map.Entry<String, PdfObject> e : d.map.entrySet())
			e.setValue(deepCopyValue(e.getValue()));
		return d;
	}

	static PdfObject deepCopyValue(PdfObject o) {
		if (o instanceof PdfDictionary)
			return ((PdfDictionary) o).deepCopy();
		if (o instanceof PdfArray)
			return ((PdfArray) o).deepCopy();
		return o;
	}

	/**
	 * Copy the entries of other that this dictionary lacks.
	 */
	public void merge(PdfDictionary other) {
		if (other == null)
			return;
		for (Map.Entry<String, PdfObject> e : other.map.entrySet())
			if (findKey(e.getKey()) == null)
				put(e.getKey(), e.getValue());
	}

	/**
	 * Copy the entries of other that this dictionary lacks, and those of a sub-dictionary both have
	 * (such as the /Font of resources) that this one's lacks, mapping references through refMap (old
	 * reference to new one).
	 */
	public void merge(PdfDictionary other, Map refMap) throws PDFException {
		for (Map.Entry<String, PdfObject> e : other.map.entrySet())
			if (get(e.getKey()) instanceof PdfDictionary && e.getValue().resolve() instanceof PdfDictionary) {
				PdfDictionary sub = (PdfDictionary) get(e.getKey());
				sub.merge(((PdfDictionary) e.getValue().resolve()).deepCopy());
				if (getRaw(e.getKey()) != sub)
					sub.remapReferences(refMap);
			}
		merge(other.deepCopy());
		remapReferences(refMap);
	}

	/**
	 * @return a new dictionary with the entries of both; first wins on equal keys
	 */
	public static PdfDictionary combine(PdfDictionary first, PdfDictionary second) {
		PdfDictionary d = new PdfDictionary();
		if (first != null)
			d.map.putAll(first.map);
		d.merge(second);
		return d;
	}

	/**
	 * Replace references that are keys of refMap by their values, in this dictionary and the direct
	 * containers in it.
	 */
	public void remapReferences(Map refMap) {
		for (Map.Entry<String, PdfObject> e : map.entrySet())
			e.setValue(PdfArray.remap(e.getValue(), refMap));
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		out.write('<');
		out.write('<');
		for (Map.Entry<String, PdfObject> e : map.entrySet()) {
			PdfName.writeName(out, e.getKey());
			out.write(' ');
			e.getValue().write(out, e.getKey().equals("Contents") && isSignature() ? null : encrypter);
			out.write('\n');
		}
		out.write('>');
		out.write('>');
	}
}
