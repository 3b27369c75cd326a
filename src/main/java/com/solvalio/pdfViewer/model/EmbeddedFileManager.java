/*
 * Lists, attaches and removes the files embedded through the EmbeddedFiles name tree under the
 * catalog's Names dictionary. The constructor walks the tree once and wraps each key/value pair
 * whose value is a dictionary in an EmbeddedFile, in the order of the walk. attach builds a file
 * stream and file specification, registers them with the PdfFile and inserts a unique key into the
 * root node's Names array; detach removes the first matching pair. Neither updates the list
 * getFiles returns.
 */
package com.solvalio.pdfViewer.model;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

/**
 * The files attached to a document through the EmbeddedFiles name tree of the catalog's Names
 * dictionary: lists them, attaches new files and removes them.
 */
public class EmbeddedFileManager {

	private Vector files = new Vector();

	public EmbeddedFileManager(PdfDictionary catalog) throws PDFException {
		PdfDictionary tree = getTree(catalog, false);
		if (tree != null) {
			collect(tree, 0);
		}
	}

	private void collect(PdfDictionary node, int depth) throws PDFException {
		// Stops at depth 64 so a Kids chain that loops back cannot recurse forever.
		if (depth > 64) {
			return;
		}
		PdfObject obj = node.get("Names");
		if (obj instanceof PdfArray) {
			PdfArray arr = (PdfArray) obj;
			// Names holds key, value pairs; a trailing key without a value is skipped, as are
			// values that are not dictionaries.
			for (int i = 0; i + 1 < arr.size(); i += 2) {
				PdfObject spec = arr.get(i + 1);
				if (spec instanceof PdfDictionary) {
					files.add(new EmbeddedFile(arr.get(i).getText(), (PdfDictionary) spec));
				}
			}
		}
		obj = node.get("Kids");
		if (obj instanceof PdfArray) {
			PdfArray kids = (PdfArray) obj;
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) instanceof PdfDictionary) {
					collect((PdfDictionary) kids.get(i), depth + 1);
				}
			}
		}
	}

	/**
	 * With create false a missing Names or EmbeddedFiles dictionary gives null and nothing
	 * changes; with create true an empty dictionary takes its place, replacing an entry of another
	 * type.
	 */
	private static PdfDictionary getTree(PdfDictionary catalog, boolean create) throws PDFException {
		PdfObject names = catalog.get("Names");
		if (!(names instanceof PdfDictionary)) {
			if (!create) {
				return null;
			}
			names = new PdfDictionary();
			catalog.put("Names", names);
		}
		PdfObject tree = ((PdfDictionary) names).get("EmbeddedFiles");
		if (!(tree instanceof PdfDictionary)) {
			if (!create) {
				return null;
			}
			tree = new PdfDictionary();
			((PdfDictionary) names).put("EmbeddedFiles", tree);
		}
		return (PdfDictionary) tree;
	}

	public Vector getFiles() {
		return files;
	}

	/**
	 * Embeds the file in the document and adds it to the name tree under its file name. The new
	 * entry is returned; the caller adds it to the list.
	 */
	public IEmbeddedFile attach(PdfFile pdfFile, File file, PdfDictionary catalog) throws IOException, PDFException {
		byte[] data = Files.readAllBytes(file.toPath());

		PdfStreamObject stream = new PdfStreamObject();
		stream.put("Type", new PdfName("EmbeddedFile"));
		PdfDictionary params = new PdfDictionary();
		// Size records the uncompressed length, set before compress() runs.
		params.put("Size", new PdfInteger(data.length));
		// ModDate comes from the file's last-modified time on disk.
		params.put("ModDate", new PdfEncoding(com.solvalio.pdfViewer.document.DocumentInfoImpl.toPdfDate(new Date(file.lastModified()))));
		stream.put("Params", params);
		stream.setData(data);
		stream.compress();

		PdfDictionary ef = new PdfDictionary();
		ef.put("F", pdfFile.addObject(stream));

		String name = file.getName();
		PdfDictionary spec = new PdfDictionary();
		spec.put("Type", new PdfName("Filespec"));
		spec.put("F", new PdfEncoding(name));
		spec.put("UF", new PdfEncoding(name));
		spec.put("EF", ef);
		// The return value is unused; the Names entry below takes spec.getReference() when set,
		// otherwise the dictionary itself.
		pdfFile.addObject(spec);

		// Only the root node's Names array is searched and extended, even when the tree has Kids.
		PdfDictionary tree = getTree(catalog, true);
		PdfArray arr = (PdfArray) tree.get("Names");
		if (arr == null) {
			arr = new PdfArray();
			tree.put("Names", arr);
		}
		// Names stay sorted; a name used already gets a number added.
		String key = name;
		// A taken key gets a counter: with "a.pdf" and "a.pdf (1)" present, the new key is "a.pdf
		// (2)".
		for (int n = 1; indexOf(arr, key) >= 0; n++) {
			key = name + " (" + n + ")";
		}
		int pos = 0;
		// Steps over pairs while their key sorts before the new one by case-sensitive
		// String.compareTo; with keys "a", "c" and new "b", pos stops at 2.
		while (pos < arr.size() && arr.get(pos).getText().compareTo(key) < 0) {
			pos += 2;
		}
		arr.add(pos, new PdfEncoding(key));
		arr.add(pos + 1, spec.getReference() != null ? (PdfObject) spec.getReference() : spec);

		// The entry carries the possibly numbered key, while getFileName still reports the plain
		// name from UF.
		return new EmbeddedFile(key, spec);
	}

	/**
	 * Index of the key among the pair keys at even positions, or -1.
	 */
	private static int indexOf(PdfArray arr, String key) throws PDFException {
		for (int i = 0; i + 1 < arr.size(); i += 2) {
			if (key.equals(arr.get(i).getText())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the file from the name tree. Returns false if it was not found there.
	 */
	public boolean detach(IEmbeddedFile file, PdfDictionary catalog) throws PDFException {
		PdfDictionary tree = getTree(catalog, false);
		return tree != null && detach(tree, file, 0);
	}

	private boolean detach(PdfDictionary node, IEmbeddedFile file, int depth) throws PDFException {
		if (depth > 64) {
			return false;
		}
		PdfObject obj = node.get("Names");
		if (obj instanceof PdfArray) {
			PdfArray arr = (PdfArray) obj;
			for (int i = 0; i + 1 < arr.size(); i += 2) {
				PdfObject spec = arr.get(i + 1);
				// A pair matches when its value is the entry's own spec instance or the same PDF
				// object, or its key equals the entry's stored key (for other IEmbeddedFile types,
				// their file name).
				if ((file instanceof EmbeddedFile && ((EmbeddedFile) file).spec == spec)
						|| (spec != null && file instanceof EmbeddedFile && spec.isSameObject(((EmbeddedFile) file).spec))
						|| arr.get(i).getText().equals(file instanceof EmbeddedFile ? ((EmbeddedFile) file).name : file.getFileName())) {
					// The value goes first so the key is still at i; removing i first would shift
					// the value down to i.
					arr.remove(i + 1);
					arr.remove(i);
					return true;
				}
			}
		}
		obj = node.get("Kids");
		if (obj instanceof PdfArray) {
			PdfArray kids = (PdfArray) obj;
			for (int i = 0; i < kids.size(); i++) {
				// Depth-first; the first match in any subtree ends the search.
				if (kids.get(i) instanceof PdfDictionary && detach((PdfDictionary) kids.get(i), file, depth + 1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A file specification with its embedded file stream.
	 */
	public static class EmbeddedFile implements IEmbeddedFile {
		private String name;
		private PdfDictionary spec;

		public EmbeddedFile(String name, PdfDictionary spec) {
			this.name = name;
			this.spec = spec;
		}

		public PdfDictionary getFileSpecification() {
			return spec;
		}

		/**
		 * Prefers the EF dictionary's UF stream, then F; null when neither is a stream.
		 */
		private PdfStreamObject getStream() throws PDFException {
			PdfObject ef = spec.get("EF");
			if (ef instanceof PdfDictionary) {
				PdfObject s = ((PdfDictionary) ef).get("UF");
				if (!(s instanceof PdfStreamObject)) {
					s = ((PdfDictionary) ef).get("F");
				}
				if (s instanceof PdfStreamObject) {
					return (PdfStreamObject) s;
				}
			}
			return null;
		}

		private PdfDictionary getParams() throws PDFException {
			PdfStreamObject s = getStream();
			PdfObject p = s != null ? s.get("Params") : null;
			return p instanceof PdfDictionary ? (PdfDictionary) p : null;
		}

		/**
		 * UF first, then F, then the tree key; a read error also falls back to the key.
		 */
		@Override
		public String getFileName() {
			try {
				PdfObject f = spec.get("UF");
				if (f == null) {
					f = spec.get("F");
				}
				if (f != null) {
					return f.getText();
				}
			} catch (PDFException e) {
			}
			return name;
		}

		@Override
		public String getDescription() {
			try {
				PdfObject d = spec.get("Desc");
				return d != null ? d.getText() : null;
			} catch (PDFException e) {
				return null;
			}
		}

		/**
		 * Params/Size wins over the actual data length; 0 when there is no stream or reading
		 * fails.
		 */
		@Override
		public int getSize() {
			try {
				PdfDictionary p = getParams();
				if (p != null && p.get("Size") != null) {
					return p.get("Size").intValue();
				}
				PdfStreamObject s = getStream();
				return s != null ? s.getData().length : 0;
			} catch (PDFException e) {
				return 0;
			}
		}

		/**
		 * Null when there are no Params or ModDate, or on a read error.
		 */
		@Override
		public Date getModifiedDate() {
			try {
				PdfDictionary p = getParams();
				PdfObject d = p != null ? p.get("ModDate") : null;
				return d != null ? com.solvalio.pdfViewer.document.DocumentInfoImpl.fromPdfDate(d.getText()) : null;
			} catch (PDFException e) {
				return null;
			}
		}

		@Override
		public boolean exists() {
			try {
				return getStream() != null;
			} catch (PDFException e) {
				return false;
			}
		}

		@Override
		public InputStream getInputStream() throws PDFException {
			PdfStreamObject s = getStream();
			if (s == null) {
				throw new PDFException("The file " + getFileName() + " is not embedded in the document.");
			}
			return new ByteArrayInputStream(s.getData());
		}

		@Override
		public void saveFile(File file) throws PDFException, IOException {
			PdfStreamObject s = getStream();
			if (s == null) {
				throw new PDFException("The file " + getFileName() + " is not embedded in the document.");
			}
			// FileOutputStream replaces any existing file; the finally block closes it even when
			// the write fails.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(s.getData());
			} finally {
				out.close();
			}
		}

		@Override
		public String toString() {
			return getFileName();
		}
	}
}
