package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.InputStreamPDFSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * An FDF file: read from a stream or file, or built and written.
 */
public class FdfFile extends PdfFile {

	/**
	 * A new, empty FDF file; the caller sets the trailer's Root.
	 */
	public FdfFile() {
		super();
	}

	public FdfFile(InputStream in) throws PDFException, IOException {
		super(new InputStreamPDFSource(in), null);
	}

	public FdfFile(String path) throws PDFException, IOException {
		super(new FilePDFSource(path), null);
	}

	/**
	 * Write the FDF: header, the objects, and the trailer.
	 */
	public void write(OutputStream os) throws IOException, PDFException {
		CountingStream out = new CountingStream(os);
		writeAscii(out, "%FDF-1.2\n%\u00e2\u00e3\u00cf\u00d3\n");
		TreeMap<Integer, PdfReference> refs = new TreeMap<Integer, PdfReference>();
		for (Object o : getEntries()) {
			PdfReference r = (PdfReference) ((java.util.Map.Entry) o).getKey();
			refs.put(r.getObjectNumber(), r);
		}
		for (PdfReference r : refs.values())
			writeObject(out, r, getObject(r));
		PdfDictionary t = new PdfDictionary();
		if (getTrailer().getRaw("Root") != null)
			t.put("Root", getTrailer().getRaw("Root"));
		writeAscii(out, "trailer\n");
		t.write(out);
		writeAscii(out, "\n%%EOF\n");
		out.flush();
	}
}
