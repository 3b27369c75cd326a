package com.solvalio.pdf.io;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.xref.XrefEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.UnaryOperator;

/**
 * A PDF file that can be changed and written: a cross-reference table with a writer for full and
 * incremental saves, compression and password encryption.
 */
public class PdfFile extends CrossRefTable {

	private boolean compression = true;

	private SecurityHandler writeHandler;

	private boolean securityChanged;

	private final Set<Integer> modifiedObjects = new TreeSet<Integer>();

	/**
	 * Open an existing file.
	 */
	public PdfFile(PDFSource source, IPassword password) throws PDFException, IOException {
		super(source, password);
		writeHandler = getDecryptor();
	}

	/**
	 * Create a new, empty document: a catalog with an empty page tree, and the given file IDs.
	 */
	public PdfFile(PdfArray idArray) {
		this();
		setMajorVersion(1);
		setMinorVersion(4);
		PdfDictionary pages = new PdfDictionary();
		pages.put("Type", new PdfName("Pages"));
		pages.put("Kids", new PdfArray());
		pages.put("Count", new PdfInteger(0));
		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Type", new PdfName("Catalog"));
		catalog.put("Pages", addObject(pages));
		trailer.put("Root", addObject(catalog));
		if (idArray != null)
			trailer.put("ID", idArray);
		setModified(false);
	}

	/**
	 * A file with nothing but an empty trailer.
	 */
	protected PdfFile() {
		super();
		trailer = new PdfDictionary();
	}

	@Override
	public PdfReference addObject(PdfObject obj) {
		PdfReference ref = super.addObject(obj);
		modifiedObjects.add(ref.getObjectNumber());
		setModified(true);
		return ref;
	}

	@Override
	public void replaceObject(PdfReference ref, PdfObject obj) {
		super.replaceObject(ref, obj);
		modifiedObjects.add(ref.getObjectNumber());
	}

	/**
	 * Add obj as a new indirect object.
	 */
	public PdfReference createIndirect(PdfObject obj) {
		return addObject(obj);
	}

	/**
	 * Copy an object of another file into this one, with the objects it refers to; refs maps the
	 * references of the other file to the copies already made.
	 */
	public PdfReference copyObject(PdfReference ref, PdfObject obj, Hashtable refs) throws PDFException {
		return resolveRef(ref, obj, refs);
	}

	/**
	 * Note that an object of the file was changed in place, so that an incremental save writes it.
	 */
	public void markModified(PdfReference ref) {
		modifiedObjects.add(ref.getObjectNumber());
		setModified(true);
	}

	public Set<Integer> getModifiedObjectNumbers() {
		return modifiedObjects;
	}

	public int getMaxObjectNumber() {
		return maxObjectNumber;
	}

	/**
	 * @return the entry's reference of that object number, null when it is free
	 */
	public PdfReference getReference(int objNum) {
		PdfReference r = new PdfReference(this, objNum, 0);
		if (hasObject(r))
			return r;
		for (Enumeration e = entries.keys(); e.hasMoreElements();) {
			PdfReference k = (PdfReference) e.nextElement();
			if (k.getObjectNumber() == objNum)
				return k;
		}
		return null;
	}

	/**
	 * @return the object of that number, null when it is free
	 */
	public PdfObject getObject(int objNum) throws PDFException {
		PdfReference r = getReference(objNum);
		return r == null ? null : getObject(r);
	}

	/**
	 * @return the offset of the last cross-reference section of the file as read
	 */
	public long getLastXrefOffset() {
		return xrefOffset;
	}

	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public boolean isCompression() {
		return compression;
	}

	/**
	 * @return true when the product runs in its demo mode
	 */
	public boolean isDemo() {
		return DebugLog.isDemo();
	}

	/**
	 * @return the security handler of the file as it will be saved, null when not encrypted
	 */
	public SecurityHandler getSecurityHandler() {
		return writeHandler;
	}

