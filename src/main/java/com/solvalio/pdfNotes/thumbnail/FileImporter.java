/*
 * Converts a single text or image file into a new PDF and supplies the file filters and extension
 * lists used when choosing files to import. convertToPdf creates a document through a replaceable
 * factory and opens it on an empty source named after the file. It then imports the content by the
 * file's lowercased extension. The filter arrays and getters are static, so all callers share
 * them.
 */
package com.solvalio.pdfNotes.thumbnail;

import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.document.factory.DocumentFactory;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextToPDFSettings;
import com.solvalio.pdf.util.ExtensionFilter;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.FileFilters;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.source.EmptyPDFSource;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Utility class/helper component to handle importing files of different formats into PDFs.<br />
 * This class supports a number of different file formats for import into PDF: PDF, TXT, GIF, PNG, TIF, and JPEG. <br />
 */
public class FileImporter extends FileFilters {
	
	/**
	 * Base filter count; allFileFilters holds two more entries than this.
	 */
	protected static int baseFilterCount = 6;

	/**
	 * Array of supported extensions for this component to filter. 
	 */
	protected static String supportedExtensions[] = new String[] { "pdf", "txt", "gif", "png", "tif", "tiff", "jpg", "jpeg", "jpe" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	
	/**
	 * Array of FileFilters
	 */
	protected static FileFilter[] supportedFormatsFilter = new FileFilter[] {new ExtensionFilter(supportedExtensions, "All Supported Formats", false)}; //$NON-NLS-1$

	/**
	 * Array of file filters for .txt files
	 */
	protected static FileFilter[] textFilter =  new FileFilter[] { new ExtensionFilter("txt", "Text Files") }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The default factory yields a plain PdfDocument. Because the field is static,
	 * setDocumentFactory swaps it for every later call.
	 */
	private static DocumentFactory documentFactory = new DocumentFactory() {
		@Override
		public PdfDocument createDocument() throws PDFException {
			return new PdfDocument();
		}		
	};
	
	/**
	 * A null factory is accepted here but makes convertToPdf fail when it calls createDocument.
	 */
	public static void setDocumentFactory(DocumentFactory factory) {
		documentFactory = factory;
	}

	/**
	 * Converts a specified file into a PDFDocument.
	 * @param importFile File to convert.
	 * @param textOverflowOption various option for importing text to PDF (text overflow) 
	 * @return The newly created pdf document from the specified file, or null if its extension isn't supported.
	 * @throws PDFException Thrown if there is an error in while converting the file.
	 * @throws IOException 
	 */
	public static PdfDocument convertToPdf(File importFile, TextToPDFSettings textOverflowOption) throws PDFException, IOException {

		PdfDocument doc = null;
		// create the document through the factory, which setDocumentFactory can replace
		doc = documentFactory.createDocument();
		
		// name the document after the import file, with a .pdf extension
		String destFileName = FileDialogs.getFileName(importFile, false) + ".pdf"; //$NON-NLS-1$
		// The document starts empty, and the import call chosen below fills it.
		doc.open(new EmptyPDFSource(destFileName));
				
		// Get file extension
		String ext = getExtension(importFile); 
		// Lowercasing makes the match case-insensitive, so "SCAN.TIF" takes the TIFF branch.
		if(ext != null)
			ext = ext.toLowerCase();
		
		if (PdfUtil.isEqual(ext, "txt")) { //$NON-NLS-1$
    		// Convert text file.
    		if (textOverflowOption == null){
    			// When no settings are passed, default settings are created here.
    			textOverflowOption = new TextToPDFSettings();
    		}
    		
    		doc.importTextFile(importFile.getAbsolutePath(), textOverflowOption);
    	} else if (PdfUtil.isEqual(ext, "jpeg") || //$NON-NLS-1$
    			PdfUtil.isEqual(ext, "jpg") || PdfUtil.isEqual(ext, "jpe")) { //$NON-NLS-1$  //$NON-NLS-2$
   
    		// Convert jpeg image.
    		doc.importJpegFile(importFile.getAbsolutePath());        
    	} else if (PdfUtil.isEqual(ext, "tiff") ||  //$NON-NLS-1$
    			PdfUtil.isEqual(ext, "tif")) { //$NON-NLS-1$
   
    		// Convert tiff image.
    		doc.importTiffFile(importFile.getAbsolutePath());
    	} else if (PdfUtil.isEqual(ext, "png")) { //$NON-NLS-1$

    		// Convert png image.
    		doc.importPngFile(importFile.getAbsolutePath());
    	} else if (PdfUtil.isEqual(ext, "gif")) { //$NON-NLS-1$

    		// Convert gif image.
    		doc.importGifFile(importFile.getAbsolutePath(), 72);
    	} else {
      // Any extension not listed above, pdf included, returns null and drops the empty document
      // already opened.
      return null;
		}
		    
		return doc;
	}	
	
	/**
	 * Returns Array of strings of supported document formats
	 */
	public static String[] getFormatNames() {
		return formatNames;
	}
	
	/**
	 * Returns a list of extensions for this component.
	 */
	public static String[] getSupportedExtensions(){
		// Returns the internal array itself, so a caller's changes also change what
		// isSupportedExtension accepts.
		return supportedExtensions;
	}
	
	/**
	 * Sized baseFilterCount + 2, which is 8 slots: three fixed filters, the text filter, and room
	 * for four extraFilters entries; more would overflow the array.
	 */
	protected static FileFilter[] allFileFilters = new FileFilter[baseFilterCount + 2];
	/**
	 * Returns an array of all supported file filters for this importer.
	 */
	public static FileFilter[] getAllFileFilters() {

		// Refills the shared static array on each call and returns that same array, so all callers
		// see one array.
		allFileFilters[0] = primaryFilters[0];
		allFileFilters[1] = supportedFormatsFilter[0];
		allFileFilters[2] = secondaryFilters[0];

		for(int u = 0; u < textFilter.length; u++) {
			allFileFilters[u+3] = textFilter[u];
		}

		for (int i = 0; i < extraFilters.length; i++){
			// With one text filter, the extra filters start at index 4.
			allFileFilters[i + 3 + textFilter.length] = extraFilters[i]; 
		}	
		
		return allFileFilters;
	}
	
	/**
	 * Returns true if the specified extension is supported by this importer.
	 * @param extension string extension to check.
	 * @return true if the specified extension matches one of the supported extensions.
	 */
	public static boolean isSupportedExtension(String extension) {
		// Exact, case-sensitive comparison: "pdf" is accepted but "PDF" is not, and a null
		// argument throws NullPointerException.
		for (int i = 0; i < supportedExtensions.length; i++) {
			if (extension.equals(supportedExtensions[i]))
				return true;
		}
		return false;
	}
}
