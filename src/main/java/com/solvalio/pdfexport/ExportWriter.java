/*
 * Builds a new file from the document's pages. Each page dictionary is copied, the attributes it
 * inherited are pulled into it, and it is hung under the new file's page root. Then the source
 * catalog's other entries and the Info dictionary are copied, and the security handler, if any, is
 * set before saving. The same refs table goes to every copyObject call, so all copies share one
 * mapping.
 */
package com.solvalio.pdfexport;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.PdfOutputStream;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes a new PDF file that holds the pages of a document (with what they use), its catalog's
 * other entries and its document information.
 */
public class ExportWriter {

	/**
	 * Page attributes that an ancestor node of the page tree can supply.
	 */
	private static final String[] INHERITED = { "Resources", "MediaBox", "CropBox", "Rotate" };

	private ExportData data;
	private int majorVersion;
	private int minorVersion;

	public ExportWriter(ExportData data, int majorVersion, int minorVersion) {
		this.data = data;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public void write(PdfOutputStream out) throws PDFException, IOException {
		PdfDictionary trailer = data.getTrailer();
		PdfObject ids = trailer.get("ID");
		PdfFile file = new PdfFile(ids instanceof PdfArray ? (PdfArray) ids : null);
		file.setMajorVersion(majorVersion);
		file.setMinorVersion(minorVersion);

		PdfDictionary catalog = (PdfDictionary) file.getTrailer().get("Root");
		PdfDictionary pagesRoot = (PdfDictionary) catalog.get("Pages");
		PdfArray kids = (PdfArray) pagesRoot.get("Kids");

		Hashtable refs = new Hashtable();
		for (int i = 0; i < data.getPages().size(); i++) {
			PdfDictionary page = (PdfDictionary) data.getPages().get(i);
			PdfDictionary copy = (PdfDictionary) page.copy();
			// The page takes what it inherited into itself, since its new parent has none of it.
			for (PdfObject p = page.get("Parent"); p instanceof PdfDictionary; p = ((PdfDictionary) p).get("Parent")) {
				for (int k = 0; k < INHERITED.length; k++) {
					if (copy.getRaw(INHERITED[k]) == null && ((PdfDictionary) p).getRaw(INHERITED[k]) != null) {
						copy.put(INHERITED[k], ((PdfDictionary) p).getRaw(INHERITED[k]));
					}
				}
			}
			// The source parent link is dropped before copying; the copy is linked to the new root
			// afterwards.
			copy.remove("Parent");
			PdfReference ref = file.copyObject(page.getReference(), copy, refs);
			((PdfDictionary) ref.resolve()).put("Parent", pagesRoot.getReference());
			kids.add(ref);
		}
		// Set once all pages are in; for example, three pages give Count 3.
		pagesRoot.put("Count", new PdfInteger(kids.size()));
		// the catalog's other entries (form, outlines, names...) come along, on the copied pages
		PdfDictionary root = new PdfDictionary((PdfDictionary) trailer.get("Root"));
		root.put("Pages", pagesRoot.getReference());
		file.getTrailer().put("Root", file.copyObject(null, root, refs));

		PdfObject info = trailer.get("Info");
		if (info instanceof PdfDictionary) {
			// An indirect Info keeps its source reference for the copy; a direct one passes null.
			file.getTrailer().put("Info", file.copyObject(trailer.getRaw("Info") instanceof PdfReference ? (PdfReference) trailer.getRaw("Info")
					: null, info, refs));
		}

		if (data.getSecurityHandler() != null) {
			file.setSecurityHandler(data.getSecurityHandler());
		}
		file.save(out);
		out.flush();
	}
}
