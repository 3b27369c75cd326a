package com.solvalio.pdfNotes.upload;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class uses the POST HTTP function to submit form data to the destination server.
 * It uses "multipart/form-data" encoding to allow sending files AND parameters in one request.
 * This is a standard form encoding technique used by many web servers (PHP for example).
 *
 */
public class FileUploadPOST2 {

	// Multipart form data boundary.
	private String boundary = new StringBuffer("*****").append(randomBoundary()).toString();
	/**
	 * Each part starts with prefix+boundary; the final delimiter also adds the prefix after the
	 * boundary to mark the end of the body.
	 */
	private String boundaryPrefix = "--";

	// Parameters map (save URL query variables map)
	private HashMap params = new HashMap();

	
	/**
	 * Sends the POST request to the server in a multipart/form-data encoding.
	 * Returns a boolean based on whether submission was successful or not.
	 * @param bean
	 * @param docName
	 * @param dest
	 * @return
	 */
	@SuppressWarnings( { "unchecked" })
	public boolean upload(PDFNotesBean bean, String docName, URL dest) {

		final String crlf = "\r\n";

		// Hold the response code from the server
		int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
		// This stays null when the URL or the document save fails before the connection opens,
		// which the check after the first try relies on.
		HttpURLConnection con = null;
		StringBuffer textResponse = null;

		DataOutputStream outStream = null;
		// Buffered input reader.
		BufferedReader in = null;

		try {
			// Parse query from URL
			params = parseQuery(dest);

			// Get the PDF Item and Save the Document
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// The whole document is saved into memory before any connection opens, so a save
			// failure leaves con null and the method returns false without contacting the server.
			bean.saveDocument(byteOut);
			byte [] pdfData = byteOut.toByteArray();

			String key, val;

			// Summon a new Connection to the Destination URL
			con = (HttpURLConnection) dest.openConnection();

			// specify HttpURLConnection specific features
			con.setDoInput(true);	// we want to get the server's answer back
			con.setDoOutput(true);	// we want to write the request body

			// Disable using the caches since it is not good for this type of request.
			con.setUseCaches(false);

			//Request POST method ...
			con.setRequestMethod("POST");

			// Set Connection and Content-Type to multipart/form-data ...
			con.setRequestProperty("Connection", "Keep-Alive");
			// The header carries the bare boundary; every delimiter line in the body adds the "--"
			// prefix to it.
			con.setRequestProperty("Content-Type", new StringBuffer("multipart/form-data;boundary=").append(boundary).toString());

			// Get the Output Stream for writing out to the server ...
			outStream = new DataOutputStream(con.getOutputStream());

			// 1st Add the parameters to the request as parameters ...
			String paramOut, valOut;
			Iterator keyIt = params.keySet().iterator();
			while(keyIt.hasNext()) {
				key = (String)keyIt.next();
				val = (String)params.get(key);
				paramOut = key;
				valOut = val;

				// Write out the part for this paramater ...
				outStream.write(formPart(paramOut, valOut).toString().getBytes("UTF-8"));
				logMessage(new StringBuffer("Wrote Parameter Key: ").append(key).toString());
				logMessage(new StringBuffer("Wrote Parameter Value: ").append(val).toString());
			}

			// Write out the boundary and the header of the part that holds the file
			outStream.writeBytes(new StringBuffer(boundaryPrefix).append(boundary).append(crlf).toString());
			// The file part is always sent under the field name "upload", and docName is written
			// into the header as given.
			outStream.write(new StringBuffer().append("Content-Disposition: form-data; name=\"").append("upload")
					.append("\"; filename=\"").append(docName).append("\"").append(crlf).toString().getBytes("UTF-8"));

			// Blank line ends the part headers
			outStream.writeBytes(crlf);

			outStream.write(pdfData);

			logMessage("Wrote PDF content to the server.");

			// Place a new line after the data.
			outStream.writeBytes(crlf);

			// Closing the Writing of the multipart form data
			outStream.writeBytes(new StringBuffer(boundaryPrefix).append(boundary).append(boundaryPrefix).append(crlf).toString());

			// Flush the output stream - the request should be complete at this point.
			outStream.flush();
			// The body must be complete and closed before getInputStream, which sends the request
			// and waits for the reply.
			outStream.close();
			logMessage("Finished and Closed Writing of File!");
		} catch (MalformedURLException e) {
			logMessage(new StringBuffer("Upload - MalformedURL: ").append(e).toString());
		} catch (IOException e) {
			logMessage(new StringBuffer("Upload - IOException: ").append(e).toString());
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException ce) {
				}
			}
		} catch (PDFException e) {
			logMessage(new StringBuffer("Upload - PDFException: ").append(e).toString());
		}

		// No connection was opened, so there is no response to read
		if (con == null)
			return false;

		// This also runs when writing failed after the connection opened; any IOException here
		// makes the method return false.
		try {
			//	Now read the input from the server ...
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			// Get the Response code from the server.
			responseCode = con.getResponseCode();
			logMessage(new StringBuffer("Read Input Stream - Response Code: ").append(responseCode).toString());

			// Instaniate the textResponse variable.
			textResponse = new StringBuffer();
			String line;
			// Each response line is logged on its own, and the buffer is cleared after each line,
			// so no full response text is kept.
			while ((line = in.readLine()) != null) {
				textResponse.append(line);
				logMessage(new StringBuffer("Server text response is: ").append(textResponse).toString());
				logMessage("");
				textResponse = new StringBuffer();
			}
			logMessage("Finished reading Input Stream.");

			// Close the Reader
			in.close();
			logMessage("Input Stream Closed - DONE!");
		} catch (IOException e) {
			logMessage(new StringBuffer("IO Exception Reading Server Response: ").append(e).toString());
			if (in != null) {
				try {
					in.close();
				} catch (IOException ce) {
				}
			}
			return false;
		}

		// Return true if the Server responded with < 400
		if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
			return true;
		else
			return false;
	}

	/**
	 * Method creates a string for a multipart form set of key/values.
	 */
	private final StringBuffer formPart(String key, String value) {
		// The part is laid out as the delimiter line, the Content-Disposition and
		// Content-Transfer-Encoding headers, a blank line, then the value followed by CRLF.
		return (new StringBuffer())

		.append(new StringBuffer(boundaryPrefix).append(boundary).toString()).append("\r\n").append("Content-Disposition: form-data; name=\"").append(key).append(
		"\"\r\nContent-Transfer-Encoding: 8bit\r\n\r\n").append(value).append("\r\n");
	}

	/**
	 * Parses the save URL query 
	 * 
	 * Returns a hash table of the parameters and their values from the query string.
	 */
	private HashMap parseQuery(URL url)
	{
		logMessage(new StringBuffer("Save URL Query: ").append(url.getQuery()).toString());
		HashMap hash = new HashMap();

		// Pairs are split on "&" and then "="; a pair with no "=" maps to an empty value, "a=b=c"
		// keeps only "b", and a repeated key keeps its last value.
		String[] kvPairs = url.getQuery() == null ? new String[0] : url.getQuery().split("&"); // a URL without a query has none
		String key = "";
		String val = "";
		String[] keyval;
		for(int i = 0; i < kvPairs.length; i++)
		{
			try {
				key = "";
				val = "";
				keyval = kvPairs[i].split("=");
				if(keyval.length > 0) {
					key = keyval[0];
					if(keyval.length > 1)
						val = keyval[1];
					// Only the value is URL-decoded, so "%20" and "+" in a value become spaces;
					// keys are used exactly as they appear in the query.
					val = URLDecoder.decode(val, "UTF-8");
					hash.put(key, val);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		return hash;
	}

	/**
	 * Returns a random boundary based on numbers and aphabetical characters.
	 * @return boundary string
	 */
	private final String randomBoundary() {
		// The boundary is "*****" plus 11 random lowercase letters and digits, making 16
		// characters in all.
		StringBuffer randBound = new StringBuffer(11);
		String chars = "1234567890abcdefghijklmnopqrstuvwxyz";
		for(int i = 0; i < 11; i++) {
			randBound.append(chars.charAt((int)(Math.random() * chars.length())));
		}
		return randBound.toString();
	}

	/**
	 * Log a String message to the console.
	 * @param message
	 */
	private void logMessage(String message) {
		System.out.println(message);
	}
}
