/*
 * Runs OCR on its own thread over a list of 1-based page numbers and reports to an
 * OcrProgressDialog. For each page it skips pages that already hold invisible text, gets OCR text
 * from TessJNI, and then adds that text to the page on the event thread while the worker waits.
 * The dialog's stop button sets a cancel flag that is checked before and after each OCR call; once
 * the run is over, the same button closes the dialog. Any failure ends the whole run and is shown
 * in an error box.
 */
package com.solvalio.pdfNotes.ocr;

import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.ocr.OCRException;
import com.solvalio.ocr.TessJNI;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.render.text.TextObject;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OcrWorker extends Thread {
	private boolean cancelled = false;
	private String language;
	private PdfDocument document;
	private OcrProgressDialog progressDialog;
	private Vector pages;
	private String fileName;
	
	private boolean running = false;
	
	public Layer layer;
	
	private static final int DPI=300;

	public OcrWorker(PdfDocument document, OcrProgressDialog progressDialog, Vector pages, String language, String fileName) {
		this.language = language;
		this.document = document;
		this.progressDialog = progressDialog; 
		this.pages = pages;
		this.fileName = fileName;
		
		// While running, stop only raises the flag, so the current page's OCR call finishes first.
		// Otherwise, for example after completion when the button reads OK, it closes the dialog.
		progressDialog.getStopButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				if (running) {
					cancelled = true;
					progressDialog.appendLog("Stopping..."); //$NON-NLS-1$
				} else {					
					progressDialog.dispose();
				}
			}
		});
	}

	@Override
	public void run() {
		running = true;
		
		try {
			int max = pages.size();
			
			TessJNI tessJNI = new TessJNI();

			progressDialog.setProgress(0);
			progressDialog.appendLog(MessageFormat.format(Resources.translator.getString("StartingOCR"), fileName) + "..."); //$NON-NLS-1$
			progressDialog.appendLog(Resources.translator.getString("Language") + " - " + OcrLanguages.getLanguageName(language));		 //$NON-NLS-1$ //$NON-NLS-2$
			
			int progressivePage;
			int firstPage;
			// Each page counts as two steps, and step*200/totalSteps reduces to a percentage; for
			// example, page index 1 of 4 gives 1*200/8 = 25.
			int totalSteps = max * 2;
			for(progressivePage = 0; progressivePage<pages.size(); progressivePage++ ){
				if (cancelled) {
					break;
				}
				firstPage = ((Integer)pages.get(progressivePage)).intValue();
				
				progressDialog.appendLog("Processing page " + firstPage + " (pages " + (progressivePage + 1) + " of " + max + ") ..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				progressDialog.setProgress(progressivePage * 200 / totalSteps);
				
				// Page numbers are 1-based, while getPageObject takes a zero-based index.
				Page page = document.getPageObject((int)firstPage-1);
				
				// A page that already carries a render-mode-3 text layer is left alone so it does
				// not get a second one.
				if (hasInvisibleText(page)) {
					progressDialog.appendLog("Page " + firstPage + " contains invisible text... not processed"); //$NON-NLS-1$ //$NON-NLS-2$
					progressDialog.setProgress((progressivePage+1) * 200 / totalSteps);
					continue;
				}

				final String hocrText = tessJNI.performOCR(language, page, DPI);
			
				progressDialog.setProgress((progressivePage * 2 + 1) * 100 / totalSteps);
				
				// This check runs again because stop may be pressed while OCR runs, and in that
				// case the text just read is not added.
				if (cancelled) {
					break;
				}
				
				try{
				 // invokeAndWait runs addOcrText on the event dispatch thread and holds the worker
				 // until it finishes, so pages change one at a time. The PDFException is wrapped
				 // because Runnable.run cannot throw it.
				 SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								try {
									page.addOcrText(hocrText, false);
								} catch (PDFException e) {
									throw new RuntimeException (e);
								}
							}
						});
				}catch(Throwable t){
					if(t.getCause() != null && t.getCause().getCause() instanceof PDFException){
						t = t.getCause().getCause();
						throw (PDFException)t;
					}else{
						throw new PDFException(t.getMessage(), t);
					}
				} 
				progressDialog.setProgress((progressivePage+1) * 200 / totalSteps);
			}
			progressDialog.setSucceeded(true);

		} catch (OCRException e) {
			e.printStackTrace();
			showError("Error on OCR: ", e);
		} catch (Throwable e) {
			e.printStackTrace();
			showError("Error on OCR: ", e);
		} finally {
			// Clearing running first makes a later press of stop close the dialog. The dialog
			// stays open with an OK button only when the run was not cancelled and every page was
			// processed.
			running = false;
			
			if (cancelled || !progressDialog.isSucceeded()) {
				progressDialog.dispose();
			} else {
				progressDialog.appendLog("OCR complete");
				progressDialog.getStopButton().setText("OK");
			}		
		}

	}

	/**
	 * Find if a page contains invisible text already
	 * @param page The page to look at
	 * @return True iff the page has invisible text already
	 * @throws PDFException
	 */
	private boolean hasInvisibleText(Page page) throws PDFException {
		// Returns on the first TextObject whose render mode is 3, which PDF defines as text
		// neither filled nor stroked; other content objects are ignored.
		Vector objects = page.getContentObjects();
		
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof TextObject) {
				if (((TextObject)(objects.get(i))).getRenderMode() == 3) { // Render mode 3: Invisible
					return true;
				}
			}
		}
	
		return false;
	}
	
	/**
	 * Display an error 
	 * 
	 * @param preMsg Prefix for the error message
	 * @param t The error to show
	 */
	public void showError (final String preMsg, final Throwable t) {
		// The box must be shown on the event dispatch thread, so it is shown directly there and
		// otherwise waits for the same code to run there. A permission error gets its own title
		// and a password hint and drops preMsg. Failures while showing are discarded.
		if (SwingUtilities.isEventDispatchThread()) {
			if (t instanceof PDFPermissionException) {
				JOptionPane.showMessageDialog(progressDialog, PdfUtil.formatMessage(t.getMessage()) + '\n' + Messages.translator.getString("PermissionWarningPassword"), Messages.translator.getString("PermissionError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else {
				JOptionPane.showMessageDialog(progressDialog, PdfUtil.formatMessage(preMsg) + '\n' + PdfUtil.formatMessage(t.getMessage()), Messages.translator.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {	
						if (t instanceof PDFPermissionException) {
							JOptionPane.showMessageDialog(progressDialog, PdfUtil.formatMessage(t.getMessage()) + '\n' + Messages.translator.getString("PermissionWarningPassword"), Messages.translator.getString("PermissionError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						} else {
							JOptionPane.showMessageDialog(progressDialog, PdfUtil.formatMessage(preMsg) + '\n' + PdfUtil.formatMessage(t.getMessage()), Messages.translator.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ 
						}	
					}  
				});
			} catch (Throwable t2) {			
			}
		}
	}

}
