package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ShadingPaint;
import com.solvalio.pdf.resources.images.LayerGroups;
import com.solvalio.pdfViewer.colorspace.CalibratedSpace;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.colorspace.IccBasedSpace;
import com.solvalio.pdfViewer.colorspace.IndexedSpace;
import com.solvalio.pdfViewer.colorspace.PdfColorSpace;
import com.solvalio.pdfViewer.colorspace.SeparationSpace;
import com.solvalio.pdfViewer.function.PdfFunction;
import com.solvalio.pdfViewer.shading.AxialShading;
import com.solvalio.pdfViewer.shading.FunctionShading;
import com.solvalio.pdfViewer.shading.RadialShading;
import com.solvalio.pdfViewer.shading.MeshShading;

import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The document's resource manager: makes the resource contexts of pages and appearances and
 * reads the shared resources (colour spaces, functions, shadings), keeping what it read per
 * object.
 */
public class ElementContext {
	private final Hashtable colorSpaces = new Hashtable();
	private final Hashtable functions = new Hashtable();
	private final LayerGroups layerGroups = new LayerGroups();
	private final Map map = new HashMap();
	private ResourceProvider resourceProvider;

	public ElementContext() {
	}

	/**
	 * @return the document's optional content groups (layers)
	 */
	public LayerGroups getLayerGroups() {
		return layerGroups;
	}

	/**
	 * @return the visibility state of optional content: the document's layers
	 */
	public LayerGroups getOptionalContentState() {
		return layerGroups;
	}

	/**
	 * @return the document-wide map of shared resources (dictionary to resource name) that
	 *         resource maps of layers consult
	 */
	public Map getMap() {
		return map;
	}

	/**
	 * @return the context actions of the document are made in: this resource manager
	 */
	public Object getActionContext() {
		return this;
	}

	public Object getContext() {
		return getActionContext();
	}

	/**
	 * @return a context for an appearance that brings no resources of its own
	 */
	public AppearanceContext getAppearanceContext() {
		return createAppearanceContext(null, null);
	}

	public synchronized ResourceProvider getResourceProvider() {
		if (resourceProvider == null)
			resourceProvider = new ResourceProvider(this);
		return resourceProvider;
	}

	/**
	 * @param parent the resources inherited from the page tree, or null
	 * @param own the page's own /Resources, or null
	 */
	public AppearanceContext createResources(AppearanceContext parent, PdfDictionary own) {
		return createAppearanceContext(parent, own);
	}

	/**
	 * @param inherited the resources a page inherits from its parents, or null
	 * @param own the page's own /Resources, or null
	 */
	public AppearanceContext createResources(PdfDictionary inherited, PdfDictionary own) {
		return new AppearanceContext(own != null ? own : inherited);
	}

	/**
	 * @param parent the context of the enclosing content, or null
	 * @param resources the resources of the appearance, or null to use the parent's
	 */
	public AppearanceContext createAppearanceContext(AppearanceContext parent, PdfDictionary resources) {
		if (resources == null && parent != null)
			resources = parent.getResources();
		return new AppearanceContext(resources);
	}

