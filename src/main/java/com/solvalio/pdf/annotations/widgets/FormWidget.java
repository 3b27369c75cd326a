/*
 * Models one widget annotation of an interactive form field. It keeps the widget's highlight mode,
 * colors, border, rotation, caption, alignment and text style in fields, and mirrors each change
 * into entries of the widget's PDF dictionary: H, Q, DA and the MK and BS subdictionaries. The
 * static create method picks the widget kind from the class of the field, assigns the dictionary,
 * reads the widget state back from it through loadFromDictionary, then loads its appearance
 * streams. Text style and DA string come from the widget's own default appearance when its
 * dictionary has a DA, and from the field's otherwise; a font size of zero is replaced by an
 * automatic size derived from the rectangle. Text helpers run the field's JavaScript format
 * actions and encode the result into the font's character codes, while flattening is handed to a
 * flattener given through setFlattener.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.IFlattener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.components.ActionParser;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.acroform.AcroFormImpl;
import com.solvalio.pdf.form.acroform.CheckBoxField;
import com.solvalio.pdf.form.acroform.ComboBoxField;
import com.solvalio.pdf.form.acroform.DefaultAppearance;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdf.form.acroform.PushButtonFormField;
import com.solvalio.pdf.form.acroform.RadioButtonField;
import com.solvalio.pdf.form.acroform.SignatureField2;
import com.solvalio.pdf.javascript.Field;
import com.solvalio.pdf.javascript.JavaScriptHandler;
import com.solvalio.pdf.loader.context.AnnotationCollection;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStreamObject;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.render.ContentStreamWriter;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.EndMarkedContent;
import com.solvalio.pdf.content.operators.MarkedContentTag;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.colorspace.DeviceCMYK;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.document.AbstractPage;
import com.solvalio.pdfViewer.document.AnnotationData;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Subclasses must supply fieldValueChanged.
 */
public abstract class FormWidget extends Annotation2 implements Widget {
	/**
	 * Formats numbers written into DA strings with at least one fraction digit and at most seven.
	 * US symbols keep the decimal separator a point in any default locale, as PDF content syntax
	 * needs. For example, 12 gives "12.0" and 9.25 gives "9.25".
	 */
	static public final DecimalFormat numberFormat = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$

	/**
	 * One list shared by every widget, filled once with the four type constants and handed out as
	 * it is by getSupportedTypes.
	 */
	private static final Vector supportedTypes = new Vector();
	static {
		supportedTypes.add(AnnotationIcons.WIDGET_TYPE);
		supportedTypes.add(AnnotationIcons.FIELD_TYPE);
		supportedTypes.add(AnnotationIcons.FORM_TYPE);
		supportedTypes.add(AnnotationIcons.CONTROL_TYPE);
	}
	/**
	 * Codes 0 to 4 stand for the H names N, I, O, P and T; setHighlightMode writes this mapping
	 * and loadFromDictionary reads it. It starts at 0 here, but loading sets 1 when the dictionary
	 * has no H.
	 */
	private int highlightMode = 0;

	public int getRotation() {
		return rotation;
	}

	/**
	 * Also marks the widget modified. Rotation 0 removes R from MK instead of writing 0, since 0
	 * is the PDF default.
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
		markModified();
		if (this.rotation == 0) {
			setAppearanceCharacteristic("R", null); //$NON-NLS-1$
		} else {
			setAppearanceCharacteristic("R", new PdfInteger(this.rotation)); //$NON-NLS-1$
		}
	}

	/**
	 * -1 means the widget has no alignment of its own, so getHorzTextAlign falls back to the
	 * field's.
	 */
	private int horzTextAlign = -1;
	private Color background;
	private int rotation = 0;
	private float dashPattern[] = null;
	private Color borderColor;
	protected String caption;
	private FontMetricsInfo textStyle;
	private String daString;
	/**
	 * Widget-level default appearance. It stays null unless the widget's dictionary has a DA or a
	 * text setter builds one; until then getDefaultAppearance uses the field's.
	 */
	private DefaultAppearance defaultAppearance = null;
	/**
	 * Set by parseAdditionalActions and recomputed by updateActionFlags; hasActions reads it.
	 */
	private boolean hasScriptActions = false;
	private int tabOrder;
	/**
	 * Kept apart from the field's own flags: isEditable reads field.getFlags(), not this value.
	 */
	private int fieldFlags;
	protected FormField2 field;
	private IFlattener flattener;
	/**
	 * Operator list of the latest generated appearance, set by applyContents.
	 */
	private Vector appearanceContent;
	/**
	 * The automatic font size is this share of the widget height. For example, a widget 20 units
	 * tall gives 12.4, before the caps applied in loadFromDictionary and applyTextStyle.
	 */
	protected static final double FONT_SIZE_RATIO = 0.62;

	/**
	 * The field is assigned only after the superclass constructor has returned; create passes zoom
	 * 0 for every kind.
	 */
	public FormWidget(double zoom, FormField2 field, ElementContext ec) {
		super(zoom, ec);
		setField(field);
	}

	/**
	 * Editing is allowed when the field's form has no document, or when that document's
	 * permissions allow filling form fields. The field and its AcroForm must be non-null.
	 */
	public boolean canEdit() {
		IPDFDocument doc = getField().getAcroForm().getDocument();
		if (doc != null && !doc.getPDFPermissions().isFillFormFieldsAllowed(true)) {
			return false;
		}

		return true;
	}

	public Color getBackground() {
		return background;
	}

