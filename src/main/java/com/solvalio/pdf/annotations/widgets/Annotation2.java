package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.ui.MarkupTooltipView;
import com.solvalio.common.AnnotationType;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.SetTransform;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.document.AnnotationData;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract base of every annotation model. It holds the annotation dictionary and mirrors its
 * common entries (Rect, C, CA, T, M, NM, Subj, F, BS, AP) in fields, keeps the reply, review and
 * group links between annotations, and paints the normal appearance stream.
 */
public abstract class Annotation2 implements Annotation {
	public static final int FLAG_INVISIBLE = 1;
	public static final int FLAG_HIDDEN = 2;
	public static final int FLAG_PRINT = 4;
	public static final int FLAG_NO_ZOOM = 8;
	public static final int FLAG_NO_ROTATE = 16;
	public static final int FLAG_NO_VIEW = 32;
	public static final int FLAG_READ_ONLY = 64;
	public static final int FLAG_LOCKED = 128;

	protected PdfDictionary dictionary;
	protected ElementContext context;
	protected ElementContext elementContext;
	/** The annotation rectangle in page space; bounds names the same object. */
	protected Rectangle2D.Double rectangle = new Rectangle2D.Double();
	protected Rectangle2D.Double bounds = rectangle;
	protected double scale = 1;
	protected double initRotation;
	protected double pageHeight;
	protected Annotation2 parent;
	protected Color color;
	protected float opacity = 1;
	protected String creator;
	protected String name;
	protected String subject;
	protected Date modifiedDate;
	protected int flags = FLAG_PRINT;
	protected double borderWidth = 1;
	protected char borderStyle = 'S';
	protected JComponent component;
	protected Appearances appearances;
	protected AppearanceFactory appearanceFactory = new AppearanceFactory();
	protected boolean appearanceChanged;
	protected boolean appearanceRequired;
	protected Vector actions;
	protected TriggerActions triggerActions;
	protected Color internalColor;
	protected Color borderColor;
	protected Color textColor;
	protected Font font;
	protected int alignHorizontal;
	protected int alignVertical;
	protected int lineStartStyle;
	protected int lineEndStyle;
	protected boolean repaintEnabled = true;
	protected boolean modified;
	protected boolean highlight;
	protected boolean fitted;
	private AnnotationData appearance;
	private String appearanceState;
	private Annotation2 inReplyTo;
	private boolean stateReply;
	private boolean grouped;
	private Annotation2 groupAnnotation;
	private final Vector replies = new Vector();
	private final Vector children = new Vector();
	private final Vector groupMembers = new Vector();
	private final HashMap stateReplies = new HashMap();
	private IPDFPage page;
	protected com.solvalio.pdf.annotations.ui.AnnotationContext annotationContext;

	public Annotation2(double initRotation, ElementContext context) {
		this.initRotation = initRotation;
		this.context = context;
		this.elementContext = context;
		modifiedDate = new Date();
	}