	/**
	 * Reads a colour space: a family name, a resource name of ctx's ColorSpace resources, or an
	 * array. Pattern spaces give null.
	 */
	public PdfColorSpace getColorSpace(PdfObject cs, AppearanceContext ctx) throws PDFException {
		if (cs == null)
			return DeviceGray.getInstance();
		cs = cs.resolve();
		if (cs instanceof PdfName) {
			String name = ((PdfName) cs).getName();
			switch (name) {
			case "DeviceGray":
			case "G":
			case "CalGray":
				return DeviceGray.getInstance();
			case "DeviceRGB":
			case "RGB":
			case "CalRGB":
				return DeviceRGB.getInstance();
			case "DeviceCMYK":
			case "CMYK":
				return DeviceCMYK.getInstance();
			case "Pattern":
				return null;
			default:
				PdfObject res = ctx != null ? ctx.getResource("ColorSpace", name) : null;
				if (res == null)
					throw new PDFException("Unknown colour space " + name);
				return getColorSpace(res, ctx);
			}
		}
		if (!(cs instanceof PdfArray) || ((PdfArray) cs).size() == 0)
			throw new PDFException("Invalid colour space.");
		PdfColorSpace cached = (PdfColorSpace) colorSpaces.get(cs);
		if (cached != null)
			return cached;
		PdfArray a = (PdfArray) cs;
		String family = ((PdfName) a.get(0)).getName();
		PdfColorSpace space;
		switch (family) {
		case "CalGray":
		case "CalRGB":
		case "Lab": {
			PdfDictionary d = (PdfDictionary) a.get(1);
			int type = family.equals("CalGray") ? CalibratedSpace.CAL_GRAY : family.equals("CalRGB") ? CalibratedSpace.CAL_RGB
					: CalibratedSpace.LAB;
			space = new CalibratedSpace(type, doubles(d.get("WhitePoint")), doubles(d.get("Gamma")), doubles(d.get("Matrix")),
					doubles(d.get("Range")));
			break;
		}
		case "ICCBased": {
			PdfStreamObject s = (PdfStreamObject) a.get(1);
			int n = s.get("N") != null ? s.get("N").intValue() : 3;
			PdfColorSpace alt = s.get("Alternate") != null ? getColorSpace(s.get("Alternate"), ctx) : null;
			space = new IccBasedSpace(s.getDecodedData(), n, alt);
			break;
		}
		case "Indexed":
		case "I": {
			PdfColorSpace base = getColorSpace(a.get(1), ctx);
			int hival = a.get(2).intValue();
			PdfObject lookup = a.get(3);
			byte[] table = lookup instanceof PdfStreamObject ? ((PdfStreamObject) lookup).getDecodedData()
					: ((PdfEncoding) lookup).getBytes();
			space = new IndexedSpace(base, hival, table);
			break;
		}
		case "Separation":
		case "DeviceN": {
			String[] colorants;
			PdfObject names = a.get(1);
			if (names instanceof PdfArray) {
				PdfArray na = (PdfArray) names;
				colorants = new String[na.size()];
				for (int i = 0; i < colorants.length; i++)
					colorants[i] = ((PdfName) na.get(i)).getName();
			} else {
				colorants = new String[] { ((PdfName) names).getName() };
			}
			space = new SeparationSpace(colorants, getColorSpace(a.get(2), ctx), getFunction(a.get(3)), family.equals("DeviceN"));
			break;
		}
		case "Pattern":
			return null;
		default:
			return getColorSpace(a.get(0), ctx);
		}
		colorSpaces.put(cs, space);
		return space;
	}

	public PdfFunction getFunction(PdfObject function) throws PDFException {
		if (function == null)
			throw new PDFException("Missing function.");
		PdfObject key = function.resolve();
		PdfFunction f = (PdfFunction) functions.get(key);
		if (f == null) {
			f = PdfFunction.create(key, this);
			functions.put(key, f);
		}
		return f;
	}

	/**
	 * Makes the painter of a shading dictionary.
	 * 
	 * @param transform shading space to device space
	 * @return the shading, or null for a type that is not painted
	 */
	public ShadingPaint createShading(PdfObject shading, AppearanceContext ctx, AffineTransform transform) throws PDFException {
		if (shading == null)
			return null;
		PdfDictionary dict = (PdfDictionary) shading.resolve();
		PdfColorSpace cs = getColorSpace(dict.get("ColorSpace"), ctx);
		int type = dict.get("ShadingType") != null ? dict.get("ShadingType").intValue() : 0;
		switch (type) {
		case 1: {
			AffineTransform t = new AffineTransform(transform);
			double[] m = doubles(dict.get("Matrix"));
			if (m != null && m.length == 6)
				t.concatenate(new AffineTransform(m));
			return new FunctionShading(dict, this, cs, t);
		}
		case 2:
			return new AxialShading(dict, this, cs, transform);
		case 3:
			return new RadialShading(dict, this, cs, transform);
		case 4:
		case 5:
		case 6:
		case 7:
			return new MeshShading(dict, this, cs, transform, type);
		default:
			return null;
		}
	}

	private static double[] doubles(PdfObject o) throws PDFException {
		if (o == null)
			return null;
		o = o.resolve();
		if (o instanceof PdfArray)
			return ((PdfArray) o).toDoubleArray();
		return new double[] { o.doubleValue() };
	}
}
