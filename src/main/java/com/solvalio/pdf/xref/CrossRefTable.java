/*
 * Builds an index from object references to where each object lives in a PDF byte source, and
 * serves objects from it. The constructor reads the header version and any /Linearized marker,
 * finds the last startxref, and follows classic xref tables and cross-reference streams through
 * their Prev links into the shared entries map. When that parsing fails, a whole-file scan by
 * CrossRefRebuilder replaces the index. Trailers met along the chain are merged, and an Encrypt
 * dictionary sets up a SecurityHandler that later object lookups pass to each entry. Objects can
 * also be added or replaced in memory, and objects referenced from other tables are pulled in
 * under new object numbers.
 */
package com.solvalio.pdf.xref;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.Linkable;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.source.PDFContent;
import com.solvalio.pdf.source.PDFSource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class CrossRefTable {
	protected PDFSource source;
	protected PDFContent content;

	/**
	 * Maps a PdfReference (object number plus generation) to its XrefEntry. Parsing keeps the
	 * first entry stored for a reference, and the newest section is read first, so newer sections
	 * win; addObject and replaceObject overwrite.
	 */
	protected Hashtable entries = new Hashtable();
	protected Hashtable objectStreams; /* Object Stream number to cached stream */
	/**
	 * Highest object number indexed so far; addObject increments it to choose the next free
	 * number, so it must cover every parsed number.
	 */
	protected int maxObjectNumber = 0;
	protected PdfDictionary trailer;

	protected long xrefOffset;
	/**
	 * References of cross-reference streams already followed, checked before reading a Prev stream
	 * so a chain that loops back is not read twice.
	 */
	protected Vector xrefChain;

	protected SecurityHandler decryptor;

	private Hashtable extraCache;
	
	private int majorVersion = 1;
	private int minorVersion = 5;
	
	private boolean linearized = false;
	private String linearizedValue = null;

	/**
	 * These codes match the type field of a cross-reference stream row: 0 is a free row, 1 is a
	 * byte offset, 2 is an object stored inside an object stream.
	 */
	public static final int TYPE_FREE = 0;
	protected static final int TYPE_OFFSET = 1;
	protected static final int TYPE_COMPRESSED = 2;

	protected int xrefKind = TYPE_FREE;

	private boolean modified = false;

	private Vector listeners;

	/**
	 * Byte offsets of Prev tables already read from classic trailers; add() returns false for a
	 * repeated offset, which stops a Prev loop.
	 */
	private java.util.HashSet visitedTables = new java.util.HashSet();

	protected CrossRefTable() {
	}

	/**
	 * Create a new Cross-reference table for the specified PDFSource.
	 * 
	 * @param source
	 * @param password
	 * @throws PDFException
	 * @throws IOException
	 */
	public CrossRefTable(PDFSource source, IPassword password) throws PDFException, IOException {
		// The order matters: locateXref must set the trailer (or throw) before normalizeIds and
		// the encryption setup read the ID and Encrypt entries from it.
		this.source = source;
		content = source.getContent();
		if (content.length() == 0)
			throw (new PDFException("Zero length document."));

		readVersion();

		readLinearization();

		locateXref();

		normalizeIds();

		/*
		 * Set up encryption if necessary
		 */
		PdfObject encObj = trailer.getValue("Encrypt");
		if (encObj != null && encObj instanceof PdfDictionary) {
			PdfEncoding id = getFileId();
			byte[] shortId = null;
			if (id != null) {
				shortId = id.getBytes();
			}
			PdfDictionary encRef = (PdfDictionary) encObj;
			// The encryption dictionary is marked as not encrypted, so its own values are not
			// passed through decryption before the handler built from them exists.
			encRef.setEncrypted(false);
			decryptor = new SecurityHandler(encRef, password, shortId);
		}
	}

	/**
	 * Read a whole PDF or FDF stream.
	 */
	public CrossRefTable(java.io.InputStream in) throws PDFException, IOException {
		// Wraps the stream in an InputStreamPDFSource and opens it with a null password.
		this(new com.solvalio.pdf.source.InputStreamPDFSource(in), null);
	}

	/**
	 * Read the PDF version from the source
	 * 
	 * @throws IOException
	 */
	private void readVersion() throws IOException {
		// Scans the first 256 bytes for "%PDF-" and takes the single digits at offsets 5 and 7, so
		// "%PDF-1.7" gives 1 and 7; the bound nread - 7 keeps i + 7 inside the buffer. If no
		// header is found, the 1.5 defaults stay.
		byte[] buf = new byte[256];
		int nread = content.read(0, buf, 0, buf.length);

		for (int i = 0; i < nread - 7; i++) {
			if (buf[i] == '%' && buf[i + 1] == 'P' && buf[i + 2] == 'D' && buf[i + 3] == 'F' && buf[i + 4] == '-') {
				majorVersion = (buf[i + 5] & 0xFF) - '0';
				minorVersion = (buf[i + 7] & 0xFF) - '0';
				break;
			}
		}
	}
	
	/*
	 * Look for a /Linearized entry near the start of the file and keep its value.
	 */
	private void readLinearization() throws IOException
	{
		// Searches the first 1024 bytes for "/Linearized". The value starts 12 bytes later (the
		// 11-character key plus one separator) and runs to the next '/' or the end of the data
		// read, so "/Linearized 1/L 5000" stores "1".
		byte[] buf = new byte[1024];
		int nread = content.read(0, buf, 0, buf.length);
		
		for (int i = 0; i < nread - 12; i++)
		{
			if (buf[i] == '/' && 
				buf[i + 1] == 'L' && 
				buf[i + 2] == 'i' && 
				buf[i + 3] == 'n' && 
				buf[i + 4] == 'e' && 
				buf[i + 5] == 'a' && 	
				buf[i + 6] == 'r' && 
				buf[i + 7] == 'i' && 
				buf[i + 8] == 'z' && 
				buf[i + 9] == 'e' && 
				buf[i + 10] == 'd')
			{
				StringBuffer buff = new StringBuffer();
				for (int j = 0; i + 12 + j < nread && buf[i + 12 + j] != '/'; j++)
					buff.append((char)buf[i + 12 + j]);
				
				linearizedValue = buff.toString();
				linearized = true;				
				return;
			}
		}		
	}

	/**
	 * Examine the source to find the PDF cross-reference table
	 * location.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void locateXref() throws IOException, PDFException {
		// findStartXref returns the absolute offset of the 's' of the last "startxref" in the
		// file's tail, or -1 when none is found.
		long startPos = findStartXref();
		if (startPos == -1) {
			rebuildIndex();
			return;
		}

		// Skips past the keyword so the next token read is the xref offset.
		startPos += "startxref".length();
		try {
			PdfObject obj = ObjectParser.readToken(new OffsetTokenReader(content, startPos));

			if (obj instanceof PdfInteger) {
				xrefOffset = obj.intValue();

				OffsetTokenReader tr = new OffsetTokenReader(content, xrefOffset);

				PdfObject tok = ObjectParser.readToken(tr);
				// Classic table: the table, its trailer and the Prev chain are parsed, then
				// trailer references are checked; any error leads to a full rebuild instead.
				if (tok.isKeyword("xref")) {
					try {
						readXrefTable(tr);
						verifyTrailerRefs();
					} catch (Throwable ex) {
						DebugLog.log(ex);
						rebuildIndex();
						return;
					}
				} else if (tok instanceof PdfInteger) {
					int num1 = tok.intValue();
					PdfObject num2 = ObjectParser.readToken(tr);
					if (num2 instanceof PdfInteger) {
						int objectStreamNumber = num2.intValue();
						tok = ObjectParser.readToken(tr);
						if (tok.isKeyword("obj")) {
							PdfObject o = ObjectParser.readObject(tr, this);
							if (o != null && o instanceof PdfStreamObject) {

								PdfObject tp = ((PdfDictionary) o).get("Type");
								if (tp != null && tp.isName("xref")) {
									maxObjectNumber = num1;
									trailer = (PdfStreamObject) o;
									xrefChain = new Vector();
									xrefChain.add(new PdfReference(this, num1, objectStreamNumber));
									readXrefStream((PdfStreamObject) o);
									xrefKind = TYPE_OFFSET;
									return;
								}
							}
						}
					}
				}

			}
		} catch (PDFException ex) {
			// A parse failure leaves the trailer unset, so the rebuild below runs.
			trailer = null;
		}

		/*
		 * No usable trailer was found; index the whole file instead.
		 */
		if (trailer == null)
			rebuildIndex();

		if (trailer == null)
			throw (new PDFException("Unable to find PDF trailer."));
	}

	/**
	 * Replaces entries, maxObjectNumber and xrefOffset with the result of scanning the file from
	 * its first byte, discarding anything indexed earlier. An IOException from the scan is
	 * rethrown as a PDFException.
	 */
	private void rebuildIndex() throws PDFException {
		/*
		 * Couldn't find the xref, just read the file from
		 * beginning to end and build one ourselves.
		 */
		try {
			CrossRefRebuilder crtb = new CrossRefRebuilder();
			RebuildResult res = crtb.rebuild(this, new OffsetTokenReader(content));

			entries = res.entries;
			maxObjectNumber = res.maxObjectNumber;
			xrefOffset = res.xrefOffset;

			loadRebuiltTrailer(res);
		} catch (IOException ioex) {
			throw new PDFException("Error indexing document: " + ioex.getMessage());
		}
	}

	private void loadRebuiltTrailer(RebuildResult res) throws PDFException {
		// Without a trailer dictionary, the cross-reference stream at the recorded offset is used
		// as the trailer; if that is missing or of another type, the document is rejected.
		if (res.trailer == null) {
			/*
			 * No trailer dictionary was found. Try the cross-reference stream at the recorded offset and treat it as the
			 * main trailer.
			 */
			if (res.trailerOffset != -1) {
				OffsetTokenReader otr = new OffsetTokenReader(content, res.trailerOffset);
				PdfObject o = ObjectParser.readIndirectObject(otr, this);
				if (o != null && o instanceof PdfStreamObject) {
					PdfObject p = ((PdfDictionary) o).get("Type");
					if (p != null && p.isName("xref")) {
						trailer = (PdfStreamObject) o;
						readXrefStreamChain((PdfStreamObject) o);
						xrefKind = TYPE_OFFSET;
						xrefOffset = res.trailerOffset;
						return;
					}
				}
			}

			/*
			 * We simply couldn't find the trailer.
			 */

			throw (new PDFException("Invalid PDF document"));

		} else {
			trailer = res.trailer;

			PdfObject p = trailer.get("Type");
			// The rebuilt trailer may itself be a cross-reference stream dictionary; its chain
			// then supplies the compressed entries.
			if (p != null && p.isName("xref") && trailer instanceof PdfStreamObject) {
				xrefKind = TYPE_COMPRESSED;
				readXrefStreamChain((PdfStreamObject) trailer);
				return;
			}

			/*
			 * Go look for a second 'phantom' trailer in the trailer dictionary.
			 */
			p = trailer.get("XRefStm");
			// A classic trailer in a hybrid file can name a cross-reference stream by XRefStm; it
			// is read for entries of objects held in object streams.
			if (p != null && p instanceof PdfInteger) {
				try {
					OffsetTokenReader otr2 = new OffsetTokenReader(content, p.intValue());

					PdfObject o = ObjectParser.readIndirectObject(otr2, this);

					if (o != null && o instanceof PdfStreamObject) {
						p = ((PdfDictionary) o).get("Type");
						if (p != null && p.isName("xref")) {
							xrefKind = TYPE_COMPRESSED;
							readXrefStreamChain((PdfStreamObject) o);
							return;
						}
					}
					/*
					 * The document claims to have a secondary xref, but we couldn't find it. We delete the XRefStm entry.
					 */
					trailer.removeKey("XRefStm");
				} catch (PDFException pdfexp) {
					DebugLog.log(pdfexp);
				}
			}
		}
	}

	/**
	 * Read a standard PDF xref table from the located position
	 * 
	 * @param r
	 * @throws PDFException
	 */
	protected void readXrefTable(OffsetTokenReader r) throws PDFException {
		PdfObject tok;

		// Reads subsections of "start count" followed by count rows of "offset generation
		// keyword". For "0 3", rows describe objects 0, 1 and 2, and maxObjectNumber becomes at
		// least 2. The loop ends at the first non-integer token, which must be "trailer".
		while ((tok = ObjectParser.readToken(r)) instanceof PdfInteger) {
			int startno = tok.intValue();
			PdfObject num = ObjectParser.readToken(r);

			if (num instanceof PdfInteger) {
				maxObjectNumber = Math.max(maxObjectNumber, startno + num.intValue() - 1);
				for (int i = 0; i < num.intValue(); i++) {

					PdfObject objpos = ObjectParser.readToken(r);
					PdfObject objgen = ObjectParser.readToken(r);
					PdfObject type = ObjectParser.readToken(r);

					if (objpos instanceof PdfInteger && objgen instanceof PdfInteger) {
						// Only in-use rows are indexed; free rows, object 0 and non-positive
						// offsets add nothing.
						if (type.isKeyword("n") && startno + i != 0 && objpos.intValue() > 0) {
							PdfReference refno = new PdfReference(this, startno + i, objgen.intValue());

							/*
							 * If we encounter an object a second time in the chain, it is ignored.
							 */
							if (!entries.containsKey(refno))
								entries.put(refno, new OffsetEntry(objpos.intValue()));
						}
					} else
						throw (new PDFException("Invalid token at cross-reference table: " + objpos + " and " + objgen));
				}
			}
		}

		if (tok.isKeyword("trailer")) {
			readTrailer(r);
			return;
		}

		throw (new PDFException("Invalid token at cross-reference table: " + tok));
	}

	/**
	 * Read a trailer from the current reader.
	 * 
	 * @param r
	 * @throws PDFException
	 */
	protected void readTrailer(OffsetTokenReader r) throws PDFException {
		// Merges this trailer into the one already held, then reads the hybrid XRefStm stream
		// before following Prev, so entries from the stream take precedence over those from older
		// sections.
		PdfObject trailerdic = ObjectParser.readObject(r, this);
		if (trailerdic instanceof PdfDictionary) {
			PdfDictionary td = (PdfDictionary) trailerdic;
			trailer = mergeTrailers(trailer, td);

			/*
			 * A hybrid file keeps the objects of its object streams in the stream named by XRefStm.
			 */
			PdfObject xrefStm = td.getRaw("XRefStm");
			if (xrefStm instanceof PdfInteger) {
				PdfObject o = ObjectParser.readIndirectObject(new OffsetTokenReader(content, xrefStm.intValue()), this);
				if (o instanceof PdfStreamObject && ((PdfStreamObject) o).getRaw("Type") != null
						&& ((PdfStreamObject) o).getRaw("Type").isName("XRef")) {
					if (xrefChain == null)
						xrefChain = new Vector();
					readXrefStream((PdfStreamObject) o);
				}
			}

			PdfObject prev = td.getRaw("Prev");
			if (prev != null && prev instanceof PdfInteger && visitedTables.add(Integer.valueOf(prev.intValue()))) {
				OffsetTokenReader otr2 = new OffsetTokenReader(content, prev.intValue());
				PdfObject tok = ObjectParser.readToken(otr2);
				// The Prev offset may hold another classic table, which recurses through
				// readXrefTable and back here, or an indirect cross-reference stream, which is
				// re-read from the start of that offset.
				if (tok.isKeyword("xref"))
					readXrefTable(otr2);
				else if (tok instanceof PdfInteger) {
					/* an update section whose previous section is a cross-reference stream */
					PdfObject o = ObjectParser.readIndirectObject(new OffsetTokenReader(content, prev.intValue()), this);
					if (o instanceof PdfStreamObject) {
						if (xrefChain == null)
							xrefChain = new Vector();
						readXrefStream((PdfStreamObject) o);
					}
				}
			}
		} else
			throw (new PDFException("Invalid token at cross-reference table: " + trailerdic));
	}

	/**
	 * Copy the entries of trailer2 that are missing from trailer1 into trailer1.
	 * 
	 * @param trailer1
	 * @param trailer2
	 */
	private PdfDictionary mergeTrailers(PdfDictionary trailer1, PdfDictionary trailer2) {
		// Keys already in trailer1, the newer one, keep their values; only missing keys are
		// copied. If the newer trailer has Root and the older has Root and Info, only Info is
		// added. Moved Linkable values are re-parented to trailer1.
		if (trailer1 == null)
			return trailer2;

		Enumeration keys = trailer2.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			if (trailer1.getRaw(key) == null) {
				PdfObject ref = trailer2.getRaw(key);
				if (ref instanceof Linkable)
					((Linkable) ref).setParent(trailer1);
				trailer1.put(key, ref);
			}
		}

		return trailer1;
	}

	/**
	 * Read a xref stream into the cross-reference table
	 * 
	 * @param str
	 * @throws PDFException
	 */
	protected void readXrefStream(PdfStreamObject str) throws PDFException {
		// Each row holds binary fields whose byte widths come from W, and Index lists pairs of
		// first object number and count. With W [1 2 1] a row is 4 bytes, and the bytes 01 00 0F
		// 00 decode as type 1, offset 15, generation 0.
		int[] w = readFieldWidths(str);
		int rowlen = 0;
		for (int i = 0; i < w.length; i++) {
			rowlen += w[i];
		}

		/*
		 * The Index array is optional. If none is set we just create a virtual one covering 0 to Size.
		 */
		PdfArray index = (PdfArray) str.get("Index");

		if (index == null) {
			PdfObject size = str.get("Size");

			if (size == null || !(size instanceof PdfInteger))
				return; /* We really can't go any further. */

			index = new PdfArray();
			index.add(new PdfInteger(0));
			index.add(size);
		}

		byte[] data = str.getData();
		int pos = 0;

		for (int ii = 0; ii + 1 < index.size(); ii += 2) {
			int start = index.get(ii).intValue();
			int len = index.get(ii + 1).intValue();

			// Negative pairs are skipped, len is cut to the rows left in the data so reads stay in
			// bounds, and a range whose last number would overflow an int is skipped.
			if (start < 0 || len < 0)
				continue;
			int rows = (data.length - pos) / rowlen;
			if (len > rows)
				len = rows;
			if (len > 0 && start > Integer.MAX_VALUE - len)
				continue;

			maxObjectNumber = Math.max(maxObjectNumber, start + len - 1);
			for (int i = 0; i < len; i++) {
				int kind = 1; /*
								 * If the type field has zero width the type defaults to 1.
								 */

				if (w[0] != 0)
					kind = readField(data, pos, w[0]);

				int fieldPos = pos + w[0];

				if (kind == TYPE_OFFSET) {
					long offset = readField(data, fieldPos, w[1]);
					int generation = readField(data, fieldPos + w[1], w[2]);

					PdfReference refno = new PdfReference(this, start, generation);

					/*
					 * If we encounter an object a second time in the chain, it is ignored.
					 */
					if (!entries.containsKey(refno))
						entries.put(refno, new OffsetEntry(offset));

				} else if (kind == TYPE_COMPRESSED) {
					// Objects inside object streams are keyed with generation 0, and the second
					// field is the number of their object stream.
					PdfReference refo = new PdfReference(this, start, 0);

					if (!entries.containsKey(refo)) {
						Integer objstrno = new Integer(readField(data, fieldPos, w[1]));

						if (objectStreams == null)
							objectStreams = new Hashtable();

						// One ObjectStream is cached per stream number, so all objects stored in
						// the same stream share one instance.
						ObjectStream objstr = (ObjectStream) objectStreams.get(objstrno);
						if (objstr == null) {
							objstr = new ObjectStream(objstrno, this);
							objectStreams.put(objstrno, objstr);
						}

						entries.put(refo, new ObjectStreamEntry(objstr, refo));
					}
				}

				// The object number and data position advance for every row, free rows included,
				// even though those add no entry.
				start++;
				pos += rowlen;
			}
		}

		PdfObject prev = str.get("Prev");
		if (prev != null && prev instanceof PdfInteger) {
			int prevloc = ((PdfInteger) prev).intValue();

			/* Construct this to read from the correct location. */
			OffsetTokenReader otr2 = new OffsetTokenReader(content, prevloc);
			// Prev may point to "num gen obj" for an older stream, followed only when its
			// reference is not yet in xrefChain, or to a classic "xref" table.
			PdfObject tok = ObjectParser.readToken(otr2);
			if (tok instanceof PdfInteger) {
				int num = tok.intValue();
				tok = ObjectParser.readToken(otr2);
				if (tok instanceof PdfInteger) {
					int gen = tok.intValue();
					tok = ObjectParser.readToken(otr2);
					if (tok.isKeyword("obj")) {
						PdfReference prevRef = new PdfReference(this, num, gen);
						if (!xrefChain.contains(prevRef)) {
							PdfObject o = ObjectParser.readObject(otr2, this);
							if (o != null && o instanceof PdfStreamObject) {
								PdfObject tp = ((PdfDictionary) o).get("Type");
								if (tp != null && tp.isName("xref")) {
									xrefChain.add(prevRef);
									readXrefStream((PdfStreamObject) o);
								}
							}
						}
					}
				}
			} else if (tok.isKeyword("xref")) {
				try {
					readXrefTable(otr2);
				} catch (Throwable ex) {
					/*
					 * The previous table could not be read, so the index is rebuilt from scratch.
					 */

					DebugLog.log(ex);

					rebuildIndex();
					return;

				}
			}
		}
	}

	/**
	 * Starts a chain walk with empty sets of visited Prev offsets and seen object numbers.
	 */
	private void readXrefStreamChain(PdfStreamObject str) {
		readXrefStreamChain(str, new Vector(), new HashSet());
	}

	/**
	 * Requires at least three non-negative widths whose sum is positive and fits an int; otherwise
	 * it throws. A zero row length would otherwise make the later division by the row length fail.
	 */
	private int[] readFieldWidths(PdfStreamObject str) throws PDFException {
		PdfObject wObj = str.get("W");
		if (!(wObj instanceof PdfArray) || ((PdfArray) wObj).size() < 3)
			throw new PDFException("Invalid field widths in cross-reference stream.");

		PdfArray wArray = (PdfArray) wObj;
		int[] w = new int[wArray.size()];
		long rowlen = 0;
		for (int i = 0; i < w.length; i++) {
			w[i] = wArray.get(i).intValue();
			if (w[i] < 0)
				throw new PDFException("Invalid field widths in cross-reference stream.");
			rowlen += w[i];
		}
		if (rowlen <= 0 || rowlen > Integer.MAX_VALUE)
			throw new PDFException("Invalid field widths in cross-reference stream.");
		return w;
	}

	/**
	 * Walks a stream chain from the newest section backwards and handles only type 2 rows. A row
	 * adds an ObjectStreamEntry only when entries already holds the stream's own number with
	 * generation 0, and only for the first section that lists that object number. Any PDFException
	 * is logged, which ends the walk without failing the caller.
	 */
	private void readXrefStreamChain(PdfStreamObject str, Vector visited, HashSet seen) {
		try {
			int[] w = readFieldWidths(str);
			int rowlen = 0;
			for (int i = 0; i < w.length; i++) {
				rowlen += w[i];
			}

			/*
			 * The Index array is optional. If none is set we just create a virtual one covering 0 to Size.
			 */
			PdfArray index = (PdfArray) str.get("Index");

			if (index == null) {
				PdfObject size = str.get("Size");

				if (size == null || !(size instanceof PdfInteger))
					return; /*
							 * We really can't go any further.
							 */

				index = new PdfArray();
				index.add(new PdfInteger(0));
				index.add(size);
			}

			byte[] data = str.getData();
			int pos = 0;

			for (int ii = 0; ii + 1 < index.size(); ii += 2) {
				int start = index.get(ii).intValue();
				int len = index.get(ii + 1).intValue();

				if (start < 0 || len < 0)
					continue;
				// Same clipping as in readXrefStream: len is limited to the rows remaining in the
				// data, and ranges that overflow are skipped.
				int rows = (data.length - pos) / rowlen;
				if (len > rows)
					len = rows;
				if (len > 0 && start > Integer.MAX_VALUE - len)
					continue;

				for (int i = 0; i < len; i++) {
					int kind = readField(data, pos, w[0]);

					int fieldPos = pos + w[0];
					// the newest section that lists the object (read first) decides its entry
					boolean newest = seen.add(Integer.valueOf(start));

					if (kind == TYPE_COMPRESSED) {
						Integer objstrno = new Integer(readField(data, fieldPos, w[1]));

						if (objectStreams == null)
							objectStreams = new Hashtable();

						ObjectStream objstr = (ObjectStream) objectStreams.get(objstrno);
						if (objstr == null) {
							objstr = new ObjectStream(objstrno, this);
							objectStreams.put(objstrno, objstr);
						}

						PdfReference refo = new PdfReference(this, objstrno, 0);

						if (entries.containsKey(refo)) {
							refo = new PdfReference(this, start, 0);
							if (newest)
								entries.put(refo, new ObjectStreamEntry(objstr, refo));
						}
						maxObjectNumber = start > maxObjectNumber ? start : maxObjectNumber;
					}

					start++;
					pos += rowlen;
				}
			}

			PdfObject prev = str.get("Prev");
			if (prev != null && prev instanceof PdfInteger) {
				int prevloc = ((PdfInteger) prev).intValue();
				Integer prevKey = Integer.valueOf(prevloc);

				// Each Prev offset is followed at most once, so a chain that points back to itself
				// ends.
				if (!visited.contains(prevKey)) {
					visited.add(prevKey);

					/*
					 * Construct this to read from the correct location.
					 */
					OffsetTokenReader otr2 = new OffsetTokenReader(content, prevloc);
					PdfObject tok = ObjectParser.readIndirectObject(otr2, this);
					if (tok != null && tok instanceof PdfStreamObject) {
						PdfObject tp = ((PdfDictionary) tok).get("Type");
						if (tp != null && tp.isName("xref"))
							readXrefStreamChain((PdfStreamObject) tok, visited, seen);
					}
				}
			}

		} catch (PDFException pdfex) {

			DebugLog.log(pdfex);
		}
	}

	/**
	 * Reads len bytes at pos as an unsigned big-endian number, so bytes 01 02 give 258; a zero
	 * width gives 0.
	 */
	protected int readField(byte[] data, int pos, int len) {
		int val = 0;

		for (int i = 0; i < len; i++) {
			val = (val << 8) + (data[i + pos] & 0xFF);
		}
		return val;
	}

	/**
	 * Determine if the document has the specified object.
	 * 
	 * @param ref
	 */
	public boolean hasObject(PdfReference ref) {
		return entries.containsKey(ref);
	}

	/**
	 * Retrieve the specified object.
	 * 
	 * @param ref
	 * @throws PDFException
	 */
	public PdfObject getObject(PdfReference ref) throws PDFException {
		// Returns null for a reference with no entry; otherwise the entry builds the object,
		// passing the decryptor, which is null when the document has no Encrypt dictionary.
		XrefEntry xe = (XrefEntry) entries.get(ref);

		if (xe != null)
			return (xe.resolve(this, decryptor, ref));

		return (null);
	}

	/**
	 * Retrieve the specified object directly from its entry.
	 * 
	 * @param ref
	 * @throws PDFException
	 */
	public PdfObject getObjectDirect(PdfReference ref) throws PDFException {
		XrefEntry xe = (XrefEntry) entries.get(ref);

		if (xe != null)
			return xe.resolveDirect(this, decryptor, ref);

		return (null);
	}

	/**
	 * Returns the trailer already held; nothing is parsed again.
	 */
	public PdfDictionary readTrailer() {
		return getTrailer();
	}

	/**
	 * Retrieve the cross-reference table trailer
	 */
	public PdfDictionary getTrailer() {
		return (trailer);
	}

	/**
	 * Add an object to the document.
	 * 
	 * @param obj
	 */
	public PdfReference addObject(PdfObject obj) {
		// Takes the number after the current maximum with generation 0 and stores the object as an
		// in-memory entry. Linkable objects get the new reference set on them. The modified flag
		// is left unchanged.
		maxObjectNumber++;
		PdfReference aref = new PdfReference(this, maxObjectNumber, 0);
		entries.put(aref, new DirectEntry(obj));

		if (obj instanceof Linkable)
			((Linkable) obj).setReference(aref);
		return (aref);
	}

	/**
	 * Add an object to the document, also adding all contained references. Note, the original object is used for inserting into
	 * the document.
	 * 
	 * @param obj
	 * @throws PDFException
	 */
	public PdfReference addObjectDeep(PdfObject obj) throws PDFException {
		// The done table maps each inserted object to its new reference, so an object reached
		// twice gets one number and reference cycles end.
		PdfReference aref = addObject(obj);
		if (obj instanceof Linkable) {
			Hashtable done = new Hashtable();
			done.put(obj, aref);
			linkReferences(obj, done);
		}

		return (aref);
	}

	public void linkReferences(PdfObject obj, Hashtable done) throws PDFException {
		if (obj instanceof PdfDictionary)
			linkDictRefs((PdfDictionary) obj, done);
		else if (obj instanceof PdfArray)
			linkArrayRefs((PdfArray) obj, done);
	}

	/**
	 * Only references owned by another table are rewritten; references into this table are kept. A
	 * target is inserted as the same object, not a copy. A dangling reference becomes an empty
	 * PdfReference, which keeps the array's length and indices.
	 */
	private void linkArrayRefs(PdfArray arr, Hashtable done) throws PDFException {
		for (int i = 0; i < arr.size(); i++) {
			PdfObject val = arr.getEntry(i);

			if (val instanceof PdfReference) {
				PdfReference ref = (PdfReference) val;
				if (ref.getCrossRefTable() != this) {
					PdfObject refObj = ref.resolve();
					if (refObj != null) {
						PdfReference newRef = (PdfReference) done.get(refObj);
						if (newRef == null) {
							newRef = addObject(refObj);
							done.put(refObj, newRef);
							linkReferences(refObj, done);
						}
						arr.set(i, newRef);
					} else
						arr.set(i, new PdfReference());
				}
			} else if (val instanceof Linkable)
				linkReferences(val, done);
		}
	}

	/**
	 * Works like linkArrayRefs, but a dangling reference removes its key from the dictionary.
	 */
	private void linkDictRefs(final PdfDictionary dic, Hashtable done) throws PDFException {
		Enumeration enumKeys = dic.keys();
		while (enumKeys.hasMoreElements()) {
			String key = (String) enumKeys.nextElement();
			PdfObject val = dic.getEntry(key);

			if (val instanceof PdfReference) {
				PdfReference ref = (PdfReference) val;
				if (ref.getCrossRefTable() != this) {
					PdfObject refObj = ref.resolve();
					if (refObj != null) {
						PdfReference newRef = (PdfReference) done.get(refObj);
						if (newRef == null) {
							newRef = addObject(refObj);
							done.put(refObj, newRef);
							linkReferences(refObj, done);
						}
						dic.put(key, newRef);
					}
					/*
					 * There is a dangling reference. We remove it to prevent invalid referencing in the modified document.
					 */
					else
						dic.remove(key);
				}
			} else if (val instanceof Linkable)
				linkReferences(val, done);
		}
	}

	public boolean isModified() {
		return (modified);
	}

	public boolean isLinearized()
	{
		return linearized;
	}
	
	/**
	 * Sets the stored /Linearized value to "1" or clears it; the modified flag is not touched.
	 */
	public void setLinearized(boolean linearized) {
		this.linearized = linearized;
		linearizedValue = linearized ? "1" : null;
	}
	
	/**
	 * Listeners are called only when the flag actually changes, in the order they were added.
	 */
	public void setModified(boolean modified) {
		if (modified != this.modified) {
			this.modified = modified;
			if (listeners != null)
				for (int i = 0; i < listeners.size(); i++)
					((CrossRefListener) listeners.get(i)).modifiedChanged(modified);
		}
	}

	/**
	 * Overwrites any existing entry for the reference with an in-memory one and marks the table
	 * modified.
	 */
	public void replaceObject(PdfReference ref, PdfObject newManObject) {
		setModified(true);
		entries.put(ref, new DirectEntry(newManObject));
	}

	/**
	 * Seeding done with the new object means a reference from it back to itself maps to ref
	 * instead of receiving a new number.
	 */
	public void replaceObjectAndLink(PdfReference ref, Linkable newManObject) throws PDFException {
		replaceObject(ref, (PdfObject) newManObject);
		newManObject.setReference(ref);

		Hashtable done = new Hashtable();
		done.put(newManObject, ref);

		linkReferences((PdfObject) newManObject, done);
	}

	public SecurityHandler getDecryptor() {
		return (decryptor);
	}

	public PDFContent getContent() {
		return (content);
	}

	public int getMajorVersion() {
		return majorVersion;
	}
	
	public String getLinearizedValue()
	{
		return linearizedValue;
	}

	public void setMajorVersion(int majorVersion) {
		if (this.majorVersion != majorVersion) {
			this.majorVersion = majorVersion;
			setModified(true);
		}
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		if (this.minorVersion != minorVersion) {
			this.minorVersion = minorVersion;
			setModified(true);
		}
	}

	/**
	 * When the ID array has at least two elements, sets encoding 1 on each of the first two that
	 * is a PdfEncoding. A PDFException raised while reading the array is ignored.
	 */
	private void normalizeIds() {
		try {
			PdfObject idObj = trailer.get("ID");

			if (idObj != null && idObj instanceof PdfArray) {
				PdfArray byte_array = (PdfArray) idObj;

				if (byte_array.size() >= 2) {
					PdfObject obj1 = byte_array.get(0);

					if (obj1 != null && obj1 instanceof PdfEncoding)
						((PdfEncoding) obj1).setEncoding(1);

					PdfObject obj2 = byte_array.get(1);
					if (obj2 != null && obj2 instanceof PdfEncoding)
						((PdfEncoding) obj2).setEncoding(1);
				}

				if (byte_array.size() > 0 && byte_array.get(0) != null) {
					boolean truncated = byte_array.get(0) instanceof PdfEncoding;
				}
			}
		} catch (PDFException ex) {
		}
	}

	/**
	 * Returns the first ID element, or null when ID is missing, is not an array, is empty, has a
	 * first element that is not a PdfEncoding, or cannot be read.
	 */
	public PdfEncoding getFileId() {
		try {
			PdfObject idObj = trailer.get("ID");

			if (idObj == null || !(idObj instanceof PdfArray))
				return null;

			PdfArray byte_array = (PdfArray) idObj;

			if (byte_array.size() <= 0)
				return null;

			// Use only the first part of the ID
			if (byte_array.get(0) == null || !(byte_array.get(0) instanceof PdfEncoding))
				return null;

			PdfEncoding id = (PdfEncoding) byte_array.get(0);
			return id;
		} catch (PDFException ex) {
			return null;
		}
	}

	/**
	 * Add a copy of an object to the document, unless it was already added for the given reference.
	 * 
	 * @param refToReplace
	 * @param newReachable
	 * @param linkedRefs
	 * @throws PDFException
	 */
	public PdfReference resolveRef(PdfReference refToReplace, PdfObject newReachable, Hashtable linkedRefs) throws PDFException {
		// linkedRefs is keyed by the source reference, so repeated imports of one reference return
		// the same new number. Linkable objects are copied before insertion, and the mapping is
		// stored before the children are linked, so a cycle that leads back to refToReplace reuses
		// nref.
		PdfReference nref = null;

		if (refToReplace != null) {
			nref = (PdfReference) linkedRefs.get(refToReplace);
			if (nref != null)
				return nref;
		}

		if (newReachable instanceof Linkable)
			newReachable = ((Linkable) newReachable).copy();
		nref = addObject(newReachable);

		if (refToReplace != null)
			linkedRefs.put(refToReplace, nref);

		if (newReachable instanceof Linkable)
			linkChildren(newReachable, linkedRefs);

		return nref;
	}

	public PdfReference importObject(PdfReference refToReplace, PdfObject newReachable, Hashtable linkedRefs) throws PDFException {
		return resolveRef(refToReplace, newReachable, linkedRefs);
	}

	private void linkChildren(PdfObject referenced, Hashtable linkedRefs) throws PDFException {
		if (referenced instanceof PdfDictionary)
			linkDictChildren((PdfDictionary) referenced, linkedRefs);
		else if (referenced instanceof PdfArray)
			linkArrayChildren((PdfArray) referenced, linkedRefs);
	}

	/**
	 * Foreign references are imported as copies and recorded in linkedRefs, and dangling ones are
	 * removed. A direct Linkable value is replaced in the dictionary by its copy before recursing,
	 * so references inside it are rewritten in the copy held here.
	 */
	private void linkDictChildren(PdfDictionary dict, Hashtable linkedRefs) throws PDFException {
		Enumeration enumKeys = dict.keys();
		while (enumKeys.hasMoreElements()) {
			String key = (String) enumKeys.nextElement();

			PdfObject obj = dict.getEntry(key);
			if (obj instanceof PdfReference) {
				PdfReference iref = ((PdfReference) obj);
				if (iref.getCrossRefTable() != this) {
					PdfReference nref = (PdfReference) linkedRefs.get(iref);
					if (nref == null) {
						PdfObject ref = iref.resolve();
						if (ref != null) {
							if (ref instanceof Linkable)
								ref = ((Linkable) ref).copy();
							nref = addObject(ref);
							linkedRefs.put(iref, nref);
							dict.put(key, nref);
							linkChildren(ref, linkedRefs);
						} else
							dict.remove(key); // It's a dangling reference
					} else
						dict.put(key, nref);
				}
			} else if (obj instanceof Linkable) {
				if (obj instanceof Linkable) {
					obj = ((Linkable) obj).copy();
					dict.put(key, obj);
				}
				linkChildren(obj, linkedRefs);
			}
		}
	}

	/**
	 * Same rules as linkDictChildren, except a dangling reference becomes an empty PdfReference,
	 * which keeps array positions unchanged.
	 */
	private void linkArrayChildren(PdfArray arr, Hashtable linkedRefs) throws PDFException {
		for (int i = 0; i < arr.size(); i++) {
			PdfObject obj = arr.getEntry(i);

			if (obj instanceof PdfReference) {
				PdfReference iref = (PdfReference) obj;

				if (iref.getCrossRefTable() != this) {
					PdfReference nref = (PdfReference) linkedRefs.get(iref);
					if (nref == null) {
						PdfObject ref = iref.resolve();
						if (ref != null) {
							if (ref instanceof Linkable)
								ref = ((Linkable) ref).copy();
							nref = addObject(ref);
							linkedRefs.put(iref, nref);
							arr.set(i, nref);

							linkChildren(ref, linkedRefs);
						} else
							arr.set(i, new PdfReference());
					} else
						arr.set(i, nref);
				}
			} else if (obj instanceof Linkable) {
				if (obj instanceof Linkable) {
					obj = ((Linkable) obj).copy();
					arr.set(i, obj);
				}
				linkChildren(obj, linkedRefs);
			}
		}
	}

	/*
	 * Finds the startxref statement in the PDF file, searching backwards from the end.
	 */
	private static final byte[] KW_STARTXREF_CHAR = "startxref".getBytes();
	/**
	 * Only this many bytes at the end of the file are searched for startxref.
	 */
	private static final int CHECK_BLOCK_SIZE = 2048;

	/**
	 * Reads the last 2048 bytes (the whole file if it is shorter) and matches the keyword
	 * backwards from its last character. When a mismatched byte is itself 'f', matching restarts
	 * one character in. For a 5000-byte file the window starts at 2952, and an 's' found at buffer
	 * position 100 returns 3052. Returns -1 when no match is found in the window.
	 */
	private long findStartXref() throws IOException, PDFException {
		int index = KW_STARTXREF_CHAR.length - 1;
		int readSize = CHECK_BLOCK_SIZE;
		long offset = content.length() - readSize;

		if (offset < 0) {
			offset = 0;
			readSize = (int) content.length();
		}

		byte buf[] = new byte[readSize];
		content.read(offset, buf, 0, buf.length);
		int pos = buf.length - 1;

		byte bval = buf[pos];

		while (true) {
			if (bval == KW_STARTXREF_CHAR[index]) {
				index--;
				if (index < 0) {
					return offset + pos;
				}
			} else if (bval == KW_STARTXREF_CHAR[KW_STARTXREF_CHAR.length - 1])
				index = KW_STARTXREF_CHAR.length - 2;
			else
				index = KW_STARTXREF_CHAR.length - 1;

			pos--;
			if (pos < 0) {
				return -1;
			}
			bval = buf[pos];
		}
	}

	/*
	 * Trailer keys whose referenced objects are checked to exist.
	 */
	private final static String[] trailerKeys = new String[] { "Prev", "Root", "Encrypt" };

	/**
	 * Verify that trailer references are there.
	 * 
	 * @throws PDFException
	 */
	private void verifyTrailerRefs() throws PDFException {
		// Each of Prev, Root and Encrypt given as a reference must have an entry and is loaded
		// now. A missing one throws, and locateXref then rebuilds the index. XRefStm is removed
		// afterwards.
		if (trailer == null)
			throw new PDFException("Missing PDF Trailer");

		for (int i = 0; i < trailerKeys.length; i++) {
			PdfObject o = trailer.getRaw(trailerKeys[i]);

			if (o instanceof PdfReference) {
				XrefEntry xe = (XrefEntry) entries.get(o);
				if (xe == null)
					throw (new PDFException("Missing object in trailer: " + trailerKeys[i] + " - " + o));

				/* Load the object. */
				xe.load(this, (PdfReference) o);
			}
		}

		// Drop the XRefStm entry from the trailer
		trailer.removeKey("XRefStm");
	}

	/**
	 * Returns the map's entries as a new array of Map.Entry objects, in Hashtable order.
	 */
	public Object[] getEntries() {
		return entries.entrySet().toArray();
	}

	public void addListener(CrossRefListener listener) {
		if (listeners == null)
			listeners = new Vector();

		listeners.add(listener);
	}

	/**
	 * Same table as getExtraCache, which is created on the first call.
	 */
	public Hashtable getCache() {
		return getExtraCache();
	}

	public Hashtable getExtraCache() {
		if (extraCache == null)
			extraCache = new Hashtable();

		return extraCache;
	}
}
