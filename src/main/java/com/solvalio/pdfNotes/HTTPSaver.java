/*
 * Saves by uploading the document through FileUploadPOST to a URL fixed at construction, with a
 * wait cursor during the upload and a confirmation dialog on success.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdfNotes.upload.FileUploadPOST2;

import java.awt.Cursor;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Save the PDF via an HTTP post.
 */
public class HTTPSaver implements IPDFSaver {
	
	/**
	 * Address the document is posted to.
	 */
	private URL url;

	/**
	 * Constructor.
	 * @param url address the document is posted to
	 */
	public HTTPSaver(URL url){
		this.url = url;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.pdfNotes.IPDFSaver#save(com.solvalio.pdfNotes.PDFNotesBean, java.lang.String, java.io.File)
	 */
	@Override
	public boolean save(PDFNotesBean bean, String fileName, File format){
		// The finally block restores the default cursor whether the upload returns or throws.
		bean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// The format argument is not used; only the bean, the file name and the URL are passed
			// on.
			boolean bOK = new FileUploadPOST2().upload(bean, fileName, url);
			if (bOK){
				// Shown only on success; a false result returns without any message.
				JOptionPane.showMessageDialog(bean, "The PDF document has been saved to the server.");
			}
			return bOK;
			
		} finally {
			bean.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	
}
