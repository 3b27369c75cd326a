/*
 * A page used as a stamp-editing canvas. When painted, it draws a fixed-pixel checkerboard, then
 * an optional background fill whose alpha comes from the transparency setting, then the page
 * contents on top. The background color, transparency and units are plain state kept for the stamp
 * file code, which writes them out and reads them back. setPageSize keeps the media box, crop box
 * and page dictionary in step.
 */
package com.solvalio.pdfNotes.stamp;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

public class StampPage extends PdfPage {

    /**
     * Page and view's drawing color;
     */
    private Color backgroundColor = null;
    
    /**
     * Background transparency between 0 and 100.
     */
    private int transparency = 0;
    
    /**
     * User unit/units
     */
    private String units = null;
    

    /**
     * Creates a stamp page of the given size.
     */
    public StampPage(PdfDocument inDocument, double inWidth, double inHeight) throws PDFException {
        super(inDocument, inWidth, inHeight);
    }

    /**
     * Set the page size.
     *         
     * @param w
     * @param h 
     */
    public void setPageSize(double w, double h) {
    	// Both boxes start at the origin, so the width and height are also the x1 and y1 corners.
    	mediaBox = new Rectangle2D.Double(0, 0, w, h);
    	cropBox = new Rectangle2D.Double(0, 0, w, h);
    	
    	PdfArray mediaBoxMValue = new PdfArray();    	
    	// The int casts truncate: a width of 100.7 is written to the MediaBox entry as 100, while
    	// the mediaBox field keeps 100.7.
    	mediaBoxMValue.add(new PdfInteger((int) mediaBox.getX())); // x0
    	mediaBoxMValue.add(new PdfInteger((int) mediaBox.getY())); // y0
    	mediaBoxMValue.add(new PdfInteger((int) mediaBox.getWidth())); // x1
    	mediaBoxMValue.add(new PdfInteger((int) mediaBox.getHeight())); // y1

    	pageDict.put("MediaBox", mediaBoxMValue);
    	
    	// A crop box failure is swallowed, and the trace is printed only when debug logging is on;
    	// the media box is already set either way.
    	try {
			setCropBox(cropBox);
		} catch (PDFException e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Paint a checkered pattern, then the background color over it if one is set.
     * Paint annotations graphics over background
     * 
     * @param g
     */
    @Override
    public void paintPage(Graphics2D g) {
        // Rounding up covers a partial last pixel, e.g. a display width of 100.2 gives 101.
        int pageCWidth = (int) Math.ceil(getDisplayWidth());
        int pageCHeight = (int) Math.ceil(getDisplayHeight());

        // The clip also trims checker squares that run past the page edge.
        g.clipRect(0, 0, pageCWidth, pageCHeight);
        paintCheckerboard(g, pageCWidth, pageCHeight);
        
        if (backgroundColor != null)
        {
	        g.setColor(backgroundColor);
	        Composite oldComposite = g.getComposite();
	        if (transparency > 0) 
	        {
	        	// The alpha comes from the clamped transparency, e.g. 25 gives SRC_OVER at 0.75.
	        	g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float)(100-transparency))/100f));
	        }
	        // The extra unit on each side covers the fractional edge left by rounding.
	        g.fill(new Rectangle2D.Double(0, 0,
	        		getDisplayWidth() + 1, getDisplayHeight() + 1));
	        g.setComposite(oldComposite);
        }
        // The canvas was drawn from (0,0); shifting by the display origin lines the contents up
        // with it.
        g.translate(-getDisplayX(), -getDisplayY());

        ContentStreamWriter csw = new ContentStreamWriter(g);
        paintPageContents(csw);
    }

    /**
     * Paint checkered pattern.  
     * 
     * @param cg
     * @param pageCWidth
     * @param pageCHeight
     */
    private void paintCheckerboard(Graphics2D cg, int pageCWidth, int pageCHeight) {
        cg.setColor(Color.white);

        cg.fillRect(0, 0, pageCWidth, pageCHeight);

        // square size in device pixels, the same at every zoom level
        int squareSize = 8;
        // convert square size to user space so rectangle squares stay the same size and doesn't variate in size
        Rectangle2D sq = new Rectangle2D.Double(0, 0, squareSize, squareSize);

        // Maps an 8 by 8 device square back through the current transform to get its user-space
        // size. At 200% zoom it becomes 4 by 4 units, so it still covers 8 pixels on screen. If
        // the transform cannot be inverted, the square stays 8 units.
        try {
            AffineTransform at = cg.getTransform();
            AffineTransform inv = at.createInverse();
            sq = inv.createTransformedShape(sq).getBounds2D();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }

        int h = 0;
        int w = 0;
        double y = 0;

        // Walks columns w and rows h and fills a square only where their parity matches, giving
        // gray squares on white in a diagonal pattern. Positions are recomputed as index times
        // square size, so gaps do not build up.
        for (double x = 0; x < pageCWidth; x = w * sq.getWidth()) {
            while (y < pageCHeight) {
                y = h * sq.getHeight();
                if (h % 2 == w % 2)
                {
                    cg.setColor(Color.lightGray);
                    // Reuses sq as the fill shape; only its origin changes, and its size stays as
                    // computed.
                    sq.setRect(x, y, sq.getWidth(), sq.getHeight());
                    cg.fill(sq);
                }
                ++h;
            }

            h = 0;
            y = 0;
            ++w;
        }
    }

	/**
	 * @return the backgroundColor
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the transparency
	 */
	public int getTransparency() {
		return transparency;
	}

	/**
	 * @param transparency the transparency to set
	 */
	public void setTransparency(int transparency) {
		// Clamps into 0..100, e.g. 150 is stored as 100 and -5 as 0.
		if (transparency < 0)
			transparency = 0;
		if (transparency > 100)
			transparency = 100;
		this.transparency = transparency;
	}

	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}
}
