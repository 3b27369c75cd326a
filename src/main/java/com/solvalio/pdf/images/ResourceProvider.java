package com.solvalio.pdf.images;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.resources.images.LayerGroups;
import com.solvalio.pdf.util.LayerImpl;

/**
 * The document's shared resources as the writing side uses them: layers registered while a
 * document is built or merged.
 */
public class ResourceProvider {
	private final ElementContext context;

	public ResourceProvider(ElementContext context) {
		this.context = context;
	}

	public ElementContext getElementContext() {
		return context;
	}

	public LayerGroups getLayerGroups() {
		return context.getLayerGroups();
	}

	/**
	 * Lists a new optional content group.
	 * 
	 * @param addToOrder true to add it to the layers shown in the layers pane
	 */
	public void registerLayer(PdfDictionary ocg, LayerImpl layer, boolean addToOrder) {
		context.getLayerGroups().register(ocg, layer, addToOrder);
	}
}