	/**
	 * Builds the model of an annotation dictionary. Widgets and popups give null: the page
	 * handles them through the form and the parent annotation.
	 */
	public static Annotation2 create(PdfDictionary dict, ElementContext ec, RenderContext rc, double mediaTop) throws PDFException {
		PdfObject st = dict.get("Subtype"); //$NON-NLS-1$
		if (st == null) {
			return null;
		}
		String subtype = st.getStringValue();
		String intent = dict.get("IT") != null ? dict.get("IT").getStringValue() : null; //$NON-NLS-1$ //$NON-NLS-2$
		Annotation2 a;
		if ("Text".equals(subtype)) { //$NON-NLS-1$
			a = new TextAnnotation(0, ec);
		} else if ("FreeText".equals(subtype)) { //$NON-NLS-1$
			a = dict.get("CL") != null || "FreeTextCallout".equals(intent) ? new CalloutAnnotation(null, ec) : new FreeTextAnnotation(null, ec); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("Line".equals(subtype)) { //$NON-NLS-1$
			a = new LineAnnotation(null, 0, 0, 0, 0, intent, ec);
		} else if ("Square".equals(subtype)) { //$NON-NLS-1$
			a = new SquareAnnotation(null, ec);
		} else if ("Circle".equals(subtype)) { //$NON-NLS-1$
			a = new CircleAnnotation(null, ec);
		} else if ("Polygon".equals(subtype)) { //$NON-NLS-1$
			a = "PolygonCloud".equals(intent) ? (Annotation2) new CloudAnnotation(null, intent, ec) : new PolygonAnnotation(null, intent, ec); //$NON-NLS-1$
		} else if ("PolyLine".equals(subtype)) { //$NON-NLS-1$
			a = new PolylineAnnotation(null, intent, ec);
		} else if ("Ink".equals(subtype)) { //$NON-NLS-1$
			a = new InkAnnotation(null, ec);
		} else if ("Highlight".equals(subtype) || "Underline".equals(subtype) || "Squiggly".equals(subtype) || "StrikeOut".equals(subtype)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			a = new TextAnnotation2(null, new Vector(), subtype, null, ec);
		} else if ("Caret".equals(subtype)) { //$NON-NLS-1$
			a = new CaretAnnotation(0, "", 10, ec); //$NON-NLS-1$
		} else if ("Stamp".equals(subtype)) { //$NON-NLS-1$
			a = new StampAnnotation(0.0, ec);
		} else if ("FileAttachment".equals(subtype)) { //$NON-NLS-1$
			a = new FileAttachmentAnnotation(0, ec);
		} else if ("Sound".equals(subtype)) { //$NON-NLS-1$
			a = new SoundAnnotation(0, ec);
		} else if ("Link".equals(subtype)) { //$NON-NLS-1$
			a = new LinkAnnotation(0, ec);
		} else {
			return null;
		}
		a.pageHeight = mediaTop;
		a.dictionary = dict;
		AppearanceContext ac = ec != null ? ec.getAppearanceContext() : null;
		a.loadFromDictionary(dict, ac, rc, 0);
		a.finishLoading(dict, ac, rc, 0);
		return a;
	}

	/**
	 * Same as create, for an annotation dictionary copied from another page or document.
	 */
	public static Annotation2 fromDictionary(PdfDictionary dict, ElementContext ec, RenderContext rc, double mediaTop) throws PDFException {
		return create(dict, ec, rc, mediaTop);
	}

	/**
	 * Builds the dictionary of an XFDF annotation element: its name is the subtype, its attributes
	 * the common entries, and its contents child the Contents.
	 */
	public static PdfDictionary createDictionary(com.solvalio.xml.AnnotationType element) throws PDFException {
		String type = element.getName();
		if (type == null || type.length() == 0) {
			return null;
		}
		String subtype = XFDF_TYPES.get(type.toLowerCase());
		if (subtype == null) {
			return null;
		}
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
		d.put("Subtype", new PdfName(subtype)); //$NON-NLS-1$
		String rect = element.getAttributeValue("rect"); //$NON-NLS-1$
		if (rect != null) {
			d.put("Rect", new PdfArray(parseNumbers(rect))); //$NON-NLS-1$
		}
		String[][] colors = { { "color", "C" }, { "interior-color", "IC" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String[] c : colors) {
			String color = element.getAttributeValue(c[0]);
			if (color != null && color.startsWith("#") && color.length() == 7) { //$NON-NLS-1$
				d.put(c[1], AnnotationUtil.toPDFArray(new Color(Integer.parseInt(color.substring(1), 16))));
			}
		}
		String width = element.getAttributeValue("width"), style = element.getAttributeValue("style"); //$NON-NLS-1$ //$NON-NLS-2$
		if (width != null) {
			PdfDictionary bs = new PdfDictionary();
			bs.put("W", new PdfNumber(Double.parseDouble(width))); //$NON-NLS-1$
			if (java.util.Arrays.asList(XFDF_STYLES).contains(style)) {
				bs.put("S", new PdfName(style.substring(0, 1).toUpperCase())); //$NON-NLS-1$
			}
			d.put("BS", bs); //$NON-NLS-1$
		}
		int justification = java.util.Arrays.asList(XFDF_JUSTIFICATIONS).indexOf(element.getAttributeValue("justification")); //$NON-NLS-1$
		if (justification >= 0) {
			d.put("Q", new PdfInteger(justification)); //$NON-NLS-1$
		}
		String flagNames = element.getAttributeValue("flags"); //$NON-NLS-1$
		if (flagNames != null) {
			int f = 0;
			for (int i = 0; i < XFDF_FLAGS.length; i++) {
				f |= ("," + flagNames + ",").contains("," + XFDF_FLAGS[i] + ",") ? 1 << i : 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			d.put("F", new PdfInteger(f)); //$NON-NLS-1$
		}
		String intent = element.getAttributeValue("intent"); //$NON-NLS-1$
		if (intent != null) {
			d.put("IT", new PdfName(intent)); //$NON-NLS-1$
		}
		String start = element.getAttributeValue("start"), end = element.getAttributeValue("end"); //$NON-NLS-1$ //$NON-NLS-2$
		if (start != null && end != null) {
			d.put("L", new PdfArray(parseNumbers(start + "," + end))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String head = element.getAttributeValue("head"), tail = element.getAttributeValue("tail"); //$NON-NLS-1$ //$NON-NLS-2$
		if (head != null || tail != null) {
			PdfArray le = new PdfArray();
			le.add(new PdfName(head != null ? head : "None")); //$NON-NLS-1$
			le.add(new PdfName(tail != null ? tail : "None")); //$NON-NLS-1$
			d.put("LE", le); //$NON-NLS-1$
		}
		com.solvalio.xml.AnnotationType vertices = element.findChild("vertices"); //$NON-NLS-1$
		if (vertices != null) {
			d.put("Vertices", new PdfArray(parseNumbers(vertices.getText()))); //$NON-NLS-1$
		}
		com.solvalio.xml.AnnotationType ink = element.findChild("inklist"); //$NON-NLS-1$
		if (ink != null) {
			PdfArray strokes = new PdfArray();
			for (com.solvalio.xml.AnnotationType gesture : ink.getChildren()) {
				strokes.add(new PdfArray(parseNumbers(gesture.getText())));
			}
			d.put("InkList", strokes); //$NON-NLS-1$
		}
		com.solvalio.xml.AnnotationType da = element.findChild("defaultappearance"); //$NON-NLS-1$
		if (da != null) {
			putText(d, "DA", da.getText()); //$NON-NLS-1$
		}
		putText(d, "NM", element.getAttributeValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
		putText(d, "T", element.getAttributeValue("title")); //$NON-NLS-1$ //$NON-NLS-2$
		putText(d, "Subj", element.getAttributeValue("subject")); //$NON-NLS-1$ //$NON-NLS-2$
		putText(d, "M", element.getAttributeValue("date")); //$NON-NLS-1$ //$NON-NLS-2$
		String opacity = element.getAttributeValue("opacity"); //$NON-NLS-1$
		if (opacity != null) {
			d.put("CA", new PdfNumber(Double.parseDouble(opacity))); //$NON-NLS-1$
		}
		String icon = element.getAttributeValue("icon"); //$NON-NLS-1$
		if (icon != null) {
			d.put("Name", new PdfName(icon)); //$NON-NLS-1$
		}
		for (String[] list : XFDF_LISTS) {
			String numbers = element.getAttributeValue(list[0]);
			if (numbers != null) {
				d.put(list[1], new PdfArray(parseNumbers(numbers)));
			}
		}
		com.solvalio.xml.AnnotationType contents = element.findChild("contents"); //$NON-NLS-1$
		if (contents != null) {
			putText(d, "Contents", contents.getText()); //$NON-NLS-1$
		}
		return d;
	}

	/** The XFDF attributes that hold a list of numbers, with their keys. */
	private static final String[][] XFDF_LISTS = { { "coords", "QuadPoints" }, { "callout", "CL" }, { "fringe", "RD" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The XFDF border styles, by the first letter of their BS style names. */
	private static final String[] XFDF_STYLES = { "solid", "dash", "bevelled", "inset", "underline" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** The XFDF justifications, in the order of the Q values. */
	private static final String[] XFDF_JUSTIFICATIONS = { "left", "centered", "right" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] XFDF_FLAGS = { "invisible", "hidden", "print", "nozoom", "norotate", "noview", "readonly", "locked", "togglenoview" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private static final HashMap<String, String> XFDF_TYPES = new HashMap<String, String>();
	static {
		String[] names = { "Text", "FreeText", "Line", "Square", "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Caret", "Stamp", "Ink", "FileAttachment", "Sound", "Link" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$
		for (String n : names) {
			XFDF_TYPES.put(n.toLowerCase(), n);
		}
	}

	private static void putText(PdfDictionary d, String key, String value) {
		if (value != null) {
			d.put(key, new PdfEncoding(value));
		}
	}

	private static double[] parseNumbers(String s) {
		String[] parts = s.trim().split("[,;\\s]+"); //$NON-NLS-1$
		double[] r = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			r[i] = Double.parseDouble(parts[i]);
		}
		return r;
	}

	/**
	 * Moves the Rect, QuadPoints, Vertices, L and InkList of an annotation dictionary through a
	 * transform (page copy with another size or rotation).
	 */
	public static void transformDictionary(PdfDictionary dict, AffineTransform trans, int rotation) throws PDFException {
		PdfArray r = (PdfArray) dict.get("Rect"); //$NON-NLS-1$
		if (r != null && r.size() == 4) {
			double[] v = r.toDoubleArray();
			Rectangle2D.Double rect = new Rectangle2D.Double(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.abs(v[2] - v[0]), Math.abs(v[3] - v[1]));
			Rectangle2D t = trans.createTransformedShape(rect).getBounds2D();
			dict.put("Rect", new PdfArray(new double[] { t.getMinX(), t.getMinY(), t.getMaxX(), t.getMaxY() })); //$NON-NLS-1$
		}
		String[] pointKeys = { "QuadPoints", "Vertices", "L", "CL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String key : pointKeys) {
			PdfArray a = (PdfArray) dict.get(key);
			if (a != null) {
				dict.put(key, new PdfArray(transformPoints(a.toDoubleArray(), trans)));
			}
		}
		PdfArray ink = (PdfArray) dict.get("InkList"); //$NON-NLS-1$
		if (ink != null) {
			PdfArray n = new PdfArray();
			for (int i = 0; i < ink.size(); i++) {
				n.add(new PdfArray(transformPoints(((PdfArray) ink.get(i)).toDoubleArray(), trans)));
			}
			dict.put("InkList", n); //$NON-NLS-1$
		}
		if (rotation != 0) {
			dict.put("Rotate", new PdfInteger(rotation)); //$NON-NLS-1$
		}
	}

	private static double[] transformPoints(double[] v, AffineTransform trans) {
		double[] out = new double[v.length - v.length % 2];
		trans.transform(v, 0, out, 0, out.length / 2);
		return out;
	}

	void loadFromDictionary(PdfDictionary dict, AppearanceContext ac, RenderContext renderContext, double z) throws PDFException {
		dictionary = dict;
		PdfArray r = (PdfArray) dict.get("Rect"); //$NON-NLS-1$
		if (r != null && r.size() == 4) {
			double[] v = r.toDoubleArray();
			rectangle.setRect(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.abs(v[2] - v[0]), Math.abs(v[3] - v[1]));
		}
		color = AnnotationUtil.toColor((PdfArray) dict.get("C")); //$NON-NLS-1$
		PdfObject ca = dict.get("CA"); //$NON-NLS-1$
		opacity = ca != null ? ca.floatValue() : 1f;
		creator = text(dict.get("T")); //$NON-NLS-1$
		name = text(dict.get("NM")); //$NON-NLS-1$
		if (name == null) {
			// every annotation goes by a name (import matches on it); it is written on export
			name = PdfUtil.generateName();
		}
		subject = text(dict.get("Subj")); //$NON-NLS-1$
		flags = PdfUtil.getInt(dict.get("F"), 0); //$NON-NLS-1$
		PdfDictionary bs = (PdfDictionary) dict.get("BS"); //$NON-NLS-1$
		if (bs != null) {
			if (bs.get("W") != null) { //$NON-NLS-1$
				borderWidth = bs.get("W").doubleValue(); //$NON-NLS-1$
			}
			if (bs.get("S") != null) { //$NON-NLS-1$
				String s = bs.get("S").getStringValue(); //$NON-NLS-1$
				borderStyle = s.length() > 0 ? s.charAt(0) : 'S';
			}
		} else if (dict.get("Border") instanceof PdfArray) { //$NON-NLS-1$
			PdfArray b = (PdfArray) dict.get("Border"); //$NON-NLS-1$
			if (b.size() >= 3) {
				borderWidth = b.get(2).doubleValue();
			}
		}
		if (dict.get("AS") != null) { //$NON-NLS-1$
			appearanceState = dict.get("AS").getStringValue(); //$NON-NLS-1$
		}
		PdfDictionary ap = (PdfDictionary) dict.get("AP"); //$NON-NLS-1$
		if (ap != null) {
			appearances = AnnotationUtil.loadAppearances(ap, context, ac);
			Object normal = appearances.getNormalAppearance();
			if (normal instanceof AnnotationData) {
				appearance = (AnnotationData) normal;
			} else if (normal instanceof Hashtable && appearanceState != null) {
				appearance = (AnnotationData) ((Hashtable) normal).get(appearanceState);
			}
		}
		if (!(this instanceof FormWidget)) {
			updateAppearance(dict, ac, renderContext, z);
		}
	}

	void finishLoading(PdfDictionary dict, AppearanceContext ac, RenderContext renderContext, double z) throws PDFException {
		if (this instanceof FormWidget) {
			// a widget reads its text style after the common entries
			updateAppearance(dict, ac, renderContext, z);
		}
		modified = false;
		appearanceChanged = false;
		// read after the entries, whose setters mark the annotation modified now
		Date d = parseDate(text(dict.get("M"))); //$NON-NLS-1$
		if (d != null) {
			modifiedDate = d;
		}
	}

	/**
	 * Reads a PDF date (D:YYYYMMDDHHmmSS with optional parts); null when it cannot be read.
	 */
	public static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		String d = s.startsWith("D:") ? s.substring(2) : s; //$NON-NLS-1$
		d = d.replaceAll("[^0-9].*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (d.length() < 4) {
			return null;
		}
		d = (d + "00000101000000".substring(Math.min(d.length(), 14))).substring(0, 14); //$NON-NLS-1$
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(d); //$NON-NLS-1$
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/**
	 * @return the date in PDF form, D:YYYYMMDDHHmmSS
	 */
	public static String formatDate(Date date) {
		return date == null ? null : "D:" + new SimpleDateFormat("yyyyMMddHHmmss").format(date); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String text(PdfObject o) {
		return o != null ? o.getText() : null;
	}

	/**
	 * Reads the entries of a subtype from its dictionary.
	 */
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double scale) throws PDFException {
		prepareAppearance(dict, ac, rc, scale);
	}

	/**
	 * Builds the appearance a loaded annotation lacks (the text and combo box widgets draw their
	 * value when the dictionary has none, or the form asks for appearances).
	 */
	protected void prepareAppearance(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double rotation) throws PDFException {
	}

	protected void loadAppearanceCharacteristics(PdfDictionary dict, AppearanceContext ac, RenderContext rc, double viewerScale) throws PDFException {
	}

	/**
	 * @return the key of the annotation type used to build a new dictionary
	 */
	protected AnnotationType getTypeKey() throws PDFException {
		return new AnnotationType(getSubtype().toLowerCase());
	}

	public abstract String getSubtype();

	public String getTypeName() {
		return getSubtype();
	}

	public String getLabel() {
		return getSubtype();
	}

	public String getDisplayName() {
		return getLabel();
	}

	/**
	 * Returns the dictionary, building it from the fields when the annotation was made in code.
	 */
	public PdfDictionary getDictionary() {
		if (dictionary == null) {
			dictionary = new PdfDictionary();
			dictionary.put("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
			dictionary.put("Subtype", new PdfName(getSubtype())); //$NON-NLS-1$
			writeDictionary(dictionary);
		}
		return dictionary;
	}

	public PdfDictionary getWidgetDictionary() {
		return getDictionary();
	}

	/**
	 * Writes the common entries to the dictionary.
	 */
	protected void writeDictionary(PdfDictionary d) {
		d.put("Rect", new PdfArray(new double[] { rectangle.getMinX(), rectangle.getMinY(), rectangle.getMaxX(), rectangle.getMaxY() })); //$NON-NLS-1$
		d.put("F", new PdfInteger(flags)); //$NON-NLS-1$
		if (color != null) {
			d.put("C", AnnotationUtil.toPDFArray(color)); //$NON-NLS-1$
		}
		if (opacity < 1) {
			d.put("CA", new PdfNumber(opacity)); //$NON-NLS-1$
		}
		putText(d, "T", creator); //$NON-NLS-1$
		putText(d, "NM", name); //$NON-NLS-1$
		putText(d, "Subj", subject); //$NON-NLS-1$
		putText(d, "M", formatDate(modifiedDate)); //$NON-NLS-1$
		if (getContents() != null) {
			putText(d, "Contents", getContents()); //$NON-NLS-1$
		}
		PdfDictionary bs = new PdfDictionary();
		bs.put("W", new PdfNumber(borderWidth)); //$NON-NLS-1$
		bs.put("S", new PdfName(String.valueOf(borderStyle))); //$NON-NLS-1$
		d.put("BS", bs); //$NON-NLS-1$
	}

	public ElementContext getElementContext() {
		return context;
	}

	public Rectangle2D getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle2D r) {
		setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public void setRectangle(int x, int y, double w, double h) {
		setBounds(x, y, w, h);
	}

	public void setBounds(double x, double y, double w, double h) {
		rectangle.setRect(x, y, w, h);
		if (dictionary != null) {
			dictionary.put("Rect", new PdfArray(new double[] { x, y, x + w, y + h })); //$NON-NLS-1$
		}
		markModified();
	}

	public Rectangle2D getPageBox() {
		return new Rectangle2D.Double(rectangle.x, pageHeight - rectangle.y - rectangle.height, rectangle.width, rectangle.height);
	}

	public void setMediaTop(double mediaTop) {
		pageHeight = mediaTop;
	}

	/**
	 * @return the y of the page top in page space (the media box top)
	 */
	public double getPageTop() {
		return pageHeight;
	}

	public void updatePageTop(double pageTop) {
		pageHeight = pageTop;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color = c;
		if (dictionary != null) {
			if (c != null) {
				dictionary.put("C", AnnotationUtil.toPDFArray(c)); //$NON-NLS-1$
			} else {
				dictionary.remove("C"); //$NON-NLS-1$
			}
		}
		markModified();
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		if (dictionary != null) {
			dictionary.put("CA", new PdfNumber(opacity)); //$NON-NLS-1$
		}
		markModified();
	}

	public double getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(double w) {
		borderWidth = w;
		if (dictionary != null) {
			bsDictionary().put("W", new PdfNumber(w)); //$NON-NLS-1$
		}
		markModified();
	}

	public char getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(char style) {
		borderStyle = style;
		if (dictionary != null) {
			bsDictionary().put("S", new PdfName(String.valueOf(style))); //$NON-NLS-1$
		}
		markModified();
	}

	private PdfDictionary bsDictionary() {
		PdfDictionary bs = null;
		try {
			bs = (PdfDictionary) dictionary.get("BS"); //$NON-NLS-1$
		} catch (PDFException e) {
		}
		if (bs == null) {
			bs = new PdfDictionary();
			dictionary.put("BS", bs); //$NON-NLS-1$
		}
		return bs;
	}

	/**
	 * @return the text of the annotation (Contents); the kinds that edit it keep their own
	 */
	public String getContents() {
		try {
			return dictionary != null ? text(dictionary.get("Contents")) : null; //$NON-NLS-1$
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Sets the text of the annotation (Contents).
	 */
	public void setContents(String contents) {
		if (contents != null) {
			getDictionary().put("Contents", new PdfEncoding(contents)); //$NON-NLS-1$
		} else if (dictionary != null) {
			dictionary.remove("Contents"); //$NON-NLS-1$
		}
		markModified();
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
		if (dictionary != null) {
			putText(dictionary, "T", creator); //$NON-NLS-1$
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		if (dictionary != null) {
			putText(dictionary, "NM", name); //$NON-NLS-1$
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
		if (dictionary != null) {
			putText(dictionary, "Subj", subject); //$NON-NLS-1$
		}
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date date) {
		modifiedDate = date;
		if (dictionary != null && date != null) {
			putText(dictionary, "M", formatDate(date)); //$NON-NLS-1$
		}
	}

	public String getIconName() {
		return null;
	}

	public void setIconName(String name) {
	}

	public boolean isInitialOpen() {
		return false;
	}

	public void setInitialOpen(boolean open) {
	}

	public boolean hasStateModel() {
		return false;
	}

	public Vector getIntents() {
		return new Vector();
	}

	public int getFlags() {
		return flags;
	}

	protected boolean isFlag(int flag) {
		return (flags & flag) != 0;
	}

	protected void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
		if (dictionary != null) {
			dictionary.put("F", new PdfInteger(flags)); //$NON-NLS-1$
		}
		markModified();
	}

	public boolean isHidden() {
		return isFlag(FLAG_HIDDEN);
	}

	public void setHidden(boolean hidden) {
		setFlag(FLAG_HIDDEN, hidden);
	}

	public boolean isNoView() {
		return isFlag(FLAG_NO_VIEW);
	}

	public void setNoView(boolean noView) {
		setFlag(FLAG_NO_VIEW, noView);
	}

	public boolean isPrintable() {
		return isFlag(FLAG_PRINT);
	}

	public void setPrintable(boolean printable) {
		setFlag(FLAG_PRINT, printable);
	}

	public boolean isReadOnly() {
		return isFlag(FLAG_READ_ONLY);
	}

	public void setReadOnly(boolean readOnly) {
		setFlag(FLAG_READ_ONLY, readOnly);
	}

	public boolean isLocked() {
		return isFlag(FLAG_LOCKED);
	}

	public void setLocked(boolean locked) {
		setFlag(FLAG_LOCKED, locked);
	}

	public void setNoZoom(boolean noZoom) {
		setFlag(FLAG_NO_ZOOM, noZoom);
	}

	public void setNoRotate(boolean noRotate) {
		setFlag(FLAG_NO_ROTATE, noRotate);
	}

	public boolean isEditable() {
		return !isReadOnly() && !isLocked();
	}

	public boolean isCheckBoxHidden() {
		return isReply();
	}

	public boolean isStrikeOut() {
		return false;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public void markModified() {
		modified = true;
		appearanceChanged = true;
		modifiedDate = new Date();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setFitted(boolean fitted) {
		this.fitted = fitted;
	}

	public void setAppearanceRequired(boolean required) {
		appearanceRequired = required;
	}

	// appearance

	public Appearances getAppearanceStreams() {
		return appearances;
	}

	public AnnotationData getAppearance() {
		return appearance;
	}

	public void setAppearance(AnnotationData appearance) {
		this.appearance = appearance;
	}

	/** Sets the /AP dictionary; null drops the appearance streams. */
	public void setAppearance(PdfDictionary ap) {
		appearances = null;
		appearance = null;
		if (dictionary != null) {
			if (ap != null) {
				dictionary.put("AP", ap); //$NON-NLS-1$
			} else {
				dictionary.remove("AP"); //$NON-NLS-1$
			}
		}
		markModified();
	}

	/**
	 * Builds the normal appearance anew from the properties, for the kinds that draw their own.
	 *
	 * @return the appearance stream, or null when the kind has none of its own
	 */
	public PdfStreamObject updateAppearanceStream() {
		return getAppearanceStream();
	}

	/** The normal appearance, or null when there is none or it cannot be read. */
	public PdfStreamObject getAppearanceStream() {
		try {
			PdfDictionary ap = (PdfDictionary) getDictionary().get("AP"); //$NON-NLS-1$
			PdfObject n = ap == null ? null : ap.get("N"); //$NON-NLS-1$
			if (n instanceof PdfStreamObject) {
				return (PdfStreamObject) n;
			}
			if (n instanceof PdfDictionary && appearanceState != null) {
				return (PdfStreamObject) ((PdfDictionary) n).get(appearanceState);
			}
		} catch (PDFException e) {
			// an unreadable appearance counts as none
		}
		return null;
	}

	public String getAppearanceState() {
		return appearanceState;
	}

	public void setAppearanceState(String state) {
		appearanceState = state;
		if (dictionary != null) {
			dictionary.put("AS", new PdfName(state)); //$NON-NLS-1$
		}
		if (appearances != null && appearances.getNormalAppearance() instanceof Hashtable) {
			appearance = (AnnotationData) ((Hashtable) appearances.getNormalAppearance()).get(state);
		}
	}

	/**
	 * Paints the model at the origin of the graphics, the annotation rectangle's top left corner.
	 */
	public void paint(Graphics g) {
		if (getAppearance() != null) {
			paintAppearance((Graphics2D) g);
		}
	}

	public void paint(Graphics2D g) {
		paint((Graphics) g);
	}

	protected void paintAt(Graphics g, int x, int y) {
		Graphics g2 = g.create();
		g2.translate(x, y);
		paint(g2);
		g2.dispose();
	}

	public void paintAppearance(Graphics2D g) {
		AnnotationData ad = getAppearance();
		if (ad == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if (opacity < 1) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		g2.scale(scale, scale);
		ad.paint(new ContentStreamWriter(g2), new Rectangle2D.Double(0, 0, rectangle.width, rectangle.height));
		g2.dispose();
	}

	public void revalidate() {
	}

	// properties every kind may take (the property editors set them on any annotation)

	public Color getInternalColor() {
		return internalColor;
	}

	public void setInternalColor(Color c) {
		internalColor = c;
		if (dictionary != null) {
			if (c != null) {
				dictionary.put("IC", AnnotationUtil.toPDFArray(c)); //$NON-NLS-1$
			} else {
				dictionary.remove("IC"); //$NON-NLS-1$
			}
		}
		markModified();
	}

	public Color getBorderColor() {
		return borderColor != null ? borderColor : color;
	}

	public void setBorderColor(Color c) {
		borderColor = c;
		markModified();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color c) {
		textColor = c;
		markModified();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
		markModified();
	}

	public int getAlignHorizontal() {
		return alignHorizontal;
	}

	public void setAlignHorizontal(int align) {
		alignHorizontal = align;
		markModified();
	}

	public int getAlignVertical() {
		return alignVertical;
	}

	public void setAlignVertical(int align) {
		alignVertical = align;
		markModified();
	}

	public int getLineStartStyle() {
		return lineStartStyle;
	}

	public void applyLineStartStyle(int style) {
		lineStartStyle = style;
		markModified();
	}

	public int getLineEndStyle() {
		return lineEndStyle;
	}

	public void applyLineEndStyle(int style) {
		lineEndStyle = style;
		markModified();
	}

	/**
	 * Changes the subtype entry (a text markup turned into another markup kind).
	 */
	public void setSubtype(String subtype) {
		getDictionary().put("Subtype", new PdfName(subtype)); //$NON-NLS-1$
		markModified();
	}

	/**
	 * @return the actions run on a click (A, and Next); those of a loaded annotation are read on
	 *         first use, with the document of the viewer that shows it (go-to destinations name
	 *         its pages)
	 */
	public List getActions() {
		if (actions == null) {
			actions = new Vector();
			if (dictionary != null) {
				try {
					actions = new Vector(com.solvalio.pdf.annotations.actions.ActionFactory.createActions(dictionary, actionDocument()));
				} catch (PDFException e) {
					com.solvalio.debug.DebugLog.log(e);
				}
			}
		}
		return actions;
	}

	private IPDFDocument actionDocument() {
		if (component instanceof com.solvalio.pdf.annotations.ui.WidgetComponent && ((com.solvalio.pdf.annotations.ui.WidgetComponent) component).getActionHandler() != null) {
			return ((com.solvalio.pdf.annotations.ui.WidgetComponent) component).getActionHandler().getDocument();
		}
		return null;
	}

	public void setActions(List list) {
		actions = list != null ? new Vector(list) : new Vector();
		markModified();
	}

	/**
	 * @return the additional actions (AA) of the annotation, made empty when it has none; those of
	 *         a loaded annotation are read on first use, as getActions does
	 */
	public TriggerActions getTriggerActions() {
		if (triggerActions == null) {
			triggerActions = new TriggerActions();
			try {
				if (dictionary != null && dictionary.get("AA") instanceof PdfDictionary) //$NON-NLS-1$
					triggerActions = com.solvalio.pdf.annotations.actions.ActionFactory.createTriggerActions((PdfDictionary) dictionary.get("AA"), actionDocument(), null, null); //$NON-NLS-1$
			} catch (PDFException e) {
				com.solvalio.debug.DebugLog.log(e);
			}
		}
		return triggerActions;
	}

	public void setTriggerActions(TriggerActions ta) {
		triggerActions = ta;
	}

	/**
	 * Writes the changed actions into the dictionary: A holds the first, Next chains the others,
	 * and a Dest gives way; AA holds those of each other trigger the same way. pageDict is the
	 * annotation's page.
	 */
	public void refreshActions(PdfDictionary pageDict) throws PDFException {
		PdfDictionary first = chain(getActions());
		dictionary.remove("Dest"); //$NON-NLS-1$
		if (first != null)
			dictionary.put("A", first); //$NON-NLS-1$
		else
			dictionary.remove("A"); //$NON-NLS-1$
		PdfDictionary aa = new PdfDictionary();
		for (Object trigger : getTriggerActions().getTriggers()) {
			PdfDictionary d = chain(getTriggerActions().get((String) trigger));
			if (d != null)
				aa.put((String) trigger, d);
		}
		if (aa.size() > 0)
			dictionary.put("AA", aa); //$NON-NLS-1$
		else
			dictionary.remove("AA"); //$NON-NLS-1$
		markModified();
	}

	private static PdfDictionary chain(List actions) {
		PdfDictionary first = null, last = null;
		for (Object a : actions) {
			PdfDictionary d = com.solvalio.pdf.annotations.actions.ActionFactory.createDictionary((com.solvalio.pdfViewer.actions.Action) a);
			if (d != null) {
				if (first == null)
					first = d;
				else
					last.put("Next", d); //$NON-NLS-1$
				last = d;
			}
		}
		return first;
	}

	/**
	 * Turns repainting of the component on model changes on or off (during batch edits).
	 */
	public void setRepaintEnabled(boolean enabled) {
		repaintEnabled = enabled;
		if (enabled && component != null) {
			component.repaint();
		}
	}

	/**
	 * @return true for the strike-out half of a replace-text edit
	 */
	public boolean isReplaceText() {
		return false;
	}

	public void addState(String stateModel, Annotation2 reply) {
		addStateReply(stateModel, reply);
	}

	/**
	 * Moves the rectangle by the page origin (a rectangle drawn in display space put in page
	 * space).
	 */
	public void shiftRectangle(double dx, double dy) {
		setBounds(rectangle.x + dx, rectangle.y + dy, rectangle.width, rectangle.height);
	}

	public void setElementContext(ElementContext ec) {
		context = ec;
		elementContext = ec;
	}

	/**
	 * Marks the appearance stale so that it is written again.
	 */
	public void invalidateAppearance() {
		appearanceChanged = true;
		markModified();
		if (component != null && repaintEnabled) {
			component.repaint();
		}
	}

	/**
	 * Paints the annotation for printing: hidden or non-printing annotations are left out.
	 */
	public void print(Graphics2D g) {
		if (isPrintable() && !isHidden()) {
			paint(g);
		}
	}

	/**
	 * Puts the content as the normal appearance stream (/AP /N) of the dictionary: a form XObject
	 * of the bounding box, with the resources when there are some.
	 */
	protected static PdfStreamObject putAppearance(PdfDictionary d, double[] bbox, PdfDictionary resources, byte[] content) {
		PdfStreamObject form = new PdfStreamObject();
		form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("BBox", new PdfArray(bbox)); //$NON-NLS-1$
		if (resources != null)
			form.put("Resources", resources); //$NON-NLS-1$
		form.setData(content);
		PdfDictionary ap = new PdfDictionary();
		ap.put("N", form); //$NON-NLS-1$
		d.put("AP", ap); //$NON-NLS-1$
		return form;
	}

	/**
	 * @return resources whose graphics state GS0 paints at the opacity
	 */
	protected static PdfDictionary opacityResources(float alpha) {
		PdfDictionary gs = new PdfDictionary();
		gs.put("CA", new PdfNumber(alpha)); //$NON-NLS-1$
		gs.put("ca", new PdfNumber(alpha)); //$NON-NLS-1$
		PdfDictionary ext = new PdfDictionary();
		ext.put("GS0", gs); //$NON-NLS-1$
		PdfDictionary res = new PdfDictionary();
		res.put("ExtGState", ext); //$NON-NLS-1$
		return res;
	}

	/**
	 * Merges the normal appearance into the page content: the appearance form goes into the
	 * page's XObject resources and is drawn where the annotation is.
	 *
	 * @return the matrix that places the form and its resource name, or null when there is no
	 *         appearance to draw
	 */
	public Object[] flatten(PdfDocument doc, PdfDictionary pageDict, AppearanceContext resources, Vector contents) throws PDFException {
		PdfStreamObject form = getAppearanceStream();
		if (form == null && !isHidden()) {
			form = updateAppearanceStream();
		}
		if (form == null || isHidden()) {
			return null;
		}
		if (form.get("Subtype") == null) //$NON-NLS-1$
			form.put("Subtype", new PdfName("Form")); // drawn by the page as a form XObject //$NON-NLS-1$ //$NON-NLS-2$
		String name = resources.addForm(pageDict, form);
		PdfArray bb = (PdfArray) form.get("BBox"); //$NON-NLS-1$
		double[] b = bb != null ? bb.toDoubleArray() : new double[] { 0, 0, rectangle.width, rectangle.height };
		Rectangle2D bbox = new Rectangle2D.Double(Math.min(b[0], b[2]), Math.min(b[1], b[3]), Math.abs(b[2] - b[0]), Math.abs(b[3] - b[1]));
		PdfArray m = (PdfArray) form.get("Matrix"); //$NON-NLS-1$
		AffineTransform fm = new AffineTransform();
		if (m != null && m.size() == 6) {
			fm = new AffineTransform(m.toDoubleArray());
		}
		Rectangle2D tb = fm.createTransformedShape(bbox).getBounds2D();
		// the Rect entry is in page space for every kind (a widget's rectangle is in display space)
		PdfArray ra = (PdfArray) getDictionary().get("Rect"); //$NON-NLS-1$
		double[] rv = ra != null && ra.size() == 4 ? ra.toDoubleArray() : new double[] { rectangle.getMinX(), rectangle.getMinY(), rectangle.getMaxX(), rectangle.getMaxY() };
		Rectangle2D rect = new Rectangle2D.Double(Math.min(rv[0], rv[2]), Math.min(rv[1], rv[3]), Math.abs(rv[2] - rv[0]), Math.abs(rv[3] - rv[1]));
		AffineTransform at = new AffineTransform();
		at.translate(rect.getX(), rect.getY());
		at.scale(tb.getWidth() > 0 ? rect.getWidth() / tb.getWidth() : 1, tb.getHeight() > 0 ? rect.getHeight() / tb.getHeight() : 1);
		at.translate(-tb.getX(), -tb.getY());
		contents.add(new BeginText());
		contents.add(new SetTransform(at));
		// the form's own operators, so that the page paints it before it is saved and read again
		com.solvalio.pdf.render.ContentParser parser = new com.solvalio.pdf.render.ContentParser(resources, (ElementContext) doc.getResourceManager(), pageDict);
		parser.parse(("/" + name + " Do").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		contents.addAll(parser.getOperators());
		contents.add(new RestoreState());
		return new Object[] { at, name };
	}

	/**
	 * Adds the XFDF element of the annotation (the form createDictionary reads) to the annots
	 * element.
	 */
	public void prepareExport(com.solvalio.xml.AnnotationType annots, Integer page) {
		if (annots == null) {
			return;
		}
		com.solvalio.xml.AnnotationType e = new com.solvalio.xml.AnnotationType(getSubtype().toLowerCase());
		if (page != null) {
			e.setAttribute("page", String.valueOf(page)); //$NON-NLS-1$
		}
		e.setAttribute("rect", rectangle.getMinX() + "," + rectangle.getMinY() + "," + rectangle.getMaxX() + "," + rectangle.getMaxY()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (color != null) {
			e.setAttribute("color", String.format("#%06X", color.getRGB() & 0xffffff)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (name != null) {
			e.setAttribute("name", name); //$NON-NLS-1$
		}
		if (creator != null) {
			e.setAttribute("title", creator); //$NON-NLS-1$
		}
		if (subject != null) {
			e.setAttribute("subject", subject); //$NON-NLS-1$
		}
		if (modifiedDate != null) {
			e.setAttribute("date", formatDate(modifiedDate)); //$NON-NLS-1$
		}
		if (opacity < 1) {
			e.setAttribute("opacity", String.valueOf(opacity)); //$NON-NLS-1$
		}
		if (getIconName() != null) {
			e.setAttribute("icon", getIconName()); //$NON-NLS-1$
		}
		try {
			PdfDictionary d = getDictionary();
			for (String[] list : XFDF_LISTS) {
				if (d.get(list[1]) instanceof PdfArray) {
					e.setAttribute(list[0], java.util.Arrays.toString(((PdfArray) d.get(list[1])).toDoubleArray()).replaceAll("[\\[\\] ]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			Color ic = AnnotationUtil.toColor((PdfArray) d.get("IC")); //$NON-NLS-1$
			if (ic != null) {
				e.setAttribute("interior-color", String.format("#%06X", ic.getRGB() & 0xffffff)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			e.setAttribute("width", String.valueOf(borderWidth)); //$NON-NLS-1$
			for (String style : XFDF_STYLES) {
				if (d.get("BS") instanceof PdfDictionary && style.substring(0, 1).equalsIgnoreCase(String.valueOf(((PdfDictionary) d.get("BS")).get("S")).replace("/", ""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					e.setAttribute("style", style); //$NON-NLS-1$
				}
			}
			if (d.get("Q") != null && d.get("Q").intValue() >= 0 && d.get("Q").intValue() < XFDF_JUSTIFICATIONS.length) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				e.setAttribute("justification", XFDF_JUSTIFICATIONS[d.get("Q").intValue()]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < XFDF_FLAGS.length; i++) {
				names.append((flags & 1 << i) != 0 ? (names.length() > 0 ? "," : "") + XFDF_FLAGS[i] : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			e.setAttribute("flags", names.toString()); //$NON-NLS-1$
			if (d.get("IT") != null) { //$NON-NLS-1$
				e.setAttribute("intent", d.get("IT").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			PdfArray l = (PdfArray) d.get("L"); //$NON-NLS-1$
			if (l != null && l.size() == 4) {
				double[] v = l.toDoubleArray();
				e.setAttribute("start", v[0] + "," + v[1]); //$NON-NLS-1$ //$NON-NLS-2$
				e.setAttribute("end", v[2] + "," + v[3]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			PdfArray le = (PdfArray) d.get("LE"); //$NON-NLS-1$
			if (le != null && le.size() == 2) {
				e.setAttribute("head", le.get(0).getStringValue()); //$NON-NLS-1$
				e.setAttribute("tail", le.get(1).getStringValue()); //$NON-NLS-1$
			}
			if (d.get("Vertices") != null) { //$NON-NLS-1$
				e.addChild(xfdfText("vertices", points((PdfArray) d.get("Vertices")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			PdfArray ink = (PdfArray) d.get("InkList"); //$NON-NLS-1$
			if (ink != null) {
				com.solvalio.xml.AnnotationType list = new com.solvalio.xml.AnnotationType("inklist"); //$NON-NLS-1$
				for (int i = 0; i < ink.size(); i++) {
					list.addChild(xfdfText("gesture", points((PdfArray) ink.get(i)))); //$NON-NLS-1$
				}
				e.addChild(list);
			}
			if (d.get("DA") != null) { //$NON-NLS-1$
				e.addChild(xfdfText("defaultappearance", d.get("DA").getText())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (PDFException ex) {
		}
		if (getContents() != null) {
			e.addChild(xfdfText("contents", getContents())); //$NON-NLS-1$
		}
		annots.addChild(e);
	}

	private static com.solvalio.xml.AnnotationType xfdfText(String name, String text) {
		com.solvalio.xml.AnnotationType c = new com.solvalio.xml.AnnotationType(name);
		c.setText(text);
		return c;
	}

	/** The points as XFDF writes them: x,y pairs parted by semicolons. */
	private static String points(PdfArray a) throws PDFException {
		double[] v = a.toDoubleArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < v.length; i += 2) {
			sb.append(i > 0 ? ";" : "").append(v[i]).append(',').append(v[i + 1]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	// component

	public JComponent createComponent(Point2D pageRatio, IPDFActionHandler handler) {
		// a markup annotation without a view of its own shows its appearance; a popup is its parent's
		return this instanceof PopupAnnotation ? null : new MarkupTooltipView(this, pageRatio, handler);
	}

	public JComponent getComponent() {
		return component;
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public IPDFPage getPage() {
		return page;
	}

	public void setPage(IPDFPage page) {
		this.page = page;
	}

	// copies

	/**
	 * A copy with its own dictionary, placed at the same spot.
	 */
	public Annotation2 copy() {
		Annotation2 a = duplicate();
		if (a != null) {
			copyProperties(a);
			a.setRectangle((Rectangle2D) rectangle.clone());
		}
		return a;
	}

	public Annotation2 createCopy() {
		return copy();
	}

	/**
	 * A new annotation of the same kind; subclasses that can be duplicated return it.
	 */
	public Annotation2 duplicate() {
		try {
			PdfDictionary d = (PdfDictionary) getDictionary().deepCopy();
			d.remove("P"); //$NON-NLS-1$
			d.remove("Popup"); //$NON-NLS-1$
			d.remove("IRT"); //$NON-NLS-1$
			d.remove("NM"); //$NON-NLS-1$
			return create(d, context, null, pageHeight);
		} catch (PDFException e) {
			return null;
		}
	}

	public void copyProperties(Annotation2 a) {
		a.setColor(color);
		a.setOpacity(opacity);
		a.setCreator(creator);
		a.setSubject(subject);
		a.setBorderWidth(borderWidth);
		a.setBorderStyle(borderStyle);
		a.flags = flags;
		a.scale = scale;
		a.pageHeight = pageHeight;
	}

	/**
	 * Copies the annotation onto another page through a transform; references already copied are
	 * in the map.
	 */
	public Annotation2 transformCopy(Hashtable copied, AffineTransform trans, int rotation, double pageTop) throws PDFException {
		PdfDictionary d = (PdfDictionary) getDictionary().deepCopy();
		d.remove("P"); //$NON-NLS-1$
		d.remove("Popup"); //$NON-NLS-1$
		d.remove("IRT"); //$NON-NLS-1$
		transformDictionary(d, trans, rotation);
		return create(d, context, null, pageTop);
	}

	// replies, reviews and groups

	public boolean isReply() {
		try {
			return dictionary != null && dictionary.get("IRT") != null; //$NON-NLS-1$
		} catch (PDFException e) {
			return false;
		}
	}

	public boolean isPlainReply() {
		try {
			return isReply() && dictionary.get("StateModel") == null && !"Group".equals(text(dictionary.get("RT"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (PDFException e) {
			return true;
		}
	}

	public boolean hasInReplyTo() {
		return inReplyTo != null;
	}

	public Annotation2 getInReplyTo() {
		return inReplyTo;
	}

	public void setInReplyTo(Annotation2 annot, boolean stateReply) {
		inReplyTo = annot;
		this.stateReply = stateReply;
		// a reply read with its /IRT naming the annotation keeps its /IRT reference and /RT
		if (dictionary != null && !(annot != null && annot.getDictionary().getReference() != null && annot.getDictionary().getReference().equals(dictionary.getRaw("IRT")))) { //$NON-NLS-1$
			if (annot != null) {
				dictionary.putIndirect("IRT", annot.getDictionary().getReference() != null ? annot.getDictionary().getReference() : annot.getDictionary()); //$NON-NLS-1$
			} else {
				dictionary.remove("IRT"); //$NON-NLS-1$
			}
			// a reply, not a group member
			dictionary.put("RT", new PdfName("R")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void linkTo(Annotation2 annot, boolean stateReply) {
		setInReplyTo(annot, stateReply);
		if (!stateReply && annot != null) {
			annot.addReply(this);
		}
	}

	/**
	 * @return the comment at the top of the thread this reply answers, or null for a comment that
	 *         answers none
	 */
	public Annotation2 getParentComment() {
		Annotation2 a = this;
		while (a.inReplyTo != null && a.inReplyTo != a) {
			a = a.inReplyTo;
		}
		return a == this ? null : a;
	}

	public void addReply(Annotation2 reply) {
		if (!replies.contains(reply)) {
			replies.add(reply);
		}
	}

	public void removeReply(Annotation2 reply) {
		replies.remove(reply);
	}

	public Vector getReplies() {
		return replies;
	}

	/**
	 * @return the state replies of a state model (Review or Marked), oldest first
	 */
	public Vector getReplies(String stateModel) {
		return getReplyList(stateModel);
	}

	public Vector getReplyList(String stateModel) {
		return new Vector(getStateHistory(stateModel));
	}

	/**
	 * @return the state replies by state model
	 */
	public HashMap getReplyMap() {
		return new HashMap(stateReplies);
	}

	public void addStateReply(String stateModel, Annotation2 reply) {
		Vector v = (Vector) stateReplies.get(stateModel);
		if (v == null) {
			v = new Vector();
			stateReplies.put(stateModel, v);
		}
		v.add(reply);
	}

	/**
	 * @return the state replies of one state model (Review or Marked), oldest first
	 */
	public Vector getStateHistory(String stateModel) {
		Vector v = (Vector) stateReplies.get(stateModel);
		return v != null ? v : new Vector();
	}

	/**
	 * @return the state replies by state model (Review, Marked), each oldest first
	 */
	public TreeMap getReviews() {
		return new TreeMap(stateReplies);
	}

	public TreeMap getStatusHistory() {
		return getReviews();
	}

	/**
	 * @return the latest state reply of the model, or this annotation when it has none
	 */
	public Annotation2 getStateAnnotation(String stateModel) {
		Vector v = getStateHistory(stateModel);
		return v.size() > 0 ? (Annotation2) v.lastElement() : this;
	}

	/**
	 * @return true if the last Marked state reply says Marked
	 */
	public boolean isMarked() {
		Annotation2 a = getStateAnnotation("Marked"); //$NON-NLS-1$
		if (a == null) {
			return false;
		}
		try {
			return "Marked".equals(text(a.getDictionary().get("State"))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * @return the group this annotation is a member of, or for a state reply the annotation whose
	 *         state it holds
	 */
	public Annotation2 getParentAnnotation() {
		return parent != null || !stateReply ? parent : inReplyTo;
	}

	/**
	 * Makes the annotation a member of a group (IRT to the group's annotation, RT /Group), or
	 * takes it out of its group when p is null.
	 */
	public void setParentAnnotation(Annotation2 p, boolean addAsChild) throws PDFException {
		if (parent != null) {
			parent.children.remove(this);
			parent.groupMembers.remove(this);
			parent.grouped = !parent.groupMembers.isEmpty();
		}
		parent = p;
		grouped = p != null;
		groupAnnotation = p;
		if (p != null && !p.groupMembers.contains(this)) {
			p.groupMembers.add(this);
			p.grouped = true;
		}
		if (p != null && addAsChild) {
			p.addChildAnnotation(this);
		}
		if (dictionary != null) {
			if (p != null) {
				dictionary.putIndirect("IRT", p.getDictionary()); //$NON-NLS-1$
				dictionary.put("RT", new PdfName("Group")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("Group".equals(text(dictionary.get("RT")))) { //$NON-NLS-1$ //$NON-NLS-2$
				dictionary.remove("IRT"); //$NON-NLS-1$
				dictionary.remove("RT"); //$NON-NLS-1$
			}
		}
	}

	public void addChildAnnotation(Annotation2 child) {
		if (!children.contains(child)) {
			children.add(child);
		}
		child.parent = this;
	}

	public Vector getChildAnnotations() {
		return children;
	}

	/**
	 * @return the popup of this markup annotation, if any
	 */
	public PopupAnnotation getPopup() {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof PopupAnnotation) {
				return (PopupAnnotation) children.get(i);
			}
		}
		return null;
	}

	/**
	 * @return a copy of this vertex annotation (a cloud) with no vertices yet: the next shape of a
	 *         sticky tool
	 */
	public Annotation2 getVertexAnnotation() {
		Annotation2 a = copy();
		if (a instanceof VertexShapeAnnotation) {
			((VertexShapeAnnotation) a).vertices.clear();
		}
		return a;
	}

	public boolean isGrouped() {
		return grouped;
	}

	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
		if (!grouped) {
			groupAnnotation = null;
		}
	}

	public void addGroupMember(Annotation2 member) {
		if (!groupMembers.contains(member)) {
			groupMembers.add(member);
		}
		member.grouped = true;
		member.groupAnnotation = this;
		grouped = true;
		if (member.dictionary != null) {
			member.dictionary.putIndirect("IRT", getDictionary()); //$NON-NLS-1$
			member.dictionary.put("RT", new PdfName("Group")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Vector getGroupMembers() {
		return groupMembers;
	}

	public Annotation2 getGroupAnnotation() {
		return groupAnnotation;
	}

	public String toString() {
		return getSubtype() + " " + rectangle; //$NON-NLS-1$
	}

	/**
	 * The normal, rollover and down appearances of an AP dictionary; a state dictionary is kept as
	 * a Hashtable of state name to appearance.
	 */
	public static class Appearances {
		private final Object normal;
		private final Object rollover;
		private final Object down;

		public Appearances(Object normal, Object rollover, Object down) {
			this.normal = normal;
			this.rollover = rollover;
			this.down = down;
		}

		public Object getNormalAppearance() {
			return normal;
		}

		public Object getRolloverAppearance() {
			return rollover;
		}

		public Object getDownAppearance() {
			return down;
		}
	}

	/**
	 * The clipboard flavour of copied annotations.
	 */
	public static class AnnotationSelection {
		public static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"[Ljava.lang.Object;\"", "Annotations"); //$NON-NLS-1$
	}

	/**
	 * Copied annotations on the clipboard: the annotations and their positions relative to the
	 * centre of the selection.
	 */
	public static class AnnotationTransferable implements Transferable {
		private final Object[] data;

		public AnnotationTransferable(Annotation2[] annotations, Point2D.Double[] relativePoints) {
			data = new Object[] { annotations, relativePoints };
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { AnnotationSelection.FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return AnnotationSelection.FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return data;
		}
	}

	/**
	 * @return the layout and page content the annotation's appearance is drawn with
	 */
	public com.solvalio.pdf.annotations.ui.AnnotationContext getContext() {
		return annotationContext;
	}

	public void setContext(com.solvalio.pdf.annotations.ui.AnnotationContext context) {
		annotationContext = context;
	}

	public static final int FLAG_LOCKED_CONTENTS = 512;

	/**
	 * @return true if the contents may not be edited (LockedContents flag)
	 */
	public boolean isContentLocked() {
		return isFlag(FLAG_LOCKED_CONTENTS);
	}

	public boolean isContentsLocked() {
		return isContentLocked();
	}

	/**
	 * @return true for the parts of a text edit (insert or replace text)
	 */
	public boolean isTextEdit() {
		return isReplaceText() || parent instanceof CaretAnnotation;
	}

	/**
	 * @return the outline of the annotation in page space
	 */
	public java.awt.Shape getShape() {
		return (Rectangle2D) rectangle.clone();
	}

	/**
	 * @return the outline drawn around the selected annotation
	 */
	public java.awt.Shape getSelectionShape() {
		return getShape();
	}
}
