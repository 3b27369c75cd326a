/*
 * Reads and writes document properties in an Info dictionary, as strings or as PDF dates converted
 * with fromPdfDate and toPdfDate. Getters return null when there is no dictionary, no key or a
 * read error. Setters go through getWritableInfo, which creates and links an Info dictionary in
 * the trailer on the first change when a trailer was given.
 */
package com.solvalio.pdfViewer.document;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The document properties, read from and written to the trailer's Info dictionary. A writable
 * document creates the Info dictionary on the first change.
 */
public class DocumentInfoImpl implements DocumentInfo {

	private int pageCount;
	private PdfDictionary info;
	private PdfDictionary trailer;
	private PdfFile file;

	/**
	 * Properties of a document opened for reading; info may be null.
	 */
	public DocumentInfoImpl(int pageCount, PdfDictionary info, PdfDictionary catalog) {
		// The catalog is not kept. With no info, setters do nothing, since there is no trailer;
		// with info given, they change that dictionary in place.
		this.pageCount = pageCount;
		this.info = info;
	}

	/**
	 * Properties of a document that can be changed and saved.
	 */
	public DocumentInfoImpl(int pageCount, PdfDictionary trailer, PdfFile file) {
		this.pageCount = pageCount;
		this.trailer = trailer;
		this.file = file;
		// An unreadable or non-dictionary Info entry leaves info null, so the first setter creates
		// a fresh one.
		try {
			PdfObject obj = trailer.get("Info");
			if (obj instanceof PdfDictionary) {
				info = (PdfDictionary) obj;
			}
		} catch (PDFException e) {
			info = null;
		}
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * The stored value is turned into a string through getText.
	 */
	private String getString(String key) {
		if (info == null) {
			return null;
		}
		try {
			PdfObject obj = info.get(key);
			return obj != null ? obj.getText() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * A null value removes the key; other strings are stored as PdfEncoding.
	 */
	private void setString(String key, String value) {
		PdfDictionary dict = getWritableInfo();
		if (dict == null) {
			return;
		}
		if (value == null) {
			dict.remove(key);
		} else {
			dict.put(key, new PdfEncoding(value));
		}
	}

	/**
	 * Creates the dictionary at most once, and only when a trailer exists. With a PdfFile it is
	 * added as an object and the trailer stores what addObject returns; otherwise the dictionary
	 * goes in directly.
	 */
	private PdfDictionary getWritableInfo() {
		if (info == null && trailer != null) {
			info = new PdfDictionary();
			trailer.put("Info", file != null ? (PdfObject) file.addObject(info) : info);
		}
		return info;
	}

	@Override
	public String getTitle() {
		return getString("Title");
	}

	@Override
	public void setTitle(String title) {
		setString("Title", title);
	}

	@Override
	public String getAuthor() {
		return getString("Author");
	}

	@Override
	public void setAuthor(String author) {
		setString("Author", author);
	}

	@Override
	public String getSubject() {
		return getString("Subject");
	}

	@Override
	public void setSubject(String subject) {
		setString("Subject", subject);
	}

	@Override
	public String getKeywords() {
		return getString("Keywords");
	}

	@Override
	public void setKeywords(String keywords) {
		setString("Keywords", keywords);
	}

	@Override
	public String getCreator() {
		return getString("Creator");
	}

	@Override
	public void setCreator(String creator) {
		setString("Creator", creator);
	}

	@Override
	public String getProducer() {
		return getString("Producer");
	}

	@Override
	public void setProducer(String producer) {
		setString("Producer", producer);
	}

	@Override
	public Date getCreationDate() {
		return fromPdfDate(getString("CreationDate"));
	}

	@Override
	public void setCreationDate(Date date) {
		setString("CreationDate", toPdfDate(date));
	}

	@Override
	public Date getModifiedDate() {
		return fromPdfDate(getString("ModDate"));
	}

	@Override
	public void setModifiedDate(Date date) {
		setString("ModDate", toPdfDate(date));
	}

	/**
	 * Reads a PDF date, D:YYYYMMDDHHmmSSOHH'mm' where every part after the year may be missing.
	 * Returns null if the text is no date.
	 */
	public static Date fromPdfDate(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.startsWith("D:")) {
			s = s.substring(2);
		}
		// Needs at least a four-character year after the optional D: prefix.
		if (s.length() < 4) {
			return null;
		}
		try {
			// Month and day default to 1, the other fields to 0. Fields are filled in order: year,
			// month, day, hour, minute, second.
			int[] f = { 0, 1, 1, 0, 0, 0 };
			int[] len = { 4, 2, 2, 2, 2, 2 };
			int pos = 0;
			// Stops at the first field that is too short or does not start with a digit, so a text
			// holding only a year gives January 1 at 00:00. A field like 1x throws
			// NumberFormatException and yields null.
			for (int i = 0; i < f.length && pos + len[i] <= s.length() && Character.isDigit(s.charAt(pos)); i++) {
				f[i] = Integer.parseInt(s.substring(pos, pos + len[i]));
				pos += len[i];
			}
			// Without a sign after the fields, the time is read as UTC, so a trailing Z or other
			// text is ignored.
			TimeZone tz = TimeZone.getTimeZone("UTC");
			if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
				// Apostrophes are dropped, so +05'30' becomes 0530, an offset of (5*60+30)*60000 =
				// 19800000 ms, negated for a minus sign.
				String rest = s.substring(pos + 1).replace("'", "");
				int hh = rest.length() >= 2 ? Integer.parseInt(rest.substring(0, 2)) : 0;
				int mm = rest.length() >= 4 ? Integer.parseInt(rest.substring(2, 4)) : 0;
				int offset = (hh * 60 + mm) * 60000;
				tz = new java.util.SimpleTimeZone(s.charAt(pos) == '-' ? -offset : offset, "PDF");
			}
			Calendar cal = new GregorianCalendar(tz);
			cal.clear();
			// Calendar months are zero-based. The fields are not range-checked; the default
			// lenient calendar rolls over out-of-range values.
			cal.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
			return cal.getTime();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Writes a date in the PDF form, in the local time zone.
	 */
	public static String toPdfDate(Date date) {
		if (date == null) {
			return null;
		}
		// Uses the default time zone; the offset includes daylight saving at that instant.
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		// A zero offset is written as Z alone. Example: an offset of -330 minutes gives -05'30'.
		char sign = offset < 0 ? '-' : (offset > 0 ? '+' : 'Z');
		offset = Math.abs(offset) / 60000;
		StringBuffer sb = new StringBuffer("D:");
		sb.append(String.format("%04d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		sb.append(sign);
		if (sign != 'Z') {
			sb.append(String.format("%02d'%02d'", offset / 60, offset % 60));
		}
		return sb.toString();
	}
}
