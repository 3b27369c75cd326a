package com.solvalio.pdfViewer.actions;

/**
 * Sends submitted form data by e-mail when a submit action's URL is a mailto: link.
 */
public interface ISubmitActionEmailHandler {

	/**
	 * Mails the data as an attachment with the given file name and MIME type.
	 */
	public void sendEmail(String address, String subject, byte[] data, String fileName, String mimeType) throws Exception;
}
