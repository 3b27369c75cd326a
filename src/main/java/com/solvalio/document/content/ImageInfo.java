package com.solvalio.document.content;

import com.solvalio.pdf.objects.PdfReference;

/**
 * An image placed on a page: its resource name, size in pixels and object.
 */
public class ImageInfo {
	public String name;
	public int width;
	public int height;
	public PdfReference reference;
}
