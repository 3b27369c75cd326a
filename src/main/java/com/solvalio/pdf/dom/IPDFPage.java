/*
 * Declares what a loaded page offers: its PDF boxes and rotation, a display rectangle,
 * annotations, text extraction and search, and rendering to a Graphics2D, into a BufferedImage or
 * for printing.
 */
package com.solvalio.pdf.dom;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextSelection;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Vector;

/**
 * A page of a loaded document: its boxes and rotation, its text and annotations, and drawing it
 * on screen, into an image or on paper.
 */
public interface IPDFPage {

	public int getPageIndex();

	public int getPageRotation();

	/**
	 * The five page boxes are returned as Rectangle2D, separate from the display x, y, width and
	 * height.
	 */
	public Rectangle2D getMediaBox();

	public Rectangle2D getCropBox();

	public Rectangle2D getArtBox();

	public Rectangle2D getBleedBox();

	public Rectangle2D getTrimBox();

	public double getDisplayX();

	public double getDisplayY();

	public double getDisplayWidth();

	public double getDisplayHeight();

	public Vector getAnnotations() throws PDFException;

	public String getText() throws PDFException;

	public Vector findText(String searchText, boolean caseSensitive, boolean searchTextOnly) throws PDFException;

	public Vector findTextWithContext(String searchText, boolean caseSensitive, boolean searchTextOnly) throws PDFException;

	public TextSelection getTextInArea(Rectangle2D area) throws PDFException;

	public TextSelection getTextSelection(Rectangle2D selectionRect) throws PDFException;

	public TextSelection getTextWithCursors(Point2D startPoint, Point2D endPoint) throws PDFException;

	public BufferedImage getImage(int width, int height, boolean compact);

	/**
	 * Beside this overload sits one with a paintComments flag; printPage also takes the AWT
	 * PageFormat and the document's print settings.
	 */
	public void paintPage(Graphics2D g2d);

	public void paintPage(Graphics2D g2d, boolean paintComments);

	public void printPage(Graphics2D g2d, PageFormat pageFormat, PrintSettings printSettings);
}
