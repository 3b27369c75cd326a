/*
 * Exposes one form field, and optionally one of its widgets, to Rhino document scripts as a
 * "Field" object. jsConstructor binds the field and the widget, and every property getter, setter
 * and function reads or writes through them. Appearance setters loop over the field's widgets,
 * while getters mostly read the bound widget or the field's first one (getWidget). getWidgets
 * instead walks the kid tree to collect leaf widgets. The display and hidden setters also keep the
 * viewer's no-view component list in step, and the nested Display, Style and Border classes hold
 * the constants scripts compare against.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.WidgetCheckBox;
import com.solvalio.pdf.annotations.WidgetText;
import com.solvalio.pdf.annotations.widgets.CheckBoxWidget;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;
import com.solvalio.pdf.annotations.widgets.RadioButtonWidget;
import com.solvalio.pdf.annotations.ui.ButtonWidget;
import com.solvalio.pdf.annotations.ui.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.util.FileDialogs;
import com.solvalio.pdf.util.ImageFormats;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdf.form.CheckBoxField;
import com.solvalio.pdf.form.ChoiceField;
import com.solvalio.pdf.form.ComboField;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.ListField;
import com.solvalio.pdf.form.PushButtonField;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.form.acroform.FormField2;
import com.solvalio.pdf.form.acroform.ChoiceFieldBase;
import com.solvalio.pdf.form.acroform.FormTextField;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdf.form.acroform.PushButtonFormField;
import com.solvalio.pdf.form.acroform.RadioButtonField;
import com.solvalio.pdf.view.AnnotationContainer;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.actions.JSAction;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.debug.DebugLog;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Rhino exposes each jsGet_/jsSet_ pair as a script property and each jsFunction_ method as a
 * script function; nearly every member assumes jsConstructor has set m_Field.
 */
public class Field extends ScriptableObject {

	/**
	 * The field all properties act on, set once by jsConstructor.
	 */
	private FormField m_Field;
	/**
	 * Set only when the object was built from a Widget; it narrows getWidget, getWidgets, name and
	 * hidden to that single widget.
	 */
	private Widget m_Widget;
	
	/**
	 * Runs for script "new Field(arg)"; createField passes a FormField here. A Widget argument
	 * also binds its owning field, and any other argument leaves both fields unset.
	 */
	public void jsConstructor(Object arg) {
		if (arg instanceof FormField) {
			m_Field = (FormField) arg;
		} else if (arg instanceof Widget) {
			m_Widget = (Widget) arg;
			m_Field = m_Widget.getField();
		}
	}
	
	/**
	 * createField looks the constructor up by this name, so the two strings must stay equal.
	 */
	public String getClassName() {
		return "Field";
	}

	/**
	 * Trigger names match case-insensitively; Keystroke, Validate, Calculate and Format are stored
	 * on the field, the mouse and focus triggers on the bound or first widget. For example
	 * setAction("mouseup", "f()") stores a one-element list holding JSAction("f()") under MOUSE_UP
	 * on that widget.
	 */
	public void jsFunction_setAction(String cTrigger, String cScript) {
		String triggerEvent = null;
		TriggerActions actions = null;
		
		if (cTrigger.equalsIgnoreCase("Keystroke")) {
			triggerEvent = TriggerActions.KEYSTROKE;
			actions = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Validate")) {
			triggerEvent = TriggerActions.VALIDATE;
			actions = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Calculate")) {
			triggerEvent = TriggerActions.CALCULATE;
			actions = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Format")) {
			triggerEvent = TriggerActions.FORMAT;
			actions = getFieldTriggerActions();
		}

		else if (cTrigger.equalsIgnoreCase("MouseUp")) {
			triggerEvent = TriggerActions.MOUSE_UP;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseDown")) {
			triggerEvent = TriggerActions.MOUSE_DOWN;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseEnter")) {
			triggerEvent = TriggerActions.MOUSE_ENTERED;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseExit")) {
			triggerEvent = TriggerActions.MOUSE_EXITED;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnFocus")) {
			triggerEvent = TriggerActions.FOCUS;
			actions = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnBlur")) {
			triggerEvent = TriggerActions.BLUR;
			actions = getWidgetTriggerActions();
		} else {
			// An unrecognised trigger name changes nothing.
			return;
		}

		// put replaces any list already stored for the event, so a second setAction on the same
		// trigger drops the first script.
		Vector<JSAction> acts = new Vector<JSAction>();
		acts.add(new JSAction(cScript));
		actions.put(triggerEvent, acts);
	}

	/**
	 * Creates and attaches a TriggerActions when the field has none, so the caller's put is kept
	 * on the field.
	 */
	private TriggerActions getFieldTriggerActions() {
		TriggerActions actions = m_Field.getTriggerActions();

		if (actions == null) {
			actions = new TriggerActions();
			m_Field.setTriggerActions(actions);
		}
		return actions;
	}

	/**
	 * Same lazy creation as for the field, but on the widget chosen by getWidget.
	 */
	private TriggerActions getWidgetTriggerActions() {
		Widget wd = getWidget();

		TriggerActions actions = wd.getTriggerActions();

		if (actions == null) {
			actions = new TriggerActions();
			wd.setTriggerActions(actions);
		}
		return actions;
	}
	
	/**
	 * nWidget indexes the recursive getWidgets list; an index at or past its end is ignored, as
	 * are widgets that are not check boxes. A null bCheckIt checks the box.
	 */
	public void jsFunction_checkThisBox(Integer nWidget, Boolean bCheckIt) {
		Vector<Widget> widgets = getWidgets();
		if (widgets.size() > nWidget) {
			Widget widget = widgets.get(nWidget);
			if (widget instanceof CheckBoxWidget) {
				ButtonWidget chk = (ButtonWidget) ((CheckBoxWidget) widget).getComponent();
				chk.setChecked((bCheckIt == null) ? true : bCheckIt);
			}
		}
	}
	
