package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.xref.ObjectParser.Keyword;

import java.util.HashMap;
import java.util.Map;

/**
 * An object stream (/Type /ObjStm): the objects it holds are read when first asked for.
 */
public class ObjectStream {

	private final int objectNumber;

	private final CrossRefTable table;

	private Map<Integer, PdfObject> objects;

	private boolean parsing;

	public ObjectStream(int objectNumber, CrossRefTable table) {
		this.objectNumber = objectNumber;
		this.table = table;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	/**
	 * @return the object of that number in this stream, or null
	 */
	public synchronized PdfObject getObject(int num) throws PDFException {
		if (objects == null) {
			// reached again while it is read (its Length in itself): nothing yet
			if (parsing)
				return null;
			parsing = true;
			try {
				parse();
			} finally {
				parsing = false;
			}
		}
		return objects.get(num);
	}

	private void parse() throws PDFException {
		Map<Integer, PdfObject> objects = new HashMap<Integer, PdfObject>();
		PdfObject so = table.getObject(new PdfReference(table, objectNumber, 0));
		if (!(so instanceof PdfStreamObject))
			throw new PDFException("Object stream " + objectNumber + " not found.");
		PdfStreamObject str = (PdfStreamObject) so;
		int n = str.get("N") == null ? 0 : str.get("N").intValue();
		int first = str.get("First") == null ? 0 : str.get("First").intValue();
		ByteArrayContent data = new ByteArrayContent(str.getData());
		OffsetTokenReader r = new OffsetTokenReader(data, 0);
		int[] nums = new int[n];
		long[] offs = new long[n];
		for (int i = 0; i < n; i++) {
			nums[i] = ObjectParser.readToken(r).intValue();
			offs[i] = ObjectParser.readToken(r).intValue();
		}
		for (int i = 0; i < n; i++) {
			OffsetTokenReader or = new OffsetTokenReader(data, first + offs[i]);
			PdfObject o = ObjectParser.readObject(or, table);
			if (!(o instanceof Keyword) && !objects.containsKey(nums[i]))
				objects.put(nums[i], o);
		}
		this.objects = objects;
	}
}
