/*
 * Describes a file carried inside a document and hands out its content either as a stream or
 * written to a file on disk.
 */
package com.solvalio.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A file embedded in a document.
 */
public interface IEmbeddedFile {

	public String getFileName();

	public String getDescription();

	public int getSize();

	public Date getModifiedDate();

	public boolean exists();

	public InputStream getInputStream() throws PDFException;

	public void saveFile(File file) throws PDFException, IOException;
}
