package com.solvalio.pdf.form.acroform;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.actions.FieldSelector;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.javascript.JavaScriptHandler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.signatures.AppendedContentChecker;
import com.solvalio.pdf.signatures.SignatureVerifier;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.xref.OffsetTokenReader;
import com.solvalio.pdf.util.PdfOutputStream;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.fonts.CoreFont;
import com.solvalio.xml.AnnotationType;
import com.solvalio.xml.XmlException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 	<p>
 *  Implementation of the AcroForm interface.
 *
 */
public class AcroFormImpl implements AcroForm 
{
	/**
	 * The dictionary objecting representing the AcroForm.
	 */
	private PdfDictionary acroFormDict;
	
	/**
	 * Vector of AcroFormField objects.
	 */
	private Vector fields;
	
	/**
	 * Hashtable with keys of actual field names and values of their
	 * respective field objects.
	 */
	private Hashtable fieldsByName;
	private IPDFDocument document;
	private int alignment = 2;
	private boolean needAppearances = false;
	private boolean xfaDynamic = false; 
	
	/**
	 * Bitflag value for 1st bit in SigFlags field.
	 */
	public static final int SIG_FLAG_SIGNATURES_EXIST = 1;
	
	/**
	 * Bitflag value for 2nd bit in SigFlags field.
	 */
	public static final int SIG_FLAG_APPEND_ONLY = 2;
	
	public int sigFlags = 0;
	private XFAForm xfaForm;
	
	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";
	public static final String NAME_ATTR = "name";
	public static final String VALUE_ATTR = "value";
	private static final String FIELDS_KEY = "Fields";
	private String defaultAppearance;
	
	private int demoCountLimit = 5;
	private int demoCounter;
	//special vector needed to keep track of the calculation order.
	
	private Vector calculationOrder;
	private RenderContext viewer;
	
	
	/**
	 * Creates an empty acro form.
	 * @param document
	 * @param viewer
	 */
	public AcroFormImpl(IPDFDocument document, RenderContext viewer) 
	{
		acroFormDict = new PdfDictionary();
		acroFormDict.put(FIELDS_KEY, new PdfArray());
		try
	    {
			PdfDictionary fontRes = new PdfDictionary();
			PdfDictionary fonts = new PdfDictionary();
			
			fontRes.put("Font", fonts);
			fonts.putIndirect("Helvetica", CoreFont.forName("helvetica").toDictionary());
			fonts.putIndirect("ZapfDingbats", CoreFont.forName("zapfdingbats").toDictionary());			
			
			getAcroFormDict().put("DR", fontRes);
	    }
		catch(Exception e)
	    {
	      e.printStackTrace();
	    }			
		
		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;		
		this.viewer = viewer;
	}
	
	/**
	 * 	Creates the AcroForm from its dictionary.
	 * @param document - the document this AcroForm is a part of. (Needed for InputStreams)
	 * @param pdfSource
	 * @param acroFormDict - the AcroForm dictionary object
	 * @param resources
	 * @param viewer
	 * @param xfaDynamic - whether the XFA form is dynamic.
	 * @throws PDFException 
	 */
	public AcroFormImpl(IPDFDocument document, CrossRefTable pdfSource, PdfDictionary acroFormDict, 
			ElementContext resources, RenderContext viewer, boolean xfaDynamic) throws PDFException 
	{
		this.xfaForm = XFAForm.fromAcroForm(acroFormDict);
		this.xfaDynamic = xfaDynamic;
		
		this.acroFormDict = acroFormDict;
		
		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;
		this.viewer = viewer;
				
		PdfObject da = acroFormDict.get("DA");
		if (da != null) {
			defaultAppearance = da.getStringValue();
		}
		
		if(acroFormDict.get("Q") != null){
			int align = PdfUtil.toInt(acroFormDict.get("Q"));
			if(align == 0){
				setAlignment(2);
			} else if(align == 1){
				setAlignment(0);
			} else if(align == 2){
				setAlignment(4);
			}
		}
		
		sigFlags = PdfUtil.getInt(acroFormDict.get("SigFlags"), 0);
		
		needAppearances = PdfUtil.getBoolean(acroFormDict.get("NeedAppearances"), false);
		
		PdfArray fieldsArr = (PdfArray) acroFormDict.get(FIELDS_KEY);
		
		try
	    {
		  if(acroFormDict.get("DR")==null || ((PdfDictionary)acroFormDict.get("DR")).get("Font") == null){
		    
		    PdfDictionary fontRes = (PdfDictionary)acroFormDict.get("DR");
		    if(fontRes == null)
		    {
		    	fontRes = new PdfDictionary();
		    	this.acroFormDict.put("DR", fontRes);
		    }	
		    PdfDictionary fonts = new PdfDictionary();
		    
		    fontRes.put("Font", fonts);
		    fonts.putIndirect("Helvetica", CoreFont.forName("helvetica").toDictionary());
		    fonts.putIndirect("ZapfDingbats", CoreFont.forName("zapfdingbats").toDictionary());
		  }			
	    }
		catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	    
	    demoCounter = 0;

		// Create resources if we have some
	    AppearanceContext widgetContext = loadResources(acroFormDict);		
		
		if (fieldsArr != null && fieldsArr.size() > 0)
		{	
			HashSet loadedRefs = new HashSet();
			
			// Add all fields to this object
			for (int i = 0; i < fieldsArr.size(); i++)
			{	
				PdfObject fieldOb = fieldsArr.getRaw(i);
				
				// Field has to be a reference
				if (!(fieldOb instanceof PdfReference))
					continue;

				// Skip references that were already loaded
				if (loadedRefs.contains(fieldOb))
					continue;
				
				loadedRefs.add(fieldOb);
				
				FormField2 field = createField(widgetContext, (PdfReference)fieldOb, resources, viewer);
				
				if (field == null)
				{
					if (DebugLog.isDebug())	
						System.out.println("Couldn't Add Acroform Field " + (i+1));
					
				}				
			}
			
			for (int i = 0; i < fields.size(); i++)
				((FormField2)fields.get(i)).updateNameMap(fieldsByName);
		}
		
		PdfArray calcOrdArr = (PdfArray) this.acroFormDict.get("CO");
		if (calcOrdArr != null && calcOrdArr.size() > 0)
		{
			calculationOrder = new Vector();
			for (int index = 0; index < calcOrdArr.size(); index++)
			{
				String name = FormField2.getFullNameOf((PdfDictionary) calcOrdArr.get(index));
				if (fieldsByName.get(name) != null)
					calculationOrder.add(fieldsByName.get(name));
			}
		}
	}
	
	public AppearanceContext getResources() throws PDFException{
		return loadResources(acroFormDict);
	}
	
	private AppearanceContext loadResources(PdfDictionary afDict) throws PDFException {
		if (afDict == null)
			return null;
		
		// Create resources if we have some
		PdfObject dr = afDict.get("DR");
		if (dr != null && dr instanceof PdfDictionary) {
	    	return ((ElementContext)document.getResourceManager()).createAppearanceContext((AppearanceContext) null, (PdfDictionary) dr);
		}
		
		return null;
	}

