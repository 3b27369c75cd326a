package com.solvalio.pdf.form.acroform;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FieldAppearance;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.JavaScriptHandler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.PdfOutputStream;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.xml.AnnotationType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Base of the AcroForm fields. It holds the field dictionary (T, TU, Ff, V, DV, DA, Q, AA), the
 * field tree (parent and kids) and the widgets, and does what every field kind shares: names,
 * flags, reset to the default value, JavaScript keystroke, validate and calculate events, and
 * the FDF, XFDF, XML and HTML form data of its value.
 */
public abstract class FormField2 implements FormField {
	public static final int FLAG_READ_ONLY = 1;
	public static final int FLAG_REQUIRED = 1 << 1;
	public static final int FLAG_NO_EXPORT = 1 << 2;
	public static final int FLAG_RADIO = 1 << 15;
	public static final int FLAG_PUSH_BUTTON = 1 << 16;

	protected PdfDictionary fieldDict;
	protected AcroFormImpl acroForm;
	protected FormField2 parent;
	protected ElementContext elementContext;
	protected AppearanceContext appearanceContext;
	protected RenderContext renderContext;
	protected String defaultValue;
	protected String value;
	protected AnnotationType fieldNode;
	protected AnnotationType valueNode;
	protected String valueChild;
	protected FieldAppearance appearance = new FieldAppearance(this);
	private DefaultAppearance defaultAppearance;

	/** Simple calculation: the operation (SUM, AVG, PRD, MIN, MAX), its source field names and a script run instead. */
	public String calcAction;
	public Vector calcSource;
	public String calcEvent;

	private String fieldName;
	private int type;
	private int rowIndex;
	private int fieldFlags;
	private int horzTextAlign = SwingConstants.LEFT;
	private String userName;
	private TriggerActions triggerActions;
	private final Vector kids = new Vector();
	private final Vector widgets = new Vector();
	private boolean dirty;

	protected FormField2(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict, AppearanceContext appearanceContext, ElementContext elementContext, int type, int rowIndex, RenderContext renderContext) throws PDFException {
		this.acroForm = acroForm;
		this.parent = parent;
		this.fieldDict = pdict != null ? pdict : new PdfDictionary();
		this.appearanceContext = appearanceContext;
		this.elementContext = elementContext;
		this.type = type;
		this.rowIndex = rowIndex;
		this.renderContext = renderContext;
		if (pdict != null) {
			loadFromDictionary(pdict);
		}
	}