	/**
	 * Wraps each direct kid in a new script Field; grandchildren are not included. A field without
	 * kids returns a one-element array holding this object.
	 */
	public Field[] jsFunction_getArray() {
		Vector<FormField> kids = m_Field.getKids();

		if (kids == null || kids.size() <= 0)
			return new Field[] { this };

		Field[] array = new Field[kids.size()];
		for (int i = 0; i < kids.size(); i++) {
			array[i] = createField(kids.get(i));
		}

		return array;
	}
	
	/**
	 * A null index means 0 and a null flag means display names. Index -1 returns the last entry;
	 * any other out-of-range index, or a non-choice field, returns "". Example: display list [A,
	 * B, C] gives "C" for -1 and "" for 5.
	 */
	public String jsFunction_getItemAt(Integer nIdx, Boolean bExportValue) {
		int idx = 0;
		if (nIdx != null)
			idx = nIdx.intValue();

		boolean bEx = false;
		if (bExportValue != null)
			bEx = bExportValue.booleanValue();

		if (m_Field instanceof ChoiceField) {
			ChoiceField ch = (ChoiceField) m_Field;

			// The export list is used only when asked for and non-empty; if it is empty the
			// display list answers instead. When the export list is used, an out-of-range index
			// gives "" without consulting the display list.
			if (bEx && ch.getExportOptions() != null && ch.getExportOptions().size() > 0) {
				// if its -1, return last
				if (idx == -1)
					return ch.getExportOptions().get(ch.getExportOptions().size() - 1);

				if (idx >= 0 && idx < ch.getExportOptions().size())
					return ch.getExportOptions().get(idx);
			} else if (ch.getDisplayOptions() != null && ch.getDisplayOptions().size() > 0) {
				if (idx == -1)
					return ch.getDisplayOptions().get(ch.getDisplayOptions().size() - 1);
				if (idx >= 0 && idx < ch.getDisplayOptions().size())
					return ch.getDisplayOptions().get(idx);
			}
		}

		return "";
	}
	
	/**
	 * Inserts at the same index in both lists so display and export entries stay paired. Example:
	 * display [A, B], no export list, insertItemAt("C", undefined, 1) seeds exports as [A, B],
	 * sets the export to "C", and yields [A, C, B] in both.
	 */
	public void jsFunction_insertItemAt(String cName, String cExport, Integer nIdx) {

		if (m_Field instanceof ChoiceField) {
			ChoiceField ch = (ChoiceField) m_Field;

			Vector<String> displayOpts = ch.getDisplayOptions();
			if (displayOpts == null)
				displayOpts = new Vector<String>();

			Vector<String> exportOpts = ch.getExportOptions();
			if (exportOpts == null) {
				// Without an export list each existing display name doubles as its export value,
				// keeping both lists the same length before the insert.
				exportOpts = new Vector<String>();
				exportOpts.addAll(displayOpts);
			}

			// if no value exists, set it = to name
			if (cExport == null || cExport.equals("undefined")) {
				cExport = cName;
			}

			// A null index inserts at the front.
			int idx = 0;
			if (nIdx != null)
				idx = nIdx.intValue();

			// if idx = -1, insert at end
			if (idx == -1) {
				displayOpts.insertElementAt(cName, displayOpts.size());
				exportOpts.insertElementAt(cExport, exportOpts.size());
			} else if (idx >= 0 && idx <= displayOpts.size()) {
				displayOpts.insertElementAt(cName, idx);
				exportOpts.insertElementAt(cExport, idx);
			}

			ch.setOptions(exportOpts, displayOpts);
		}
	}
	
	/**
	 * For check boxes the widget comes from the field's own widget list and counts as checked
	 * unless its appearance state is "Off" in any case. For radio groups it is checked when the
	 * group value equals that widget's on value. Other field types give false.
	 */
	public Boolean jsFunction_isBoxChecked(Integer nWidget) {
		if (m_Field instanceof CheckBoxField) {
			CheckBoxField chk = (CheckBoxField) m_Field;
			CheckBoxWidget chkWidget = (CheckBoxWidget) chk.getWidgets().get(nWidget.intValue());
			String off = chkWidget.getAppearanceState();
			return off.equalsIgnoreCase("Off") ? Boolean.FALSE : Boolean.TRUE;
		} else if (m_Field instanceof RadioButtonGroupField) {
			RadioButtonGroupField chk = (RadioButtonGroupField) m_Field;
			RadioButtonWidget chkWidget = (RadioButtonWidget) chk.getWidgets().get(nWidget);
			if (chk.getValue() != null && chk.getValue().equals(chkWidget.getOnValue()))
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}

		return Boolean.FALSE;
	}
	
