/*
 * Reads and writes stamp files. A stamp file is a zip with an "annots" entry holding the stamp's
 * annotations as FDF and a "stamp" entry holding properties: size, units, background color and
 * transparency. exportStamp writes both entries from a stamp page. loadStamp rebuilds an editable
 * one-page document from them. importFdf flattens them into a single stamp annotation: it paints
 * the background and then each annotation's normal appearance into one form XObject, which becomes
 * the stamp's normal appearance.
 */
package com.solvalio.pdfNotes.stamp;

import com.solvalio.xml.AnnotationType;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.document.content.AnnotationUpdater;
import com.solvalio.document.content.ContentStream;
import com.solvalio.document.content.ExtGState;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.StampAnnotation;
import com.solvalio.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.RectangleUtil;
import com.solvalio.pdf.util.TextSubstitution;
import com.solvalio.pdf.xref.PdfLexer;
import com.solvalio.pdf.xref.CrossRefTable;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class StampFiles {
	/**
	 * Entry names inside the zip; exportStamp, loadStamp and importFdf must agree on them.
	 */
	public static final String ANNOTS_ENTRY = "annots";
	public static final String STAMP_ENTRY = "stamp";
	
	/**
	 * Property keys inside the "stamp" entry.
	 */
	private static final String WIDTH_KEY = "width";
	private static final String HEIGHT_KEY = "height";
	private static final String UNITS_KEY = "units";
	private static final String BACKGROUND_KEY = "background";
	private static final String TRANSPARENCY_KEY = "transparency";
	
	/**
	 * Read a stamp file and return a StampAnnotation, with an appearance stream that contains the actual Stamp graphics.
	 * @param fileName - String, filename of stamp file
	 * @param params - Hashtable of replacement strings
	 * @param ec - ElementContext context
	 * @return StampAnnotation
	 * @throws PDFException
	 */
	public static StampAnnotation importFdf(String fileName, Hashtable params,
			ElementContext ec) throws PDFException {
		CrossRefTable parser = null;
		StampAnnotation stampAnnot = null;
		try {
			ZipFile zfile = new ZipFile(fileName);
			InputStream in = zfile.getInputStream(zfile.getEntry(STAMP_ENTRY));
			AnnotationType info = new AnnotationType();
			// Size comes from the properties entry; it sets the stamp rectangle, the XObject box
			// and the page height passed to each annotation.
			info.load(in);
			
			double width = info.getDouble(WIDTH_KEY);
			double height = info.getDouble(HEIGHT_KEY);
			
			in = zfile.getInputStream(zfile.getEntry(ANNOTS_ENTRY));
			parser = new CrossRefTable(in);
			// A missing trailer means the FDF could not be parsed and is reported as a
			// PDFException.
			PdfDictionary trailer = parser.readTrailer();
			
			if (trailer == null)
				throw new PDFException("Unable to parse document");

			zfile.close();

			PdfDictionary catalogue = (PdfDictionary)trailer.get("Root");
			// The FDF data lives under the catalog's FDF key; without it the file is rejected.
			PdfDictionary fdfDict = (PdfDictionary)catalogue.get("FDF");

			if (fdfDict == null)
				throw new PDFException("Invalid FDF File");
			
			stampAnnot = new StampAnnotation(height, ec);
			stampAnnot.setRectangle(0, 0, width, height);
                                                           
			// Every later step appends to this one stream, which ends up as the stamp's normal
			// appearance.
			ContentStream xobj = createFormXObject(width, height);
			AppearanceContext tempContext = ec.createAppearanceContext((AppearanceContext) null, (PdfDictionary) null);
			// One resource dictionary is shared by the background and all merged appearances, so
			// their names must not collide.
			PdfDictionary resources = tempContext.getResources(xobj, true);
			
			// paint background color
			if (info.getValue(BACKGROUND_KEY) != null)
			{
				// The stored value is the packed RGB int written by exportStamp.
				Color backgroundColor = new Color(info.getInt(BACKGROUND_KEY));
				xobj.saveGraphicsState();
				
				if (info.getValue(TRANSPARENCY_KEY) != null)
				{
					// Stored transparency becomes opacity, e.g. 25 gives 0.75; the same value is
					// passed as both of the first two ExtGState arguments.
					double transparency = (100.0 - info.getInt(TRANSPARENCY_KEY)) / 100.0;
					
					ExtGState gstate = new ExtGState(transparency, transparency, null);
					PdfDictionary extGState = new PdfDictionary();
					extGState.putIndirect("GS1", gstate);
					// A transparency group dictionary (DeviceRGB) on the XObject goes with the GS1
					// alpha.
					PdfDictionary group = new PdfDictionary();
					group.put("Type", new PdfName("Group"));
					group.put("S", new PdfName("Transparency"));
					group.put("CS", new PdfName("DeviceRGB"));
	
					xobj.put("Group", group);
					resources.put("ExtGState", extGState);
					tempContext.setResources(resources);
					// The gs operator applies GS1 before the fill, inside the saved state.
					xobj.append("/GS1 gs\n");
				}
				
				// PDF rg takes 0..1 components, e.g. red 255 becomes 1.0 and 0 stays 0.0.
				xobj.append(backgroundColor.getRed() / 255.0 + " " + 
						backgroundColor.getGreen() / 255.0 + " " + 
						backgroundColor.getBlue() / 255.0 + " rg\n");
				// Fills a rectangle the size of the stamp, from the origin to width and height.
				xobj.append("0.0" + " 0.0 " + width + " "
						+ height + " re\n");
				xobj.append("f\n");
				// Restoring the state keeps the background color and alpha from reaching the
				// annotation appearances drawn after it.
				xobj.restoreGraphicsState();
			}

			PdfArray annotsArray = (PdfArray)fdfDict.get("Annots");
			
			if (annotsArray != null && annotsArray.size() > 0)
			{
				for (int i = 0; i < annotsArray.size(); ++i)
				{
					// read annot dicts
					PdfDictionary annotDict = (PdfDictionary)annotsArray.get(i);
					Annotation2 annot = Annotation2.create(annotDict, ec, null, height);
					PdfDictionary dict = annotDict;
					
					// Only text annotations get placeholder substitution; other types keep their
					// stored appearance.
					if (annot instanceof TextAnnotation)
					{
						// text annotation, process text replacement and generate a new appearance stream
						String text = annot.getContents();
						// Empty contents skip substitution and keep the existing appearance.
						if (!PdfUtil.isEmpty((Object) text))
						{
							text = TextSubstitution.substitute(text, params);
							
							((TextAnnotation)annot).setContents(text);
							
							PdfDocument dummyDocument = new PdfDocument();
							
							// Regenerates the appearance for the substituted text; a throwaway
							// document is supplied for the update.
							AnnotationUpdater.update(parser, annot, dummyDocument);
							
							// re-grab dictionary, possibly over-ridden
							dict = annot.getDictionary();
						}
					}
					
					// a kind drawn from its entries (a square, a text box) writes its appearance
					if (annot != null && dict.get("AP") == null)
						AnnotationUpdater.update(parser, annot, null);

					Rectangle2D annotRect = null;
					// process appearance dict
					PdfDictionary apDict = (PdfDictionary)dict.get("AP");
					// Annotations without an AP dictionary add nothing to the stamp.
					if (apDict != null)
					{
						annotRect = RectangleUtil.toRectangle((PdfArray)dict.get("Rect"));
						// Only a translation of the appearance's box onto the Rect is applied,
						// placing each appearance at its annotation's position inside the stamp.
						AffineTransform at = AffineTransform.getTranslateInstance(annotRect.getX(), annotRect.getY());
						Rectangle2D box = apDict.get("N") instanceof PdfStreamObject ? RectangleUtil.toRectangle((PdfArray) ((PdfStreamObject) apDict.get("N")).get("BBox")) : null;
						if (box != null) // a shape's box lies where it is on the page
							at.translate(-box.getX(), -box.getY());
						
						xobj.saveGraphicsState();
						xobj.appendMatrix(at, " cm");
						
						PdfObject normalObj = apDict.get("N");
						// Only a direct normal stream is used; any other N value adds just the
						// empty save/restore pair.
						if (normalObj instanceof PdfStreamObject)
						{
							PdfStreamObject normalStream = (PdfStreamObject)normalObj;
							
							PdfDictionary appStreamResources = (PdfDictionary)normalStream.get("Resources");
							if (appStreamResources != null)
							{
								// Merges the appearance's resources into the shared ones,
								// returning the renamed names, and the stream bytes are rewritten
								// to match.
								Hashtable replacedNames = AppearanceContext.mergeResources(resources, appStreamResources);
								tempContext.setResources(resources);
								
								byte[] innerStreamBytes = AppearanceContext.renameResources(replacedNames, normalStream);
								
								if (innerStreamBytes.length > 0)
								{
									xobj.appendBytes(innerStreamBytes);
						
									// A trailing space keeps the last token from running into the
									// restore operator.
									if (!PdfLexer.isWhitespace(innerStreamBytes[innerStreamBytes.length-1]))
										xobj.append(" ");
								}
							}
							else
							{
								// With no resources of its own, the stream's bytes are copied
								// unchanged.
								xobj.appendBytes(normalStream.getContent());
							}
						}
						
						xobj.restoreGraphicsState();
					}
				}
			}

			PdfDictionary appDict = new PdfDictionary();
			appDict.putIndirect("N", xobj);
			
			PdfDictionary dict = stampAnnot.getDictionary();
			dict.put("AP", appDict);
			// The annotation is rebuilt from its dictionary so the new AP entry takes effect.
			stampAnnot = (StampAnnotation)Annotation2.create(dict, ec, null, height);
		} catch (FileNotFoundException eListenerException) {
			throw new PDFException("File not found: " + fileName);
		} catch (IOException ioException) {
			throw new PDFException("Error reading FDF file: " + fileName);
		}
		
		return stampAnnot;
	}		

	/**
	 * Export the specified stamp page to the specified stamp file
	 * @param pdfDocument - PdfDocument
	 * @param stampPage - StampPage
	 * @param stampFile - stamp file
	 * @throws IOException
	 * @throws PDFException
	 */
	public static void exportStamp(PdfDocument pdfDocument, StampPage stampPage, File stampFile) throws IOException, PDFException 
	{
		// The annotations go first as FDF, then the properties entry.
		ZipOutputStream outZipStream = new ZipOutputStream(new FileOutputStream(stampFile));
		outZipStream.putNextEntry(new ZipEntry(StampFiles.ANNOTS_ENTRY));
		pdfDocument.exportFdf(outZipStream, null);
		outZipStream.closeEntry();
		
		AnnotationType info = new AnnotationType(StampFiles.STAMP_ENTRY);
		// Display size is stored and becomes the page size when loaded back.
		info.set(StampFiles.WIDTH_KEY, Double.toString(stampPage.getDisplayWidth()));
		info.set(StampFiles.HEIGHT_KEY, Double.toString(stampPage.getDisplayHeight()));
		info.set(StampFiles.UNITS_KEY, stampPage.getUnits());
		// Transparency is written only with a background and only above 0, so a missing key means
		// opaque.
		if (stampPage.getBackgroundColor() != null)
		{
			info.set(StampFiles.BACKGROUND_KEY, stampPage.getBackgroundColor().getRGB());
			int transparency = stampPage.getTransparency();
			if (transparency > 0)
			{
				info.set(StampFiles.TRANSPARENCY_KEY, transparency);
			}
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The properties are saved into memory first and then written as one zip entry.
		info.save(baos);
		
		outZipStream.putNextEntry(new ZipEntry(StampFiles.STAMP_ENTRY));
		outZipStream.write(baos.toByteArray());
		outZipStream.closeEntry();
		outZipStream.close();
	}
	
	/**
	 * Create an PdfDocument from the specified stamp file.
	 * @param fileName - String, name of stamp file
	 * @return PdfDocument
	 * @throws IOException
	 * @throws PDFException
	 */
	public static PdfDocument loadStamp(String fileName) throws IOException, PDFException
	{
		// Both entries are required; either one missing gives "Invalid stamp file", and the zip is
		// closed on each path.
		ZipFile zfile = new ZipFile(new File(fileName));
		
		ZipEntry stampEntry = zfile.getEntry(StampFiles.STAMP_ENTRY);
		if (stampEntry != null)
		{

			InputStream inStream = zfile.getInputStream(stampEntry);

			AnnotationType info = new AnnotationType();
			info.load(inStream);
			inStream.close();
			
			double pageWidth = info.getDouble(StampFiles.WIDTH_KEY);
			double pageHeight = info.getDouble(StampFiles.HEIGHT_KEY);

			String units = info.getString(StampFiles.UNITS_KEY);
			if (units == null)
				units = "Points";

			PdfDocument pdfDocument = new PdfDocument();

			StampPage stampPage = new StampPage(pdfDocument, pageWidth, pageHeight);
			stampPage.setUnits(units);
			pdfDocument.addPage(stampPage);
			// Opens at actual size so the stamp is edited at its true dimensions.
			pdfDocument.setOpenAction("FitActual");
			
			if (info.getValue(StampFiles.BACKGROUND_KEY) != null)
			{
				stampPage.setBackgroundColor(new Color(info.getInt(StampFiles.BACKGROUND_KEY)));
			}
			
			if (info.getValue(StampFiles.TRANSPARENCY_KEY) != null)
				stampPage.setTransparency(info.getInt(StampFiles.TRANSPARENCY_KEY));
			
			ZipEntry entry = zfile.getEntry(StampFiles.ANNOTS_ENTRY);
			if (entry != null) 
			{
				inStream = zfile.getInputStream(entry);
				// Importing the annotations onto the new page makes them editable again.
				pdfDocument.importFdf(inStream);
				
				zfile.close();
				return pdfDocument;
			}
			else
			{
				zfile.close();
				throw new IOException("Invalid stamp file");
			}
		}
		else
		{
			zfile.close();
			throw new IOException("Invalid stamp file");
		}
	}
		
		
	
	/**
	 * Create a Form XObject wrapper ContentStream with the FormType, Type, and SubType values set. The
	 * content stream dictionary will also have a BBox value set.
	 * 
	 * @return ContentStream
	 */
	public static ContentStream createFormXObject(double width, double height) {
		// The BBox runs from the origin, so its width and height double as the far corner.
		ContentStream s = new ContentStream();
		
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, width, height);
		
		s.put("Type", new PdfName(
				"XObject"));
		s.put("Subtype", new PdfName("Form"));
		s.put("FormType", new PdfInteger(1));

		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfNumber(bounds.getX())); // x0
		bboxArray.add(new PdfNumber(bounds.getY())); // y0
		bboxArray.add(new PdfNumber(bounds.getWidth())); // x1
		bboxArray.add(new PdfNumber(bounds.getHeight())); // y1
		
		s.put("BBox", bboxArray);

		return s;
	}
}