	/**
	 * Builds the field of a field dictionary with its kids and widgets. The field type (FT) and
	 * flags (Ff) may be inherited from the parents.
	 */
	public static FormField2 create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary dict, AppearanceContext ac, ElementContext ec, int objNum, int gen, RenderContext rc) throws PDFException {
		String ft = inheritedName(dict, "FT"); //$NON-NLS-1$
		int ff = inheritedInt(dict, "Ff"); //$NON-NLS-1$
		PdfArray kidsArr = (PdfArray) dict.get("Kids"); //$NON-NLS-1$
		boolean hasFieldKids = false;
		if (kidsArr != null) {
			for (int i = 0; i < kidsArr.size(); i++) {
				PdfObject k = kidsArr.get(i);
				if (k instanceof PdfDictionary && ((PdfDictionary) k).get("T") != null) { //$NON-NLS-1$
					hasFieldKids = true;
				}
			}
		}
		FormField2 field;
		if (hasFieldKids || ft == null) {
			field = new ParentField(acroForm, parent, dict, ac, ec, 0, 0, rc);
		} else if ("Btn".equals(ft)) { //$NON-NLS-1$
			if ((ff & FLAG_PUSH_BUTTON) != 0) {
				PdfDictionary mk = (PdfDictionary) dict.get("MK"); //$NON-NLS-1$
				// a button that lays out its icon only (TP 1) is an image field
				if (mk != null && mk.get("TP") != null && mk.get("TP").intValue() == 1) { //$NON-NLS-1$ //$NON-NLS-2$
					field = new ImageField(acroForm, parent, dict, ac, ec, 0, 0, rc);
				} else {
					field = new PushButtonFormField(acroForm, parent, dict, ac, ec, 0, 0, rc);
				}
			} else if ((ff & FLAG_RADIO) != 0) {
				field = new RadioButtonField(acroForm, parent, dict, ac, ec, 0, 0, rc);
			} else {
				field = new CheckBoxField(acroForm, parent, dict, ac, ec, 0, 0, rc);
			}
		} else if ("Tx".equals(ft)) { //$NON-NLS-1$
			field = new FormTextField(acroForm, parent, dict, ac, ec, 0, 0, rc);
		} else if ("Ch".equals(ft)) { //$NON-NLS-1$
			if ((ff & ChoiceFieldBase.FLAG_COMBO) != 0) {
				field = new ComboBoxField(acroForm, parent, dict, ac, ec, 0, 0, rc);
			} else {
				field = new ListBoxField(acroForm, parent, dict, ac, ec, 0, 0, rc);
			}
		} else if ("Sig".equals(ft)) { //$NON-NLS-1$
			field = new SignatureField2(acroForm, parent, dict, ac, ec, 0, 0, rc);
		} else {
			field = new ParentField(acroForm, parent, dict, ac, ec, 0, 0, rc);
		}
		field.loadKids(kidsArr, ac, ec, rc);
		return field;
	}

	/**
	 * Reads the kids: field dictionaries become kid fields, the others widgets. A field without
	 * kids that is itself a widget annotation gets one widget on its own dictionary.
	 */
	protected void loadKids(PdfArray kidsArr, AppearanceContext ac, ElementContext ec, RenderContext rc) throws PDFException {
		if (kidsArr == null) {
			if (!(this instanceof ParentField) && fieldDict.get("Subtype") != null) { //$NON-NLS-1$
				addWidget(FormWidget.create(this, fieldDict, ec, rc, ac, widgets.size(), fieldFlags));
			}
			return;
		}
		for (int i = 0; i < kidsArr.size(); i++) {
			PdfObject k = kidsArr.get(i);
			if (!(k instanceof PdfDictionary)) {
				continue;
			}
			PdfDictionary kd = (PdfDictionary) k;
			if (kd.get("T") != null || this instanceof ParentField) { //$NON-NLS-1$
				PdfReference r = kidsArr.getReference(i);
				kids.add(create(acroForm, this, kd, ac, ec, r != null ? r.getObjectNumber() : 0, r != null ? r.getGeneration() : 0, rc));
			} else {
				FormWidget w = FormWidget.create(this, kd, ec, rc, ac, widgets.size(), fieldFlags);
				if (w != null) {
					addWidget(w);
				}
			}
		}
	}

	private static String inheritedName(PdfDictionary d, String key) throws PDFException {
		for (int depth = 0; d != null && depth < 32; depth++, d = (PdfDictionary) d.get("Parent")) { //$NON-NLS-1$
			PdfObject o = d.get(key);
			if (o != null) {
				return o.getStringValue();
			}
		}
		return null;
	}

	private static int inheritedInt(PdfDictionary d, String key) throws PDFException {
		for (int depth = 0; d != null && depth < 32; depth++, d = (PdfDictionary) d.get("Parent")) { //$NON-NLS-1$
			PdfObject o = d.get(key);
			if (o != null) {
				return o.intValue();
			}
		}
		return 0;
	}

	/**
	 * Reads the common entries; subclasses read their own after calling this.
	 */
	protected void loadFromDictionary(PdfDictionary fdict) throws PDFException {
		PdfObject t = fdict.get("T"); //$NON-NLS-1$
		fieldName = t != null ? t.getText() : null;
		PdfObject tu = fdict.get("TU"); //$NON-NLS-1$
		userName = tu != null ? tu.getText() : null;
		fieldFlags = inheritedInt(fdict, "Ff"); //$NON-NLS-1$
		horzTextAlign = readHorzTextAlign(fdict);
		if (horzTextAlign == -1) {
			horzTextAlign = acroForm != null ? acroForm.getAlignment() : SwingConstants.LEFT;
		}
		PdfObject dv = fdict.get("DV"); //$NON-NLS-1$
		defaultValue = dv != null && !(dv instanceof PdfArray) ? dv.getText() : null;
		loadOptions(parent, fdict);
		loadValue(fdict.get("V")); //$NON-NLS-1$
		PdfDictionary aa = (PdfDictionary) fdict.get("AA"); //$NON-NLS-1$
		if (aa != null) {
			triggerActions = com.solvalio.pdf.annotations.actions.ActionFactory.createTriggerActions(aa, acroForm != null ? acroForm.getDocument() : null, renderContext, null);
		}
		loadValueFromDict();
	}

	/**
	 * Reads the options of a choice field.
	 */
	protected void loadOptions(FormField2 parent, PdfDictionary dict) throws PDFException {
	}

	/**
	 * Takes the V entry as the value, without events or appearance changes.
	 */
	protected void loadValue(PdfObject v) throws PDFException {
		if (this instanceof ChoiceFieldBase) {
			Vector vals = new Vector();
			if (v instanceof PdfArray) {
				PdfArray a = (PdfArray) v;
				for (int i = 0; i < a.size(); i++) {
					vals.add(a.get(i).getText());
				}
			} else if (v != null) {
				vals.add(v.getText());
			}
			((ChoiceFieldBase) this).values = vals;
		} else {
			value = v != null ? v.getText() : null;
		}
	}

	/**
	 * Takes the value of an XFA data node when the dictionary has none.
	 */
	protected void loadValueFromDict() throws PDFException {
		if (fieldNode != null && value == null && fieldNode.getText() != null) {
			value = fieldNode.getText();
		}
	}

	// names

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String name) {
		fieldName = name;
		if (name != null) {
			fieldDict.put("T", new PdfEncoding(name)); //$NON-NLS-1$
		} else {
			fieldDict.remove("T"); //$NON-NLS-1$
		}
	}

	public String getFullFieldName() {
		String p = parent != null ? parent.getFullFieldName() : null;
		if (p == null || p.length() == 0) {
			return fieldName;
		}
		return fieldName == null ? p : p + "." + fieldName; //$NON-NLS-1$
	}

	/**
	 * @return the name that keys the field in the form's name map: the full name
	 */
	public String getMapFieldName() {
		return getFullFieldName();
	}

	/**
	 * @return the full name of a field dictionary, from its T and its parents' T entries
	 */
	public static String getFullNameOf(PdfDictionary dict) throws PDFException {
		StringBuilder sb = new StringBuilder();
		for (int depth = 0; dict != null && depth < 32; depth++, dict = (PdfDictionary) dict.get("Parent")) { //$NON-NLS-1$
			PdfObject t = dict.get("T"); //$NON-NLS-1$
			if (t != null) {
				if (sb.length() > 0) {
					sb.insert(0, '.');
				}
				sb.insert(0, t.getText());
			}
		}
		return sb.toString();
	}

	/**
	 * @return the map of full name to field of this field and its descendants
	 */
	public Hashtable getNameMap() {
		Hashtable h = new Hashtable();
		updateNameMap(h);
		return h;
	}

	public void updateNameMap(Hashtable map) {
		if (getFullFieldName() != null) {
			map.put(getFullFieldName(), this);
		}
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).updateNameMap(map);
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		userName = name;
		if (name != null) {
			fieldDict.put("TU", new PdfEncoding(name)); //$NON-NLS-1$
		} else {
			fieldDict.remove("TU"); //$NON-NLS-1$
		}
	}

	/**
	 * @return the XFA node name of the field (its partial name)
	 */
	protected String getNodeName() {
		return fieldName;
	}

	// tree

	public AcroFormImpl getAcroForm() {
		return acroForm;
	}

	public void setAcroForm(AcroFormImpl acroForm) {
		this.acroForm = acroForm;
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).setAcroForm(acroForm);
		}
	}

	public PdfDictionary getDictionary() {
		return fieldDict;
	}

	public FormField2 getParent() {
		return parent;
	}

	public FormField2 getParentField() {
		return parent;
	}

	public Vector getKids() {
		return kids;
	}

	public boolean hasKids() {
		return !kids.isEmpty();
	}

	public void addKid(FormField2 kid) throws PDFException {
		kids.add(kid);
		kid.parent = this;
		PdfArray k = (PdfArray) fieldDict.get("Kids"); //$NON-NLS-1$
		if (k == null) {
			k = new PdfArray();
			fieldDict.put("Kids", k); //$NON-NLS-1$
		}
		k.add(kid.getDictionary());
		kid.getDictionary().put("Parent", fieldDict); //$NON-NLS-1$
	}

	/**
	 * Removes a kid field, searching the whole subtree.
	 *
	 * @return true if it was found
	 */
	public boolean removeKid(FormField2 kid) throws PDFException {
		if (kids.remove(kid)) {
			PdfArray k = (PdfArray) fieldDict.get("Kids"); //$NON-NLS-1$
			if (k != null) {
				removeFromArray(k, kid.getDictionary());
			}
			return true;
		}
		for (int i = 0; i < kids.size(); i++) {
			if (((FormField2) kids.get(i)).removeKid(kid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the terminal fields below this one (or this one when it is terminal).
	 */
	public void collectDescendants(Vector list) {
		if (kids.isEmpty()) {
			list.add(this);
		}
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).collectDescendants(list);
		}
	}

	/**
	 * Removes the entry that is (or refers to) the dictionary from the array.
	 */
	public static void removeFromArray(PdfArray array, PdfDictionary dict) throws PDFException {
		for (int i = array.size() - 1; i >= 0; i--) {
			if (array.get(i) == dict) {
				array.remove(i);
			}
		}
	}

	// widgets

	public Vector getWidgets() {
		return widgets;
	}

	public boolean hasWidgets() {
		return !widgets.isEmpty();
	}

	public void addWidget(FormWidget w) {
		if (w != null && !widgets.contains(w)) {
			widgets.add(w);
		}
	}

	/**
	 * Adds a widget made for this field (a new radio button of the group) and links its
	 * dictionary as a kid.
	 */
	public void setWidget(FormWidget w) throws PDFException {
		addWidget(w);
		if (w.getDictionary() != fieldDict) {
			PdfArray k = (PdfArray) fieldDict.get("Kids"); //$NON-NLS-1$
			if (k == null) {
				k = new PdfArray();
				fieldDict.put("Kids", k); //$NON-NLS-1$
			}
			k.add(w.getDictionary());
			w.getDictionary().put("Parent", fieldDict); //$NON-NLS-1$
		}
	}

	public void removeWidget(FormWidget w) {
		widgets.remove(w);
	}

	/**
	 * @return the widget of a field (or its kids) whose dictionary is the object number
	 */
	public static FormWidget findWidget(FormField2 field, int objNum, int gen) {
		for (int i = 0; i < field.widgets.size(); i++) {
			FormWidget w = (FormWidget) field.widgets.get(i);
			PdfReference r = w.getDictionary().getReference();
			if (r != null && r.getObjectNumber() == objNum && r.getGeneration() == gen) {
				return w;
			}
		}
		for (int i = 0; i < field.kids.size(); i++) {
			FormWidget w = findWidget((FormField2) field.kids.get(i), objNum, gen);
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	public void setComponentVisible(boolean visible) {
		for (int i = 0; i < widgets.size(); i++) {
			JComponent c = ((FormWidget) widgets.get(i)).getComponent();
			if (c != null) {
				c.setVisible(visible);
			}
		}
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).setComponentVisible(visible);
		}
	}

	// flags

	public abstract String getFieldType();

	public int getFieldFlags() {
		return fieldFlags;
	}

	public int getFlags() {
		return fieldFlags;
	}

	public void setFieldFlags(int flags) {
		fieldFlags = flags;
		fieldDict.put("Ff", new PdfInteger(flags)); //$NON-NLS-1$
		markDirty();
	}

	protected void setFlag(int flag, boolean on) {
		setFieldFlags(on ? fieldFlags | flag : fieldFlags & ~flag);
	}

	public boolean isReadOnly() {
		return (fieldFlags & FLAG_READ_ONLY) != 0;
	}

	public void setReadOnly(Boolean readOnly) {
		setFlag(FLAG_READ_ONLY, readOnly != null && readOnly.booleanValue());
	}

	public boolean isRequired() {
		return (fieldFlags & FLAG_REQUIRED) != 0;
	}

	public void setRequired(Boolean required) {
		setFlag(FLAG_REQUIRED, required != null && required.booleanValue());
	}

	public boolean isNoExport() {
		return (fieldFlags & FLAG_NO_EXPORT) != 0;
	}

	public int getHorzTextAlign() {
		return horzTextAlign;
	}

	/**
	 * @return the Q entry as a Swing alignment, or -1 when there is none
	 */
	public static int readHorzTextAlign(PdfDictionary dict) throws PDFException {
		PdfObject q = dict.get("Q"); //$NON-NLS-1$
		if (q == null) {
			return -1;
		}
		switch (q.intValue()) {
		case 1:
			return SwingConstants.CENTER;
		case 2:
			return SwingConstants.RIGHT;
		default:
			return SwingConstants.LEFT;
		}
	}

	/**
	 * @return the field's DA, with the form's default resources; read once, so that what the
	 *         widgets set on it stays; the plain default when it cannot be read
	 */
	public DefaultAppearance getDefaultAppearance() {
		if (defaultAppearance == null) {
			try {
				defaultAppearance = new DefaultAppearance(fieldDict, appearanceContext, elementContext, acroForm != null ? acroForm.getDefaultResources() : null, acroForm != null ? acroForm.getDefaultAppearance() : null);
			} catch (PDFException e) {
				com.solvalio.debug.DebugLog.log(e);
				defaultAppearance = new DefaultAppearance();
			}
		}
		return defaultAppearance;
	}

	// value

	public String getValue() {
		return value;
	}

	/**
	 * Sets the value as the user would: keystroke and validate scripts run first, and a value
	 * they reject is not taken.
	 */
	public void setValue(String newValue) throws PDFException {
		applyValue(newValue, true, true);
	}

	public void applyValue(String newValue, boolean dispatch, boolean generateAppearance) throws PDFException {
		if (dispatch) {
			Event k = runKeystrokeScript(newValue);
			if (k != null && !k.jsGet_rc()) {
				rejectInput(newValue);
				return;
			}
			if (k != null && k.jsGet_value() != null) {
				newValue = String.valueOf(k.jsGet_value());
			}
			Event v = runValidateScript(newValue);
			if (v != null && !v.jsGet_rc()) {
				rejectInput(newValue);
				return;
			}
		}
		value = newValue;
		writeValue(newValue);
		if (generateAppearance) {
			updateAppearance();
		}
		if (dispatch && acroForm != null && acroForm.getDocument() instanceof BaseDocument) {
			((BaseDocument) acroForm.getDocument()).fieldChanged(this);
		}
	}

	/**
	 * Writes the value as the V entry (a text string; a name for buttons).
	 */
	protected void writeValue(String v) {
		if (v == null) {
			fieldDict.remove("V"); //$NON-NLS-1$
		} else {
			fieldDict.put("V", new PdfEncoding(v)); //$NON-NLS-1$
		}
		markDirty();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String dv) {
		defaultValue = dv;
		if (dv == null) {
			fieldDict.remove("DV"); //$NON-NLS-1$
		} else {
			fieldDict.put("DV", new PdfEncoding(dv)); //$NON-NLS-1$
		}
	}

	public boolean isEmpty() {
		String v = getValue();
		return v == null || v.length() == 0;
	}

	/**
	 * Sets the value back to the default value (DV), or clears it; kids are reset too.
	 */
	public void reset() throws PDFException {
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).reset();
		}
		if (!(this instanceof ChoiceFieldBase) && !(this instanceof ParentField)) {
			applyValue(defaultValue, false, true);
		}
	}

	/**
	 * Regenerates the widget appearances from the value.
	 */
	public void updateAppearance() throws PDFException {
		appearance.regenerate();
	}

	/**
	 * @return true when the widgets draw the value themselves (a value change must redraw them)
	 */
	protected boolean isAppearanceNeeded() {
		return !widgets.isEmpty();
	}

	public void markDirty() {
		dirty = true;
	}

	/**
	 * Marks the field changed by the user (the count of changes is not kept).
	 */
	public void markDirty(int changes) {
		dirty = changes > 0 || dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	protected void fireValuesChanged(Vector oldValues, Vector newValues) {
		for (int i = 0; i < widgets.size(); i++) {
			JComponent c = ((FormWidget) widgets.get(i)).getComponent();
			if (c != null) {
				c.repaint();
			}
		}
	}

	/**
	 * Tells the user that a value was rejected by a script.
	 */
	protected void rejectInput(String input) {
		java.awt.Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * @return the appearance data of the field: the form's default resources for new appearance
	 *         streams, and whether the value changed since loading
	 */
	public FieldData getFieldData() {
		return new FieldData();
	}

	public class FieldData {
		public PdfDictionary getAppearanceContext() throws PDFException {
			return acroForm != null ? acroForm.getDefaultResources() : null;
		}

		public boolean isDirty() {
			return dirty;
		}
	}

	// actions and scripts

	public TriggerActions getTriggerActions() {
		return triggerActions;
	}

	public void setTriggerActions(TriggerActions actions) {
		triggerActions = actions;
	}

	public boolean hasActions() {
		return triggerActions != null && !triggerActions.isEmpty();
	}

	protected JavaScriptHandler getJavaScriptHandler() {
		if (acroForm != null && acroForm.getDocument() instanceof BaseDocument) {
			return ((BaseDocument) acroForm.getDocument()).getJavaScriptHandler();
		}
		return null;
	}

	private Event runScripts(Vector actions, String newValue, boolean willCommit) throws PDFException {
		JavaScriptHandler js = getJavaScriptHandler();
		if (js == null || actions == null) {
			return null;
		}
		Event last = null;
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				last = js.runFieldAction((JSAction) actions.get(i), js.getField(this), getFullFieldName(), newValue, willCommit);
				if (!last.jsGet_rc()) {
					return last;
				}
				newValue = last.jsGet_value() != null ? String.valueOf(last.jsGet_value()) : newValue;
			}
		}
		return last;
	}

	/**
	 * Runs the keystroke (K) scripts for a committed value.
	 */
	public Event runKeystrokeScript(String newValue) throws PDFException {
		return runScripts(triggerActions != null ? triggerActions.getKeystrokeActions() : null, newValue, true);
	}

	/**
	 * Runs the validate (V) scripts.
	 */
	public Event runValidateScript(String newValue) throws PDFException {
		return runScripts(triggerActions != null ? triggerActions.getValidateActions() : null, newValue, true);
	}

	/**
	 * Runs the calculate (C) scripts; the value they leave in event.value becomes the value.
	 *
	 * @param source
	 *            the field whose change started the calculation
	 */
	public void calculate(FormField source) throws PDFException {
		JavaScriptHandler js = getJavaScriptHandler();
		if (js == null || triggerActions == null || triggerActions.getCalculateActions() == null) {
			return;
		}
		Vector actions = triggerActions.getCalculateActions();
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				Event e = js.runFieldAction((JSAction) actions.get(i), js.getField(this), getFullFieldName(), getValue(), true);
				if (e.jsGet_rc() && e.jsGet_value() != null) {
					String v = js.toValueString(e.jsGet_value());
					if (!v.equals(getValue())) {
						applyValue(v, false, true);
					}
				}
			}
		}
	}

	public boolean needsCalculation() {
		return calcAction != null && calcSource != null && !calcSource.isEmpty();
	}

	/**
	 * Sets the value from the values of the source fields (SUM, AVG, PRD, MIN or MAX).
	 */
	public void runBasicCalculation(String op, Vector sources) throws PDFException {
		double result = "PRD".equals(op) ? 1 : 0; //$NON-NLS-1$
		int count = 0;
		for (int i = 0; i < sources.size(); i++) {
			FormField f = acroForm.getField(String.valueOf(sources.get(i)));
			if (!(f instanceof FormField2)) {
				continue;
			}
			double v;
			try {
				String s = ((FormField2) f).getValue();
				v = s == null || s.trim().length() == 0 ? 0 : Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				v = 0;
			}
			if ("PRD".equals(op)) { //$NON-NLS-1$
				result *= v;
			} else if ("MIN".equals(op)) { //$NON-NLS-1$
				result = count == 0 ? v : Math.min(result, v);
			} else if ("MAX".equals(op)) { //$NON-NLS-1$
				result = count == 0 ? v : Math.max(result, v);
			} else {
				result += v;
			}
			count++;
		}
		if ("AVG".equals(op) && count > 0) { //$NON-NLS-1$
			result /= count;
		}
		String s = result == Math.rint(result) && Math.abs(result) < 1e15 ? String.valueOf((long) result) : String.valueOf(result);
		applyValue(s, false, true);
	}

	/**
	 * Runs a calculation script with the sources known, then takes its value.
	 */
	public void runCalculation(String op, Vector sources, String script) throws PDFException {
		JavaScriptHandler js = getJavaScriptHandler();
		if (js == null) {
			runBasicCalculation(op, sources);
			return;
		}
		Event e = js.runFieldAction(new JSAction(script), js.getField(this), getFullFieldName(), getValue(), true);
		if (e.jsGet_rc() && e.jsGet_value() != null) {
			applyValue(js.toValueString(e.jsGet_value()), false, true);
		}
	}

	// form data

	/**
	 * @return true if the field takes part in an export (not NoExport; with a value unless empty
	 *         fields are asked for)
	 */
	public boolean shouldExport(boolean includeNoValueFields) {
		if (isNoExport()) {
			return false;
		}
		if (!kids.isEmpty()) {
			for (int i = 0; i < kids.size(); i++) {
				if (((FormField2) kids.get(i)).shouldExport(includeNoValueFields)) {
					return true;
				}
			}
			return false;
		}
		return includeNoValueFields || !isEmpty();
	}

	/**
	 * Writes the field's FDF entries: its name, value and kids.
	 */
	public void exportFDF(PdfOutputStream out) throws IOException {
		out.write("/T " + new String(PdfEncoding.toLiteral(fieldName != null ? fieldName : "", true, false)) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!kids.isEmpty()) {
			out.write("/Kids [\n"); //$NON-NLS-1$
			for (int i = 0; i < kids.size(); i++) {
				FormField2 k = (FormField2) kids.get(i);
				if (k.shouldExport(true)) {
					out.write("<<\n"); //$NON-NLS-1$
					k.exportFDF(out);
					out.write(">>\n"); //$NON-NLS-1$
				}
			}
			out.write("]\n"); //$NON-NLS-1$
		} else {
			writeValueEntry(out);
		}
	}

	protected void writeValueEntry(PdfOutputStream dest) throws IOException {
		if (value != null) {
			dest.write("/V " + new String(PdfEncoding.toLiteral(value, true, false)) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Takes the value (V) and the kids' values of an FDF field dictionary.
	 */
	public void importFDF(PdfDictionary fdf) throws PDFException {
		PdfObject v = fdf.get("V"); //$NON-NLS-1$
		if (v != null) {
			if (this instanceof ChoiceFieldBase && v instanceof PdfArray) {
				Vector vals = new Vector();
				for (int i = 0; i < ((PdfArray) v).size(); i++) {
					vals.add(((PdfArray) v).get(i).getText());
				}
				((ChoiceFieldBase) this).setValues(vals);
			} else {
				setValue(v.getText());
			}
		}
		PdfArray k = (PdfArray) fdf.get("Kids"); //$NON-NLS-1$
		if (k != null) {
			for (int i = 0; i < k.size(); i++) {
				PdfDictionary kd = (PdfDictionary) k.get(i);
				PdfObject t = kd.get("T"); //$NON-NLS-1$
				for (int j = 0; t != null && j < kids.size(); j++) {
					FormField2 kid = (FormField2) kids.get(j);
					if (t.getText().equals(kid.getFieldName())) {
						kid.importFDF(kd);
					}
				}
			}
		}
	}

	/**
	 * Adds the XFDF field elements of the terminal fields (by full name) to the fields element.
	 */
	public void exportXFDF(AnnotationType fieldsTag) {
		if (!kids.isEmpty()) {
			for (int i = 0; i < kids.size(); i++) {
				FormField2 k = (FormField2) kids.get(i);
				if (k.shouldExport(true)) {
					k.exportXFDF(fieldsTag);
				}
			}
			return;
		}
		AnnotationType f = new AnnotationType("field"); //$NON-NLS-1$
		f.setAttribute("name", getFullFieldName()); //$NON-NLS-1$
		writeValues(f);
		fieldsTag.addChild(f);
	}

	/**
	 * Adds the value elements of the field.
	 */
	protected void writeValues(AnnotationType valuesNode) {
		if (value != null) {
			AnnotationType v = new AnnotationType("value"); //$NON-NLS-1$
			v.setText(value);
			valuesNode.addChild(v);
		}
	}

	public void importXFDF(AnnotationType fieldTag) throws PDFException {
		loadValuesFromNode(fieldTag);
	}

	protected void loadValuesFromNode(AnnotationType valuesNode) throws PDFException {
		Vector vals = valuesNode.getItemsNamed("value"); //$NON-NLS-1$
		if (vals != null && vals.size() > 0) {
			setValue(((AnnotationType) vals.get(0)).getText());
		}
	}

	/**
	 * Adds the field's value as an XML element named like the field (XFA data).
	 */
	public void exportXML(AnnotationType node, boolean includeNoValueFields) {
		if (!kids.isEmpty()) {
			AnnotationType group = new AnnotationType(getNodeName() != null ? getNodeName() : "group"); //$NON-NLS-1$
			for (int i = 0; i < kids.size(); i++) {
				((FormField2) kids.get(i)).exportXML(group, includeNoValueFields);
			}
			node.addChild(group);
		} else if (shouldExport(includeNoValueFields)) {
			saveValuesAsText(node, false);
		}
	}

	protected void saveValuesAsText(AnnotationType parent, boolean useNameSpace) {
		AnnotationType v = new AnnotationType(getNodeName());
		v.setText(getValue());
		parent.addItem(v);
	}

	/**
	 * Takes the value of the XFA data node named like the field.
	 */
	public void importXFA(XFAForm xfa) throws PDFException {
		AnnotationType data = xfa.findDataNode(getNodeName());
		if (data != null) {
			fieldNode = data;
			valueNode = data;
			if (data.getText() != null) {
				setValue(data.getText());
			}
		}
	}

	/**
	 * Adds the field as name=value pairs of an HTML form submission.
	 */
	protected void appendFormData(StringBuffer buffer, boolean includeAll) throws UnsupportedEncodingException {
		if (value != null || includeAll) {
			buffer.append(URLEncoder.encode(getFullFieldName(), "UTF-8")).append('=').append(URLEncoder.encode(value != null ? value : "", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public void appendHtmlFormData(StringBuffer buffer, boolean includeAll) throws UnsupportedEncodingException {
		appendFormData(buffer, includeAll);
	}

	public String getDisplayValue(String exportValue) {
		return exportValue;
	}

	public String getExportValue(String displayValue) {
		return displayValue;
	}

	/**
	 * Builds the dictionary of a new field with one widget, and registers the field with the
	 * form. The bounds are in page display space (y down from pageTop).
	 */
	protected static PdfDictionary newFieldDictionary(PdfDictionary dict, String ft, String name, Rectangle2DHolder r) {
		PdfDictionary d = dict != null ? dict : new PdfDictionary();
		if (ft != null) {
			d.put("FT", new PdfName(ft)); //$NON-NLS-1$
		}
		if (name != null) {
			d.put("T", new PdfEncoding(name)); //$NON-NLS-1$
		}
		if (r != null) {
			d.put("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("Subtype", new PdfName("Widget")); //$NON-NLS-1$ //$NON-NLS-2$
			d.put("Rect", new PdfArray(r.toPdfRect())); //$NON-NLS-1$
			d.put("F", new PdfInteger(4)); //$NON-NLS-1$
			if (r.rotation != 0) {
				PdfDictionary mk = new PdfDictionary();
				mk.put("R", new PdfInteger(r.rotation)); //$NON-NLS-1$
				d.put("MK", mk); //$NON-NLS-1$
			}
		}
		return d;
	}

	/**
	 * Makes a field of a new dictionary, with its widget, and registers it with the form.
	 */
	protected static FormField2 register(AcroFormImpl acroForm, FormField2 parent, FormField2 field) throws PDFException {
		PdfArray none = null;
		field.loadKids(none, acroForm != null ? acroForm.getAppearanceContext() : null, field.elementContext, field.renderContext);
		if (acroForm != null) {
			if (parent != null) {
				if (!parent.getKids().contains(field)) {
					parent.addKid(field);
				}
				acroForm.putFieldByName(field);
			} else {
				acroForm.registerField(null, null, field);
			}
			field.setAcroForm(acroForm);
		}
		for (int i = 0; i < field.widgets.size(); i++) {
			((FormWidget) field.widgets.get(i)).fieldValueChanged();
		}
		return field;
	}

	/**
	 * A widget rectangle given in page display space.
	 */
	protected static class Rectangle2DHolder {
		final java.awt.geom.Rectangle2D bounds;
		final double pageTop;
		final int rotation;

		protected Rectangle2DHolder(java.awt.geom.Rectangle2D bounds, double pageTop, int rotation) {
			this.bounds = bounds;
			this.pageTop = pageTop;
			this.rotation = rotation;
		}

		double[] toPdfRect() {
			double x = bounds.getX(), y = pageTop - bounds.getY() - bounds.getHeight();
			return new double[] { x, y, x + bounds.getWidth(), y + bounds.getHeight() };
		}
	}

	protected static Rectangle2DHolder holder(java.awt.geom.Rectangle2D bounds, double pageTop, int rotation) {
		return bounds == null ? null : new Rectangle2DHolder(bounds, pageTop, rotation);
	}
}
