package com.solvalio.pdf.form.acroform;

import com.solvalio.xml.AnnotationType;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.PdfOutputStream;
import com.solvalio.pdf.form.ChoiceField;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.document.BaseDocument;
import com.solvalio.pdfViewer.document.RenderContext;
import com.solvalio.debug.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public abstract class ChoiceFieldBase extends FormField2 implements ChoiceField {
	/**
	 * The options shown to the user and the matching export values
	 */
	protected Vector displayOptions, exportOptions;

	protected int topIndex;
	protected Vector values;

	private Vector listeners;

	/**
	 * Field flag bits for choice fields, counted from bit 0 here; the PDF format numbers the same
	 * bits from 1, so FLAG_COMBO (1 << 17) is flag bit 18 there.
	 */
	public static final int FLAG_COMBO = 1 << 17;
	public static final int FLAG_EDIT = 1 << 18;
	public static final int FLAG_SORT = 1 << 19;
	public static final int FLAG_MULTI_SELECT = 1 << 21;
	public static final int FLAG_DO_NOT_SPELL_CHECK = 1 << 22;
	public static final int FLAG_COMMIT_ON_SEL_CHANGE = 1 << 26;

	public static final String FIELD_TYPE = "Ch";

	/**
	 * A generic field that contains a list of strings.
	 */
	protected ChoiceFieldBase(AcroFormImpl acroForm, FormField2 parent, PdfDictionary pdict,
			AppearanceContext appearanceContext, ElementContext elementContext, int type, int rowIndex, RenderContext renderContext) throws PDFException {
		super(acroForm, parent, pdict, appearanceContext, elementContext, type, rowIndex, renderContext);
	}

	@Override
	public String getFieldType() {
		return FIELD_TYPE;
	}

	/**
	 * determines if this ChoiceField is a combo box or not returns true if this
	 * ChoiceField is a combo box, false otherwise
	 */
	public boolean isCombo() {
		if ((getFieldFlags() & FLAG_COMBO) != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * returns true if this Combo Box ChoiceField is editable, false otherwise
	 */
	public boolean isEditable() {
		if ((getFieldFlags() & FLAG_EDIT) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setEditable(boolean enable) {
		if (enable) {
			setFieldFlags(getFieldFlags() | FLAG_EDIT);
		} else {
			setFieldFlags(getFieldFlags() & ~FLAG_EDIT);
		}

		// Changing a flag that alters how the field behaves tells listeners the field changed.
		notifyListenersChanged();
	}

	/**
	 * Returns true if this ChoiceField support multiple selections, false
	 * otherwise
	 */
	public boolean isMultiSelect() {
		if ((getFieldFlags() & FLAG_MULTI_SELECT) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setMultiSelect(boolean enable) {
		if (enable) {
			setFieldFlags(getFieldFlags() | FLAG_MULTI_SELECT);
		} else {
			setFieldFlags(getFieldFlags() & ~FLAG_MULTI_SELECT);
		}

		notifyListenersChanged();
	}

	/**
	 * Returns true if this FormField can be spell checked, false otherwise.
	 */
	public boolean isSpellCheck() {
		// The flag marks fields that are not to be spell checked
		return (getFieldFlags() & FLAG_DO_NOT_SPELL_CHECK) == 0 ? true : false;
	}

	public void setSpellCheck(boolean enable) {
		if (!enable) {
			setFieldFlags(getFieldFlags() | FLAG_DO_NOT_SPELL_CHECK);
		} else {
			setFieldFlags(getFieldFlags() & ~FLAG_DO_NOT_SPELL_CHECK);
		}
	}

	/**
	 * Returns true if this FormField commits its value as soon as the
	 * selection changes.
	 */
	public boolean isCommitOnSelChange() {
		if ((getFieldFlags() & FLAG_COMMIT_ON_SEL_CHANGE) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets whether the FormField commits its value as soon as the selection
	 * changes.
	 */
	public void setCommitOnSelChange(boolean enable) {
		if (enable) {
			setFieldFlags(getFieldFlags() | FLAG_COMMIT_ON_SEL_CHANGE);
		} else {
			setFieldFlags(getFieldFlags() & ~FLAG_COMMIT_ON_SEL_CHANGE);
		}
	}

	/**
	 * Returns true if this FormField sorts its options, false otherwise.
	 */
	public boolean isSort() {
		if ((getFieldFlags() & FLAG_SORT) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setSort(boolean enable) {
		if (enable) {
			setFieldFlags(getFieldFlags() | FLAG_SORT);
		} else {
			setFieldFlags(getFieldFlags() & ~FLAG_SORT);
		}
	}

	/**
	 * Returns the display options of this ChoiceField as a Vector of Strings,
	 * null if not used.
	 */
	public Vector getDisplayOptions() {
		return displayOptions;
	}

	/**
	 * Returns the export options of this ChoiceField as a Vector of Strings,
	 * null if not used.
	 */
	public Vector getExportOptions() {
		return exportOptions;
	}

	/**
	 * returns the top index value for this ChoiceField. This is the index of
	 * the option that will appear at the top of the Choice Field.
	 */
	public int getTopIndex() {
		return topIndex;
	}

	/**
	 * Returns the values of this ChoiceField, typically only a subset of the
	 * options
	 */
	public Vector getValues() {
		return values;
	}

	public void reset() throws PDFException {
		super.reset();

		if (getDefaultValue() != null) {
			// Reset restores the default, or clears the value, without dispatching a document
			// change event.
			applyValue(defaultValue, false, false);
		} else {
			applyValue((String)null, false, false);
		}
	}

	/**
	 * Sets the options of this ChoiceField
	 * 
	 * @param exportValues
	 *            the export options
	 * @param displayValues
	 *            the display options, if null exportValues will be used
	 */
	public void setOptions(Vector exportValues, Vector displayValues) {
		// Special case, both exportValues and displayValues null, so reset the
		// options to an empty vectors
		if (exportValues == null && displayValues == null) {
			exportValues = new Vector();
			displayValues = new Vector();
		} else if (displayValues == null) {
			// Both option vectors then refer to the same Vector object.
			displayValues = exportValues;
		} else if (exportValues == null) {
			exportValues = displayValues;
		}

		displayOptions = displayValues;
		exportOptions = exportValues;

		if (fieldDict != null) {
			// build a new Opt array of export/display pairs
			PdfArray optArray = new PdfArray();

			// add it to the array
			if (exportValues != null) {
				// Only complete export/display pairs are written to Opt; entries beyond the
				// shorter vector's length are left out.
				int minopts = Math.min(exportValues.size(), displayValues.size());
				for (int i = 0; i < minopts; ++i) {
					PdfArray optEntry = new PdfArray();
					optEntry.add(new PdfEncoding(PdfUtil.toText(exportValues.get(i))));
					optEntry.add(new PdfEncoding(PdfUtil.toText(displayValues.get(i))));

					optArray.add(optEntry);
				}
			}

			fieldDict.put("Opt", optArray);
		}

		// Keep only values that are among the options, else fall back to the
		// default value or the first option
		try {
			if (exportOptions.size() > 0) {
				if (getValues() != null && getValues().size() > 0) {
					Vector kept = new Vector(getValues());
					for (int v = 0; v < kept.size(); ++v) {
						// Removing shifts later entries down one slot, so v is stepped back to
						// recheck the entry that moved into this slot.
						if (!exportOptions.contains(kept.get(v))) {
							// This edits a copy of the values, which is then applied through
							// setValues.
							kept.remove(v);
							--v;
						}
					}
					if (kept.size() == 0) {
						if (getDefaultValue() != null && exportOptions.contains(getDefaultValue())) {
							setValue(getDefaultValue());
						} else {
							setValue((String) exportOptions.get(0));
						}
					} else {
						setValues(kept);
					}

				} else if (getDefaultValue() != null && exportOptions.contains(getDefaultValue())) {
					setValue(getDefaultValue());
				} else {
					setValue((String) exportOptions.get(0));
				}
			} else {
				setValue(null);
			}
		} catch (PDFException x) {
			DebugLog.log(x);
		}

		// update the appearance
		try {
			updateAppearance();
		} catch (PDFException x) {
			DebugLog.log(x);
		}

		// Listeners are told after the values and appearance have been brought in line with the
		// new options.
		notifyListenersUpdated();
	}

	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
		if (fieldDict != null) {
			fieldDict.put("TI", new PdfInteger(topIndex));
		}
	}

	public void setValues(Vector values) throws PDFException {
		applyValues(values, true, false);
	}

	public void applyValues(Vector values, boolean bDispatchEvented, boolean bGenerateAppearance) throws PDFException {
		// If the values have not changed then only refresh the appearance if asked
		if (PdfUtil.sameValues(values, this.values)) {
			if (bGenerateAppearance) {
				updateAppearance();
			}
			return;
		}

		// Make sure the user can edit this document
		PermissionChecker.ensureEditable(getAcroForm().getDocument());

		// if combos, validate each keystroke and get the final value for
		// validation.
		if (isCombo() && values != null && values.size() > 0) {
			// Keystroke and validate scripts see the display text of the first value only, and
			// each script may replace that text.
			String strVal = getDisplayValue((String)values.get(0));

			// run keystroke scripts for the text
			Event evtKey = runKeystrokeScript(strVal);
			if (evtKey != null) {
				strVal = evtKey.jsGet_value().toString();
			}

			// Run validate scripts for the text
			Event evtValidate = runValidateScript(strVal);
			if (evtValidate != null) {
				strVal = evtValidate.jsGet_value().toString();
			}

			// If the script rejected the value then reject the input
			if ((evtKey != null && !evtKey.jsGet_rc().booleanValue()) || (evtValidate != null && !evtValidate.jsGet_rc().booleanValue())) {
				// A rejected value returns before any state changes, so values, the dictionary and
				// listeners stay as they were.
				rejectInput(strVal);
				return;
			}

			// Text replaced by a script becomes the first stored value
			if (!strVal.equals(getDisplayValue((String)values.get(0)))) {
				String exportVal = getExportValue(strVal);
				values = new Vector(values);
				values.set(0, exportVal != null ? exportVal : strVal);
			}
		}

		// Kept so listeners get both the old and the new selection.
		Vector oldValues = this.values;
		this.values = values;

		if (fieldDict != null) {
			if (this.values == null || this.values.size() == 0) {
				fieldDict.remove("V");
			} else if (isMultiSelect() && values.size() > 1) {
				PdfArray array = new PdfArray();
				for (int i = 0; i < this.values.size(); ++i) {
					array.add(new PdfEncoding(PdfUtil.toPdfText(values.get(i))));
				}
				fieldDict.put("V", array);

				fieldDict.put("I", buildIndexArray(values, fieldDict));
			} else {
				// Unlike the array branch, the single value is written from toString without
				// toPdfText.
				PdfEncoding v = new PdfEncoding(this.values.get(0).toString());
				fieldDict.put("V", v);
				fieldDict.remove("I");
			}
		}

		saveValueNodes(valueNode, valueChild);

		updateAppearance();

		// Notify the document of the change when asked to
		if (bDispatchEvented) {
			((BaseDocument)getAcroForm().getDocument()).fieldChanged(this);
		}

		fireValuesChanged(oldValues, this.values);
	}

	protected void loadValueNodes(AnnotationType valueNode, AnnotationType valueChild) throws PDFException {
		if (valueNode != null) {
			Vector items = valueNode.getItems();
			if (items != null && items.size() > 0) {
				Vector values = new Vector();
				for (int i = 0; i < items.size(); ++i) {
					AnnotationType itemEntry = (AnnotationType) items.get(i);
					values.add(itemEntry.getText());
				}

				setValues(values);
			} else {
				setValue(valueNode.getText());
			}
		}
	}

	protected void loadValueNode(AnnotationType valueNode, AnnotationType valueChild, String nodeName) throws PDFException {
		if (valueNode != null && nodeName != null) {
			setValue(valueNode.getAttribute(nodeName).toString());
		}
	}

	/**
	 * When no value is set, takes the first item of the field node's Value
	 * child as the value.
	 */
	@Override
	protected void loadValueFromDict() throws PDFException {
		if (fieldNode == null) {
			return;
		}
		// The Value node is read only when no value is set yet.
		if (PdfUtil.isBlank((Object)getValue())) {
			AnnotationType valueNode = fieldNode.getChild("Value");
			if (valueNode != null && valueNode.getCount() > 0) {
				setValue(((AnnotationType) valueNode.getItems().get(0)).getText());
			}
		}
	}

	protected void saveValueNodes(AnnotationType valueNode, String valueChild) {
		if (valueNode != null) {
			if (isMultiSelect()) {
				// For multi-select fields the node's own text is cleared and each value gets its
				// own "value" child, replacing the old children.
				valueNode.setText(null);

				// Set values
				Vector children = valueNode.getItems();
				if (children != null) {
					for (int i = 0; i < children.size(); ++i) {
						valueNode.removeItem((AnnotationType) children.get(i));
					}
				}

				if (values != null) {
					for (int i = 0; i < values.size(); ++i) {
						AnnotationType valueEntry = new AnnotationType("value");
						valueEntry.setText(values.get(i).toString());

						valueNode.addItem(valueEntry);
					}
				}
			} else {
				if (values != null && values.size() > 0) {
					// For a single value, the text goes to the named child when one is set, else
					// to the node itself.
					if (this.valueChild != null) {
						this.valueNode.setChildText(this.valueChild, values.get(0).toString());
					} else {
						this.valueNode.setText(values.get(0).toString());
					}
				} else {
					this.valueNode.setText(null);
				}
			}

			// The appearance is regenerated only after the node holds the new values.
			if (isAppearanceNeeded()) {
				appearance.regenerate();
			}
		}
	}

	@Override
	public String getDisplayValue(String exportValue) {
		if (exportOptions != null) {
			// Export and display options match by position. An export value with no display entry
			// is returned unchanged.
			int index = exportOptions.indexOf(exportValue);
			if (displayOptions != null && index >= 0 && index < displayOptions.size()) {
				return (String) displayOptions.get(index);
			}
		}

		return exportValue;
	}

	@Override
	public String getExportValue(String displayValue) {
		if (displayOptions != null) {
			int index = displayOptions.indexOf(displayValue);
			if (exportOptions != null && index >= 0 && index < exportOptions.size()) {
				return (String) exportOptions.get(index);
			}
		}

		// Unlike getDisplayValue, an unknown display value gives null, not the input.
		return null;
	}

	public void setValue(String value) throws PDFException {
		applyValue(value, true, false);
	}

	public void applyValue(String value, boolean bDispatchEvented, boolean bGenerateAppearance) throws PDFException {
		// If the value does not show a change then don't bother setting it
		if (values != null && values.size() == 1 && PdfUtil.sameValue(value, values.get(0))) {
			if (bGenerateAppearance) {
				updateAppearance();
			}
			return;
		}

		// Make sure that this document is editable
		PermissionChecker.ensureEditable(getAcroForm().getDocument());

		// A null value becomes an empty list, which clears V in applyValues.
		Vector vals = new Vector();
		if (value != null) {
			vals.add(value);
		}

		applyValues(vals, bDispatchEvented, bGenerateAppearance);
	}

	public String getValue() {
		Vector values = getValues();
		if (values != null && values.size() > 0) {
			return (String) values.get(0);
		}

		return null;
	}

	public String getDisplayOptionAt(int optionIndex) {
		if (displayOptions != null && optionIndex < displayOptions.size()) {
			return (String) displayOptions.get(optionIndex);
		}

		return null;
	}

	public int[] getSelectedIndices(Vector selected) {
		int indices[] = null;
		if (selected == null || selected.size() == 0) {
			indices = new int[0];
		} else {
			indices = new int[selected.size()];
		}

		if (exportOptions != null && selected != null && selected.size() > 0) {
			for (int i = 0; i < selected.size(); ++i) {
				indices[i] = exportOptions.indexOf(selected.get(i));
			}
		}

		return indices;
	}

	private PdfArray buildIndexArray(Vector values, PdfDictionary fdict) {
		PdfArray array = new PdfArray();

		int indices[] = getSelectedIndices(values);
		if (indices != null) {
			for (int i = 0; i < indices.length; ++i) {
				array.add(new PdfInteger(indices[i]));
			}

			return array;
		}

		return array;
	}

	/**
	 * Out-of-range indices are dropped, so the result can be shorter than the input; null when
	 * there are no options.
	 */
	public Vector getValuesForIndices(int[] indices) {
		if (exportOptions != null) {
			Vector values = new Vector();
			int iValSize = indices.length;
			for (int i = 0; i < iValSize; ++i) {
				if (indices[i] >= 0 && indices[i] < exportOptions.size()) {
					values.add(exportOptions.get(indices[i]));
				}
			}

			return values;
		}

		return null;
	}

	/**
	 * Returns -1 for a null value, no options, or a value not among the options.
	 */
	protected int indexOfExportValue(String value) {
		if (exportOptions != null && value != null) {
			return exportOptions.indexOf(value);
		}

		return -1;
	}

	@Override
	protected void writeValues(AnnotationType valuesNode) {
		Vector values = getValues();
		if (values != null) {
			for (int i = 0; i < values.size(); ++i) {
				AnnotationType value = new AnnotationType("value");
				value.setText(PdfUtil.toText(values.get(i)));

				valuesNode.addItem(value);
			}
		}
	}

	@Override
	protected void saveValuesAsText(AnnotationType parent, boolean useNameSpace) {
		AnnotationType value = new AnnotationType(getNodeName());

		Vector values = getValues();
		if (values != null) {
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < values.size(); ++i) {
				// Values are joined with commas, so a and b give "a,b"; a comma inside a value
				// cannot be told apart from a separator.
				if (i > 0) {
					str.append(",");
				}

				str.append(PdfUtil.toText(values.get(i)));
			}

			value.setText(str.toString());
		}

		parent.addItem(value);
	}

	@Override
	protected void loadFromDictionary(PdfDictionary fdict) throws PDFException {
		super.loadFromDictionary(fdict);

		// Write out an index array to the dictionary for the values
		if (fieldDict != null) {
			fieldDict.put("I", buildIndexArray(getValues(), fieldDict));
		}
	}

	protected void loadValuesFromNode(AnnotationType valuesNode) throws PDFException {
		Vector values = valuesNode.getItemsNamed("value");
		if (values != null) {
			Vector valueList = new Vector();
			for (int i = 0; i < values.size(); ++i) {
				AnnotationType value = (AnnotationType) values.get(i);
				if (value != null) {
					valueList.add(PdfUtil.toText((Object) value.getText()));
				}
			}

			setValues(valueList);
		}
	}

	protected void writeValueEntry(PdfOutputStream dest) throws IOException {
		Vector values = getValues();
		if (values != null && values.size() > 0) {
			if (values.size() == 1) {
				// Escape characters that would end the PDF string early
				String text = String.valueOf(values.get(0)).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
				dest.write(new StringBuffer().append("/V (").append(text).append(")\n").toString());
			} else {
				dest.write("/V\n");
				// Several values are written as a PDF array after the /V key.
				ArrayWriter.write(values, dest);
			}
		}
	}

	@Override
	protected void appendFormData(StringBuffer buffer, boolean includeAll) throws UnsupportedEncodingException {
		Vector values = getValues();
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); ++i) {
				if (i > 0) {
					buffer.append("&");
				}

				// Each value is its own name=value pair with the same name, so a field named Pets
				// holding cat and dog gives Pets=cat&Pets=dog.
				buffer.append(new StringBuffer().append(URLEncoder.encode(getFullFieldName(), "UTF-8")).
						append("=").append(URLEncoder.encode(values.get(i).toString(), "UTF-8")).toString());
			}
		}
	}

	@Override
	protected void loadOptions(FormField2 parent, PdfDictionary dict) throws PDFException {
		PdfArray opts = (PdfArray) dict.get("Opt");
		if (opts != null) {
			Vector dvals = new Vector();
			Vector evals = new Vector();
			for (int i = 0; i < opts.size(); ++i) {
				PdfObject opt = opts.get(i);
				if (opt instanceof PdfArray) {
					// In a pair entry the first element is the export value and the second the
					// display value; a plain entry serves as both.
					String evalue = ((PdfArray) opt).get(0).stringValue();
					String dvalue = ((PdfArray) opt).get(1).stringValue();
					evals.add(evalue);
					dvals.add(dvalue);
				} else {
					String value = opt.stringValue();
					dvals.add(value);
					evals.add(value);
				}
			}

			displayOptions = dvals;
			exportOptions = evals;
		} else {
			// A field without its own Opt inherits its parent's options, sharing the parent's
			// Vector objects.
			if (getParent() != null && getParent() instanceof ChoiceFieldBase) {
				ChoiceFieldBase parentField = (ChoiceFieldBase) getParent();
				displayOptions = parentField.getDisplayOptions();
				exportOptions = parentField.getExportOptions();
			} else {
				// No parent with options and this one has none, make a dummy
				// vector of options to work with.
				if (displayOptions == null) {
					displayOptions = new Vector();
				}

				if (exportOptions == null) {
					exportOptions = new Vector();
				}
			}
		}

		// TI is the index of the option shown at the top of the list.
		topIndex = PdfUtil.toInt(dict.get("TI")); // Top index

		// Get the default value
		PdfObject defVal = dict.get("DV");
		if (defVal != null) {
			defaultValue = defVal.stringValue();
		}

		try {
			Vector values = new Vector();

			PdfObject vals = dict.get("V");
			if (vals != null) {
				if (vals instanceof PdfArray) {
					PdfArray pdfValues = (PdfArray) vals;
					for (int i = 0; i < pdfValues.size(); ++i) {
						values.add(pdfValues.get(i).stringValue());
					}
				} else {
					values.add(vals.stringValue());
				}
			} else if (defVal != null) {
				values.add(defaultValue);
			}

			// Values loaded from the dictionary are set directly, so no guard, scripts or
			// listeners run.
			this.values = values;
		} catch (PDFException x) {
		}
	}

	public void addListener(FieldListener listener) {
		if (listeners == null) {
			// The listener list is created on the first addListener call; until then notifications
			// do nothing.
			listeners = new Vector();
		}

		listeners.add(listener);
	}

	private void notifyListenersUpdated() {
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.size(); ++i) {
			FieldListener listener = (FieldListener) listeners.get(i);
			listener.fieldUpdated();
		}
	}

	private void notifyListenersChanged() {
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.size(); ++i) {
			FieldListener listener = (FieldListener) listeners.get(i);
			listener.fieldChanged();
		}
	}

}
