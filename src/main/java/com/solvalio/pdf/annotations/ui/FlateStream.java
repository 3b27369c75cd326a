/*
 * Wraps a PDF stream object and returns its Flate-decoded bytes, their length and the raw encoded
 * bytes. Decoding happens on the first request and is then cached. The length starts from the
 * "Size" entry of the stream's "Params" dictionary when present, and -1 otherwise. writeRawData
 * copies the undecoded stream data as is.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.util.FlateCodec;
import com.solvalio.pdf.util.PdfStreamBase;
import com.solvalio.pdf.util.PdfUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stream wrapper that decodes Flate-compressed data of a PDF stream object.
 */

public class FlateStream extends PdfStreamBase {

	private int decodedLength;
	private PdfStreamObject source;
	private byte[] decodedData;

	public FlateStream(PdfStreamObject imgStream) throws PDFException {
		source = imgStream;
		// -1 marks the length as not yet known; a null stream leaves it that way.
		decodedLength = -1;
		if(imgStream != null) {
			PdfDictionary params = (PdfDictionary) imgStream.get("Params");
			if ((params != null) && (params.get("Size") != null))
				decodedLength = PdfUtil.toInt(
						params.get("Size"));
		}

	}
	

	public int getDecodedLength() throws PDFException, IOException {
		if (decodedLength == -1) {
			// Decoding first can set the length in the fallback path of getDecodedData, which the
			// second check then sees.
			byte[] data = getDecodedData();
			if (decodedLength == -1) {
				InflaterInputStream is = new InflaterInputStream(new ByteArrayInputStream(source.getRawData()));
				
				byte[] buf = new byte[1024];
				int len = is.read(buf);
				int total = 0;
				while (len != -1) {
					total += len;
					len = is.read(buf);
				}
				decodedLength = total;
			}
		}
		return decodedLength;
	}

	public byte[] getDecodedData() throws PDFException, IOException {
		if(decodedData == null) {
			// A null source returns null and caches nothing, so later calls check again.
			if (source == null)
				return null;
			
			try {
				// If the stream's own decode throws PDFException, the raw bytes are inflated
				// directly with FlateCodec instead.
				decodedData = source.decode("FlateDecode");
			} catch (PDFException e) {
				byte[] encodedData = source.getRawData();
				decodedData = FlateCodec.decode(encodedData);
				decodedLength = decodedData.length;
			}
		}
		return decodedData;
	}

	public void writeRawData(OutputStream os) throws IOException {
		try {
			os.write(source.getRawData());
		} catch (PDFException e) {
			// The PDFException is rethrown as an IOException carrying only its message.
			throw new IOException(e.getMessage());
		}
	}

}
