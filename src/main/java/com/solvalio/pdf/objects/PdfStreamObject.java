package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.CrossRefTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * PDF stream: a dictionary with its data. The data is kept as stored in the file (encoded);
 * getData returns it decoded through the filters that are bytes-to-bytes, and stops before an
 * image codec (DCT, JPX, JBIG2, CCITTFax), which the image decoders read.
 */
public class PdfStreamObject extends PdfDictionary {

	private byte[] rawData = new byte[0];

	private byte[] decoded;

	public PdfStreamObject() {
	}

	public PdfStreamObject(PdfDictionary dict, byte[] rawData) {
		super(dict);
		setRawData(rawData);
	}

	/**
	 * @return the data as stored, still encoded
	 */
	public byte[] getRawData() throws PDFException {
		return raw();
	}

	protected byte[] raw() {
		return rawData;
	}

	/**
	 * Set the data as stored (already encoded with the stream's filters).
	 */
	public void setRawData(byte[] data) {
		rawData = data == null ? new byte[0] : data;
		decoded = null;
	}

	/**
	 * Set the stream's decoded data. Filters that this class decodes are dropped (the writer
	 * compresses the data again); with an image codec filter (DCT, JPX, JBIG2, CCITTFax) the data
	 * is taken as encoded by it and the filters stay.
	 */
	public void setData(byte[] data) {
		try {
			boolean codec = false;
			for (String f : getFilterNames())
				codec |= !StreamFilters.canDecode(f);
			if (!codec) {
				remove("Filter");
				remove("DecodeParms");
			}
		} catch (PDFException e) {
			// an unreadable /Filter stays as it is
		}
		setRawData(data);
	}

	public void setStreamData(byte[] data) {
		setData(data);
	}

	/**
	 * @return the decoded data (up to the first image codec)
	 */
	public byte[] getData() {
		if (decoded == null) {
			try {
				decoded = decodeUpTo(null);
			} catch (PDFException e) {
				return new byte[0];
			}
		}
		return decoded;
	}

	public byte[] getBytes() {
		return getData();
	}

	public byte[] getContent() {
		return getData();
	}

	public byte[] getStreamData() {
		return getData();
	}

	public byte[] getDecodedData() {
		return getData();
	}

	public byte[] getDecodedBytes() {
		return getData();
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(getData());
	}

	/**
	 * @return the data decoded up to the named filter (the data that filter must decode)
	 */
	public InputStream getInputStream(String filter) throws PDFException {
		return new ByteArrayInputStream(decodeUpTo(filter));
	}

	public InputStream getStreamBeforeFilter(String filter) throws PDFException {
		return getInputStream(filter);
	}

	/**
	 * Apply one filter to the stored data, with the stream's parameters for it.
	 */
	public byte[] decode(String filter) throws PDFException {
		try {
			List<String> names = getFilterNames();
			int i = indexOf(names, filter);
			return StreamFilters.decode(filter, raw(), i < 0 ? null : getDecodeParms(i));
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Decode the data through the filters that come before the named one (all decodable filters
	 * when filter is null or absent).
	 */
	public byte[] decodeUpTo(String filter) throws PDFException {
		List<String> names = getFilterNames();
		byte[] data = raw();
		try {
			for (int i = 0; i < names.size(); i++) {
				String f = StreamFilters.fullName(names.get(i));
				if (filter != null && f.equalsIgnoreCase(StreamFilters.fullName(filter)))
					break;
				if (!StreamFilters.canDecode(f))
					break;
				data = StreamFilters.decode(f, data, getDecodeParms(i));
			}
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
		return data;
	}

	private static int indexOf(List<String> names, String filter) {
		for (int i = 0; i < names.size(); i++)
			if (StreamFilters.fullName(names.get(i)).equalsIgnoreCase(StreamFilters.fullName(filter)))
				return i;
		return -1;
	}

	/**
	 * @return true when the stream's filters include the named one (case ignored)
	 */
	public boolean hasFilter(String filter) {
		try {
			return indexOf(getFilterNames(), filter) >= 0;
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * @return the names in /Filter (or /F of an inline image), in order
	 */
	public List<String> getFilterNames() throws PDFException {
		List<String> names = new ArrayList<String>();
		PdfObject f = get("Filter");
		if (f == null)
			f = get("F");
		if (f instanceof PdfName)
			names.add(((PdfName) f).getName());
		else if (f instanceof PdfArray) {
			PdfArray a = (PdfArray) f;
			for (int i = 0; i < a.size(); i++) {
				PdfObject o = a.get(i);
				if (o instanceof PdfName)
					names.add(((PdfName) o).getName());
			}
		}
		return names;
	}

	private PdfDictionary getDecodeParms(int i) throws PDFException {
		PdfObject p = get("DecodeParms");
		if (p == null)
			p = get("DP");
		if (p instanceof PdfArray) {
			PdfArray a = (PdfArray) p;
			p = i < a.size() ? a.get(i) : null;
		}
		return p instanceof PdfDictionary ? (PdfDictionary) p : null;
	}

	/**
	 * Compress unfiltered data with Flate.
	 */
	public void compress() {
		if (getRaw("Filter") == null && raw().length > 0) {
			byte[] plain = raw();
			setRawData(StreamFilters.deflate(plain));
			decoded = plain;
			put("Filter", new PdfName("FlateDecode"));
		}
	}

	/**
	 * @return the decoded data
	 */
	public byte[] toBytes() {
		return getData();
	}

	/**
	 * Put a save-state operator (q) before the content.
	 */
	public void insertSaveState() {
		byte[] data;
		try {
			data = decodeUpTo(null);
		} catch (PDFException e) {
			return;
		}
		replaceContent("q\n".getBytes(), data, new byte[0]);
	}

	/**
	 * Put a restore-state operator (Q) after the content.
	 */
	public void appendRestoreState() {
		byte[] data;
		try {
			data = decodeUpTo(null);
		} catch (PDFException e) {
			return;
		}
		replaceContent(new byte[0], data, "\nQ\n".getBytes());
	}

	private void replaceContent(byte[] before, byte[] data, byte[] after) {
		byte[] b = new byte[before.length + data.length + after.length];
		System.arraycopy(before, 0, b, 0, before.length);
		System.arraycopy(data, 0, b, before.length, data.length);
		System.arraycopy(after, 0, b, before.length + data.length, after.length);
		remove("Filter");
		remove("DecodeParms");
		setRawData(b);
	}

	/**
	 * @return a key that names this stream in caches: its reference, or the stream itself
	 */
	public Object getObjectKey() {
		return reference != null ? (Object) reference : this;
	}

	@Override
	public CrossRefTable getCrossRefTable() {
		return super.getCrossRefTable();
	}

	@Override
	public PdfObject copy() {
		PdfStreamObject s = new PdfStreamObject(this, raw());
		return s;
	}

	@Override
	public PdfDictionary deepCopy() {
		PdfStreamObject s = new PdfStreamObject(super.deepCopy(), raw());
		return s;
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		byte[] data = encrypter != null ? encrypter.apply(raw()) : raw();
		put("Length", new PdfInteger(data.length));
		super.write(out, encrypter);
		writeAscii(out, "\nstream\n");
		out.write(data);
		writeAscii(out, "\nendstream");
	}
}
