package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * PDF array.
 */
public class PdfArray extends PdfContainer {

	protected ArrayList<PdfObject> list = new ArrayList<PdfObject>();

	public PdfArray() {
	}

	public PdfArray(double[] values) {
		for (int i = 0; i < values.length; i++)
			list.add(new PdfNumber(values[i]));
	}

	public PdfArray(float[] values) {
		for (int i = 0; i < values.length; i++)
			list.add(new PdfNumber(values[i]));
	}

	public PdfArray(int[] values) {
		for (int i = 0; i < values.length; i++)
			list.add(new PdfInteger(values[i]));
	}

	public PdfArray(PdfObject[] values) {
		for (int i = 0; i < values.length; i++)
			add(values[i]);
	}

	public int size() {
		return list.size();
	}

	public int count() {
		return size();
	}

	/**
	 * @return the element, references resolved
	 */
	public PdfObject get(int index) throws PDFException {
		PdfObject o = list.get(index);
		return o == null ? null : o.resolve();
	}

	public PdfObject getValue(int index) throws PDFException {
		return get(index);
	}

	public PdfObject getObject(int index) throws PDFException {
		return get(index);
	}

	/**
	 * @return the element as stored (references not resolved)
	 */
	public PdfObject getRaw(int index) {
		return list.get(index);
	}

	public PdfObject getEntry(int index) {
		return list.get(index);
	}

	/**
	 * @return the element when it is a reference, else null
	 */
	public PdfReference getReference(int index) {
		PdfObject o = list.get(index);
		return o instanceof PdfReference ? (PdfReference) o : null;
	}

	public void add(PdfObject obj) {
		adopt(obj);
		list.add(obj);
	}

	public void add(int index, PdfObject obj) {
		insert(index, obj);
	}

	public void insert(int index, PdfObject obj) {
		adopt(obj);
		list.add(index, obj);
	}

	public void insert(PdfObject obj, int index) {
		insert(index, obj);
	}

	/**
	 * Add obj as an indirect object of this array's file.
	 * 
	 * @return the new reference; a DirectReference holding obj when the array belongs to no file
	 */
	public PdfReference addIndirect(PdfObject obj) {
		PdfObject v = makeIndirect(obj);
		add(v);
		return v instanceof PdfReference ? (PdfReference) v : new DirectReference(obj);
	}

	public void set(int index, PdfObject obj) {
		adopt(obj);
		list.set(index, obj);
	}

	/**
	 * Move the element at from to position to.
	 */
	public void move(int from, int to) {
		PdfObject o = list.remove(from);
		list.add(to, o);
	}

	/**
	 * Move the element (compared as in remove(PdfObject)) to position to.
	 */
	public void move(PdfObject obj, int to) {
		int from = indexOf(obj);
		if (from >= 0)
			move(from, to);
	}

	public PdfObject remove(int index) {
		return list.remove(index);
	}

	/**
	 * Remove the element, compared by identity or as the same reference.
	 */
	public boolean remove(PdfObject obj) {
		int i = indexOf(obj);
		if (i < 0)
			return false;
		list.remove(i);
		return true;
	}

	public int indexOf(PdfObject obj) {
		for (int i = 0; i < list.size(); i++) {
			PdfObject o = list.get(i);
			if (o == obj || (o != null && o.isSameObject(obj)))
				return i;
		}
		return -1;
	}

	public boolean contains(PdfObject obj) {
		return indexOf(obj) >= 0;
	}

	public ReferenceIterator iterator() {
		return new ReferenceIterator(new ArrayList<PdfObject>(list).iterator());
	}

	@Override
	public PdfObject copy() {
		PdfArray a = new PdfArray();
		a.list.addAll(list);
		return a;
	}

	public PdfArray deepCopy() {
		PdfArray a = (PdfArray) copy();
		for (int i = 0; i < a.list.size(); i++)
			a.list.set(i, PdfDictionary.deepCopyValue(a.list.get(i)));
		return a;
	}

	public void remapReferences(Map refMap) {
		for (int i = 0; i < list.size(); i++)
			list.set(i, remap(list.get(i), refMap));
	}

	static PdfObject remap(PdfObject o, Map refMap) {
		if (o instanceof PdfReference) {
			Object n = refMap.get(o);
			return n instanceof PdfObject ? (PdfObject) n : o;
		}
		if (o instanceof PdfArray)
			((PdfArray) o).remapReferences(refMap);
		else if (o instanceof PdfDictionary)
			((PdfDictionary) o).remapReferences(refMap);
		return o;
	}

	/**
	 * @return the numbers of the array (references resolved; other values as 0)
	 */
	public double[] toDoubleArray() throws PDFException {
		double[] d = new double[list.size()];
		for (int i = 0; i < d.length; i++) {
			PdfObject o = get(i);
			d[i] = o == null ? 0 : o.doubleValue();
		}
		return d;
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		out.write('[');
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				out.write(' ');
			PdfObject o = list.get(i);
			if (o == null)
				writeAscii(out, "null");
			else
				o.write(out, encrypter);
		}
		out.write(']');
	}
}