	public String getCaption() {
		return caption;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public int getHighlightMode() {
		return highlightMode;
	}

	public FormField2 getField() {
		return field;
	}

	public String getSubtype() {
		return "Widget"; //$NON-NLS-1$
	}

	public void setHighlightMode(int highlightMode) {
		this.highlightMode = highlightMode;
		if (this.highlightMode == 1) {
			dictionary.remove("H"); //$NON-NLS-1$
		} else if (this.highlightMode == 0) {
			dictionary.put("H", new PdfName("N")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (this.highlightMode == 2) {
			dictionary.put("H", new PdfName("O")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (this.highlightMode == 3) {
			dictionary.put("H", new PdfName("P")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (this.highlightMode == 4) {
			dictionary.put("H", new PdfName("T")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setBackground(Color background) {
		this.background = background;
		if (background != null) {
			setAppearanceCharacteristic("BG", AnnotationUtil.toPDFArray(background)); //$NON-NLS-1$
		} else {
			setAppearanceCharacteristic("BG", null); //$NON-NLS-1$
		}
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		if (borderColor != null) {
			setAppearanceCharacteristic("BC", AnnotationUtil.toPDFArray(borderColor)); //$NON-NLS-1$
		} else {
			setAppearanceCharacteristic("BC", null); //$NON-NLS-1$
		}
	}

	/**
	 * The style letter becomes a one-letter name in BS/S, so 'D' gives /D; the superclass keeps
	 * its own copy as well.
	 */
	public void setBorderStyle(char borderStyle) {
		super.setBorderStyle(borderStyle);
		setBorderStyleEntry("S", new PdfName(String.valueOf(borderStyle))); //$NON-NLS-1$
	}

	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);
		setBorderStyleEntry("W", new PdfNumber(borderWidth)); //$NON-NLS-1$
	}

	/**
	 * Sets the dash pattern for the widget's border and stores it in the
	 * border style dictionary.
	 * 
	 * @param dashPattern
	 *            the dash lengths, or null to remove the dash pattern
	 */
	public void setDashPattern(float[] dashPattern) {
		// The caller's array itself is kept, so getDashPattern returns that same array. The BS/D
		// entry instead gets a new array of numbers built from the values at the time of this
		// call.
		this.dashPattern = dashPattern;
		if (dashPattern != null) {
			PdfArray dashArray = new PdfArray();
			for (int i = 0; i < dashPattern.length; i++) {
				dashArray.add((new PdfNumber(dashPattern[i])));
			}
			setBorderStyleEntry("D", dashArray); //$NON-NLS-1$
		} else {
			setBorderStyleEntry("D", null); //$NON-NLS-1$
		}
	}

	public float[] getDashPattern() {
		return dashPattern;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public abstract void fieldValueChanged() throws PDFException;

	/**
	 * Reads the lowest bit of the field's flags, not this widget's fieldFlags: flags 1 or 3 give
	 * false, flags 0 or 2 give true.
	 */
	public boolean isEditable() {
		if ((field.getFlags() & 1) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getFieldFlags() {
		return fieldFlags;
	}

	/**
	 * Only stored here; create passes in the flags it is given.
	 */
	public void setFieldFlags(int newFieldFlags) {
		fieldFlags = newFieldFlags;
	}

	/**
	 * Finds the marked content range in a list of content nodes: the index of
	 * the last BMC node and the index of the last EMC node.
	 * 
	 * @param nodeList
	 *            A node list that will be inspected
	 * @return A Hashtable with the "bmcIndex" and "emcIndex" values; bmcIndex
	 *         is -1 when not found, emcIndex is the list size when not found
	 *         and -1 when the list is null
	 */
	public Hashtable getMarkedContentRange(Vector nodeList) {

		int bmcIndex = -1;
		int emcIndex = -1;
		// Every node is cast to DrawOperator, so the list may hold nothing else. The loop never
		// stops early, so the last BMC and the last EMC win. For [BMC, op, EMC] the result is
		// bmcIndex 0 and emcIndex 2; for an empty list it is -1 and 0.
		if (nodeList != null) {
			emcIndex = nodeList.size();
			for (int i = 0; i < nodeList.size(); i++) {
				DrawOperator pdfNode = (DrawOperator) nodeList.get(i);
				if (pdfNode instanceof MarkedContentTag) {
					bmcIndex = i;
				}

				if (pdfNode instanceof EndMarkedContent) {
					emcIndex = i;
				}
			}
		}

		Hashtable contentIndex = new Hashtable();
		contentIndex.put("bmcIndex", new Integer(bmcIndex)); //$NON-NLS-1$
		contentIndex.put("emcIndex", new Integer(emcIndex)); //$NON-NLS-1$
		return contentIndex;
	}

	public int getTabOrder() {
		return tabOrder;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	public void setField(FormField2 formField) {
		field = formField;
	}

	public void paint(Graphics g) {
		// The normal appearance is either one stream or a table of streams keyed by appearance
		// state. With a table and no current state, or with a state missing from the table,
		// nothing is drawn. The Graphics must be a Graphics2D, since it is cast for the writer.
		if (getAppearanceStreams() != null) {
			Object normalValue = getAppearanceStreams().getNormalAppearance();
			AnnotationData ad = null;

			// If we have a dedicated appearance stream, paint that.
			if (normalValue instanceof AnnotationData) {
				ad = (AnnotationData) normalValue;
			} else if (normalValue instanceof Hashtable && getAppearanceState() != null) {
				// Otherwise paint the appearance stream of the current appearance state.
				ad = (AnnotationData) ((Hashtable) normalValue).get(getAppearanceState());
			}

			if (ad != null) {
				ad.paint(new ContentStreamWriter((Graphics2D) g), bounds);
			}
		}
	}

	public void revalidate() {

	}

	public FontMetricsInfo getTextStyle() {
		return textStyle;
	}

	/**
	 * Null when no component exists; otherwise the component must be a WidgetComponent, since it
	 * is cast to one.
	 */
	public JComponent getEditingComponent() {
		if (getComponent() != null) {
			return ((WidgetComponent) getComponent()).getEditingComponent();
		} else {
			return null;
		}
	}

	public int getAlignHorizontal() {
		return getHorzTextAlign();
	}

	/**
	 * Falls back to the field's alignment while the widget's own value is -1, which holds until
	 * loading or setAlignHorizontal supplies one.
	 */
	public int getHorzTextAlign() {
		if (horzTextAlign == -1) {
			return field.getHorzTextAlign();
		} else {
			return horzTextAlign;
		}
	}

	/**
	 * Returns early when the value is unchanged, so Q is not rewritten in that case. Otherwise 0
	 * is written as Q 1, 4 as Q 2, and any other value as Q 0; for example, 4 gives Q=2. With no
	 * dictionary, only the field changes.
	 */
	public void setAlignHorizontal(int horzTextAlign) {
		if (this.horzTextAlign == horzTextAlign) {
			return;
		}

		this.horzTextAlign = horzTextAlign;
		if (dictionary != null) {
			int newQVal = 0;
			if (horzTextAlign == 0) {
				newQVal = 1;
			} else if (horzTextAlign == 4) {
				newQVal = 2;
			}
			dictionary.put("Q", new PdfInteger(newQVal)); //$NON-NLS-1$
		}
	}

	public void setTextStyle(FontMetricsInfo attribute) {
		textStyle = attribute;
	}

	/**
	 * Reads the color of the effective default appearance (the widget's, else the field's) and
	 * casts it, so that color must be a java.awt.Color.
	 */
	public Color getTextColor() {
		Color val = (Color) getDefaultAppearance().getColor();
		return val;
	}

	public void setTextColor(Color color) {

		// On first use, builds a widget-level default appearance from the field's dictionary and
		// the form's defaults. If that fails, the error is dropped and the field's appearance
		// object is changed below instead.
		if (defaultAppearance == null) {
			try {
				defaultAppearance = new DefaultAppearance(getField().getDictionary(), getField().getAcroForm().getAppearanceContext(), elementContext, getField().getAcroForm().getDefaultResources(), getField().getAcroForm().getDefaultAppearance());
			} catch (Exception e) {
				// ignore
			}
		}

		// getComponents returns the color components followed by alpha, so dropping the last value
		// leaves 1, 3 or 4 components. Opaque red in sRGB gives [1, 0, 0, 1] and then [1.0, 0.0,
		// 0.0], which is written as "1.0 0.0 0.0 rg".
		float[] components = color.getComponents(null);
		float[] fontColor = new float[components.length - 1];
		// copy all the values except the last one, which drops the alpha component
		for (int i = 0; i < fontColor.length; i++) {
			fontColor[i] = components[i];
		}
		getDefaultAppearance().setColorComponents(fontColor);
		getDefaultAppearance().setColor(color);
		StringBuffer fontColorBf = new StringBuffer();
		for (int i = 0; i < fontColor.length; i++) {
			fontColorBf.append(new StringBuffer(String.valueOf(fontColor[i])).append(" ").toString()); //$NON-NLS-1$
		}

		// The count of components picks the operator: 4 means CMYK (k), 1 means gray (g), and any
		// other count means RGB (rg).
		if (fontColor.length == 4) {
			// cmyk
			getDefaultAppearance().setColorSpace(DeviceCMYK.getInstance());
			fontColorBf.append("k"); //$NON-NLS-1$
		} else if (fontColor.length == 1) {
			// gray
			getDefaultAppearance().setColorSpace(DeviceGray.getInstance());
			fontColorBf.append("g"); //$NON-NLS-1$
		} else {
			// default rgb
			getDefaultAppearance().setColorSpace(DeviceRGB.getInstance());
			fontColorBf.append("rg"); //$NON-NLS-1$
		}

		// The DA is rebuilt from scratch, so anything after the font size in the old DA is
		// replaced by the new color. Font F1 at size 10 with red gives "/F1 10.0 Tf 1.0 0.0 0.0
		// rg". The result goes to the widget's DA entry and to the appearance object, but not to
		// daString.
		String newDA = new StringBuffer("/").append(getDefaultAppearance().getFontName()).append(" ").append(numberFormat.format(getDefaultAppearance().getFontSize())).append(" Tf ").append(fontColorBf.toString()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		getDictionary().put("DA", new PdfEncoding(newDA)); //$NON-NLS-1$
		getDefaultAppearance().setDAString(newDA);
	}

	/**
	 * Changes the font name and size while keeping the color part of the DA. The old DA string
	 * must contain " Tf", since everything from that point on is copied.
	 */
	public void applyTextStyle(FontMetricsInfo style) {
		if (defaultAppearance == null) {
			try {
				defaultAppearance = new DefaultAppearance(getField().getDictionary(), getField().getAcroForm().getAppearanceContext(), elementContext, getField().getAcroForm().getDefaultResources(), getField().getAcroForm().getDefaultAppearance());
			} catch (Exception e) {
				// ignore
			}
		}

		getDefaultAppearance().setTextStyle(style);
		getDefaultAppearance().setFontName(style.getFontName());
		getDefaultAppearance().setFontSize(style.getFontSize());

		// For example, old DA "/F1 0 Tf 0 g" with style F2 at size 10 becomes "/F2 10.0 Tf 0 g".
		String oldDA = getDefaultAppearance().getDAString();
		int index = oldDA.indexOf(" Tf"); //$NON-NLS-1$

		String newDA = new StringBuffer("/").append(getDefaultAppearance().getFontName()).append(" ").append(numberFormat.format(getDefaultAppearance().getFontSize())).append(oldDA.substring(index)).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getDictionary().put("DA", new PdfEncoding(newDA)); //$NON-NLS-1$
		getDefaultAppearance().setDAString(newDA);

		// Size 0 asks for an automatic size. A 100 by 30 rectangle with no rotation gives 30 ×
		// 0.62 = 18.6, which is kept for a single-line field and cut to 12 for a multi-line text
		// field. Rotated by 90, the width is used instead: 62, which is cut to 42.
		if (style.getFontSize() == 0) {
			// auto size: at most 12 for multi-line text fields, 42 for others.
			float newFontSIze = (float) (getRectangle().getHeight() * FONT_SIZE_RATIO);

			// if widget is rotated by 90 or 270 swap the height and width
			if ((getRotation() % 90 == 0) && (getRotation() % 180 != 0)) {
				// The test is true for 90, 270 and -90 but false for 0 and 180, so only quarter
				// turns use the width.
				newFontSIze = (float) (getRectangle().getWidth() * FONT_SIZE_RATIO);
			}

			if (field instanceof FormTextField && ((FormTextField) field).isMultiLine()) {
				newFontSIze = Math.min(12, newFontSIze);
			} else {
				newFontSIze = Math.min(42, newFontSIze);
			}

			textStyle = style.deriveSize(newFontSIze);
			applyFontSize(newFontSIze);
		} else {
			textStyle = style;
		}

		// Adds the DA font to the resources of a stream-type normal appearance, so the new font is
		// available to it.
		updateNormalAppearance();
	}

	public String getDaString() {
		return daString;
	}

	public void setDaString(String daString) {
		this.daString = daString;
	}

	/**
	 * Turns a top-down y into PDF's bottom-up y for the given page height: new y = pdfY - (y +
	 * height). With pdfY 792, y 100 and height 20 it gives 672; a second call with the same height
	 * gives 100 again.
	 */
	public void setPdfY(double pdfY) {
		bounds.y = pdfY - (bounds.y + bounds.height);
		this.pageHeight = pdfY;
	}

	public void setWidgetHighlight(boolean highlighted) {
		JComponent comp = getComponent();
		if (comp instanceof WidgetComponent) {
			((WidgetComponent) comp).setHighlighted(highlighted);
		}
	}

	/**
	 * Builds the widget for one field and its widget dictionary. A field with no type yields null,
	 * and a field of a class not tested here throws. The class tests run in order and the first
	 * match wins.
	 */
	public static FormWidget create(FormField2 field, PdfDictionary dict, ElementContext elementContext, RenderContext renderContext, AppearanceContext ac, int tabOrder, int fieldFlags) throws PDFException {
		FormWidget widget = null;
		String subtype = field.getFieldType();
		if (subtype != null) {

			if (field instanceof RadioButtonField) {
				widget = new RadioButtonWidget(0, field, elementContext);
			} else if (field instanceof CheckBoxField) {
				widget = new CheckBoxWidget(0, field, elementContext);
			} else if (field instanceof PushButtonFormField) {
				widget = new PushButtonWidget(0, field, elementContext);
			} else if (field instanceof FormTextField) {
				widget = new TextFieldWidget(0, field, elementContext);
			} else if (field instanceof ComboBoxField) {
				widget = new ComboBoxWidget(0, field, elementContext);
			} else if (field instanceof ListBoxField) {
				widget = new ListBoxWidget(0, field, elementContext);
			} else if (field instanceof SignatureField2) {
				widget = new SignatureAnnotation(0, field, elementContext);
			} else {
				throw new PDFException("Unsupported widget type: " + subtype); //$NON-NLS-1$
			}
		}

		if (widget == null) {
			return null;
		}

		// dictionary must be assigned before loadFromDictionary runs, because the setters it
		// reaches write into dictionary.
		widget.dictionary = dict;

		// Order matters here. dictionary is set just before this call so that setters reached
		// during loading write into it, and tab order and flags are set before finishLoading runs.
		widget.loadFromDictionary(dict, ac, renderContext, 0);
		widget.setTabOrder(tabOrder);
		widget.setFieldFlags(fieldFlags);
		widget.finishLoading(dict, ac, renderContext, 0);

		PdfDictionary apDict = (PdfDictionary) dict.get("AP"); //$NON-NLS-1$
		if (apDict != null) {
			// Appearance streams are read last, from the AP entry; a dictionary without AP leaves
			// the appearances as loading set them.
			widget.appearances = AnnotationUtil.loadAppearances(apDict, elementContext, ac);
		}

		// The flag is cleared last, so a freshly created widget does not count as having a changed
		// appearance, whatever the loading steps set.
		widget.appearanceChanged = false;

		// Radio buttons get their updateGroupState call only after appearances, tab order and
		// flags are in place.
		if (widget instanceof RadioButtonWidget) {
			((RadioButtonWidget) widget).updateGroupState();
		}

		return widget;
	}

	void loadFromDictionary(PdfDictionary dict, AppearanceContext ac, RenderContext renderContext, double z) throws PDFException {
		super.loadFromDictionary(dict, ac, renderContext, z);
		// An absent H and an unknown H name both give 1, the code that setHighlightMode writes
		// back as no H.
		int initialState = 1;
		PdfName highlight = (PdfName) dict.get("H"); //$NON-NLS-1$
		if (highlight != null) {
			if (highlight.equalsName("I")) { //$NON-NLS-1$
				initialState = 1;
			} else if (highlight.equalsName("O")) { //$NON-NLS-1$
				initialState = 2;
			} else if (highlight.equalsName("P")) { //$NON-NLS-1$
				initialState = 3;
			} else if (highlight.equalsName("T")) { //$NON-NLS-1$
				initialState = 4;
			} else if (highlight.equalsName("N")) { //$NON-NLS-1$
				initialState = 0;
			}
		}

		highlightMode = initialState;
		horzTextAlign = FormField2.readHorzTextAlign(dict);

		// appearance characteristics
		PdfDictionary mk = (PdfDictionary) dict.getDirect("MK"); //$NON-NLS-1$
		// MK is read before the font size below, because automatic sizing uses the rotation read
		// from R.
		if (mk != null) {
			PdfArray bc = (PdfArray) mk.getDirect("BC"); //$NON-NLS-1$
			Color typeColor = AnnotationUtil.toColor(bc);
			if (typeColor != null) {
				borderColor = typeColor;
				// A border color sets a border width of 1, which a positive BS/W read next
				// replaces; a W of 0 or less keeps the 1.
				borderWidth = 1;
			}
			PdfArray bg = (PdfArray) mk.getDirect("BG"); //$NON-NLS-1$
			typeColor = AnnotationUtil.toColor(bg);
			if (typeColor != null) {
				background = typeColor;
			}
			if (mk.getDirect("CA") != null) { //$NON-NLS-1$
				caption = ((PdfEncoding) mk.getDirect("CA")).stringValue(); //$NON-NLS-1$
			}
			if (mk.getDirect("R") != null) {//$NON-NLS-1$
				rotation = ((PdfInteger) mk.getDirect("R")).intValue(); //$NON-NLS-1$
			}
		}

		PdfDictionary bs = (PdfDictionary) dict.get("BS"); //$NON-NLS-1$
		if (bs != null) {
			PdfObject ww = bs.get("W"); //$NON-NLS-1$
			if (ww != null && PdfUtil.toFloat((ww)) > 0) {
				borderWidth = PdfUtil.toFloat((ww));
			}
			// When the first element of D is itself an array, that inner array gives the pattern;
			// otherwise the first element alone gives a one-value pattern.
			PdfObject bssStyle = bs.get("D"); //$NON-NLS-1$
			if (bssStyle != null) {
				PdfArray dashStyle = (PdfArray) bssStyle;
				if (dashStyle.size() > 0) {
					PdfObject dashArrMaybe = dashStyle.get(0);
					if (dashArrMaybe instanceof PdfArray) {
						PdfArray dashArr = (PdfArray) dashArrMaybe;
						dashPattern = new float[dashArr.size()];
						for (int i = 0; i < dashArr.size(); i++) {
							dashPattern[i] = (float) dashArr.get(i).doubleValue();
						}
					} else {
						dashPattern = new float[1];
						dashPattern[0] = (float) dashArrMaybe.doubleValue();
					}
				}
			}
		}

		// A DA on the widget itself gives the widget its own default appearance, built without the
		// form's default resources or DA. Without one, the field's appearance is used from here
		// on.
		PdfEncoding da = (PdfEncoding) dict.get("DA"); //$NON-NLS-1$
		if (da != null) {
			defaultAppearance = new DefaultAppearance(dict, ac, elementContext, null, null);
		}

		// A nonzero size takes the style and DA string as they are. Size 0 gets the same automatic
		// size as in applyTextStyle, written into daString by applyFontSize.
		FontMetricsInfo attrib = getDefaultAppearance().getTextStyle();
		if (attrib.getFontSize() != 0) {
			textStyle = attrib;
			daString = getDefaultAppearance().getDAString();
		} else {

			// auto size: at most 12 for multi-line text fields, 42 for others.
			float newFontSIze = (float) (getRectangle().getHeight() * FONT_SIZE_RATIO);

			// if widget is rotated by 90 or 270 swap the height and width
			if ((getRotation() % 90 == 0) && (getRotation() % 180 != 0)) {
				newFontSIze = (float) (getRectangle().getWidth() * FONT_SIZE_RATIO);
			}

			if (field instanceof FormTextField && ((FormTextField) field).isMultiLine()) {
				newFontSIze = Math.min(12, newFontSIze);
			} else {
				newFontSIze = Math.min(42, newFontSIze);
			}

			textStyle = attrib.deriveSize(newFontSIze);
			applyFontSize(newFontSIze);
		}
	}

	protected IFlattener createFlattener() throws PDFException {
		return null;
	}

	/**
	 * Does nothing when no flattener is set, even after the page's annotations have been loaded.
	 */
	public void flatten() throws PDFException {

		if (flattener == null) {
			// loading the page's annotations sets the flattener
			PdfDictionary wProps = (PdfDictionary) dictionary.get("P"); //$NON-NLS-1$
			// The widget's P entry names its page, and the document must be a BaseDocument.
			AbstractPage ap = ((BaseDocument) getField().getAcroForm().getDocument()).getPage(wProps);
			if (ap != null) {
				ap.getAnnotations();
			}
		}

		if (flattener != null) {
			flattener.flattenWidget(this);
		}
	}

	public void setFlattener(IFlattener flattener) {
		this.flattener = flattener;
	}

	/**
	 * A null source leaves the stream untouched. A stream without resources gets a copy of the
	 * source; a stream with resources has the source combined into them.
	 */
	protected void mergeResources(PdfStreamObject drawTo, PdfDictionary resourceDictToAdd) throws PDFException {

		if (resourceDictToAdd != null) {
			PdfDictionary resourceDict = (PdfDictionary) drawTo.get("Resources"); //$NON-NLS-1$
			if (resourceDict == null) {
				drawTo.put("Resources", resourceDictToAdd.copy()); //$NON-NLS-1$
			} else {
				// merge the two dictionaries
				PdfDictionary.combine(resourceDict, resourceDictToAdd);
			}
		}
	}

	public void setHighlight(boolean highlight) {
		super.setHighlight(true);
	}

	public void setSubject(String subject) {
		// not supported
	}

	/**
	 * Rewrites the font size inside the DA string into daString only; the dictionary's DA and the
	 * appearance object are left as they are. textStyle must already be non-null.
	 */
	protected void applyFontSize(float newSize) {
		DefaultAppearance appearance = getDefaultAppearance();
		String da = appearance.getDAString();

		// With no DA string, the result is just "/name size", with no Tf operator.
		if (da == null) {
			daString = new StringBuffer("/").append(appearance.getFontName()).append(" ").append(numberFormat.format(newSize)).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// For example, DA "/F1 0 Tf 0 g" with font F1 and size 18.6: the name starts at index
			// 1 and " Tf" at index 5, giving "/F1 18.6 Tf 0 g". When the name is not found, the
			// string is rebuilt from the name plus the part from " Tf" on.
			int fontStart = da.indexOf(getDefaultAppearance().getFontName());
			int fontEnd = da.indexOf(" Tf"); //$NON-NLS-1$
			if (fontStart == -1) {
				daString = new StringBuffer("/").append(appearance.getFontName()).append(" ").append(numberFormat.format(newSize)).append(da.substring(fontEnd)).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				daString = new StringBuffer(String.valueOf(da.substring(0, fontStart))).append(getDefaultAppearance().getFontName()).append(" ").append(numberFormat.format(newSize)).append(da.substring(fontEnd)).toString(); //$NON-NLS-1$
			}
		}

		// use the new font metrics and rendering code to set the font height to the new height.
		textStyle = textStyle.deriveSize(newSize);
	}

	/**
	 * Encode the text byte array to a char array using the text specifications, font and char encoding. 
	 * @param text The text to encode.
	 * @param style The text style with the appropriate font and encoding.
	 * @return The encoded array.
	 */
	protected char[] encodeText(String text, FontMetricsInfo style) {
		
		//Check to make sure there is something to encode.
		if (text == null || text.length() == 0) {
			return new char[0];
		} 
		
		
		//Encode the text.
		byte[] fieldString = style.encode(text, style.hasFallback());
		// The fallback is offered to the encoder only when the style has one. A failed encoding
		// switches the style to its fallback and returns the raw characters; with no fallback the
		// result is null, which callers must allow for.
		char[] charValue = null;
		
		
		//Check to see if encoding was successful.
		if (fieldString == null) {
			if (style.hasFallback()) {
				style.useFallback();
				charValue = text.toCharArray();
			}
		} else {
			charValue = PdfEncoding.bytesToChars(fieldString);
		}
		
		return charValue;
	}
	
	
	/**
	 * Returns an empty array for null or empty text, and null when the codec's encode returns
	 * null.
	 */
	protected char[] encodeTextCodec(String text, TextEncoder codec) {
		
		if (text == null || text.length() == 0) {
			return new char[0];
		}
		
		byte[] fieldString = codec.encode(text, true);
		char[] charVal = null;
		
		if (fieldString != null) {
			charVal = PdfEncoding.bytesToChars(fieldString);
		}
		
		return charVal;
	}

	/**
	 * @return the text in the codes of the encoding; characters it lacks become '?'
	 */
	protected String buildText(String text, TextEncoder codec) {
		// If the first encoding fails, the text is encoded again with false as the second
		// argument, and that result is used.
		char[] codes = encodeTextCodec(text, codec);
		return codes != null ? new String(codes) : new String(PdfEncoding.bytesToChars(codec.encode(text, false)));
	}
	
	
	/**
	 * Runs the field's format scripts over text to give what the widget displays. Text comes back
	 * unchanged when the document has no script engine or the field has no format actions.
	 */
	protected String applyFormatActions(String text) throws PDFException {

		JavaScriptHandler jsEngine = ((BaseDocument) getField().getAcroForm().getDocument()).getJavaScriptEngine();
		if (jsEngine == null) {
			return text;
		}

		if (getField().getTriggerActions() == null || getField().getTriggerActions().getFormatActions() == null || getField().getTriggerActions().getFormatActions().size() <= 0) {
			return text;
		}

		// set the field and execute format events using js engine.
		Field currentField = jsEngine.getField(getField());

		Vector formatActions = getField().getTriggerActions().getFormatActions();
		// Actions run in list order, each receiving the previous one's output, and actions that
		// are not JSAction are skipped. For example, two scripts turning "5" into "5.00" and then
		// into "$5.00" yield "$5.00".
		for (int i = 0; i < formatActions.size(); i++) {
			if (formatActions.get(i) instanceof JSAction) {
				text = PdfUtil.asString(jsEngine.runFormatAction((JSAction) formatActions.get(i), currentField, new Integer(0), getField().getFullFieldName(), Boolean.FALSE, text).jsGet_value());
			}
		}

		return text;
	}

	/**
	 * Marks both this widget and its document as having JavaScript when the additional actions
	 * contain any; neither flag is cleared here.
	 */
	protected void parseAdditionalActions(PdfDictionary additionalActions, Vector fieldTree, RenderContext rc, AnnotationCollection annots) throws PDFException {

		if (ActionParser.containsJavaScript(additionalActions, fieldTree, rc, elementContext.getContext())) {
			hasScriptActions = true;
			((BaseDocument) getField().getAcroForm().getDocument()).setHasJavaScript(true);
		}
	}

	/**
	 * True when this widget has script actions or its field reports actions of its own.
	 */
	public boolean hasActions() {
		if (!hasScriptActions && (getField().hasActions() == false)) {
			return false;
		}
		return true;
	}

	public void updateActionFlags() {
		// The flag is recomputed from scratch. The widget's own actions are checked first, then
		// the mouse up, mouse down, enter, exit, blur and focus trigger lists, stopping at the
		// first JSAction found. Format lists and any other trigger lists are not examined here.
		hasScriptActions = false;

		// check dictionary actions
		if (actions != null && actions.size() > 0) {
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}
			}
		}

		if (triggerActions == null || triggerActions.isEmpty()) {
			return;
		}

		if (triggerActions.getMouseUpActions() != null && triggerActions.getMouseUpActions().size() > 0) {
			Vector m = triggerActions.getMouseUpActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}

		if (triggerActions.getMouseDownActions() != null && triggerActions.getMouseDownActions().size() > 0) {
			Vector m = triggerActions.getMouseDownActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}

		if (triggerActions.getMouseEnteredActions() != null && triggerActions.getMouseEnteredActions().size() > 0) {
			Vector m = triggerActions.getMouseEnteredActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}

		if (triggerActions.getMouseExitedActions() != null && triggerActions.getMouseExitedActions().size() > 0) {
			Vector m = triggerActions.getMouseExitedActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}

		if (triggerActions.getBlurActions() != null && triggerActions.getBlurActions().size() > 0) {
			Vector m = triggerActions.getBlurActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}

		if (triggerActions.getFocusActions() != null && triggerActions.getFocusActions().size() > 0) {
			Vector m = triggerActions.getFocusActions();
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i) instanceof JSAction) {
					hasScriptActions = true;
					return;
				}

			}
		}
	}

	/**
	 * The widget-level appearance wins once it exists; before that, every read and write through
	 * this method reaches the field's appearance object.
	 */
	public DefaultAppearance getDefaultAppearance() {
		if (defaultAppearance != null) {
			return defaultAppearance;
		}

		return field.getDefaultAppearance();
	}

	/**
	 * Creates MK on demand and removes the entry for a null value; with no dictionary, nothing
	 * happens. A PDFException from the lookup is printed and the write is skipped.
	 */
	protected void setAppearanceCharacteristic(String attributeName, PdfObject newVal) {
		if (dictionary != null) {
			try {
				PdfDictionary mk = (PdfDictionary) dictionary.get("MK"); //$NON-NLS-1$
				if (mk == null) {
					mk = new PdfDictionary();
					dictionary.put("MK", mk); //$NON-NLS-1$
				}
				if (newVal != null) {
					mk.put(attributeName, newVal);
				} else {
					mk.removeEntry(attributeName);
				}
			} catch (PDFException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Works like setAppearanceCharacteristic but for BS. If reading BS throws, a new empty BS
	 * replaces it.
	 */
	protected void setBorderStyleEntry(String attributeName, PdfObject newVal) {
		if (dictionary != null) {
			PdfDictionary bs = null;
			try {
				bs = (PdfDictionary) dictionary.get("BS"); //$NON-NLS-1$
			} catch (PDFException ex) {
				ex.printStackTrace();
			}
			if (bs == null) {
				bs = new PdfDictionary();
				dictionary.put("BS", bs); //$NON-NLS-1$
			}

			if (newVal != null) {
				bs.put(attributeName, newVal);
			} else {
				bs.removeEntry(attributeName);
			}
		}
	}

	/**
	 * When the widget and the field share one dictionary, the widget is first removed from the old
	 * field. If that removal throws, the error is printed and the old field stays; otherwise the
	 * new field is set.
	 */
	public void replaceField(FormField2 formField) {
		try {
			if (getDictionary() == getField().getDictionary()) {
				getField().removeWidget(this);
			}
			this.setField(formField);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Makes sure AP exists, then adds font resources only when N is a single stream; a state
	 * dictionary under N is left alone. Errors are printed, not thrown.
	 */
	protected void updateNormalAppearance() {
		try {
			PdfDictionary ap = (PdfDictionary) getDictionary().get("AP"); //$NON-NLS-1$
			if (ap == null) {
				ap = new PdfDictionary();
				getDictionary().put("AP", ap); //$NON-NLS-1$
			}

			PdfObject normal = ap.get("N"); //$NON-NLS-1$
			if (normal != null && normal instanceof PdfStreamObject) {
				addFontResources((PdfStreamObject) normal);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// create new resources and font entry for the stream
	protected void addFontResources(PdfStreamObject drawTo) throws PDFException {
		// The Font entry is replaced by a new dictionary holding only the DA font, so any fonts
		// already listed in these resources are dropped from it.
		PdfDictionary resourceDict = (PdfDictionary) drawTo.get("Resources"); //$NON-NLS-1$
		if (resourceDict == null) {
			resourceDict = new PdfDictionary();
			drawTo.put("Resources", resourceDict); //$NON-NLS-1$
		}

		PdfDictionary fontDict = new PdfDictionary();
		if (getDefaultAppearance().getTextStyle().getFontObject() != null) {
			fontDict.put(getDefaultAppearance().getFontName(), getDefaultAppearance().getTextStyle().getFontObject());
		} else {
			fontDict.setEntry(getDefaultAppearance().getFontName(), getDefaultAppearance().getTextStyle().getFontObject());
		}
		resourceDict.put("Font", fontDict); //$NON-NLS-1$
	}

	/**
	 * Builds a copy of this widget as the first widget of a new field of the matching kind, with a
	 * cloned rectangle. Returns null when creation fails or the widget matches none of the listed
	 * kinds.
	 */
	public Annotation2 duplicate() {
		Annotation2 dup = null;

		PdfDictionary parent = (PdfDictionary) getField().getDictionary().deepCopy();
		// With several widgets, this widget's own dictionary, minus Parent, is merged with the
		// field's copy; with a single widget, the field copy is used alone.
		if (getField().getWidgets().size() > 1) {
			// copy this widget's own dictionary and merge the field's entries into it
			try {
				PdfDictionary widgetDict = (PdfDictionary) getDictionary().deepCopy();
				widgetDict.remove("Parent"); //$NON-NLS-1$
				widgetDict.merge(parent, new Hashtable());
				parent = widgetDict;
			} catch (Exception ex) {
				// ignore
			}
		}
		// P and Kids are dropped and AP is emptied, so the copy carries no page link, children or
		// old appearance streams; T keeps the original field name.
		parent.remove("P"); //$NON-NLS-1$
		parent.remove("Kids"); //$NON-NLS-1$
		parent.put("AP", new PdfDictionary()); //$NON-NLS-1$

		AcroFormImpl acroForm = getField().getAcroForm();
		String tempName = getField().getFieldName();
		parent.put("T", new PdfEncoding(tempName)); //$NON-NLS-1$
		try {
			// CheckBoxWidget is tested before RadioButtonWidget and the first match wins. Check
			// boxes and radio buttons carry over their on value, and push buttons are marked
			// modified.
			if (this instanceof CheckBoxWidget) {
				dup = (Annotation2) CheckBoxField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
				((CheckBoxWidget) dup).setOnValue(((CheckBoxWidget) this).getOnValue());
			} else if (this instanceof PushButtonWidget) {
				dup = (Annotation2) PushButtonFormField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
				((FormWidget) dup).setModified(true);
			} else if (this instanceof RadioButtonWidget) {
				dup = (Annotation2) RadioButtonField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
				((RadioButtonWidget) dup).setOnValue(((RadioButtonWidget) this).getOnValue());
			} else if (this instanceof ComboBoxWidget) {
				dup = (Annotation2) ComboBoxField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
			} else if (this instanceof ListBoxWidget) {
				dup = (Annotation2) ListBoxField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
			} else if (this instanceof TextFieldWidget) {
				dup = (Annotation2) FormTextField.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
			} else if (this instanceof SignatureAnnotation) {
				dup = (Annotation2) SignatureField2.create(acroForm, getField().getParent(), parent, tempName, null, 0, 0).getWidgets().get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dup != null) {
			if (bounds != null) {
				dup.setRectangle((Rectangle2D) bounds.clone());
			} else {
				dup.setRectangle(bounds);
			}
		}

		return dup;
	}

	public void setCreator(String creator) {

	}

	/**
	 * Callers get the shared static list, so changing it changes it for every widget.
	 */
	public Vector getSupportedTypes() {
		return supportedTypes;
	}

	@Override
	public String toString() {
		return getField().getFieldName();
	}

	/**
	 * True when the widget has a dictionary apart from its field's, or when the field has no
	 * trigger actions.
	 */
	protected boolean hasNoTriggers() {
		return (getDictionary() != getField().getDictionary() || getField().getTriggerActions() == null || getField().getTriggerActions().isEmpty());
	}

	// helpers of the widget kinds

	protected void setAppearanceEntry(String name, PdfObject value) {
		setAppearanceCharacteristic(name, value);
	}

	/**
	 * Sets the icon of the widget; only buttons show one, so other widgets ignore it.
	 */
	public void setIcon(java.awt.image.BufferedImage icon) {
	}

	/**
	 * Paints the widget's normal appearance.
	 */
	public void paintWidget(Graphics g) {
		paint(g);
	}

	/**
	 * @return the MK entry holding the widget's caption
	 */
	protected String getCaptionKey() {
		return "CA"; //$NON-NLS-1$
	}

	public String getTypeLabel() {
		return getLabel();
	}

	public FontMetricsInfo getFontMetrics() {
		return getTextStyle();
	}

	/**
	 * Sets the font size of the text, in the DA string and the text style.
	 */
	protected void setFontSize(float size) {
		// Updates daString and textStyle; the DA entry in the dictionary is not touched.
		applyFontSize(size);
		if (textStyle != null) {
			textStyle = textStyle.deriveSize(size);
		}
	}

	protected String toDisplayText(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	/**
	 * Takes the operators of a new appearance: the stored stream is no longer current.
	 */
	protected void applyContents(Vector contents, boolean fieldAppearanceChanged) {
		// Stores the operators and flags the appearance as changed, then repaints any component so
		// the new look shows.
		appearanceContent = contents;
		appearanceChanged = true;
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	public Vector getAppearanceContent() {
		return appearanceContent;
	}

	/**
	 * @return the operators that draw the background and the border of a w by h widget
	 */
	protected Vector buildBaseContent(double w, double h) throws PDFException {
		// The background is added first so the border strokes over it. Both colors are written as
		// RGB, whatever their source color space.
		Vector v = new Vector();
		if (background != null) {
			v.add(new com.solvalio.pdf.content.operators.SetRgbColor(background.getRGBColorComponents(null), true, false));
			v.add(new com.solvalio.pdf.content.operators.PathPaint(new java.awt.geom.GeneralPath(new Rectangle2D.Double(0, 0, w, h)), "f", null)); //$NON-NLS-1$
		}
		if (borderColor != null && getBorderWidth() > 0) {
			double b = getBorderWidth();
			v.add(new com.solvalio.pdf.content.operators.SetRgbColor(borderColor.getRGBColorComponents(null), false, false));
			// The stroke path is inset by half the border width so the whole line stays inside.
			// With w 100, h 20 and b 2, the rectangle sits at (1, 1) sized 98 by 18, and its
			// 2-unit stroke covers 0 to 2 at each edge.
			v.add(new com.solvalio.pdf.content.operators.PathPaint(new java.awt.geom.GeneralPath(new Rectangle2D.Double(b / 2, b / 2, w - b, h - b)), "S", null)); //$NON-NLS-1$
		}
		return v;
	}

	/**
	 * Adds the fonts of a font dictionary to the stream's resources.
	 */
	protected void applyResources(PdfStreamObject stream, PdfDictionary fontDict) throws PDFException {
		// fontDict may be a resources dictionary with a Font entry or a font dictionary itself.
		// Its fonts are added to the stream's Font resources, replacing same-named entries and
		// keeping the others. A null fontDict changes nothing.
		if (fontDict == null) {
			return;
		}
		PdfDictionary res = (PdfDictionary) stream.get("Resources"); //$NON-NLS-1$
		if (res == null) {
			res = new PdfDictionary();
			stream.put("Resources", res); //$NON-NLS-1$
		}
		PdfDictionary fonts = (PdfDictionary) res.get("Font"); //$NON-NLS-1$
		if (fonts == null) {
			fonts = new PdfDictionary();
			res.put("Font", fonts); //$NON-NLS-1$
		}
		PdfDictionary src = fontDict.get("Font") instanceof PdfDictionary ? (PdfDictionary) fontDict.get("Font") : fontDict; //$NON-NLS-1$ //$NON-NLS-2$
		for (String key : src.keySet()) {
			fonts.put(key, src.get(key));
		}
	}

	/**
	 * @return the box of the appearance stream: the rectangle's size, turned by the rotation
	 */
	public Rectangle2D getAppearanceRect() {
		Rectangle2D r = getRectangle();
		// Odd multiples of 90 swap width and height: a 100 by 30 rectangle at 90 or 270 gives 30
		// by 100, and at 180 stays 100 by 30. Because of integer division, 45 counts as unturned.
		boolean turned = (getRotation() / 90) % 2 != 0;
		return new Rectangle2D.Double(0, 0, turned ? r.getHeight() : r.getWidth(), turned ? r.getWidth() : r.getHeight());
	}

	/**
	 * Marks the field changed; with true the appearance must be written again too.
	 */
	public void markDirty(boolean appearanceToo) {
		// The field is marked changed when present; the appearance is invalidated only when asked.
		if (getField() != null) {
			getField().markDirty();
		}
		if (appearanceToo) {
			invalidateAppearance();
		}
	}

	protected char[] toGlyphChars(String text, FontMetricsInfo style) {
		return encodeText(text, style);
	}

	/**
	 * @return the text as shown (after the field's format scripts) in the character codes of the
	 *         widget's font
	 */
	protected String encodeText(String text) {
		// A failing format script is logged and the text from before formatting is used. Null
		// text, or text that cannot be encoded, gives null.
		try {
			text = applyFormatActions(text);
		} catch (PDFException e) {
			com.solvalio.debug.DebugLog.log(e);
		}
		char[] codes = text == null ? null : encodeText(text, getTextStyle());
		return codes == null ? null : new String(codes);
	}

	/**
	 * Only text fields can count as comb fields here.
	 */
	public boolean isCombField() {
		return field instanceof FormTextField && ((FormTextField) field).isComb();
	}

	/**
	 * Merges the widget's appearance into the page content.
	 */
	public Object[] flattenInto(com.solvalio.pdf.document.PdfDocument doc, PdfDictionary pageDict, AppearanceContext resources, Vector contents) throws PDFException {
		return flatten(doc, pageDict, resources, contents);
	}

	/**
	 * @return the outlines of the widgets of the field
	 */
	public Vector getShapes() {
		Vector v = new Vector();
		// One outline per widget of the field, this one included, in the field's widget order;
		// every widget must be a FormWidget.
		for (int i = 0; i < getField().getWidgets().size(); i++) {
			v.add(((FormWidget) getField().getWidgets().get(i)).getShape());
		}
		return v;
	}
}
