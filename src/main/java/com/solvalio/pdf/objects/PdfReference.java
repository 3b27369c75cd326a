/*
 * Stands for object n g of a CrossRefTable and reads it lazily. resolve asks the table and follows
 * a reference that resolves to another reference; the value accessors resolve, then delegate,
 * turning a PDFException into 0, false or null. Equality is by table identity plus object and
 * generation numbers. A reference without a table resolves to null, and one that also has object
 * number 0 writes as the keyword null.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.CrossRefTable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.function.UnaryOperator;

/**
 * Indirect reference (n g R) to an object of a cross-reference table. A reference made with no
 * table stands for the PDF null.
 */
public class PdfReference extends PdfObject {

	private final CrossRefTable table;

	private final int objectNumber;

	private final int generation;

	public PdfReference() {
		this(null, 0, 0);
	}

	public PdfReference(CrossRefTable table, int objectNumber, int generation) {
		this.table = table;
		this.objectNumber = objectNumber;
		this.generation = generation;
	}

	@Override
	public PdfObject resolve() throws PDFException {
		if (table == null)
			return null;
		PdfObject obj = table.getObject(this);
		// A chain such as n to m to an object is followed to its end; obj != this stops only a
		// reference that the table returns as itself.
		if (obj instanceof PdfReference && obj != this)
			return obj.resolve();
		return obj;
	}

	/**
	 * @return the object referred to, null when it cannot be read
	 */
	@Override
	public PdfObject getValue() {
		// A read failure gives null, the same result as a reference without a table.
		try {
			return resolve();
		} catch (PDFException e) {
			return null;
		}
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGeneration() {
		return generation;
	}

	public CrossRefTable getCrossRefTable() {
		return table;
	}

	public CrossRefTable getManager() {
		return table;
	}

	/**
	 * @return true when both name the same object of the same table
	 */
	public boolean isSameAs(PdfReference other) {
		return equals(other);
	}

	@Override
	public int intValue() {
		try {
			PdfObject o = resolve();
			return o == null ? 0 : o.intValue();
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public double doubleValue() {
		try {
			PdfObject o = resolve();
			return o == null ? 0 : o.doubleValue();
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public boolean isName(String name) {
		try {
			PdfObject o = resolve();
			return o != null && o.isName(name);
		} catch (PDFException e) {
			return false;
		}
	}

	@Override
	public String getString() {
		try {
			PdfObject o = resolve();
			return o == null ? null : o.getString();
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof PdfReference) || o instanceof DirectReference)
			return false;
		PdfReference r = (PdfReference) o;
		// Tables are compared by identity, so the same numbers in two tables make two different
		// references.
		return r.table == table && r.objectNumber == objectNumber && r.generation == generation;
	}

	@Override
	public int hashCode() {
		// The table is left out of the hash; equal references still hash alike because equals also
		// needs equal numbers.
		return objectNumber * 31 + generation;
	}

	@Override
	public String toString() {
		// The no-argument reference (no table, object 0) prints as null; a reference with a table
		// prints as "n g R" even for object 0.
		if (table == null && objectNumber == 0)
			return "null";
		return objectNumber + " " + generation + " R";
	}

	@Override
	public void write(OutputStream out, UnaryOperator<byte[]> encrypter) throws IOException {
		writeAscii(out, toString());
	}
}