	/**
	 * Encrypt the file with a password when it is saved; null saves it unencrypted.
	 */
	public void setEncryption(EncryptionSettings settings) {
		try {
			if (settings == null)
				setSecurityHandler(null);
			else
				setSecurityHandler(new SecurityHandler(settings.getUserPassword(), settings.getOwnerPassword(),
						settings.getPermissions(), fileIdBytes(), settings.getRevision()));
		} catch (PDFException e) {
			DebugLog.log(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Use this handler to encrypt the file when it is saved (null: no encryption).
	 */
	public void setSecurityHandler(SecurityHandler handler) {
		writeHandler = handler;
		securityChanged = true;
		setModified(true);
	}

	/**
	 * @return the file's first ID, made when the file has none
	 */
	private byte[] fileIdBytes() {
		PdfEncoding id = getFileId();
		if (id == null) {
			byte[] b;
			try {
				b = MessageDigest.getInstance("MD5").digest(
						(System.nanoTime() + "/" + System.identityHashCode(this)).getBytes(StandardCharsets.ISO_8859_1));
			} catch (java.security.NoSuchAlgorithmException e) {
				b = new byte[16];
			}
			PdfArray ids = new PdfArray();
			ids.add(new PdfEncoding(b, PdfEncoding.HEX));
			ids.add(new PdfEncoding(b.clone(), PdfEncoding.HEX));
			trailer.put("ID", ids);
			return b;
		}
		return id.getBytes();
	}

	/**
	 * @return the /Encrypt dictionary the saved file carries, null when not encrypted
	 */
	public PdfDictionary getEncryptDictionary() {
		return writeHandler == null ? null : writeHandler.getEncryptionDictionary();
	}

	/**
	 * @return the function that encrypts the strings and streams of one object, null when the file
	 *         is saved unencrypted
	 */
	public UnaryOperator<byte[]> getEncrypter(final int objNum, final int gen) {
		final SecurityHandler h = writeHandler;
		if (h == null)
			return null;
		return new UnaryOperator<byte[]>() {
			@Override
			public byte[] apply(byte[] b) {
				try {
					return h.encryptString(b, objNum, gen);
				} catch (PDFException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/**
	 * Write the whole file: every object reachable from the trailer, a cross-reference table and
	 * the trailer.
	 */
	public void save(OutputStream os) throws IOException, PDFException {
		if (writeHandler != null)
			fileIdBytes();
		CountingStream out = new CountingStream(os);
		writeAscii(out, "%PDF-" + getMajorVersion() + "." + getMinorVersion() + "\n%\u00e2\u00e3\u00cf\u00d3\n");
		Map<Integer, PdfReference> objs = collectReachable();
		PdfReference encRef = null;
		if (writeHandler != null)
			encRef = new PdfReference(this, objs.isEmpty() ? maxObjectNumber + 1 : Math.max(maxObjectNumber, lastKey(objs)) + 1, 0);
		TreeMap<Integer, Long> offsets = new TreeMap<Integer, Long>();
		for (PdfReference ref : objs.values())
			offsets.put(ref.getObjectNumber(), writeObject(out, ref, getObject(ref)));
		if (encRef != null)
			offsets.put(encRef.getObjectNumber(), writeObject(out, encRef, writeHandler.getEncryptionDictionary()));
		int size = offsets.isEmpty() ? 1 : offsets.lastKey() + 1;
		long xref = out.count;
		writeAscii(out, "xref\n0 " + size + "\n0000000000 65535 f \n");
		for (int i = 1; i < size; i++) {
			Long off = offsets.get(i);
			writeAscii(out, off == null ? "0000000000 00000 f \n" : String.format("%010d %05d n \n", off, genOf(objs, i)));
		}
		writeTrailer(out, size, encRef, -1, xref);
		out.flush();
		securityChanged = false;
		modifiedObjects.clear();
		setModified(false);
	}

	/**
	 * Write the file as read, then the objects that were added or changed, with a cross-reference
	 * section pointing back to the original one.
	 */
	public void saveIncremental(OutputStream os) throws IOException, PDFException {
		if (content == null || securityChanged) {
			save(os);
			return;
		}
		CountingStream out = new CountingStream(os);
		byte[] buf = new byte[65536];
		long len = content.length();
		for (long pos = 0; pos < len;) {
			int n = content.read(pos, buf, 0, (int) Math.min(buf.length, len - pos));
			if (n <= 0)
				break;
			out.write(buf, 0, n);
			pos += n;
		}
		writeAscii(out, "\n");
		TreeMap<Integer, PdfReference> changed = new TreeMap<Integer, PdfReference>();
		for (Object o : getEntries()) {
			Map.Entry e = (Map.Entry) o;
			PdfReference ref = (PdfReference) e.getKey();
			XrefEntry xe = (XrefEntry) e.getValue();
			if (modifiedObjects.contains(ref.getObjectNumber()) || xe.isLoaded() && isContainer(xe.resolve(this, getDecryptor(), ref)))
				changed.put(ref.getObjectNumber(), ref);
		}
		for (PdfReference ref : new ArrayList<PdfReference>(changed.values()))
			indirectStreams(getObject(ref), changed);
		PdfReference encRef = null;
		if (writeHandler != null && securityChanged)
			encRef = new PdfReference(this, maxObjectNumber + 1, 0);
		TreeMap<Integer, Long> offsets = new TreeMap<Integer, Long>();
		for (PdfReference ref : changed.values()) {
			PdfObject obj = getObject(ref);
			if (obj != null && !isXrefOrObjStm(obj))
				offsets.put(ref.getObjectNumber(), writeObject(out, ref, obj));
		}
		if (encRef != null)
			offsets.put(encRef.getObjectNumber(), writeObject(out, encRef, writeHandler.getEncryptionDictionary()));
		long xref = out.count;
		writeAscii(out, "xref\n");
		Integer[] nums = offsets.keySet().toArray(new Integer[0]);
		for (int i = 0; i < nums.length;) {
			int j = i;
			while (j + 1 < nums.length && nums[j + 1] == nums[j] + 1)
				j++;
			writeAscii(out, nums[i] + " " + (j - i + 1) + "\n");
			for (int k = i; k <= j; k++)
				writeAscii(out, String.format("%010d %05d n \n", offsets.get(nums[k]), changed.containsKey(nums[k]) ? changed.get(nums[k]).getGeneration() : 0));
			i = j + 1;
		}
		int size = Math.max(maxObjectNumber, offsets.isEmpty() ? 0 : offsets.lastKey()) + 1;
		writeTrailer(out, size, encRef, xrefOffset, xref);
		out.flush();
		modifiedObjects.clear();
		securityChanged = false;
		setModified(false);
	}

	private static boolean isContainer(PdfObject o) {
		return o instanceof PdfDictionary || o instanceof PdfArray;
	}

	private static boolean isXrefOrObjStm(PdfObject o) {
		if (!(o instanceof PdfStreamObject))
			return false;
		PdfObject t = ((PdfStreamObject) o).getRaw("Type");
		return t != null && (t.isName("XRef") || t.isName("ObjStm"));
	}

	private static int lastKey(Map<Integer, PdfReference> m) {
		return ((TreeMap<Integer, PdfReference>) m).lastKey();
	}

	private static int genOf(Map<Integer, PdfReference> objs, int num) {
		PdfReference r = objs.get(num);
		return r == null ? 0 : r.getGeneration();
	}

	private void writeTrailer(OutputStream out, int size, PdfReference encRef, long prev, long xref) throws IOException {
		PdfDictionary t = new PdfDictionary();
		t.put("Size", new PdfInteger(size));
		copyKey(t, "Root");
		copyKey(t, "Info");
		copyKey(t, "ID");
		if (prev >= 0)
			t.put("Prev", new PdfInteger(prev));
		if (encRef != null)
			t.put("Encrypt", encRef);
		else if (writeHandler != null)
			copyKey(t, "Encrypt");
		writeAscii(out, "trailer\n");
		t.write(out);
		writeAscii(out, "\nstartxref\n" + xref + "\n%%EOF\n");
	}

	private void copyKey(PdfDictionary t, String key) {
		PdfObject o = trailer.getRaw(key);
		if (o != null)
			t.put(key, o);
	}

	/**
	 * Write "n g obj ... endobj".
	 * 
	 * @return the offset of the object
	 */
	protected long writeObject(CountingStream out, PdfReference ref, PdfObject obj) throws IOException {
		long off = out.count;
		if (compression && obj instanceof PdfStreamObject && !isXrefOrObjStm(obj) && ((PdfStreamObject) obj).getRaw("Filter") == null) {
			// the stream in memory stays as it is; the file gets a compressed copy
			PdfStreamObject c = (PdfStreamObject) ((PdfStreamObject) obj).copy();
			c.compress();
			obj = c;
		}
		writeAscii(out, ref.getObjectNumber() + " " + ref.getGeneration() + " obj\n");
		boolean plain = obj instanceof PdfDictionary
				&& (!((PdfDictionary) obj).isEncrypted() || obj == getEncryptDictionary() || obj == encryptDictionaryRead());
		UnaryOperator<byte[]> enc = plain ? null : getEncrypter(ref.getObjectNumber(), ref.getGeneration());
		if (obj == null)
			writeAscii(out, "null");
		else
			obj.write(out, enc);
		writeAscii(out, "\nendobj\n");
		return off;
	}

	private PdfObject encryptDictionaryRead() {
		return getDecryptor() == null ? null : getDecryptor().getEncryptionDictionary();
	}

	/**
	 * @return the objects of this file reachable from the trailer, by number
	 */
	private Map<Integer, PdfReference> collectReachable() throws PDFException {
		TreeMap<Integer, PdfReference> found = new TreeMap<Integer, PdfReference>();
		Deque<PdfObject> todo = new ArrayDeque<PdfObject>();
		for (String key : new String[] { "Root", "Info" }) {
			PdfObject o = trailer.getRaw(key);
			if (o != null)
				todo.push(o);
		}
		while (!todo.isEmpty()) {
			PdfObject o = todo.pop();
			if (o instanceof PdfReference) {
				PdfReference r = (PdfReference) o;
				if (r.getCrossRefTable() != this || found.containsKey(r.getObjectNumber()) || !hasObject(r))
					continue;
				found.put(r.getObjectNumber(), r);
				PdfObject v = getObject(r);
				indirectStreams(v, null);
				if (v != null)
					todo.push(v);
			} else if (o instanceof PdfDictionary) {
				PdfDictionary d = (PdfDictionary) o;
				for (String k : d.keySet())
					todo.push(d.getRaw(k));
			} else if (o instanceof PdfArray) {
				PdfArray a = (PdfArray) o;
				for (int i = 0; i < a.size(); i++)
					if (a.getRaw(i) != null)
						todo.push(a.getRaw(i));
			}
		}
		return found;
	}

	/**
	 * Streams are indirect objects: each stream held directly in obj, or in a dictionary or array
	 * inside it, is added to this file and its reference takes its place (and goes into added).
	 */
	private void indirectStreams(PdfObject obj, Map<Integer, PdfReference> added) {
		if (obj instanceof PdfDictionary) {
			PdfDictionary d = (PdfDictionary) obj;
			for (String k : new ArrayList<String>(d.keySet())) {
				PdfObject v = d.getRaw(k);
				indirectStreams(v, added);
				if (v instanceof PdfStreamObject)
					d.put(k, indirect(v, added));
			}
		} else if (obj instanceof PdfArray) {
			PdfArray a = (PdfArray) obj;
			for (int i = 0; i < a.size(); i++) {
				PdfObject v = a.getRaw(i);
				indirectStreams(v, added);
				if (v instanceof PdfStreamObject)
					a.set(i, indirect(v, added));
			}
		}
	}

	private PdfReference indirect(PdfObject stream, Map<Integer, PdfReference> added) {
		PdfReference ref = addObject(stream);
		if (added != null)
			added.put(ref.getObjectNumber(), ref);
		return ref;
	}

	/**
	 * @return the file as written by a full save
	 */
	public byte[] toByteArray() throws IOException, PDFException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		save(bos);
		return bos.toByteArray();
	}

	protected static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Output stream that counts the bytes written, for the offsets of the cross-reference table.
	 */
	protected static class CountingStream extends java.io.FilterOutputStream {
		long count;

		public CountingStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}
	}
}