	/**
	 * Adds a single form field to this AcroForm object.
	 * @param fieldR
	 * @param resources
	 * @param viewer
	 * @throws PDFException
	 */
	public FormField2 addField(PdfReference fieldR, ElementContext resources, RenderContext viewer) throws PDFException
	{
		// Create resources if we have some
	    AppearanceContext widgetContext = loadResources(acroFormDict);		
		
		FormField2 field = createField(widgetContext, fieldR, resources, viewer);
		
		if (field == null && DebugLog.isDebug())	
			System.out.println("Couldn't Add Acroform Field.");
		
		if (field != null)
			field.updateNameMap(fieldsByName);
		
		return field;
	}

	
	public FormField2 createField(AppearanceContext appearanceContext, PdfReference ref, ElementContext resources, RenderContext viewer) throws PDFException {
		PdfDictionary fieldD = (PdfDictionary)ref.resolve(); 
		if (fieldD == null)
			return null;
		
		FormField2 field = FormField2.create(this, null, fieldD, appearanceContext, resources, ref.getObjectNumber(), ref.getGeneration(),  viewer);
				
		if (field != null) 
		{
			fields.add(field);
			fieldsByName.putAll(field.getNameMap());
			
			if(DebugLog.isDemo()){
				if(field instanceof FormTextField){
					FormTextField tf = (FormTextField)field;
					String value = tf.getValue();
					boolean nocopy = !getDocument().getPDFPermissions().isFillFormFieldsAllowed(true);
					
					if(!PdfUtil.isEmpty((Object) value) && !nocopy){
						if(demoCounter >= demoCountLimit){
							if(value.length() >= 12){
								tf.setValue("Demo Version");
								demoCounter = 0;	
							} else 	if(value.length() >= 4){
							  tf.setValue("Demo");
							  demoCounter = 0;	
							}
						} else
							demoCounter++;
					}
				}
			}
		}
		
		return field;
	}
	
