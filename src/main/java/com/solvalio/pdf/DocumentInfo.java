/*
 * Read and write access to a document's descriptive Info entries, with text entries as strings and
 * the two timestamps as dates, one getter and setter per entry.
 */
package com.solvalio.pdf;

import java.util.Date;

/**
 * The document's properties: the entries of its Info dictionary and its page count.
 */
public interface DocumentInfo {

	/**
	 * Has no setter, unlike every other property here, so it can only be read through this
	 * interface.
	 */
	public int getPageCount();

	public String getTitle();

	public void setTitle(String title);

	public String getAuthor();

	public void setAuthor(String author);

	public String getSubject();

	public void setSubject(String subject);

	public String getKeywords();

	public void setKeywords(String keywords);

	public String getCreator();

	public void setCreator(String creator);

	public String getProducer();

	public void setProducer(String producer);

	public Date getCreationDate();

	public void setCreationDate(Date date);

	public Date getModifiedDate();

	public void setModifiedDate(Date date);
}