	/**
	 * Only push buttons and face 0 are handled; for them every widget of the field gets the
	 * caption, and other faces change nothing.
	 */
	public void jsFunction_buttonSetCaption(String cName, Integer nFace) {
		Vector<Widget> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			if (m_Field instanceof PushButtonFormField && nFace.intValue() == 0) {
				widgets.get(i).setCaption(cName);
			}

		}
	}
	
	/**
	 * Reads the caption of the bound widget or the field's first widget.
	 */
	public String jsFunction_buttonGetCaption() {
		return getWidget().getCaption();
	}
	
	/**
	 * Does nothing unless script pop-ups are allowed and the field is a push button. The chosen
	 * image file is read with ImageIO and set as the normal image of the bound or first widget.
	 */
	public void jsFunction_buttonImportIcon(Object cPath, Object nPave) {
		if (!JavaScriptSettings.isAllowPopups())
			return;

		if (m_Field instanceof PushButtonFormField) {
			// && binds tighter than ||, so the call returns if either argument is given and not
			// undefined; only a call with no real arguments opens the dialog.
			if ((cPath != null) && !(cPath instanceof Undefined) || (nPave != null) && !(nPave instanceof Undefined))
				return;

			// Copies the known image formats into an array for the dialog's file filter.
			String[] items = new String[ImageFormats.FORMATS.size()];
			Iterator<String> iter = ImageFormats.FORMATS.iterator();
			int idx = 0;
			while (iter.hasNext()) {
				items[idx++] = iter.next().toString();
			}

			// Any failure while choosing or reading the file is swallowed, with a stack trace
			// printed only in debug mode.
			try {
				BufferedImage image = ImageIO.read(FileDialogs.chooseFile(null, null, true, FileDialogs.MODE_OPEN, items, null));

				((PushButtonWidget) getWidget()).setNormalImage(image);
			} catch (Exception e) {
				if (DebugLog.isDebug())
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passing null for both lists removes all options; exceptions are printed rather than passed
	 * to the script.
	 */
	public void jsFunction_clearItems() {
		try {
			if (m_Field instanceof ChoiceField) {
				((ChoiceField) m_Field).setOptions(null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Removes the same index from the display list and, when present, the export list so pairs
	 * stay aligned. An out-of-range index removes nothing, but both lists are still written back.
	 */
	public void jsFunction_deleteItemAt(Integer pos) {
		if (m_Field instanceof ChoiceFieldBase) {
			ChoiceField ch = (ChoiceField) m_Field;

			int idx = pos.intValue();

			Vector<String> displayOpts = ch.getDisplayOptions();
			if (idx > -1 && idx < displayOpts.size()) {
				displayOpts.remove(idx);
			}

			Vector<String> exportOpts = ch.getExportOptions();
			if (exportOpts != null && idx > -1 && idx < exportOpts.size()) {
				exportOpts.remove(idx);
			}

			ch.setOptions(exportOpts, displayOpts);
		}

	}

	/**
	 * Accepts a script array or a Java array. Each item is either a [display, export] pair, whose
	 * first two elements are used, or a single value used for both. Example: [["One", "1"], "Two"]
	 * gives display [One, Two], export [1, Two], and the value becomes "One".
	 */
	public void jsFunction_setItems(Object items) throws PDFException {
		if (!(m_Field instanceof ChoiceField))
			return;

		ChoiceField chField = (ChoiceField) m_Field;
		Vector<String> displayValues = new Vector<String>();
		Vector<String> exportValues = new Vector<String>();

		Object[] itemArray = null;
		if (items instanceof NativeArray)
			itemArray = ((NativeArray) items).toArray();
		else if (items instanceof Object[])
			itemArray = (Object[]) items;

		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i] instanceof NativeArray) {
				Object[] e = ((NativeArray) itemArray[i]).toArray();
				displayValues.add(e[0].toString());
				exportValues.add(e[1].toString());
			} else if (itemArray[i] instanceof Object[]) {
				Object[] e = (Object[]) itemArray[i];
				displayValues.add(e[0].toString());
				exportValues.add(e[1].toString());
			} else {
				displayValues.add(itemArray[i].toString());
				exportValues.add(itemArray[i].toString());
			}
		}

		chField.setOptions(exportValues, displayValues);

		// The value is set only when at least one item was given.
		if (displayValues.size() > 0) {
			chField.setValue(displayValues.get(0).toString());
		}

	}

	/**
	 * borderColor and strokeColor share one underlying widget property.
	 */
	public Object[] jsGet_borderColor() {
		return jsGet_strokeColor();
	}

	public void jsSet_borderColor(Object cColorArray) {
		jsSet_strokeColor(cColorArray);
	}

	/**
	 * Maps the widget's one-letter border code to a Border name; any other code, including 'S',
	 * reads as "solid". A field with no widgets gives null.
	 */
	public String jsGet_borderStyle() {

		Widget wd = getWidget();
		if (wd == null)
			return null;

		char bs = wd.getBorderStyle();

		switch (bs) {
		case 'D':
			return Border.d;
		case 'B':
			return Border.b;
		case 'I':
			return Border.i;
		case 'U':
			return Border.u;
		default:
			return Border.s;
		}
	}

	/**
	 * The name is checked before any widget is touched, so an unknown style leaves all widgets
	 * unchanged. Example: "inset" stores 'I' on each of the field's own widgets.
	 */
	public void jsSet_borderStyle(String cBorderStyle) {
		Vector<Widget> widgets = m_Field.getWidgets();

		if (!Border.validate(cBorderStyle))
			return;

		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setBorderStyle(Border.getBorderStyleChar(cBorderStyle));
			((Widget) widgets.get(i)).revalidate();
		}
	}

	/**
	 * borderWidth and lineWidth share one underlying widget property.
	 */
	public Integer jsGet_borderWidth() {
		return jsGet_lineWidth();
	}

	public void jsSet_borderWidth(Integer n) {
		jsSet_lineWidth(n);
	}

	/**
	 * Finds this field in the form's calculation order by full field name and returns its
	 * position; null when there is no order or the field is not in it. The field must be a
	 * FormField2.
	 */
	public Integer jsGet_calcOrderIndex() {
		Vector<?> calcOrder = ((FormField2) m_Field).getAcroForm().getCalculationOrder();

		if (calcOrder == null)
			return null;

		for (int i = 0; i < calcOrder.size(); i++) {
			if (((FormField2) calcOrder.get(i)).getFullFieldName().equals(m_Field.getFullFieldName()))
				return new Integer(i);
		}

		return null;
	}

	/**
	 * Gives the maximum length of text fields and null for other types.
	 */
	public Integer jsGet_charLimit() {
		if (m_Field instanceof FormTextField) {
			return new Integer(((FormTextField) m_Field).getMaxLength());
		}

		return null;
	}

	/**
	 * The limit is written to the field and to each of its text widgets so both enforce the same
	 * value.
	 */
	public void jsSet_charLimit(Integer nNewCharLimit) {
		if (m_Field instanceof FormTextField) {
			((FormTextField) m_Field).setMaxLen(nNewCharLimit);

			Vector<Widget> widgets = m_Field.getWidgets();
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i) instanceof WidgetText)
					((WidgetText) widgets.get(i)).setMaxLength(nNewCharLimit);
			}
		}
	}

	public Boolean jsGet_comb() {
		if (m_Field instanceof FormTextField && ((FormTextField) m_Field).isComb()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	public void jsSet_comb(Boolean bComb) {
		if (m_Field instanceof FormTextField && bComb != null)
			((FormTextField) m_Field).setComb(bComb.booleanValue());

	}

	/**
	 * Only choice fields carry this flag; other types read false and ignore the setter.
	 */
	public Boolean jsGet_commitOnSelChange() {
		if (m_Field instanceof ChoiceFieldBase)
			return ((ChoiceFieldBase) m_Field).isCommitOnSelChange();

		return Boolean.FALSE;
	}

	public void jsSet_commitOnSelChange(Boolean bCommit) {
		if (m_Field instanceof ChoiceFieldBase)
			((ChoiceFieldBase) m_Field).setCommitOnSelChange(bCommit.booleanValue());
	}

	/**
	 * Maps the current values to option indices: one index comes back as a single Integer and any
	 * other count as an Integer array. Non-choice fields and fields with no values give -1.
	 * Example: values at options 0 and 2 give [0, 2].
	 */
	public Object jsGet_currentValueIndices() {
		if (m_Field instanceof ChoiceFieldBase) {
			Vector<String> selectedValues = ((ChoiceFieldBase) m_Field).getValues();
			if (selectedValues != null) {
				int[] indexes = ((ChoiceFieldBase) m_Field).getSelectedIndices(selectedValues);
				if (indexes.length == 1)
					return new Integer(indexes[0]);
				else {
					Integer[] array = new Integer[indexes.length];
					for (int i = 0; i < indexes.length; i++) {
						array[i] = new Integer(indexes[i]);
					}
					return array;
				}
			}

		}

		return new Integer(-1);
	}

	/**
	 * Takes one number, a Java Number array or a script array of numbers; anything else changes
	 * nothing. Numbers are truncated by intValue, so 1.7 selects index 1, and the indices are
	 * turned into values before setting.
	 */
	public void jsSet_currentValueIndices(Object aVal) throws PDFException {
		if (!(m_Field instanceof ChoiceFieldBase))
			return;

		ChoiceFieldBase field = (ChoiceFieldBase) m_Field;

		int[] valIndexes = null;

		if (aVal instanceof Number) {
			valIndexes = new int[1];
			valIndexes[0] = ((Number) aVal).intValue();
		} else if (aVal instanceof Number[]) {
			Number[] array = (Number[]) aVal;
			valIndexes = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				valIndexes[i] = array[i].intValue();
			}
		} else if (aVal instanceof NativeArray) {
			Object[] rray = ((NativeArray) aVal).toArray();
			valIndexes = new int[rray.length];
			for (int i = 0; i < rray.length; i++) {
				valIndexes[i] = ((Number) rray[i]).intValue();
			}
		} else
			return;

		Vector<String> values = field.getValuesForIndices(valIndexes);

		field.setValues(values);
	}

	/**
	 * Each supported field type keeps its own default value; other types read null and ignore the
	 * setter.
	 */
	public String jsGet_defaultValue() {
		if (m_Field instanceof com.solvalio.pdf.form.acroform.CheckBoxField) {
			return ((com.solvalio.pdf.form.acroform.CheckBoxField) m_Field).getDefaultValue();
		} else if (m_Field instanceof RadioButtonField) {
			return ((RadioButtonField) m_Field).getDefaultValue();
		} else if (m_Field instanceof ChoiceFieldBase) {
			return ((ChoiceFieldBase) m_Field).getDefaultValue();
		} else if (m_Field instanceof FormTextField) {
			return ((FormTextField) m_Field).getDefaultValue();
		}

		return null;
	}

	public void jsSet_defaultValue(String val) {
		if (m_Field instanceof com.solvalio.pdf.form.acroform.CheckBoxField) {
			((com.solvalio.pdf.form.acroform.CheckBoxField) m_Field).setDefaultValue(val);
		} else if (m_Field instanceof RadioButtonField) {
			((RadioButtonField) m_Field).setDefaultValue(val);
		} else if (m_Field instanceof ChoiceFieldBase) {
			((ChoiceFieldBase) m_Field).setDefaultValue(val);
		} else if (m_Field instanceof FormTextField) {
			((FormTextField) m_Field).setDefaultValue(val);
		}
	}

	public Boolean jsGet_doNotScroll() {
		if (m_Field instanceof FormTextField)
			if (((FormTextField) m_Field).isDoNotScroll())
				return Boolean.TRUE;

		return Boolean.FALSE;
	}

	public void jsSet_doNotScroll(Boolean bNoScroll) {
		if (m_Field instanceof FormTextField && bNoScroll != null)
			((FormTextField) m_Field).setDoNotScroll(bNoScroll.booleanValue());

	}

	/**
	 * Choice fields store the opposite flag, spell checking, so their value is inverted on read
	 * and on write.
	 */
	public Boolean jsGet_doNotSpellCheck() {
		if (m_Field instanceof FormTextField)
			return ((FormTextField) m_Field).isDoNotSpellCheck();
		else if (m_Field instanceof ChoiceFieldBase) {
			return !((ChoiceFieldBase) m_Field).isSpellCheck();
		}

		return Boolean.FALSE;
	}

	public void jsSet_doNotSpellCheck(Boolean bSC) {
		if (m_Field instanceof FormTextField && bSC != null)
			((FormTextField) m_Field).setDoNotSpellCheck(bSC.booleanValue());
		else if (m_Field instanceof ChoiceFieldBase && bSC != null) {
			((ChoiceFieldBase)m_Field).setSpellCheck(!bSC.booleanValue());
		}

	}
	
	/**
	 * Delayed redraw is not modelled: the getter always reads false and the setter does nothing.
	 */
	public Boolean jsGet_delay() {
		return Boolean.FALSE;
	}

	public void jsSet_delay(Boolean bDelay) {
	}

	/**
	 * Reads the bound or first widget. Hidden wins first; a printable widget is noView when its
	 * no-view flag is set and visible otherwise; a non-printable, non-hidden widget is noPrint.
	 * Example: not hidden, printable, no-view gives 2.
	 */
	public Integer jsGet_display() {
		Widget wd= getWidget();
		
		if (wd.isHidden())
			return Display.hidden;
		
		if (wd.isPrintable()){
			if (wd.isNoView())
				return Display.noView;
			else
				return Display.visible;
		} else
			return Display.noPrint;
	}

	/**
	 * Sets three flags on every widget from getWidgets: visible sets only printable, hidden sets
	 * hidden and no-view, noView sets no-view and printable, and noPrint clears all three.
	 */
	public void jsSet_display(Integer nDisplay) {
		Vector<Widget> widgets= getWidgets();
		
		for (int i = 0; i < widgets.size(); i++) {
			// Display values are compared by value, so any Integer from script matches the
			// constant with the same number. Values matching none of them clear hidden and noView
			// and also clear printable.
			widgets.get(i).setHidden(Display.hidden.equals(nDisplay));
			boolean bNoView = (Display.noView.equals(nDisplay) || Display.hidden.equals(nDisplay)) ? true : false;

			widgets.get(i).setNoView(bNoView);

			boolean bPrintable = (Display.visible.equals(nDisplay) || Display.noView.equals(nDisplay)) ? true : false;
			widgets.get(i).setPrintable(bPrintable);
			
			Component comp = widgets.get(i).getComponent();
			// The viewer's no-view list is kept in step so components are added only once and
			// removed only when present. Components not inside a AnnotationContainer get only the flag
			// change.
			if (comp.getParent() instanceof AnnotationContainer){
				PDFViewerBean viewer = ((AnnotationContainer)comp.getParent()).getViewer();
				
				// When the viewer shows hidden components the component is made visible regardless
				// of the new display value.
				if (ViewerUtils.showHiddenComponents(viewer))
					comp.setVisible(true);
				
				if (viewer.getAnnotationManager() instanceof AnnotationSelectionManager){
					AnnotationSelectionManager manager = (AnnotationSelectionManager) viewer.getAnnotationManager();
					//if setting to hidden or no view, add the component to the viewer's no view list
					if ( ( Display.noView.equals(nDisplay) || Display.hidden.equals(nDisplay) ) && !manager.getNoViewComponents().contains(comp))
						manager.getNoViewComponents().add(comp);
					//if setting to visible or no print, remove the component from the viewer's no view list
					else if (!Display.noView.equals(nDisplay) && !Display.hidden.equals(nDisplay) && manager.getNoViewComponents().contains(comp))
						manager.getNoViewComponents().remove(comp);
				}
				
			}
				
		}
	}
		
	/**
	 * Constants for the display property. Scripts read them through the getters, and the setter
	 * above compares them by value.
	 */
	public static class Display extends ScriptableObject {

		/**
		 * These four values are the only ones jsGet_display returns.
		 */
		public static final Integer visible = new Integer(0);
		public static final Integer hidden = new Integer(1);
		public static final Integer noView = new Integer(2);
		public static final Integer noPrint = new Integer(3);

		public String getClassName() {
			return "Field.Display";
		}
		
		public Integer jsGet_visible() {
			return visible;
		}

		public Integer jsGet_hidden() {
			return hidden;
		}

		public Integer jsGet_noView() {
			return noView;
		}

		public Integer jsGet_noPrint() {
			return noPrint;
		}
	}

	/**
	 * No document object is exposed; scripts always read null.
	 */
	public Object jsGet_doc() {
		return null;
	}

	public Boolean jsGet_editable() {
		if (m_Field instanceof ChoiceFieldBase && ((ChoiceFieldBase) m_Field).isEditable())
			return Boolean.TRUE;

		return Boolean.FALSE;
	}

	public void jsSet_editable(Boolean bEditable) {
		if (m_Field instanceof ChoiceFieldBase && bEditable != null)
			((ChoiceFieldBase) m_Field).setEditable(bEditable);
	}

	
	/**
	 * For check boxes, gives each widget's on value in widget order; for radio groups, the text of
	 * each option. Other types give an empty array.
	 */
	public String[] jsGet_exportValues() {
		String[] cExportValues;
		if (m_Field instanceof com.solvalio.pdf.form.acroform.CheckBoxField) {
			Vector<CheckBoxWidget> widgets = ((com.solvalio.pdf.form.acroform.CheckBoxField) m_Field).getWidgets();
			cExportValues = new String[widgets.size()];
			for (int i = 0; i < widgets.size(); i++) {
				cExportValues[i] = ((WidgetCheckBox) widgets.get(i)).getOnValue();
			}
			return cExportValues;

		} else if (m_Field instanceof RadioButtonField) {
			Vector<?> options = ((RadioButtonField) m_Field).getOptions();

			cExportValues = new String[options.size()];
			for (int i = 0; i < options.size(); i++) {
				cExportValues[i] = options.get(i).toString();
			}
			return cExportValues;
		}
		cExportValues = new String[0];
		return cExportValues;
	}

	
	/**
	 * Accepts a script array or a Java Object array.
	 */
	public void jsSet_exportValues(Object obj) {
		Object[] cExportValues;
		if (obj instanceof NativeArray)
			cExportValues = ((NativeArray) obj).toArray();
		else
			cExportValues = (Object[]) obj;
		
		if (m_Field instanceof CheckBoxField) {
			Vector<?> widgets = ((CheckBoxField) m_Field).getWidgets();
			
			int max = Math.max(cExportValues.length, widgets.size());
			for (int i = 0; i < max; i++) {
			}
			return;

		} else if (m_Field instanceof RadioButtonGroupField) {
			// Existing options are removed first, then the given values are added in order.
			Vector<Object> options = ((RadioButtonGroupField) m_Field).getOptions();
			
			options.removeAllElements();
			for (int i = 0; i < cExportValues.length; i++) {
				options.add(cExportValues[i]);
			}
				
			return;
		}
	}
	
	/**
	 * Only text fields carry the file-select flag; others read false.
	 */
	public Boolean jsGet_fileSelect() {
		if (m_Field instanceof FormTextField && ((FormTextField) m_Field).isFileSelect()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	public void jsSet_fileSelect(Boolean bFileSelect) {
		if (m_Field instanceof FormTextField && bFileSelect != null)
			((FormTextField) m_Field).setFileSelect(bFileSelect.booleanValue());

	}

	/**
	 * The colour is read from the bound or first widget and converted to a script colour array.
	 */
	public Object[] jsGet_fillColor() {
		return Color.getColorArray(getWidget().getBackground());
	}

	/**
	 * Every one of the field's own widgets gets the new background and is revalidated.
	 */
	public void jsSet_fillColor(Object fillColor) {
		Vector<Widget> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setBackground(Color.getJavaColor(QJSUtil.getArray(fillColor)));
			widgets.get(i).revalidate();

		}
	}

	/**
	 * A bound widget reports only its own flag; otherwise the field counts as hidden if any of its
	 * widgets is hidden.
	 */
	public Boolean jsGet_hidden() {

		if (m_Widget != null)
			return m_Widget.isHidden();
		
		boolean hidden = false;
		for (int i = 0; i < m_Field.getWidgets().size(); i++) {
			if (((Widget) m_Field.getWidgets().get(i)).isHidden())
				hidden = true;
		}

		return hidden;
	}

	/**
	 * Sets only the hidden flag on every widget from getWidgets, leaving the no-view and printable
	 * flags alone, unlike the display setter, and keeps the viewer's no-view list in step in the
	 * same way.
	 */
	public void jsSet_hidden(Boolean hide) {
		Vector<Widget> widgets = getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setHidden(hide.booleanValue());
			Component comp = widgets.get(i).getComponent();
			if (comp.getParent() instanceof AnnotationContainer) {
				PDFViewerBean viewer = ((AnnotationContainer)comp.getParent()).getViewer();
				
				if (ViewerUtils.showHiddenComponents(viewer))
					comp.setVisible(true);
				
				if (viewer.getAnnotationManager() instanceof AnnotationSelectionManager){
					AnnotationSelectionManager manager = (AnnotationSelectionManager) viewer.getAnnotationManager();
					//if setting to hidden, add the component to the viewer's no view list
					if ( hide && !manager.getNoViewComponents().contains(comp))
						manager.getNoViewComponents().add(comp);
					//if setting to visible, remove the component from the viewer's no view list
					else if (!hide && manager.getNoViewComponents().contains(comp))
						manager.getNoViewComponents().remove(comp);
				}
			}
		}
	}
	
	/**
	 * The border width is cut to an int, so 1.5 reads as 1.
	 */
	public Integer jsGet_lineWidth() {
		Widget wd= getWidget();
		return new Integer((int) wd.getBorderWidth());
	}

	public void jsSet_lineWidth(Integer nWidth) {
		Vector<Widget> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setBorderWidth(nWidth.doubleValue());
			widgets.get(i).revalidate();
		}
	}

	public Boolean jsGet_multiline() {
		if (m_Field instanceof FormTextField && ((FormTextField) m_Field).isMultiLine())
			return Boolean.TRUE;

		return Boolean.FALSE;
	}

	/**
	 * Only list boxes support multiple selection; other types read false and ignore the setter.
	 */
	public Boolean jsGet_multipleSelection() {
		if (m_Field instanceof ListBoxField && ((ListBoxField) m_Field).isMultiSelect())
			return Boolean.TRUE;

		return Boolean.FALSE;
	}

	public void jsSet_multipleSelection(Boolean bMultiple) {
		if (m_Field instanceof ListBoxField && bMultiple != null)
			((ListBoxField) m_Field).setMultiSelect(bMultiple.booleanValue());

	}

	/**
	 * A widget-bound object whose field has several widgets gets its 0-based widget position
	 * appended, such as "total.1". If the widget is not found, or the field has one widget, the
	 * plain full name is returned.
	 */
	public String jsGet_name() {
		
		int index = 0;
		if (m_Widget != null && m_Field.getWidgets().size() > 1) {
			Vector<Widget> widgets = m_Field.getWidgets();
			for (int i =0; i < widgets.size(); i++) {
				if (widgets.get(i).equals(m_Widget)) {
					return m_Field.getFullFieldName() + "." + index;
				}
				index++;
			}
		}
		
		return m_Field.getFullFieldName();
	}

	/**
	 * Counts display options; non-choice fields and fields with no option list give 0.
	 */
	public Integer jsGet_numItems() {
		if (m_Field instanceof ChoiceFieldBase) {
			Vector<String> displayOpts = ((ChoiceFieldBase) m_Field).getDisplayOptions();
			if (displayOpts != null)
				return new Integer(displayOpts.size());

		}
		return new Integer(0);
	}
	
	public Object jsGet_page() throws PDFException {
		Vector<Widget> widgets = m_Field.getWidgets();
		// One widget gives a single 0-based page index and several give an array in widget order.
		// None gives -1. Each widget's component must be a WidgetComponent.
		if (widgets != null && widgets.size() == 1) {
			// Each page index comes from the widget's component.
			int pageIdx = ((WidgetComponent) widgets.get(0).getComponent()).getPage().getPageIndex();
			return new Integer(pageIdx);
		}

		if (widgets != null && widgets.size() > 1) {
			Integer[] pages = new Integer[widgets.size()];
			for (int i = 0; i < widgets.size(); i++) {
				int pageIdx = ((WidgetComponent) widgets.get(i).getComponent()).getPage().getPageIndex();
				pages[i] = new Integer(pageIdx);
			}

			return pages;
		}

		return new Integer(-1);
	}
	
	public Boolean jsGet_password() {
		if (m_Field instanceof FormTextField && ((FormTextField) m_Field).isPassword())
			return Boolean.TRUE;

		return Boolean.FALSE;
	}

	public void jsSet_password(Boolean bPassword) {
		if (m_Field instanceof FormTextField && bPassword != null)
			((FormTextField) m_Field).setPassword(bPassword.booleanValue());
	}
	
	/**
	 * Read-only and required are field flags, not widget flags, so they are shared by all widgets
	 * of the field.
	 */
	public Boolean jsGet_readonly() {
		return m_Field.isReadOnly() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_readonly(Boolean bReadOnly) {
		if (bReadOnly != null)
			m_Field.setReadOnly(bReadOnly);

	}
	
	public Boolean jsGet_required() {
		return m_Field.isRequired() ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * The setter needs the field to be a FormField2.
	 */
	public void jsSet_required(Boolean bRequired) {
		if (bRequired != null)
			((FormField2)m_Field).setRequired(bRequired);
	
	}

	public Object[] jsGet_strokeColor() {
		return Color.getColorArray(getWidget().getBorderColor());
	}

	/**
	 * Each widget of the field gets the colour, is revalidated, and its component is told the
	 * annotation changed so it repaints.
	 */
	public void jsSet_strokeColor(Object strokeColor) {
		Vector<Widget> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);
			w.setBorderColor(Color.getJavaColor(QJSUtil.getArray(strokeColor)));
			w.revalidate();
			updateComponent((Widget) w);
		}
	}

	/**
	 * For check boxes and radio buttons the style code is kept in the widget caption, which
	 * jsSet_style writes; other widget types read null and ignore the setter.
	 */
	public String jsGet_style() {
		Widget wd = getWidget();
		if (wd instanceof CheckBoxWidget || wd instanceof RadioButtonWidget) {
			return wd.getCaption();
		}

		return null;
	}

	public void jsSet_style(String cStyle) {
		Widget wd = getWidget();
		if (wd instanceof CheckBoxWidget || wd instanceof RadioButtonWidget) {
			wd.setCaption(cStyle);
			wd.revalidate();
		}

	}

	/**
	 * Submit names are not stored: the getter always reads "" and the setter ignores its argument.
	 */
	public String jsGet_submitName() {
		return "";
	}

	public void jsSet_submitName(String cName) {
		// ignored
	}

	/**
	 * The bound or first widget must be a FormWidget; the colour comes from its default
	 * appearance.
	 */
	public Object[] jsGet_textColor() {
		FormWidget fwidget = (FormWidget) getWidget();
		java.awt.Color c = (java.awt.Color) fwidget.getDefaultAppearance().getTextColor();
		return Color.getColorArray(c);
	}

	public void jsSet_textColor(Object textColor) {
		Vector<Widget> widgets = m_Field.getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			FormWidget fw = (FormWidget) widgets.get(i);
			fw.setTextColor(Color.getJavaColor(QJSUtil.getArray(textColor)));
			// A java.awt.Color argument sets the colour without revalidating the widget.
			if (!(textColor instanceof java.awt.Color)){
				fw.revalidate();
			}
		}
	}

	/**
	 * The first matching type wins; a field of none of these types reads "unknown".
	 */
	public String jsGet_type() {
		if (m_Field instanceof TextField) {
			return "text"; //$NON-NLS-1$
		} else if (m_Field instanceof CheckBoxField) {
			return "checkbox"; //$NON-NLS-1$
		}
		if (m_Field instanceof RadioButtonGroupField) {
			return "radiobutton"; //$NON-NLS-1$
		}
		if (m_Field instanceof SignatureField) {
			return "signature"; //$NON-NLS-1$
		}
		if (m_Field instanceof ComboField) {
			return "combobox"; //$NON-NLS-1$
		}
		if (m_Field instanceof ListField) {
			return "listbox"; //$NON-NLS-1$
		}
		if (m_Field instanceof PushButtonField) {
			return "button"; //$NON-NLS-1$
		}

		return "unknown"; //$NON-NLS-1$
	}

	public String jsGet_userName() {
		return m_Field.getUserName();
	}

	public void jsSet_userName(String UserName) {
		m_Field.setUserName(UserName);
	}
	
	/**
	 * Text values and single choice values go through QJSUtil.parse, while check box and radio
	 * values come back as raw strings. Several choice values become a script array; no value gives
	 * null. A signature reads "signature" only once signed.
	 */
	public Object jsGet_value() {
		if (m_Field instanceof TextField) {
			String value = ((TextField) m_Field).getValue();
			return QJSUtil.parse(value);
		} else if (m_Field instanceof CheckBoxField) {
			String value = ((CheckBoxField) m_Field).getValue();
			return value;
		}
		if (m_Field instanceof RadioButtonGroupField) {
			String value = ((RadioButtonGroupField) m_Field).getValue();
			return value;
		}
		if (m_Field instanceof SignatureField) {
			if (((SignatureField) m_Field).hasBeenSigned())
				return "signature"; //$NON-NLS-1$
			else
				return null;
		}
		if (m_Field instanceof ChoiceField) {
			Vector<String> val = ((ChoiceField) m_Field).getValues();
			if (val != null) {
				if (val.size() > 1) {
					// The array is created in the script's current Rhino context with this object
					// as its scope.
					return Context.getCurrentContext().newArray(this, val.toArray());
				}
				else if(val.size()>0){
					return QJSUtil.parse(val.get(0));
				}
			}
		}
		return null;
	}

	/**
	 * Text values are converted with QJSUtil.toString and check box and radio values with
	 * toString, while a null value is passed on as null. For choice fields, Java and script arrays
	 * set several values and anything else sets one.
	 */
	public void jsSet_value(Object value) throws PDFException {
		String cval = value == null ? null : value.toString();

		if (m_Field instanceof TextField) {
			((FormTextField) m_Field).setValue((value == null) ? null : QJSUtil.toString(value));
		} else if (m_Field instanceof CheckBoxField) {
			((com.solvalio.pdf.form.acroform.CheckBoxField) m_Field).setValue(cval);
		} else if (m_Field instanceof RadioButtonGroupField) {
			((RadioButtonField) m_Field).setValue(cval);
		} else if (m_Field instanceof ChoiceField) {
			if (value instanceof Object[]) {
				Vector v = new Vector<Object>(java.util.Arrays.asList((Object[]) value));
				((ChoiceFieldBase) m_Field).setValues(v);
			} else if (value instanceof NativeArray) {
				Vector v = new Vector<Object>(java.util.Arrays.asList(((NativeArray) value).toArray()));
				((ChoiceFieldBase) m_Field).setValues(v);
			} else {
				((ChoiceFieldBase) m_Field).setValue(cval);
			}
		}
	}

	/**
	 * Returns values without QJSUtil.parse. Signature fields always read "signature" here, signed
	 * or not, and several choice values are joined by QJSUtil.arrayToString.
	 */
	public String jsGet_valueAsString() {
		if (m_Field instanceof TextField) {
			String val = ((TextField) m_Field).getValue();
			return val;
		} else if (m_Field instanceof CheckBoxField) {
			String val = ((CheckBoxField) m_Field).getValue();
			return val;
		}
		if (m_Field instanceof RadioButtonGroupField) {
			String val = ((RadioButtonGroupField) m_Field).getValue();
			return val;
		}
		if (m_Field instanceof SignatureField) {
			return "signature"; //$NON-NLS-1$
		}
		if (m_Field instanceof ChoiceField) {

			Vector<?> val = ((ChoiceField) m_Field).getValues();

			// No current value gives null, as in jsGet_value.
			return val == null ? null : QJSUtil.arrayToString(val.toArray());
		}

		return null;
	}

	/**
	 * Check-box and radio style codes, readable from scripts under the short names ch, cr, di, ci,
	 * sq and st.
	 */
	public static class Style extends ScriptableObject {

		public static final String CHECK = "4";
		public static final String CROSS = "8";
		public static final String DIAMOND = "u";
		public static final String CIRCLE = "l";
		public static final String SQUARE = "n";
		public static final String STAR = "H";

		public String getClassName() {
			return "Field.Style";
		}
		
		public String jsGet_ch() {
			return CHECK;
		}

		public String jsGet_cr() {
			return CROSS;
		}

		public String jsGet_di() {
			return DIAMOND;
		}

		public String jsGet_ci() {
			return CIRCLE;
		}

		public String jsGet_sq() {
			return SQUARE;
		}

		public String jsGet_st() {
			return STAR;
		}
	}

	/**
	 * Border style names as scripts use them, with conversions to and from the one-letter codes
	 * kept on widgets.
	 */
	public static class Border extends ScriptableObject {

		public static final String s = "solid"; 
		public static final String d = "dashed"; 
		public static final String b = "beveled"; 
		public static final String i = "inset"; 
		public static final String u = "underline"; 

		public String getClassName() {
			return "Field.Border"; 
		}
		
		public String jsGet_s() {
			return s;
		}

		public String jsGet_d() {
			return d;
		}

		public String jsGet_b() {
			return b;
		}

		public String jsGet_i() {
			return i;
		}

		public String jsGet_u() {
			return u;
		}

		/**
		 * Any name that is not dashed, beveled, inset or underline, "solid" included, maps to 'S';
		 * jsSet_borderStyle validates the name first.
		 */
		public static char getBorderStyleChar(String cBSValue) {
			char loc_CBS = 'S';

			if (cBSValue.equals(d)) {
				loc_CBS = 'D';
			} else if (cBSValue.equals(b)) {
				loc_CBS = 'B';
			} else if (cBSValue.equals(i)) {
				loc_CBS = 'I';
			} else if (cBSValue.equals(u)) {
				loc_CBS = 'U';
			}

			return loc_CBS;
		}

		/**
		 * Matching is exact and case-sensitive against the five names; null is never valid.
		 */
		public static boolean validate(String text) {
			boolean valid = false;

			if (text == null)
				valid = false;
			else if (text.equals(b)) {
				valid = true;
			} else if (text.equals(d)) {
				valid = true;
			} else if (text.equals(i)) {
				valid = true;
			} else if (text.equals(s)) {
				valid = true;
			} else if (text.equals(u)) {
				valid = true;
			} else
				valid = false;

			return valid;
		}
	}
	
	/**
	 * Prefers the bound widget, then the first of the field's own widgets, not its kids'; a field
	 * with no widgets gives null.
	 */
	private Widget getWidget() {
		if (m_Widget != null)
			return m_Widget;
		
		Vector<Widget> widgets = m_Field.getWidgets();
		if (widgets != null && widgets.size() > 0) {
			return widgets.get(0);
		}

		return null;
	}
	
	/**
	 * Focus is set later on the Swing event thread, since Swing components are changed there.
	 */
	public void jsFunction_setFocus() {
		final Widget wd = getWidget();
		if (wd != null) {
			SwingUtilities.invokeLater ( new Runnable (){
				@Override
				public void run() {
					((WidgetComponent) wd.getComponent()).setFocused(true);
				}
			});
		}
	}

	/**
	 * Builds the child through the script "Field" constructor in this object's parent scope, so it
	 * gets the same prototype and jsConstructor runs with the child. Context.exit sits in finally
	 * so each enter is paired with an exit even when construction fails.
	 */
	private Field createField(FormField child) {

		Context ctx = Context.enter();
		try {
			Object[] field = new Object[] { child };
			return (Field) ctx.newObject(getParentScope(), "Field", field);
		} finally {
			Context.exit();
		}
	}
	
	/**
	 * Returns a vector with this Field's widget if one is set, otherwise the widgets
	 * of this Field or, recursively, of all of its kids.
	 * @return a vector containing all the widgets of this or all of its kids
	 */
	private Vector<Widget> getWidgets() {
		Vector<Widget> v = new Vector<Widget>();

		if (m_Widget != null) {
			v.add(m_Widget);
		} else {
			addWidgets(v, m_Field);
		}

		return v;
	}
	
	/**
	 * Walks the kid tree depth-first in kid order; a field with kids adds only its descendants'
	 * widgets, and only fields without kids add their own.
	 */
	private void addWidgets(Vector<Widget> v, FormField field) {
		if (field.getKids() != null && field.getKids().size() > 0) {
			Vector<FormField> kids = field.getKids();
			for (int i = 0; i < kids.size(); i++) {
				addWidgets(v, kids.get(i));
			}
		} else {
			v.addAll(field.getWidgets());
		}
	}
	
	/**
	 * Only WidgetComponent instances are notified; other components are left as they are.
	 */
	private void updateComponent(Widget wd) {
		JComponent comp= wd.getComponent();
		if (comp instanceof WidgetComponent)
			((WidgetComponent) comp).annotUpdated();
	}
}