	/**
	 *  Write out data for the PDF file into an XML formatted 
	 *  document in an XFDF format.
	 *  @param includeNoValueFields - whether or not to include fields with no values.
	 */
	public void exportAsXFDF(String path, boolean includeNoValueFields) throws PDFException {
		OutputStream out = null;
		
		try {

			out = new FileOutputStream(path);
			
			File f = new File(path);
			String href = FileUtil.getRelativePath(f.getCanonicalFile(), document.getPDFSource());
			exportAsXFDF(out, href, includeNoValueFields);
		} catch (IOException io) {
			throw new PDFException("Error writing to file " + path + " ("+io.getMessage()+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			try {
				out.close();
			} catch (Throwable e) {}
		}
	
	}
	
	/**
	 *  Write out data for the PDF file into an unicode
	 *  formatted file.
	 */
	public void exportAsFDF(String pathname, boolean includeNoValueFields) throws PDFException, IOException {
		OutputStream out = new FileOutputStream(pathname);
		try {
			String href = FileUtil.getRelativePath(new File(pathname).getCanonicalFile(), document.getPDFSource());
			exportAsFDF(out, href, includeNoValueFields);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Export the XFA data to an XDP file.
	 *  @param pathname - the pathname where the XDP file will be written.
	 */
	public void exportAsXDP(String pathname, boolean includeNoValueFields) throws PDFException, IOException {
		OutputStream out = new FileOutputStream(pathname);
		
		try {
			String href = FileUtil.getRelativePath(new File(pathname).getCanonicalFile(), document.getPDFSource());
			exportAsXDP(out, href, includeNoValueFields);
		} finally {
			out.close();
		}
	}

	/**
	 * Export the XFA data to an XDP file.
	 * @param os - the OutputStream to recieve the XDP data.
	 * @param docIdentifier - The document ID of the associated PDF file
	 * @param includeNoValueFields - whether or not to include fields with no values.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void exportAsXDP(OutputStream os, String docIdentifier, boolean includeNoValueFields) throws PDFException, IOException {
		if (xfaForm != null) {
			AnnotationType xdp = new AnnotationType("xdp:xdp"); //$NON-NLS-1$
			xdp.setAttribute("xmlns:xdp", "http://ns.adobe.com/xdp/"); //$NON-NLS-1$ //$NON-NLS-2$
			xdp.addChild(xfaForm.getDatasets());

			if(docIdentifier != null){
				AnnotationType pdf = new AnnotationType("pdf"); //$NON-NLS-1$
				pdf.setAttribute("href", docIdentifier); //$NON-NLS-1$
				pdf.setAttribute("xmlns", "http://ns.adobe.com/xdp/pdf/"); //$NON-NLS-1$ //$NON-NLS-2$
				xdp.addChild(pdf);
			} 
			
			xdp.write(os);
		} else {
			throw new PDFException("No XFA form present."); //$NON-NLS-1$
		}
	}
	
	/**
	 *  Write out data for all the form fields into an XML formatted 
	 *  document.
	 *  @param pathname - the pathname of the file that will get the fields information
	 *  @param includeNoValueFields - whether or not to include fields with no values.
	 *  @param asMerge - whether or not to include all the fields (null or not null) in an XFA
	 *         document. This parameter is ignored for non XFA forms.
	 *  
	 */
	public void exportAsXML(String pathname, boolean includeNoValueFields, boolean asMerge)
	throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(pathname);
			exportAsXML(out, includeNoValueFields, asMerge);
		} finally {
			if (out != null)
				out.close();
		}
	}
	

	/**
	 *  Write out data for all the form fields into an XML formatted 
	 *  document. This method handles both regular AcroForms and XFA forms.
	 *  .
	 *  @param os - the OutputStream that will get the fields information
	 *  @param includeNoValueFields - whether or not to include fields with no values. 
	 *         This is only relevant for regular AcroForms and is ignored for XFA forms.
	 *  @param asMerge - whether or not to include all the fields (null or not null) in an XFA
	 *         document. This parameter is ignored for non XFA forms.
	 */
	public void exportAsXML(OutputStream os, boolean includeNoValueFields, 
			boolean asMerge) throws IOException {
		
		AnnotationType node = new AnnotationType("Root"); //$NON-NLS-1$
		if (fields != null && fields.size() > 0) {
			for(int i=0;i<fields.size();i++)
				((FormField2) fields.get(i)).exportXML(node, includeNoValueFields);
		} else if (xfaForm != null){
			AnnotationType datasets = xfaForm.getDatasets();

			AnnotationType data = datasets.findChild("xfa:data"); //$NON-NLS-1$
			if (data != null)
				node = (AnnotationType) data.getChildren().get(0);
		}
		if (node.getChildren().size() == 1)
			((AnnotationType) node.getChildren().get(0)).write(os);
		else
			node.write(os);
	}
	
	/**
	 *  Write out data for the abstract pathname file into an XML formatted 
	 *  document in an XFDF format.
	 *  @param os - the OutputStream that will get the fields information
	 *  @param docIdentifier - the pathname of the associated PDF file. 
	 *  @param includeNoValueFields - whether or not to include fields with no values.
	 *  
	 */
	public void exportAsXFDF(OutputStream os, String docIdentifier, boolean includeNoValueFields) throws PDFException {
		writeXFDF(os, docIdentifier, includeNoValueFields, fields);
	}
	
	public void writeXFDF(OutputStream os, String docIdentifier, boolean includeNoValueFields, java.util.List widgets) throws PDFException
	{
		try {
			AnnotationType xfdf = new AnnotationType("xfdf"); //$NON-NLS-1$
			xfdf.setAttribute("xmlns", "http://ns.adobe.com/xfdf/"); //$NON-NLS-1$ //$NON-NLS-2$
			xfdf.setAttribute("xml:space", "preserve"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// add the f tag to the xfdf
			if (!PdfUtil.isEmpty((Object) docIdentifier)){
				AnnotationType f = new AnnotationType("f"); //$NON-NLS-1$
				f.setAttribute("href", docIdentifier); //$NON-NLS-1$
				xfdf.addChild(f);
			} 
			
			// add the ids tag to xfdf
			if(document!=null)
			{	
				AnnotationType ids = new AnnotationType("ids"); //$NON-NLS-1$
				String originalID = document.getFileOriginalID();
				 
				if (originalID != null) {
					byte[] origIdB = PdfEncoding.encode(originalID.getBytes(), false, true);
					ids.setAttribute("original", new String(origIdB)); //$NON-NLS-1$
				}
				
				String modifiedID = document.getFileModifiedID(); 
				if (modifiedID != null) {
					byte[] modIdB = PdfEncoding.encode(modifiedID.getBytes(), false, true);
					ids.setAttribute("modified", new String(modIdB)); //$NON-NLS-1$
				}
				if (originalID != null || modifiedID != null)
				{
					xfdf.addChild(ids);
				}
			}
			
			AnnotationType fieldsTag = new AnnotationType(FIELDS_TAG);
			xfdf.addChild(fieldsTag);
			
			// write out all the fields
			for (int i = 0; i < widgets.size(); i++) {
				FormField2 field = (FormField2)widgets.get(i);
				if (field.shouldExport(includeNoValueFields)) {
					field.exportXFDF(fieldsTag);
				}
			}
			xfdf.write(os);
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream ("+e.getMessage()+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	/**
	 *  Write out data for the abstract pathname file into an unicode
	 *  formatted file.
	 *  
	 *  @param os - the OutputStream that will receive the data
	 *  @param docIdentifier - The URL of the PDF document. Will be used to fill in the /F in the 
	 *                         FDF document.
	 *  @param includeNoValueFields - whether or not to include fields with no values.
	 */
	public void exportAsFDF(OutputStream os, String docIdentifier, boolean includeNoValueFields) throws PDFException, IOException {
		writeFDF(os, docIdentifier, includeNoValueFields, fields);
	}
	
	public void writeFDF(OutputStream os, String docIdentifier, boolean includeNoValueFields, List widgets) throws PDFException, IOException
	{
		PdfOutputStream out = new PdfOutputStream(os);

		out.writeString("%FDF-1.2\n"); //$NON-NLS-1$
		out.writeString("1 0 obj\n"); //$NON-NLS-1$
		out.writeString("<< /FDF 2 0 R >>\n"); //$NON-NLS-1$
		out.writeString("endobj\n"); //$NON-NLS-1$
		out.writeString("2 0 obj\n"); //$NON-NLS-1$
		out.writeString("<< /Fields ["); //$NON-NLS-1$
		
		int objNum = 3;
		for (int index = 0; index < widgets.size(); index++) {
			FormField2 field = (FormField2)widgets.get(index);
			if (field.shouldExport(includeNoValueFields)) {
				out.writeString(objNum + " 0 R "); //$NON-NLS-1$
				objNum++;
			}
		}
		
		out.writeString("]\n"); //$NON-NLS-1$

		if (!PdfUtil.isEmpty((Object) docIdentifier))
			out.writeString("/F (" + docIdentifier + ")\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (document != null) {
			String origID = document.getFileOriginalID();
			String modID = document.getFileModifiedID();
			
			if (origID != null && modID != null) {
				out.writeString("/ID ["); //$NON-NLS-1$
				out.write(PdfEncoding.encode(origID.getBytes(), true, true));
				out.writeString(" "); //$NON-NLS-1$
				out.write(PdfEncoding.encode(modID.getBytes(), true, true));
				out.writeString("]\n"); //$NON-NLS-1$
			}
		}
		

		
		out.writeString(">>\n"); //$NON-NLS-1$
		out.writeString("endobj\n"); //$NON-NLS-1$

		objNum = 3;
		for (int index = 0; index < widgets.size(); index++) {
			FormField2 field = (FormField2)widgets.get(index);
			if (field.shouldExport(includeNoValueFields)) {
				out.writeString(objNum + " 0 obj\n"); //$NON-NLS-1$
				out.writeString("<<\n"); //$NON-NLS-1$
				field.exportFDF(out);
				out.writeString(">>\n"); //$NON-NLS-1$
				out.writeString("endobj\n"); //$NON-NLS-1$
				objNum++;
			}
		}

		out.writeString("trailer\n"); //$NON-NLS-1$
		out.writeString("<< /Root 1 0 R >>\n"); //$NON-NLS-1$
		out.writeString("%%EOF\n"); //$NON-NLS-1$
		out.flush();
	}
	
	
	/**
	 * 
	 * @return Returns the top level formfields in this document.
	 */
	public Vector getFields()
	{
		return fields;
	}

	/**
	 * 
	 * @return Returns a flattened field list with no grouped fields. 
	 */
	public Vector getFieldList()
	{
		return collectFields(false);
	}
	
	/**
	 * Build a flattened field list.
	 * @param incPFs - whether to include the parent (group) fields
	 * @return 
	 */
	public Vector collectFields(boolean incPFs)
	{
		if (fields == null)
			return null;
		
		Vector flatList = new Vector();
		for(int i=0; i<fields.size(); i++)
		{
			FormField2 field = (FormField2) fields.get(i);
			if(field instanceof ParentField)
				collectKids((ParentField) field, flatList, incPFs);
			else
				flatList.add(field);
		}
		return flatList;
	}
	
	/**
	 * 
	 * @param field
	 * @param vect
	 */
	private void collectKids(ParentField field, Vector vect, boolean incPFs)
	{
		Vector kidsList = field.getKids();
		if (incPFs)
			vect.add(field);
		if (kidsList != null) {
			for (int i = 0; i < kidsList.size(); i++) {
				FormField2 kid = (FormField2) kidsList.get(i);
				if (kid instanceof ParentField)
					collectKids((ParentField) kid, vect, incPFs);
				else
					vect.add(kid);
			}
		}
	}

	/**
	 * Returns a form field with a matching Fully Qualified Name
	 * or null if there was no matching filed.
	 * @param fullyQualifiedName
	 * @return The form Field object which is associated with the provided name.
	 */
	public FormField getField( String fullyQualifiedName )
	{
		if( fullyQualifiedName != null && fieldsByName != null )
			return (FormField2) fieldsByName.get( fullyQualifiedName );
		else
			return null;
	}

	/**
	 * Imports the AcroFormField values from a .fdf file.
	 * @param fdfPathname
	 * @throws PDFException
	 */
	public void importFDF( String fdfPathname ) throws PDFException
	{
		BufferedInputStream fdf = null;
		try {
			fdf = new BufferedInputStream(new FileInputStream(fdfPathname));
			try {
				importFDF(fdf);
			} finally {
				fdf.close();
			}
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + fdfPathname); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error reading FDF file: " + fdfPathname); //$NON-NLS-1$
		}		
	}


	/**
	 * Imports the AcroFormField values from an InputStream pointing to an FDF document.
	 * @param fdfStream
	 * @throws PDFException
	 */
	public void importFDF( InputStream fdfStream ) throws PDFException
	{
		try
		{
			int jsDecrement = 0;
			CrossRefTable reader = new CrossRefTable(fdfStream);
			PdfDictionary trailer = reader.readTrailer();
			
			if(trailer == null)
				throw new PDFException("Unable to parse document"); //$NON-NLS-1$
			
			PdfDictionary root = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
			PdfDictionary fdf = (PdfDictionary)root.get("FDF"); //$NON-NLS-1$
			
			if (fdf == null)
				throw new PDFException( "Invalid FDF File" ); //$NON-NLS-1$
			
			/* Special JavaScript */
			PdfDictionary jsDict = (PdfDictionary) fdf.get("JavaScript"); //$NON-NLS-1$
			if(jsDict != null && jsDict.get("Before") != null) { //$NON-NLS-1$
				PdfObject jsBefore = jsDict.get("Before"); //$NON-NLS-1$
				if(!(jsBefore instanceof PdfStreamObject) && jsBefore instanceof PdfEncoding) {
					JavaScriptHandler jsCompiler = ((BaseDocument) getDocument()).getJavaScriptEngine();
					if(jsCompiler != null) {
						jsCompiler.execute(new JSAction(jsBefore.getStringValue()), jsCompiler.createEvent(new Hashtable()), "Before"); //$NON-NLS-1$
					}
					System.out.println("jsPDFString " + jsBefore.getStringValue()); //$NON-NLS-1$
				}
			}
			
			PdfArray fieldsArr = (PdfArray) fdf.get("Fields"); //$NON-NLS-1$
			
			if( fieldsArr != null && fieldsArr.size() > 0 )
			{
				for( int i=0; i<fieldsArr.size(); i++ )
				{
					PdfDictionary header = (PdfDictionary) fieldsArr.get( i );
					PdfEncoding name = (PdfEncoding) header.get( "T" );
				
					if( name != null && name.getTextValue() != null )
					{
						FormField2 field = (FormField2) getField( name.getTextValue() );
						if( field != null )
						{
							field.importFDF( header );
							
							if( DebugLog.isDemo() && field instanceof FormTextField)
							{
								if(jsDecrement >= demoCountLimit)
								{
									FormTextField fld = (FormTextField)field;
									String str = fld.getValue();
									if(str != null)
									{
										if(str.length() >= 12){
										  fld.setValue("Demo Version"); //$NON-NLS-1$
										  jsDecrement = 0;
										} else if(str.length() >= 4){
										  fld.setValue("Demo"); //$NON-NLS-1$
										  jsDecrement = 0;
										}
									}
								} else
									jsDecrement++;
							}
						}
						else
							DebugLog.log( "Field not found: " + name.getTextValue() );
					}
					else
						DebugLog.log( "Empty Name for Field " + (i+1) );
				}
			}
		} catch (IOException e) {
			if(DebugLog.isDebug()) e.printStackTrace();
			throw new PDFException("Error reading FDF document."); //$NON-NLS-1$
		}
	}
	
	/**
	 * Imports an XDP file into the PDF's data. If the PDF form has an XFA, this method will set the data that will
	 * fill the dynamic XFA form.
	 * @param xdpPathname - the name of the XDP file to use for filling in the XML data packet.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importXDP(String xdpPathname) throws PDFException, IOException {
		FileInputStream xdpStream = new FileInputStream(xdpPathname);
		try {
			importXDP(xdpStream);
		} finally {
			xdpStream.close();
		}
	}
	
	/**
	 * Imports data from an InputStream pointing to an XDP document. The PDF
	 * must have an XFA form in it for this method to work.
	 * @param inputStream - the InputStream containing the XDP data
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importXDP(InputStream inputStream) throws PDFException, IOException {
		if (xfaForm != null) {
			AnnotationType types = new AnnotationType();
			types.parse(inputStream);
			
			AnnotationType datasetsElem = types.findChild("xfa:datasets"); //$NON-NLS-1$
			if (datasetsElem == null)
				throw new PDFException("Invalid XDP data."); //$NON-NLS-1$
			
			xfaForm.setDatasets(datasetsElem);
			// Traverse through fields to make sure that the
			// nodes have the attributes
			Enumeration elems = fieldsByName.elements();
			while(elems.hasMoreElements())
				((FormField2) elems.nextElement()).importXFA(xfaForm);
		} else {
			throw new PDFException("No XFA Form Present."); //$NON-NLS-1$
		}
	}

	/**
	 * Imports the AcroFormField values from a .xfdf file.
	 * @param xfdfPathname
	 * @throws PDFException
	 */
	public void importXFDF( String xfdfPathname ) throws PDFException
	{		
		try {
			AnnotationType node = new AnnotationType();
			node.parseFile(new File(xfdfPathname));
			
			importXFDF(node);
		} catch (IOException e) {
			throw new PDFException("Error reading " + xfdfPathname + "(" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		}
	}


	public void importXFDF(InputStream xfdfStream) throws PDFException
	{
		try {
			AnnotationType node = new AnnotationType();
			node.parse(xfdfStream);
			
			importXFDF(node);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading from InputStream (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public void importXFDF(AnnotationType typeTag) throws PDFException
	{
		int jsDecrement = 0;
		if (typeTag != null)
		{
			// search the root tag for possible tags
			AnnotationType fieldsTag = typeTag.findChild(FIELDS_TAG);
			if (fieldsTag != null)
			{
				// fieldsTag
				Vector fieldTagVect = fieldsTag.getChildrenNamed(FIELD_TAG);
				if (fieldTagVect != null)
				{
					for (int i = 0; i < fieldTagVect.size(); i++)
					{
						AnnotationType fieldTag = (AnnotationType) fieldTagVect.get(i);
						String fieldName = PdfUtil.normalizeName(fieldTag.getAttribute(NAME_ATTR));
						if (fieldName != null)
						{
							FormField2 field = (FormField2) getField( fieldName );
							if (field != null) {
								field.importXFDF(fieldTag);
								if(DebugLog.isDemo() && field instanceof FormTextField){
									if(jsDecrement >= demoCountLimit){
										FormTextField fld = (FormTextField)field;
										String str = fld.getValue();
										if(str != null)
										{
										  if(str.length() >= 12){
										    fld.setValue("Demo Version"); //$NON-NLS-1$
										    jsDecrement = 0;
										  } else if(str.length() >= 4){
											fld.setValue("Demo"); //$NON-NLS-1$
										    jsDecrement = 0;
										  }
										}
									} else
										jsDecrement++;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 	Returns the IPDFDocument this AcroForm belongs to.
	 * @return
	 */
	public IPDFDocument getDocument()
	{
		return document;
	}
	
	/**
	 * 	Returns the actual PdfDictionary object this AcroFormImpl represents.
	 * @return
	 */
	public PdfDictionary getAcroFormDict()
	{
		return acroFormDict;
	}
	
	/**
	 * 	Describes graphics state parameters, text-showing parameters, 
	 *  graphics-state operators, graphics-state parameter dictionary keys, 
	 *  text-object operators, and color and color-space operators
	 * @return
	 */
	public String getDefaultAppearance()
	{
		return defaultAppearance;
	}
	
	/**
	 * 	Describes graphics state parameters, text-showing parameters, 
	 *  graphics-state operators, graphics-state parameter dictionary keys, 
	 *  text-object operators, and color and color-space operators
	 * 
	 * @param defaultAppearance
	 */
	public void setDefaultAppearance(String defaultAppearance) {
		this.defaultAppearance = defaultAppearance;
		if (acroFormDict != null) {
			if (defaultAppearance != null)
				acroFormDict.put("DA", new PdfEncoding(defaultAppearance)); //$NON-NLS-1$
			else
				acroFormDict.remove("DA"); //$NON-NLS-1$
		}
	}

	/**
	 * Gets the default resources as a PdfDictionary.
	 */
	public PdfDictionary getDefaultResources() throws PDFException {
		if (acroFormDict != null) {
			PdfObject dr = acroFormDict.get("DR");
			if (dr != null && dr instanceof PdfDictionary)
				return (PdfDictionary) dr; 
		}
		return null;
	}
	
	/**
	 * Sets the default resources dictionary.
	 * @param dr
	 */
	public void setDefaultResources(PdfObject dr) throws PDFException {
		if (acroFormDict != null) {
			if (dr != null)
				acroFormDict.putIndirect("DR", dr);
			else
				acroFormDict.remove("DR");
		}
	}
	
	/**
	 * 	Gets the horizontal alignment of text in text fields.
	 * @return
	 */
	public int getAlignment() {
		return alignment;
	}
	
	/*
	 * Resets all the fields to their original values.
	 */
	public void resetFields() throws PDFException {
		for (int i = 0; i < fields.size(); i++) {
			((FormField2) fields.get(i)).reset();
		}
		((BaseDocument) document).setFocusedField((FormField) null);
	}

	public void resetFields(PdfArray resetList, boolean exclude) throws PDFException {
		
		//build the reset list
		List lst = FieldSelector.selectFields(exclude, resetList, fields);
		for (int i = 0; i < lst.size(); i++) {
			((FormField2) lst.get(i)).reset();
		}
		((BaseDocument) document).setFocusedField((FormField) null);
	}
	

	/**
	 * Removes a form field from the document. There is no way to undo this operation.
	 */
	public void removeField(FormField2 field) throws PDFException {

		if(!fields.remove(field)){
			boolean ok = false;
			for(int i=0;i<fields.size() && !ok;i++)
				ok = ((FormField2)fields.get(i)).removeKid(field);
		}
		
		removeFromNameMap(field.getFullFieldName());
		

		if (acroFormDict != null) {
			PdfArray fieldsArr = (PdfArray) acroFormDict.get(FIELDS_KEY);
			if (fieldsArr != null) {
				FormField2.removeFromArray(fieldsArr, ((FormField2) field).getDictionary());
			}
		}
	}

	/**
	 * Removes the key related to the provided fullname which should be unique,
	 * together with the names of the field's kids.
	 * @param fullName
	 */
	private void removeFromNameMap(Object fullName) {
		if(fieldsByName.containsKey(fullName)){
			FormField2 ff = (FormField2)fieldsByName.remove(fullName);
			if(ff.getNameMap() != null){
				Enumeration keys = ff.getNameMap().keys();
				while(keys.hasMoreElements())
					removeFromNameMap(keys.nextElement());					
			}
		}
	}
	
	/**
	 * Remove the provided kids widget from the kids array. This is used when deleting widgets from a grouped field.
	 * @param widget
	 * @throws PDFException
	 */
	public void removeWidget(FormWidget widget) throws PDFException {
		if(widget.getWidgetDictionary() == widget.getField().getDictionary()){ 
			removeField(widget.getField());
		} else {
			PdfArray kids = (PdfArray)widget.getField().getDictionary().get("Kids");
			if(kids != null){
				if(kids.size() > 1)
				{
					for(int i=0;i<kids.size();i++)
						if(kids.get(i) == widget.getWidgetDictionary())
						{
							kids.remove(i);
							break;
						}
				} else {
					removeField(widget.getField());
				}
			}
		}
	}
	
	/** 
	 * 	Sets the horizontal alignment of text in text fields.
	 * @param alignment
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getSigFlags() {
		return sigFlags;
	}

	/**
	 * Sets the signature flags.
	 * @param sigFlags a combination of SIG_FLAG_APPEND_ONLY and SIG_FLAG_SIGNATURES_EXIST
	 */
	public void setSigFlags(int sigFlags) {
		this.sigFlags = sigFlags;
		if (acroFormDict != null) {
			if (sigFlags > 0)
				acroFormDict.put("SigFlags", new PdfInteger(sigFlags));
			else
				acroFormDict.remove("SigFlags");
		}
	}

	/**
	 * @return Returns the xfaForm.
	 */
	public XFAForm getXFAForm() {
		return xfaForm;
	}
	
	public void refreshXFA() throws PDFException {
		if (xfaForm != null)
			xfaForm.refresh();
	}
	
	/**
	 * This method runs the calculation on fields whose calculation parameters have been set.
	 */
	public void runCalculations() {
		Vector fields = getFieldList();
		for (int i = 0; i < fields.size(); i++){
			FormField2 ff = (FormField2) fields.get(i);
			//if the field has a calculation that needs to be run then lets do that.
			if(ff.calcAction != null && ff.calcSource != null && ff.needsCalculation() )
			{
				try {
					if( ff.calcEvent != null){
						ff.runCalculation(ff.calcAction, ff.calcSource, ff.calcEvent);
					}
					else
						ff.runBasicCalculation(ff.calcAction, ff.calcSource);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * This method checks to see if the provided field is in the AcroForm dictionary.
	 * @param fieldToCheck the field to see if it is in the AcroForm dictionary
	 * @return true - if the field is in the AcroForm dictionary, false - otherwise
	 * @throws PDFException
	 */
	public boolean hasField(FormField2 fieldToCheck) throws PDFException {
		
		if(acroFormDict == null)
			return false;
		
		PdfArray arr = (PdfArray)acroFormDict.get("Fields");
		if(arr != null && arr.size() > 0)
		{
			//lets traverse the fields and see if the one to check is there
			for(int i=0;i<arr.size();i++)
			{
				PdfDictionary dict = (PdfDictionary)arr.get(i);
				if(dict == fieldToCheck.getDictionary()){
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * This method will register the field that was added to the document.
	 * @param source - the pdf source so the reference can be resolved.
	 * @param ref - the indirect reference to the field object
	 * @param newField - the newly added field
	 */
	public void registerField(CrossRefTable source, PdfReference ref, FormField2 newField) throws PDFException {
		int suffix = 1;String fieldname = newField.getFieldName();
		
		//we need to make sure the fully qualified field name is unique. So lets make sure it is
		//and adjust if it isn't
		while(fieldsByName.containsKey(newField.getFullFieldName())){
			newField.setFieldName(fieldname + "_"+ suffix); //$NON-NLS-1$
			suffix++;
		}
		
		if(ref == null)
			fields.add(newField);
		
		if(newField.getParentField() != null && !newField.getParentField().getKids().contains(newField))
			newField.getParentField().addKid(newField);
		
		fieldsByName.putAll(newField.getNameMap());
		
		newField.acroForm = this;
		if (acroFormDict == null)
			return;
		
		PdfArray fieldsA = (PdfArray)acroFormDict.get(FIELDS_KEY);
		
		if(fieldsA == null){
			fieldsA = new PdfArray();					
			acroFormDict.put(FIELDS_KEY, fieldsA);
		}
		
		registerKids(ref, fieldsA, newField.getDictionary());
		
		if (newField instanceof SignatureField2) 
			//if it is a signature then lets make sure the acroform sigflags are set to a proper value
			setSigFlags(getSigFlags() | SIG_FLAG_SIGNATURES_EXIST);
		
	}
	
	private void registerKids(PdfReference ref, PdfArray fieldsA, PdfDictionary fieldDict) throws PDFException {
		if (fieldDict.getRaw("Parent") != null) 
			fieldDict.put("Parent", ref);
		
		PdfArray kids = (PdfArray) fieldDict.get("Kids");
		fieldDict.remove("Kids");
		
		PdfReference dictR = fieldDict.getReference();
		if (ref == null) {
			dictR = fieldsA.addIndirect(fieldDict);
		}
		
		if (kids != null) {
			PdfArray newKids = new PdfArray();
			fieldDict.put("Kids", newKids);
			
			for (int index = 0; index < kids.size(); index++) {
				PdfDictionary kid = (PdfDictionary) kids.get(index);
				newKids.addIndirect(kid);
				registerKids(dictR, newKids, kid);
			}
		}
 
	}

	/**
	 * This method will determine if the provided document has been signed. It goes through all the signatures in 
	 * the document and determines if any of the signatures have been signed. If at least ONE signature has been
	 * signed it will return true, otherwise it will return false.
	 * @return true - if there is at least one signature that has been signed
	 */
	public boolean hasSignedSignatures() {
		Vector fields = getFieldList();
		for(int i=0;i<fields.size();i++)
		{
			if(fields.get(i) instanceof SignatureField2){
				SignatureField2 sf = (SignatureField2)fields.get(i);
				//check for a signed sig.
				if(sf.hasBeenSigned())
					return true;
			}
		}
		return false;
	}

	public Vector getSignatureFields() {
		return getFieldsOfType(SignatureField2.class);
	}

	public Vector getFieldsOfType(Class class1) {
		Vector fields = getFieldList();
		Vector sigFields = new Vector();
		for(int i=0;i<fields.size();i++)
		{
			if(class1.isAssignableFrom(fields.get(i).getClass())){
				sigFields.add(fields.get(i));
			}
		}
		if(sigFields.size() > 0)
			return sigFields;
		else
			return null;
	}
	
	/**
	 * This method will verify all the saved signatures in the provided InputStream. The InputStream is the stream used
	 * to load the document.
	 * @param inputStream - the input stream to verify the signatures against.
	 * @throws IOException - if there is a problem while reading the stream.
	 * @throws PDFException 
	 */
	public void verifyAllSignatures(OffsetTokenReader inputStream) throws IOException, PDFException {
		Vector fields = getFieldList();
		Vector signedSigs = new Vector();
		for(int i=0;i<fields.size();i++)
			if(fields.get(i) instanceof SignatureField2){
				SignatureField2 sig = (SignatureField2)fields.get(i);
				if(sig.hasBeenSigned()){
					SignatureVerifier vkit = sig.getVerifier(); 
					vkit.prepare();
					if (vkit.getValidity().getException() == null) {
						signedSigs.add(sig);
					}
				}
			}
		
		if (signedSigs.size() == 0)
			return;		
		
		
		int offsetInInput = 0;
		byte[] buff = new byte[1024];
		int numRead = inputStream.read(buff);
		while (numRead >= 0) {
			for (int i = 0; i < signedSigs.size(); i++) {
				SignatureField2 sig = (SignatureField2)signedSigs.get(i);
				SignatureVerifier vkit = sig.getVerifier();
				vkit.update(buff, offsetInInput, numRead);
			}
			offsetInInput += numRead;
			numRead = inputStream.read(buff);
		}
		
		AppendedContentChecker eofA = new AppendedContentChecker(getDocument().getPDFSource());
		
		for (int sigCtr = 0; sigCtr < signedSigs.size(); sigCtr++)
		{
			SignatureField2 sigField = (SignatureField2) signedSigs.get(sigCtr);
			if (sigField.getSignatureValidity().isContentAppended())
			{
				if (eofA.coversSignature(sigField))
					continue;
				
				sigField.getSignatureValidity().setContentAppended(false);
			}
		}
		
		for (int i2 = 0; i2 < signedSigs.size(); i2++) {
			SignatureField2 sig = (SignatureField2)signedSigs.get(i2);
			SignatureVerifier signatureVerificationKit = sig.getVerifier();
			signatureVerificationKit.finish();
		}
	}
	
	/**
	Verify a single signature field in the document.
	*/
	public void verifySignature(SignatureField2 sig, OffsetTokenReader inputStream) throws IOException, PDFException
	{
		if(sig.hasBeenSigned()){
			SignatureVerifier vkit = sig.getVerifier(); 
			vkit.prepare();
			if (vkit.getValidity().getException() != null)
				return;
		} else
			return;
		
		int offset = 0;
		byte[] buff = new byte[1024];
		int numRead = inputStream.read(buff);
		while (numRead >= 0) {
				sig.getVerifier().update(buff, offset, numRead);
			offset += numRead;
			numRead = inputStream.read(buff);
		}
		
		AppendedContentChecker eofA = new AppendedContentChecker(getDocument().getPDFSource());
		if (sig.getSignatureValidity().isContentAppended()) {
			if (!eofA.coversSignature(sig)) {
				sig.getSignatureValidity().setContentAppended(false);
			}
		}
		
		sig.getVerifier().finish();
	}

	public Vector getSortedWidgets(Vector widgets, String sortBy, int layout) {
		if(xfaForm != null){
			Vector sortedVector = new Vector();
			//has to be ordered
			Vector fields = new Vector();
			for(int i=0;i<this.fields.size();i++)
			{
				FormField2 field = (FormField2)this.fields.get(i);
				fields.add(field);
				field.collectDescendants(fields);
			}							
			HashSet set = new HashSet(widgets);
			for(int i=0;i<fields.size();i++)
			{
				FormField2 field = (FormField2) fields.get(i);
				if(field.hasWidgets())
				{
					for (int wid = 0; wid < field.getWidgets().size(); wid++) {
						FormWidget widget = (FormWidget) field.getWidgets().get(wid);
						if (set.contains(widget))
							sortedVector.add(widget);
					}
				}
			}
			return sortedVector;
		} else {
			Vector sortedVector = new Vector();
			sortedVector.addAll(widgets);
			if (FieldComparator.isSortable(sortBy)) {
				Collections.sort(sortedVector, new FieldComparator(sortBy, layout));
			}
			return sortedVector;
		}
	}

	public boolean getNeedAppearances() {
		return needAppearances;
	}
	
	public void printFieldNames() {
		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);
			printField(field);
		}
	}
	
	public void printField(FormField2 field) {
		System.out.println(field.getFullFieldName());
		
		for (int i = 0; i < field.getKids().size(); i++) {
			FormField2 kid = (FormField2) field.getKids().get(i);
			printField(kid);
		}
		
	}

	/**
	 * Import the fields of another form into this form.
	 * @param form the form whose fields need to be imported.
	 * @param pdfSource The PDF source used to resolve objects
	 * @param ctxt The context for the ops of the content stream
	 * @param viewer
	 * @param knownObjs objects that have already been copied
	 * @throws PDFException 
	 */
	public void importFields(AcroFormImpl form, CrossRefTable pdfSource, ElementContext ctxt, RenderContext viewer, Hashtable knownObjs) throws PDFException {
		this.viewer = viewer;
		
		PdfArray fieldsFrom = (PdfArray)form.acroFormDict.get(FIELDS_KEY);
		if(fieldsFrom == null || fieldsFrom.size() == 0)
			return;
		
		PdfArray fieldsArr = (PdfArray)acroFormDict.get(FIELDS_KEY);
		
		if (fieldsArr == null) {
			fieldsArr = new PdfArray();
			acroFormDict.put(FIELDS_KEY, fieldsArr);
		}
		
		collectExistingNames(fieldsFrom, knownObjs);
		
		for (int i = 0; i < fieldsFrom.size(); i++) {
			
			if(knownObjs.get(fieldsFrom.getRaw(i)) != null){
				PdfReference fieldRef = (PdfReference) knownObjs.get(fieldsFrom.getRaw(i));
				fieldsArr.add(fieldRef);
				addField(fieldRef, ctxt, viewer);
				
			} else {
				PdfObject obj = fieldsFrom.get(i);
				if(obj instanceof PdfDictionary){
					PdfReference fieldRef = ((PdfDictionary)obj).getReference();
					if (fieldRef != null) {
						PdfReference newRef = pdfSource.importObject(fieldRef, obj, knownObjs);
						fieldsArr.add(newRef);
						
						addField(newRef, ctxt, viewer);
					}
				}
				
			}
		}
		PdfDictionary imp_dr =  (PdfDictionary)getDefaultResources();
		PdfDictionary from_dr = (PdfDictionary)form.getDefaultResources();
		
		if(from_dr != null){
			from_dr = (PdfDictionary) pdfSource.importObject(from_dr.getReference(), from_dr, knownObjs).resolve();
			if(imp_dr == null)
				acroFormDict.putIndirect("DR", from_dr);
			else
				imp_dr.merge(from_dr, knownObjs);
		}
		
		if(getDefaultAppearance() == null && form.getDefaultAppearance() != null)
			acroFormDict.put("DA", new PdfEncoding(form.getDefaultAppearance()));
		

	}
	
	private void collectFieldNames(FormField2 field, HashSet allFullNames, HashSet allAltNames) {
		String nameFull = field.getFieldName();
		if (nameFull != null)
			allFullNames.add(nameFull);
		
		String nameAlt = field.getMapFieldName();
		if (nameAlt != null)
			allAltNames.add(nameAlt);
		
		if (field.hasKids()) {
			Vector kids = field.getKids();
			for (int i = 0; i < kids.size(); i++)
				collectFieldNames((FormField2) kids.get(i), allFullNames, allAltNames);
		}
	}
	
	private void collectExistingNames(PdfArray fieldsFrom, Hashtable knownObjs) throws PDFException {
		
		HashSet allFullNames = new HashSet();
		HashSet allAltNames = new HashSet();
		
		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);
			collectFieldNames(field, allFullNames, allAltNames);
		}
		
		for (int i = 0; i < fieldsFrom.size(); i++) {
			if(knownObjs.get(fieldsFrom.getRaw(i)) != null){
				PdfReference fieldRef = (PdfReference) knownObjs.get(fieldsFrom.getRaw(i));
				collectDictNames((PdfDictionary) fieldRef.resolve(), allFullNames, allAltNames);
			} else {
				collectDictNames((PdfDictionary) fieldsFrom.get(i), allFullNames, allAltNames);
			}
		}  
	}

	private void collectDictNames(PdfDictionary field, HashSet allFullNames, HashSet allAltNames) throws PDFException {
		makeUniqueName(field, "T", allFullNames);
		makeUniqueName(field, "TM", allAltNames);
	
		PdfObject kidsObj = field.get("Kids"); //$NON-NLS-1$
		if (kidsObj instanceof PdfArray) {
			PdfArray kids = (PdfArray) kidsObj;
			
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);
				collectDictNames(kid, allFullNames, allAltNames);
			}
		}
	}
	
	private void makeUniqueName(PdfDictionary field, String keyName, HashSet allNames) throws PDFException {
		if (allNames == null)
			return;
		
		// Get name
		PdfObject Tobj = field.get(keyName);
		if (Tobj == null)
			return;
		
		String Tval = Tobj.getStringValue();
		if (Tval == null || !allNames.contains(Tval))
			return;
		
		String tempName;
		int suffix=1;
		
		do {
			tempName = "n" + suffix + Tval; //$NON-NLS-1$
			suffix++;
		} while (allNames.contains(tempName));
		
		field.put(keyName, new PdfEncoding(tempName));
		allNames.add(tempName);
	}
	
	public boolean hasXFA(){
		if(xfaForm != null)
			return true;
		return false;
	}

	/**
	 * Determines if this AcroForm has XFA and, if it does, whether the XFA form is static.
	 * 
	 * @return true if this form has  XFA and is static
	 */
	public boolean isXFAStatic(){
		if(hasXFA())
		{
			return !isXFADynamic();
		}
		return false;
	}
	
	/**
	 * Determines if this AcroForm has  XFA and, if it does, 
	 * whether the XFA form is dynamic.
	 * @return true if the XFA form is dynamic
	 */
	public boolean isXFADynamic(){
		if(hasXFA()){
			return xfaDynamic;
		}
		return false;
	}

	/**
	 * This method will remove the data from an XFA form. If there is no XFA this method returns.
	 */
	public void removeXFA() {
		if(!hasXFA())
			return;
		
		if(acroFormDict != null)
			acroFormDict.remove("XFA");
	}
	
	/**
	 * Returns the first name made of the base name, a number and "[0]" that no top level field uses.
	 */
	public String nextAvailableName(String baseName) {
		HashSet allNames = new HashSet();
		
		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);
			String name = field.getFieldName();
			if (name != null)
				allNames.add(name);
		}

		String tempName;
		int suffix=1;
		do {
			tempName = baseName + suffix + "[0]"; //$NON-NLS-1$
			suffix++;
		} while (allNames.contains(tempName));
		return tempName;
	}

	/**
	 * Returns a Vector of the "calculation order".
	 * 
	 * @return The current calculation order for this AcroForm.
	 */
	public Vector getCalculationOrder(){
		return calculationOrder;
	}

	public PdfDictionary findOrAddFont(CoreFont coreFontIndex, boolean setAsDefault) throws PDFException {
		PdfDictionary drDict = getDefaultResources();
		if (drDict == null) {
			drDict = new PdfDictionary();
			setDefaultResources((PdfObject) drDict);
		}
		
		PdfDictionary fontDict = (PdfDictionary) drDict.get("Font");
		if (fontDict == null) {
			fontDict = new PdfDictionary();
			drDict.put("Font", fontDict);
		}

		Enumeration keys = fontDict.elements();
		while (keys.hasMoreElements()) {
			PdfObject holder  = (PdfObject)keys.nextElement();
			
			if(holder != null && holder instanceof PdfReference){
				PdfObject objIDChecker = holder.resolve();
				if(objIDChecker instanceof PdfDictionary
						&& PdfUtil.areEqual(coreFontIndex.getBaseFontName(), ((PdfDictionary)objIDChecker).get("BaseFont").getStringValue())){
					return (PdfDictionary) objIDChecker;
				}
			} else if( holder != null && holder instanceof PdfDictionary ){
				PdfDictionary dict = ((PdfDictionary)holder);
				if(PdfUtil.areEqual(coreFontIndex.getBaseFontName(), dict.get("BaseFont").getStringValue()))
					return dict;
			}				
		}
		
		PdfDictionary newFont = coreFontIndex.toDictionary();
		if(setAsDefault)
			fontDict.putIndirect(coreFontIndex.getAlias(), newFont); 
		return newFont;
	}
	
	public void addFont(PdfDictionary font, String alias) throws PDFException {
		PdfDictionary drDict = getDefaultResources();
		if (drDict == null) {
			drDict = new PdfDictionary();
			setDefaultResources((PdfObject) drDict);
		}
		
		PdfDictionary fontDict = (PdfDictionary) drDict.get("Font");
		if (fontDict == null) {
			fontDict = new PdfDictionary();
			drDict.put("Font", fontDict);
		}
		
		Enumeration keys = fontDict.elements();
		while (keys.hasMoreElements()) {
			PdfObject holder  = (PdfObject)keys.nextElement();
			
			if(holder != null && holder instanceof PdfReference){
				PdfObject objIDChecker = holder.resolve();
				if(font instanceof PdfDictionary && PdfUtil.areEqual(objIDChecker, font))
					return;
			} else if( holder != null && holder instanceof PdfDictionary ){
				if(PdfUtil.areEqual(holder, font)) 
					return;
			}				
		}
		
		fontDict.putIndirect(alias, font);
	}
	

	/**
	 * Finds the next available field name in the document.
	 * @param baseName The prepended name of the field to use.
	 * @return
	 */
	public String nextFieldName(String baseName){
		int count = 1;
		String newFieldName = baseName+count;
		Vector originalFields = getFields();
		if(originalFields != null){
			while(hasFieldNamed(newFieldName, originalFields)){
				count++;
				newFieldName = baseName+count;
			}
		}
		return newFieldName;
	}
	
	/**
	 * This method will find the next available signature name based on the 
	 * provided baseName
	 * @param baseName The initial name
	 * @return the unique signature name based on the provided baseName
	 */
	public String nextSignatureName(String baseName){
		String newSigName = baseName;
		Vector originalFields = getSignatureFields();
		int count = 1;
		if(originalFields != null){
			while(hasFieldNamed(newSigName, originalFields)){
				count ++;
				// a number that ends the base name is replaced, so Signature1 gives Signature2
				newSigName = baseName.replaceFirst("\\d+$", "")+count; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		return newSigName;
	}
	
	/**
	 * This method will determine if a field with the provided name exists in the provided Vector of fields.
	 * @param newName The field name to check for
	 * @param fields The fields to check against.
	 * @return true - if a field with that name is found, false - otherwise
	 */
	private boolean hasFieldNamed(String newName, Vector fields){
		for(int i=0;i<fields.size();i++){
			if(newName.equalsIgnoreCase(((FormField)fields.get(i)).getFieldName()))
				return true;
		}
		return false;
	}
	
	/**
	 * This method will rename a field that has already been stored in the hash table. 
	 * @param newName
	 */
	public void renameField(String newName){
		if(fieldsByName != null && fieldsByName.containsKey(newName)){
			FormField field = getField(newName);
			fieldsByName.put(field.getFullFieldName(), field);
			fieldsByName.remove(newName);
		}
	}
	
	/**
	 * This method will update the AcroForm CO to add or remove fields from the calculation order structure as needed. 
	 * @param rField The field object to use
	 * @param remove true - if the field needs to be removed from the CO, false - otherwise
	 * @param index the index that the field should be at
	 * @return the index that field existed in before being moved...
	 */
	public int updateCalculationOrder(FormField2 rField, boolean remove, int index){
		if(calculationOrder == null){
			calculationOrder = new Vector();
		}
		
		//we first remove it from the calculation array.
		int origIndex = calculationOrder.indexOf(rField);
		
		try{
			
			PdfArray arr = (PdfArray)acroFormDict.get("CO");
			if(arr == null){
				arr = new PdfArray();
				acroFormDict.put("CO", arr);  //$NON-NLS-1$
			}
			
			if (origIndex != -1) {
				calculationOrder.remove(origIndex);
				arr.remove(origIndex);
			}
			
			if (!remove) {
				if (index == -1) {
					calculationOrder.add(rField);
					arr.addIndirect(rField.getDictionary());
				} else {
					index = Math.min(index, calculationOrder.size());
					
					calculationOrder.insertElementAt(rField, index);
					arr.insert(rField.getDictionary(), index);
				}
			} else {
				if(arr.size() == 0)
					acroFormDict.remove("CO");
			}
		} catch(Exception e){
			
		}
		return origIndex;
	}

	public FormField2 getOrCreateField(String fullName) throws PDFException {
		if(fullName.indexOf(".") != -1) //$NON-NLS-1$
		{
			FormField2 parent = (FormField2)getField(fullName.substring(0, fullName.lastIndexOf("."))); //$NON-NLS-1$
			if(parent == null){
				parent = getOrCreateField(fullName.substring(0, fullName.lastIndexOf("."))); //$NON-NLS-1$
			}
			FormField2 newField = ParentField.createGroup(this, parent, fullName.substring(fullName.lastIndexOf(".")+1)); //$NON-NLS-1$
			parent.addKid(newField);
			newField.getDictionary().put("Parent", parent.getDictionary().getReference()); //$NON-NLS-1$
			return newField;
		}
		
		ParentField newField = ParentField.createGroup(this, null, fullName);
		registerField(null, null, newField);
		return newField;
	}

	/**
	 * Method to put a field into the hashtable
	 * @param field
	 */
	public void putFieldByName(FormField2 field) {
		fieldsByName.put(field.getFullFieldName(), field);		
	}
	
	public RenderContext getViewer() {
		return viewer;
	}
	
	public void setViewer(RenderContext viewer) {
		this.viewer = viewer;
	}


	/**
	 * @return the appearance resources of the form's default resources (DR)
	 */
	public AppearanceContext getAppearanceContext() {
		try {
			return getResources();
		} catch (PDFException e) {
			return null;
		}
	}

	public PdfDictionary getDictionary() {
		return acroFormDict;
	}

	public boolean needsAppearances() {
		return getNeedAppearances();
	}

	/**
	 * @return the Fields array of the form dictionary, made when missing
	 */
	public PdfArray getFieldsArray() throws PDFException {
		PdfArray a = (PdfArray) acroFormDict.get(FIELDS_KEY);
		if (a == null) {
			a = new PdfArray();
			acroFormDict.put(FIELDS_KEY, a);
		}
		return a;
	}

	/**
	 * Resets the fields a reset-form action names (or all but them, with its Exclude flag).
	 */
	public void resetFieldList(Vector names, boolean exclude) throws PDFException {
		PdfArray list = null;
		if (names != null && !names.isEmpty()) {
			list = new PdfArray();
			for (int i = 0; i < names.size(); i++) {
				list.add(new PdfEncoding(String.valueOf(names.get(i))));
			}
		}
		resetFields(list, exclude);
	}

	/**
	 * Brings the form dictionary in line with the fields before the document is saved: the XFA
	 * data and the widget appearances of changed fields.
	 */
	public void prepareForSave() throws PDFException {
		refreshXFA();
		Vector list = getFieldList();
		for (int i = 0; list != null && i < list.size(); i++) {
			FormField2 f = (FormField2) list.get(i);
			if (f.isDirty()) {
				f.updateAppearance();
			}
		}
	}

	/**
	 * Forgets the verification of a signature so that it is checked again.
	 */
	public static void refreshSignature(SignatureField2 field) {
		field.resetVerifier();
	}
}
