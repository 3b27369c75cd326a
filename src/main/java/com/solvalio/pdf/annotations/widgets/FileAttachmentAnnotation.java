/*
 * Keeps an icon name and a file specification dictionary for a file attachment annotation, and
 * reads and writes both through the annotation's PDF dictionary. attachFile reads a disk file and
 * builds an EmbeddedFile stream (with Size and ModDate), wraps it in the EF entry of a Filespec
 * and stores that under FS. updateAppearance reads Contents, Name and FS back from a loaded
 * dictionary, and writeDictionary puts Name and FS into a written one. The inner Embedded class
 * gives the attachments pane a live view of the same fileSpec through getFileStream, and paint
 * uses the stored appearance if there is one, else draws a clip.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.RenderContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

/**
 * A file attachment: a file embedded in the annotation's file specification (FS /EF /F), shown
 * as an icon (Name: PushPin, Paperclip, Graph, Tag).
 */
public class FileAttachmentAnnotation extends ContentAnnotation implements FileAttachment, IconAnnotation, FixedSizeAnnotation {
	/**
	 * Default icon; updateAppearance also falls back to it when the dictionary has no Name.
	 */
	private String iconName = "PushPin"; //$NON-NLS-1$
	/**
	 * Null until attachFile runs or a loaded FS entry is a dictionary; every reader below treats
	 * null as "no file".
	 */
	private PdfDictionary fileSpec;

