package com.solvalio.pdf.document;

import com.solvalio.document.content.AnnotationUpdater;
import com.solvalio.document.content.ImageSource;
import com.solvalio.document.content.LayerContentPage;
import com.solvalio.document.flatten.items.AnnotationArea;
import com.solvalio.document.flatten.items.FlattenContext;
import com.solvalio.document.flatten.items.FlattenablePage;
import com.solvalio.document.flatten.items.FlattenedItemCollector;
import com.solvalio.document.flatten.items.ItemGroup;
import com.solvalio.document.flatten.items.ItemStore;
import com.solvalio.document.flatten.items.ShapeMarkup;
import com.solvalio.document.flatten.items.TextMarkup;
import com.solvalio.edit.ContentContext;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.FieldAppearance;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.LayerImpl;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.CheckBoxField;
import com.solvalio.pdf.form.acroform.ComboBoxField;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.ImageField;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdf.form.acroform.RadioButtonField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.content.operators.ArtifactMarker;
import com.solvalio.pdf.content.operators.ContentResource;
import com.solvalio.pdf.content.operators.FormXObject;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.content.operators.SaveState;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdfViewer.document.AnnotationData;
import com.solvalio.pdfViewer.document.PageContext;
import com.solvalio.pdfViewer.document.ResourceMap;
import com.solvalio.debug.DebugLog;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LayerPage extends Page implements FlattenablePage, ContentContext {
	private boolean flattened = false;

	LayerPage(PdfDocument pdfDocument, PdfDictionary pdfDictionary, PageContext pageInfo) throws PDFException {
		super(pdfDocument, pdfDictionary, pageInfo);
	}

	public LayerPage(PdfDocument doc, double width, double height) throws PDFException {
		super(doc, width, height);
	}

	/**
	 * Creates a new PageGraphics for drawing content to a layer that will be used by addLayer().
	 * 
	 * @param layer the Layer instance for which the content will be drawn
	 * @return a PageGraphics instance that can be used to draw the content for a layer
	 * @throws PDFException if the temporary page cannot be created
	 */ 
	public Graphics2D createLayerGraphics2(Layer layer) throws PDFException {
		// The temporary page copies this page's media box, rotation and crop box so that
		// coordinates drawn through the returned graphics line up with this page when the content
		// is added back by addLayer.
		Page page = new LayerContentPage(getDocument2(), null, mediaBox);
		page.setRotation(getPageRotation());
		page.setCropBox(getCropBox());
		Graphics2D pageGraph = new PageGraphics(page, page.getContentStream());
		return pageGraph;
	}
	
	/**
	 * Adds drawing instructions from the specified PageGraphics instance to the page, in the given layer.
	 * 
	 * @param layer the layer that the new content belongs to
	 * @param pageGraph the PageGraphics instance containing drawing instructions for the layer, as obtained
	 * 				from {@link #createLayerGraphics2(Layer)}.
	 * @throws PDFException if there is an error adding the layer content
	 */ 
	public void addLayer(Layer layer, PageGraphics pageGraph) throws PDFException {
		Page temppage = pageGraph.getPage();
		PdfDictionary contentDict = temppage.getPageDictionary();
		// Add the "OC" object, which specifies that this is a sub-layer within a layer
		contentDict.put("OC", ((LayerImpl)layer).getContentDict());
		
		//Add a piece info to the temp page
		PdfDictionary compDict = new PdfDictionary();
		// The layer name stored here must be a valid PDF name, since it is wrapped in a PdfName.
		compDict.put("Private", new PdfName(layer.getName()));
		PdfDictionary pieceDict = new PdfDictionary();
		pieceDict.put("ADBE_CompoundType", compDict);
		contentDict.put("PieceInfo", pieceDict);
		
		//Add the this temp page to the parent document
		PdfReference dictRef = getDocument2().getObjectManager().addObject(contentDict);
		
		//Name the form object
		String resName = resources.assignName(pageDict, dictRef);

		//Create an artifact or marked content tag for our new layer
		PdfDictionary  artifactDict = new PdfDictionary ();	
		// removeLayerBySubtype finds this layer by matching this Subtype value, so it must stay
		// the layer name.
		artifactDict.put("Subtype",  new  PdfName(layer.getName()));
		artifactDict.put("Type",  new  PdfName("Pagination"));
		Calendar calendar = Calendar.getInstance();
		// The value joins the current time and the layer name, which makes separate adds of the
		// same layer distinct. removeLayerByName matches against this exact string.
		artifactDict.put("QInternal",  new  PdfName(new  StringBuffer(String.valueOf(calendar.getTime().toString())).append(" ").append(layer.getName()).toString())); //$NON-NLS-1$ //$NON-NLS-2$
		
		Vector items = getContents();
		// The layer is appended as artifact marker, form XObject and save state, in that order.
		// Both remove methods rely on it: they start at the marker and stop at the first following
		// save state, so any other item inserted between them is removed with the layer.
		items.add(new ArtifactMarker("Artifact", artifactDict)); //$NON-NLS-1$

		//Create a form resource from our temp page and add to resources for our current page.
		AnnotationData res = new AnnotationData(temppage.getContentStream(), resources, (ElementContext) getDocument2().getResourceManager());
		
		// Create a resource map for the layer content.
		ResourceMap resMap = new ResourceMap((PdfDictionary) ((LayerImpl) layer).getContentDict().getValue(), ((ElementContext) getDocument2().getResourceManager()).getMap());
		
		items.add(new FormXObject(res, resName, resMap));
		items.add(new SaveState());
		flushContent();
		getDocument2().fireDocumentEvent(new DocumentEvent(getDocument2(), 1, getPageIndex()));
	}
	
	
	
	/**
	 * Removes the layer content whose artifact has the given "Subtype" value, together with the
	 * items that follow it up to and including the next save state item.
	 * @param subtype the value of "Subtype" for the given layer
	 * @return Vector of the content items that were removed from the page
	 * @throws PDFException
	 */
	public Vector removeLayerBySubtype(String subtype) throws PDFException {
		// The index is decremented after each removal so the loop stays on the item that shifted
		// into the freed slot. An artifact whose Subtype does not match leaves inLayer unchanged.
		// If nothing matches, the page is neither flushed nor signalled, and an empty vector is
		// returned.
		boolean flush = false;
		Vector items = getContents();
		Vector removedItems = new Vector();
		boolean inLayer = false;
		for(int i = 0; i < items.size(); ++i) {
			Object item = items.get(i);
			if(item instanceof ArtifactMarker) {
				PdfObject obj = ((ArtifactMarker) item).getContent();
				if(obj instanceof PdfDictionary) {
					PdfDictionary atrdict = (PdfDictionary) obj;

					PdfName type = (PdfName) atrdict.getObject("Subtype");
					if (type != null && type.matches(subtype)) {
						removedItems.add(items.remove(i--));
						inLayer = true;
						flush = true;
					}
				}
			} else if(item instanceof SaveState && inLayer) {
				removedItems.add(items.remove(i--));
				inLayer = false;
			} else if(inLayer) {
				if(item instanceof FormXObject) {
					// The name is released before the item is dropped. refreshAppearances assigns
					// a fresh name when the returned items are added back.
					resources.release(((FormXObject) item).getName());
				}
				removedItems.add(items.remove(i--));
			}
		}
		if(flush) {
			flushContent();
			getDocument2().fireDocumentEvent(new DocumentEvent(getDocument2(), 1, getPageIndex()));
		}
		return removedItems;
	}
	
	/**
	 * Removes the layer content whose artifact has the given "QInternal" value, together with the
	 * items that follow it up to and including the next save state item.
	 * @param layerName
	 * 				the value identifying the layer to remove
	 * @return true if any content was removed
	 * @throws PDFException
	 * 				If there is an error removing the layer
	 */
	public boolean removeLayerByName(Object layerName) throws PDFException {
			
		// Same scan as removeLayerBySubtype, keyed on QInternal instead of Subtype. The removed
		// items are discarded, not returned. layerName must be non-null once an artifact carrying
		// QInternal is reached.
		boolean flush = false;
		Vector items = getContents();
		boolean inLayer = false;
		
		for(int i = 0; i < items.size(); i++){
			Object item = items.get(i);
			if(item instanceof ArtifactMarker){				
				PdfObject obj = ((ArtifactMarker) item).getContent();
				if(obj instanceof PdfDictionary){
					PdfDictionary atrdict = (PdfDictionary)obj;		
					PdfName type = (PdfName)atrdict.getObject("QInternal"); //$NON-NLS-1$
					
					//Get the artifact tag for the layer we are looking for
					if(type != null && type.matches(layerName.toString())){
						//Remove the artifact.
						items.remove(i--);
						inLayer = true;
						flush = true;
					}
				}
			}
			else if(item instanceof SaveState && inLayer){
				//Remove the save state that ends the layer.
				items.remove(i--);
				inLayer = false;
			}
			else if(inLayer){
				if(item instanceof FormXObject){
					// Release the name of this FormXObject before we lose the instance.
					resources.release(((FormXObject) item).getName());
				}
				//Remove the contents in between the artifact and the save state.
				items.remove(i--);
			}
		}
	
		if(flush){
			//Remove the form object from the page dict and resources
			flushContent();
			
			getDocument2().fireDocumentEvent(new DocumentEvent(getDocument2(), 1, getPageIndex()));
		}
		
		return flush;
	}

	/**
	 * Appends the given content items to the page, registering each form XObject under a new name.
	 * @param items
	 * 				content items to append
	 * @throws PDFException
	 * 				iF there is an error updating page content
	 */
	public void refreshAppearances(Vector items) throws PDFException {
		// Meant for the vector returned by removeLayerBySubtype. Each form XObject's dictionary is
		// registered again and given a new name, because the old name was released on removal.
		// Items are appended at the end of the page content, not at their former position.
		Vector targItems = getContents();
		for(int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if(item instanceof FormXObject) {
				PdfDictionary dict = ((FormXObject) item).getResource().getDictionary();
				
				PdfReference ref = getDocument2().getObjectManager().addObject(dict);
				String newName = resources.assignName(pageDict, ref);
				
				((FormXObject) item).setName(newName);
			}
			targItems.add(item);
		}
		
		// An empty vector leaves the page untouched and fires no event.
		if(items.size() > 0) {
			flushContent();
			getDocument2().fireDocumentEvent(new DocumentEvent(getDocument2(), 1, getPageIndex()));
		}
	}
	
	/**
	 * Removes the content enclosed by the internal marked content tag, up to and including the
	 * next save state item.
	 * @return true if tagged content existed and was removed, else, false
	 * @throws PDFException
	 */
	boolean removeTaggedContent() throws PDFException{	
		// Removes every tagged run on the page, not only the first. A tag with no later save state
		// removes everything after it.
		boolean flush = false;
		Vector items = getContents();
		boolean inTagged = false;
		
		for(int i = 0; i < items.size(); i++){
			Object item = items.get(i);
			if(item instanceof MarkedContentTag && "WI5dtTmiNf" .equals(((MarkedContentTag) item).getTag())){ //$NON-NLS-1$
				//Remove the marked content tag.
				items.remove(i--); 				
				inTagged = true;
				flush = true;
			}
			else if(item instanceof SaveState && inTagged){
				//Remove the restore state operator "Q".
				items.remove(i--);
				inTagged = false;
			}
			else if(inTagged){
				//Remove the contents in between.
				items.remove(i--);
			}
		}
	
		if(flush){
			//Remove the form object from the page dict and resources
			flushContent();
			getDocument2().fireDocumentEvent(new DocumentEvent(getDocument2(), 1, getPageIndex()));
		}
		
		return flush;
	}
	
	/**
	 * Return the content items collected from the page stream, parsing the stream
	 * again if the cached items have been released.
	 */
	public synchronized Vector getContents() throws PDFException {
		// The soft reference lets the garbage collector drop the parsed items under memory
		// pressure. They are then parsed again here, so edits made to a vector that has since been
		// dropped are lost.
		Vector<Object> items = (Vector<Object>) contentsCache.get();
		
		if (items == null) {
			items = createPageContents();
			contentsCache = new SoftReference<Vector<Object>>(items);
			// The cached stream is cleared whenever the items are parsed again.
			contentStream = null;
		}
		
		return items;
	}
	
	/**
	 * Stores the given items together with the page contents, only once per page.
	 * @param items
	 * 				The items to be stored with the page contents
	 */
	public void writeContentList(Vector items) {
		// The flag is set only after a successful store. A failure is logged and a later call
		// tries again.
		if(!flattened) {
			try {
				ItemStore.store(getContents(), items);
				flattened = true;
			} catch (PDFException e) {
				DebugLog.log(e);
			}
		}
	}
	
	/**
	 * Return a named dictionary from the current page resources.
	 *
	 * @param dictName The name to look up.
	 * @return A <code>PdfDictionary</code> with the given name or
	 * null if no name exists.
	 */
	public PdfDictionary getNamedDictionary(String dictName) throws PDFException {
		return resources.getDictionary(dictName);
	}
	
	/**
	 * Get the name reference with which the given dictionary is registered in this page.  The
	 * dictionary is added to this document first if it belongs to another document.
	 * @param dict dictionary for which to find the name
	 * @return String containing the name of the dictionary in this page
	 * @throws PDFException
	 */
	public String getDictionaryReference(PdfDictionary dict) throws PDFException {
		PdfReference ref = dict.getReference();
		// A dictionary owned by another document's object manager is first added to this document,
		// so the returned name refers to an object of this document.
		if (ref.getManager() != getDocument2().getObjectManager()) {
			ref = getDocument2().getObjectManager().addObject(dict);
		}
		return resources.getName(pageDict, ref);
	}
	
	/**
	 * Updates the name of the given <code>ContentResource</code> when its marked name
	 * is not registered to the resource's dictionary on the page dictionary.
	 * @param resource
	 * 				to update in the page dictionary
	 * @throws PDFException
	 */
	public void updateResource(ContentResource resource) throws PDFException {
		PdfDictionary dict = resources.findDictionary(resource.getMarkedDict());
		// The resource is renamed when its marked dictionary is not registered, or is registered
		// to a dictionary other than the one it is bound to.
		if (dict == null
				|| dict != resource.getBoundResource().getResourceDictionary()) {
			resource.setResourceName(resources.lookupName(pageDict, resource.getBoundResource().getResourceDictionary().getReference()));
		}
	}
	
	/**
	 * Gets the name to be used when writing form xobjects to the page content
	 * @param dict
	 * 				PdfDictionary containing the XObject content
	 * @return String containing the reference to be used
	 * @throws PDFException
	 */
	public String getReferenceString(PdfDictionary dict) throws PDFException {
		PdfReference ref = getDocument2().getObjectManager().addObject(dict);
		return resources.lookupName(pageDict, ref);
	}
	
	/**
	 * Returns a <code>Shape</code> representing the crop box of this page.
	 *
	 * @return The bounds of this page.
	 */
	public Shape getBoundsShape() {
		// A new rectangle is built on every call.
		return new Rectangle2D.Double(cropBox.getX(), cropBox.getY(), cropBox.getWidth(), cropBox.getHeight());
	}
	
	/**
	 * @return the page dictionary
	 */
	public PdfDictionary getPageDictionary2(){
		return getPageDictionary();
	}
	
	/**
	 * Add the given PdfStreamObject to the document and return its name on this page
	 */
	public String getObjectReference(PdfStreamObject obj) throws PDFException {
		PdfReference ref = document2.getObjectManager().addObject(obj);
		return resources.lookupName(pageDict, ref);
	}
	
	/**
	 * 	Draws the given image source onto the page.
	 * 	@param imageSource
	 * 				An <code>ImageSource</code> object containing all the image info
	 * 				being drawn.
	 */
	public void drawImageSource(ImageSource imageSource) throws PDFException{
		super.drawImageSource(imageSource);
	}
	
	/**
	 * Flatten the annotation's appearance into the page content stream.
	 * @param widget the annotation to flatten into the page content stream
	 * @throws PDFException if the page has no annotation list
	 */
	public void flattenAnnotation(FormWidget widget) throws PDFException {
		// Called for its effect of loading the annotations field. A widget that is not in the list
		// is skipped without error; only a missing list throws.
		getAnnotations();
		//If there is no annotation list, the annotation reference is invalid.
		if(annotations != null){
			if(annotations.indexOf(widget) >= 0) {
				AnnotationUpdater.update(document2.getObjectManager(), widget, document2);
				
				widget.flattenInto(getDocument2(), getPageDictionary(), resources, getContents());
			}
		}else{
			throw new PDFException("Invalid annotation reference");
		}
	}


	/**
	 * Flattens the annotations of this page into the page content.
	 * @param context
	 * 				- {@link FlattenContext} context for how to flatten page items
	 * @return
	 * 			if had items to flatten
	 * @throws PDFException
	 * 				-
	 */
	public boolean flatten(FlattenContext context) throws PDFException {

		// Both checks run before any content is read or changed, so a failure leaves the page as
		// it was.
		PermissionChecker.checkSigned(document2);
		PermissionChecker.checkFields(document2);

		AffineTransform pageTrans = createPageTransform();
		List widgets = getAnnotationList();

		// Returns false, and changes nothing, when the page has no widget annotations. Non-widget
		// annotations are never flattened here.
		if(widgets.size() == 0) return false;

		List shapes = new ArrayList();
		List areaMarkups = new ArrayList();
		List markups = new ArrayList();
		// Items are collected from the current content before any widget is flattened into it, so
		// newly flattened appearances are never among them. The three apply steps must also run
		// before flattenAnnotations, which removes the widgets from the page.
		collectItems(shapes, areaMarkups, markups);

		applyAnnotationsToDrawables(areaMarkups, widgets, pageTrans, context);
		applyShapes(shapes, widgets, pageTrans);
		applyMarkup(markups, widgets, pageTrans);
		flattenAnnotations(widgets);

		return true;
	}

	private void flattenAnnotations(List _annots2Flatten) throws PDFException {
		if(! _annots2Flatten.isEmpty())
		{
			// Make sure there is marked content.
			ensureMarkedContent();

			// Each widget is flattened before it is removed. flattenAnnotation skips any widget
			// that is no longer in the annotation list.
			for(int i = 0; i < _annots2Flatten.size(); ++i)
			{
				flattenAnnotation((FormWidget) _annots2Flatten.get(i));
				removeAnnotation((Annotation) _annots2Flatten.get(i));
			}

			flushContent();
		}
	}

	private void applyAnnotationsToDrawables(List _areaMarkups, List _widgets, AffineTransform _pageTrans, FlattenContext _flattenContext) throws PDFException
	{
		for(int i = 0; i < _areaMarkups.size(); ++i)
		{
			AnnotationArea markup = (AnnotationArea) _areaMarkups.get(i);

			List annotations = new ArrayList();
			for(int j = 0; j < _widgets.size(); ++j)
			{
				FormWidget annot4Flatten = (FormWidget) _widgets.get(j);

				// Widget rectangles are mapped through the page transform so they share a
				// coordinate space with the item bounds. Areas that no widget overlaps still
				// receive an empty list.
				Shape s = _pageTrans.createTransformedShape(annot4Flatten.getRectangle());
				Rectangle2D bounds = s.getBounds2D();

				if(markup.getAreaBounds().intersects(bounds))
					// Keep the annotations overlapping this area.
					annotations.add(annot4Flatten);
			}

			markup.applyAnnotations(annotations, _flattenContext);
		}
	}

	private void applyShapes(List _shapes, List _widgets, AffineTransform _pageTrans) throws PDFException {

		for(int i = 0; i < _shapes.size(); ++i)
		{
			ShapeMarkup markup = (ShapeMarkup) _shapes.get(i);

			for(int j = 0; j < _widgets.size(); ++j)
			{
				FormWidget annot4Flatten = (FormWidget) _widgets.get(j);
				// Transform the shape from the annotation to window coordinates.
				Shape shape = _pageTrans.createTransformedShape(annot4Flatten.getShape());
				Rectangle2D bounds = shape.getBounds2D();

				// applyShape may be called several times for one markup, once per overlapping
				// widget.
				if(markup.getBounds().intersects(bounds))
					markup.applyShape(shape);
			}
		}
	}

	private void applyMarkup(List _markups, List _widgets, AffineTransform _pageTrans) throws PDFException
	{
		for(int i = 0; i < _markups.size(); ++i)
		{
			TextMarkup markup = (TextMarkup) _markups.get(i);

			for(int j = 0; j < _widgets.size(); ++j)
			{
				FormWidget annot4Flatten = (FormWidget) _widgets.get(j);

				Iterator inks = annot4Flatten.getShapes().iterator();
				while(inks.hasNext())
				{
					Shape ink = (Shape) inks.next();
					Shape corrected = _pageTrans.createTransformedShape(ink);
					Rectangle2D bounds = corrected.getBounds2D();

					// Each shape of a widget is tested on its own, so one markup can receive
					// several bounds from a single widget.
					if(markup.getBounds().intersects(bounds))
						markup.applyBounds(bounds);
				}
			}
		}
	}

	private void sortItems(List shapes, List areaMarkups, List markups, Vector items) {
		for(int i = 0; i < items.size(); ++i)
		{
			// An item goes only into the list of the first type it matches, checked in this order.
			if(items.get(i) instanceof ShapeMarkup)
				shapes.add(items.get(i));

			else if(items.get(i) instanceof AnnotationArea)
				areaMarkups.add(items.get(i));

			else if(items.get(i) instanceof TextMarkup)
				markups.add(items.get(i));

			// Item groups are sorted recursively.
			else if(items.get(i) instanceof ItemGroup)
				sortItems(shapes, areaMarkups, markups, ((ItemGroup) items.get(i)).getItems());
		}
	}

	private void collectItems(List shapes, List areaMarkups, List markups) throws PDFException {
		Vector items = getFlattenedItems();

		sortItems(shapes, areaMarkups, markups, items);
	}

	private Vector getFlattenedItems() throws PDFException {
		FlattenedItemCollector collector = new FlattenedItemCollector(this, null);
		return collector.collect(getContents());
	}

	private List getAnnotationList() throws PDFException {
		Vector annot = getAnnotations();

		List widgetList = new ArrayList();
		for(int k = 0; k < annot.size(); ++k)
			if((annot.get(k) instanceof FormWidget))
				widgetList.add(annot.get(k));

		return widgetList;
	}

	// Flips the y-axis so that page coordinates have a top-left origin.
	private AffineTransform createPageTransform()
	{
		// Adding the media box origin handles boxes that do not start at zero. Example: y = 10 and
		// height = 792 give 802, so the transform maps y' = 802 - y, and the bottom edge y = 10
		// becomes 792.
		double pageHeight = getMediaBox().getHeight() + getMediaBox().getY();

		AffineTransform pageTrans = new AffineTransform();
		pageTrans.translate(0, pageHeight);
		pageTrans.scale(1, -1);

		return pageTrans;
	}

	/**
	 * Flattens one annotation into the page. Unlike flatten, it always returns true, and the
	 * annotation is not checked against the page's list here. It is cast to FormWidget
	 * later, and skipped if it is not on this page.
	 */
	public boolean flattenAnnotationWith(Annotation2 annot2Flatten, FlattenContext flattenContext) throws PDFException {
		PermissionChecker.checkSigned(document2);
		PermissionChecker.checkFields(document2);

		AffineTransform pageTrans = createPageTransform();
		List widgets = new ArrayList(1);
		widgets.add(annot2Flatten);

		List shapes = new ArrayList();
		List areaMarkups = new ArrayList();
		List markups = new ArrayList();
		collectItems(shapes, areaMarkups, markups);

		applyAnnotationsToDrawables(areaMarkups, widgets, pageTrans, flattenContext);
		applyShapes(shapes, widgets, pageTrans);
		applyMarkup(markups, widgets, pageTrans);
		flattenAnnotations(widgets);

		return true;
	}

	/**
	 * Given a PdfReference, find the name used to reference the object on this page.
	 * 
	 * @param objRef the reference to find
	 * @return the name of the reference in this page
	 */ 
	public String getReferenceText(PdfReference objRef) throws PDFException {
		return resources.lookupName(pageDict, objRef);
	}

	/** 
	 * Create a FormField with the specified name, type, and bounds on this page.
	 * 
	 * @param name the name to use for the field
	 * @param type the type of field to create; one of "text", "TextField", "checkbox", "CheckBox",
	 * 			"radiobutton", "RadioButtonGroup", "listbox", "List", "combobox", "ComboBox",
	 * 			"button", "PushButton", "signature" or "Signature" (case is ignored)
	 * @param bounds the position of the new widget, within this page, specified in PDF units with the
	 * 	coordinate system having a bottom-left origin and y-axis pointing up.
	 * @return 
	 * 			a FormField of the specified type, or null if the type is not recognized
	 * @throws PDFException
	 * 			if there is an error constructing the field
	 */ 
	public FormField createFormField2(String name, String type, Rectangle2D bounds) throws PDFException {
		AcroFormImpl acroForm = (AcroFormImpl) document2.getAcroForm();
		// The document's AcroForm is created on first use.
		if (acroForm == null) {
			acroForm = document2.createAcroForm();
		}
		
		FormField2 field = null;
		if ( type.equalsIgnoreCase("text") || type.equalsIgnoreCase("TextField")) {
			field = FormTextField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
		} else if (type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("CheckBox")) {
			field = CheckBoxField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
		} else if (type.equalsIgnoreCase("radiobutton") || type.equalsIgnoreCase("RadioButtonGroup")) {
			// Reuse an existing radio group of the same name by adding a new widget to it.
			field = (FormField2) acroForm.getField(name);
			if (field == null) {
				field = RadioButtonField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
			} else {
				field.setWidget(FieldAppearance.createWidget(acroForm, field, bounds, getPageTop(), getPageRotation()));
			}
		} else if (type.equalsIgnoreCase("listbox") || type.equalsIgnoreCase("List")) {
			field = ListBoxField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
		} else if (type.equalsIgnoreCase("combobox") || type.equalsIgnoreCase("ComboBox")) {
			field = ComboBoxField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
		} else if (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("PushButton")) {
			field = ImageField.create(acroForm, null, null, name, bounds, getPageTop(), getPageRotation());
		} else if (type.equalsIgnoreCase("signature")|| type.equalsIgnoreCase("Signature")) {
			// Signature fields return the two-argument overload's result directly and skip the
			// null check below.
			return addSignatureField(name, bounds);
		}
		
		// Unrecognised type names fall through to here and return null.
		if (field == null) return null;
		
		return field;
	}

	/**
	 * Creates a form field similar to {@link #createFormField2} and attaches its last widget to this page.
	 */ 
	public FormField createFormField(String name, String type, Rectangle2D bounds) throws PDFException {
		FormField field = createFormField2(name, type, bounds);

		if (field != null) {
			// A field without widgets is returned without being attached to the page.
			if (field.getWidgets() != null && field.getWidgets().size() > 0) {
				// The last widget is the one attached; for a reused radio group that is the widget
				// most recently added to the list.
				FormWidget widget = (FormWidget) field.getWidgets().get(field.getWidgets().size() - 1);
				widget.setPdfY(getPageTop());
				attachAnnotation(widget, true);

				if (field instanceof ImageField) {
					widget.setFitted(true);
				}
			}
		}

		return field;
	}

	/**
	 * For the given annotations, changes their position in the annotation list of this page so that:
	 * <ul>
	 * <li> The first annotation is moved to newPos.
	 * <li> Each other annotation is allocated a new position equal to the previous annotation's new position + 1.
	 * </ul>
	 * 
	 * @param items
	 *            a list of annotations
	 * @param newPos
	 *            The absolute position from the beginning of the annotation list.
	 * @throws PDFException
	 *             if unable to move any of the annotations
	 */
	public void reorderAnnotations(Vector items, int newPos) throws PDFException {
		// Without an Annots array nothing is moved and no error is raised.
		PdfObject ob = pageDict.get("Annots");
		if (ob != null && ob instanceof PdfArray) {
			PdfArray annot = (PdfArray) ob;
			for (int i = 0; i < items.size(); i++) {
				// Each item must already be in the annotation list. The PdfArray is moved by the
				// same index x, so its order must match the list's order.
				int x = annotations.indexOf(items.get(i));
				// Removing an entry that lies before the target shifts the target down by one.
				// Example: in [A,B,C,D], moving A to 2 gives x = 0, so newPos becomes 1; after the
				// removal that yields [B,A,C,D].
				if (x < newPos)
					newPos--;

				annotations.remove(x);
				annotations.add(newPos, items.get(i));
				annot.move(x, newPos);

				// Each following item is placed directly after the previous one.
				newPos++;
			}
		}
	}

	/**
	 * This removes a named object in the page
	 * @param name
	 * 				name of the object to remove
	 * @throws PDFException
	 * 				- if there is an error removing the named item
	 */
	public void removeNamedObject(String name) throws PDFException {
		resources.remove(name);
	}

	public AppearanceContext getResources() {
		return resources;
	}

	/**
	 * Gives the resource now named name a newly registered name on this page.
	 */
	public String createLabel(String name) {
		try {
			PdfObject res = resources.getResource(name);
			if (res instanceof PdfDictionary && ((PdfDictionary) res).getReference() != null) {
				return resources.assignName(pageDict, ((PdfDictionary) res).getReference());
			}
		} catch (PDFException e) {
			DebugLog.log(e);
		}
		return name;
	}

	public void removeLabel(String label) {
		try {
			resources.release(label);
		} catch (PDFException e) {
			DebugLog.log(e);
		}
	}
}