	public FileAttachmentAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
		color = new java.awt.Color(0, 0, 0xff);
		setBounds(0, 0, 20, 24);
	}

	@Override
	public String getSubtype() {
		return "FileAttachment"; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public void setIconName(String name) {
		iconName = name;
		// Without a dictionary, only the field changes; writeDictionary puts Name in later.
		if (dictionary != null && name != null) {
			dictionary.put("Name", new PdfName(name)); //$NON-NLS-1$
		}
		markModified();
	}

	/**
	 * Embeds a file in the annotation.
	 */
	public void attachFile(File file) throws IOException {
		// The whole file is read into memory, and Size is its byte count.
		byte[] data = Files.readAllBytes(file.toPath());
		PdfStreamObject ef = new PdfStreamObject();
		ef.put("Type", new PdfName("EmbeddedFile")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfDictionary params = new PdfDictionary();
		params.put("Size", new PdfInteger(data.length)); //$NON-NLS-1$
		params.put("ModDate", new PdfEncoding(formatDate(new Date(file.lastModified())))); //$NON-NLS-1$
		ef.put("Params", params); //$NON-NLS-1$
		ef.setData(data);
		PdfDictionary efd = new PdfDictionary();
		efd.put("F", ef); //$NON-NLS-1$
		fileSpec = new PdfDictionary();
		fileSpec.put("Type", new PdfName("Filespec")); //$NON-NLS-1$ //$NON-NLS-2$
		// F and UF both get the plain file name; getFileName reads UF first.
		fileSpec.put("F", new PdfEncoding(file.getName())); //$NON-NLS-1$
		fileSpec.put("UF", new PdfEncoding(file.getName())); //$NON-NLS-1$
		fileSpec.put("EF", efd); //$NON-NLS-1$
		// Replaces any FS the annotation already had, so only one file is attached at a time.
		getDictionary().put("FS", fileSpec); //$NON-NLS-1$
		markModified();
	}

	public String getFileName() {
		try {
			if (fileSpec == null) {
				return null;
			}
			// UF wins over F, so a spec holding only F still yields a name.
			PdfObject n = fileSpec.get("UF"); //$NON-NLS-1$
			if (n == null) {
				n = fileSpec.get("F"); //$NON-NLS-1$
			}
			return n != null ? n.getText() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	private PdfStreamObject getFileStream() throws PDFException {
		if (fileSpec == null) {
			return null;
		}
		PdfDictionary ef = (PdfDictionary) fileSpec.get("EF"); //$NON-NLS-1$
		return ef != null ? (PdfStreamObject) ef.get("F") : null; //$NON-NLS-1$
	}

	/**
	 * Writes the embedded file's bytes to the file.
	 */
	public void saveFile(File file) throws PDFException, IOException {
		PdfStreamObject s = getFileStream();
		if (s == null) {
			throw new PDFException("No embedded file"); //$NON-NLS-1$
		}
		// The finally block closes the file even when the write throws; the bytes written are the
		// decoded data, with the stream's filters removed.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(s.getDecodedData());
		} finally {
			out.close();
		}
	}

	public IEmbeddedFile getEmbeddedFile() {
		// Each call makes a new view, and every view reads the current fileSpec, so a later
		// attachFile shows through it.
		return fileSpec == null ? null : new Embedded();
	}

	@Override
	protected void writeDictionary(PdfDictionary d) {
		super.writeDictionary(d);
		d.put("Name", new PdfName(iconName)); //$NON-NLS-1$
		if (fileSpec != null) {
			d.put("FS", fileSpec); //$NON-NLS-1$
		}
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		PdfObject c = dict.get("Contents"); //$NON-NLS-1$
		contents = c != null ? c.getText() : null;
		PdfObject n = dict.get("Name"); //$NON-NLS-1$
		iconName = n != null ? n.getStringValue() : "PushPin"; //$NON-NLS-1$
		PdfObject fs = dict.get("FS"); //$NON-NLS-1$
		// An FS that is not a dictionary leaves fileSpec null, so the annotation then reports no
		// embedded file.
		fileSpec = fs instanceof PdfDictionary ? (PdfDictionary) fs : null;
	}

	@Override
	public void paint(java.awt.Graphics g) {
		if (getAppearance() != null) {
			paintAppearance((java.awt.Graphics2D) g);
			return;
		}
		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
		g2.scale(scale, scale);
		g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color != null ? color : java.awt.Color.blue);
		g2.setStroke(new java.awt.BasicStroke(1.5f));
		// For the default 20 by 24 box, the clip's outline starts at (6, 2.4) and is 8 by 19.2
		// with corner arcs of 8; its inner line runs at x 10 from y 7.2 to 18.
		double w = rectangle.width, h = rectangle.height;
		// a paper clip
		g2.draw(new java.awt.geom.RoundRectangle2D.Double(w * 0.3, h * 0.1, w * 0.4, h * 0.8, w * 0.4, w * 0.4));
		g2.draw(new java.awt.geom.Line2D.Double(w * 0.5, h * 0.3, w * 0.5, h * 0.75));
		g2.dispose();
	}

	/**
	 * The embedded file of the annotation as the attachments pane sees it.
	 */
	private class Embedded implements IEmbeddedFile {
		public String getFileName() {
			return FileAttachmentAnnotation.this.getFileName();
		}

		public String getDescription() {
			return getContents();
		}

		public int getSize() {
			try {
				PdfStreamObject s = getFileStream();
				// Missing file or a read error both report a size of 0.
				return s != null ? s.getDecodedData().length : 0;
			} catch (PDFException e) {
				return 0;
			}
		}

		public Date getModifiedDate() {
			try {
				PdfStreamObject s = getFileStream();
				PdfDictionary p = s != null ? (PdfDictionary) s.get("Params") : null; //$NON-NLS-1$
				// Null when there is no stream, no Params or no ModDate; otherwise the text goes
				// through parseDate.
				return p != null && p.get("ModDate") != null ? parseDate(p.get("ModDate").getText()) : null; //$NON-NLS-1$ //$NON-NLS-2$
			} catch (PDFException e) {
				return null;
			}
		}

		public boolean exists() {
			try {
				return getFileStream() != null;
			} catch (PDFException e) {
				return false;
			}
		}

		public InputStream getInputStream() throws PDFException {
			PdfStreamObject s = getFileStream();
			if (s == null) {
				throw new PDFException("No embedded file"); //$NON-NLS-1$
			}
			// The whole decoded file is held in memory behind the stream.
			return new ByteArrayInputStream(s.getDecodedData());
		}

		public void saveFile(File file) throws PDFException, IOException {
			FileAttachmentAnnotation.this.saveFile(file);
		}
	}
}
