/*
 * Edits a list box form field through a JList inside a scroll pane. createEditorComponent fills
 * the list model from the field's export options and draws items with a renderer built from the
 * export and display options. It registers this object for focus, key, selection and field events,
 * and stores the JList that every other method reads, so it must run first. Selection changes fire
 * value-change events and can commit at once, while permanent focus loss ends editing and pulls
 * the value through the widget handler. reset, refreshOptions and updateSelectionMode push field
 * changes back into the list.
 */
package com.solvalio.pdf.annotations.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.form.acroform.ChoiceFieldBase;
import com.solvalio.pdf.form.acroform.FieldListener;
import com.solvalio.pdf.form.acroform.ListBoxField;
import com.solvalio.pdf.gui.ExportOptionRenderer;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor component for a list box field.
 */

public class ListBoxComponent extends ResizableAnnotationComponent implements ListSelectionListener, FieldListener {
	private static final long serialVersionUID = -5873598170746352191L;

	/**
	 * The list widget that will be displayed inside the annotation or field.
	 */
	private JList listComponent;

	/**
	 * Create a new listbox component for editing.
	 * 
	 */
	public ListBoxComponent(FormWidget annotForms, Point2D pictureToPageRatio, IPDFActionHandler annotationHandler) {
		super(annotForms, pictureToPageRatio, annotationHandler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JComponent createEditorComponent() {
		ListBoxField field = (ListBoxField) getFormWidget().getField();

		DefaultListModel listModel = new DefaultListModel();
		populateModel(field, listModel);

		JList list = new JList(listModel);
		list.setCellRenderer(new ExportOptionRenderer(field.getExportOptions(), field.getDisplayOptions()));

		list.addFocusListener(this);
		
		//	Overrides the default focus traversal management
		//	we will manage this focus using the KeyEvent
		list.setFocusTraversalKeysEnabled(false);
		// With traversal keys disabled, Tab now reaches keyPressed, which moves focus itself.
		list.addKeyListener(this);

		list.getSelectionModel().addListSelectionListener(this);
		// Multi-select fields keep JList's default mode, which allows several intervals.
		if (!field.isMultiSelect()) {
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(list);
		scrollPane.setCursor(Cursor.getDefaultCursor());

		// The list is stored for the other methods, while the scroll pane is what gets returned
		// and shown.
		listComponent = list;
		field.addListener(this);
		return scrollPane;
	}

	@SuppressWarnings("unchecked")
	private void populateModel(ListBoxField field, DefaultListModel model) {
		// Clearing first makes repeated calls replace the options rather than append to them; a
		// null option vector leaves the list empty.
		model.clear();

		Vector options = field.getExportOptions();
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				model.addElement(options.get(i));
			}
		}
	}

	/**
	 * gets a new component with resized font
	 * 
	 */
	@Override
	public JComponent getComponent() {
		JComponent component = super.getComponent();

		// The size is the default appearance size times the current scale, so 10 at scale 1.5
		// gives 15. A zero or negative size leaves the font unchanged.
		float fontSize = (float) (getFormWidget().getDefaultAppearance().getFontSize() * getScale());
		
		if (fontSize > 0) {
			listComponent.setFont(listComponent.getFont().deriveFont(fontSize));
		}

		return component;
	}

	/**
	 * Gets the list component.
	 * 
	 * @return the list component.
	 */
	public JList getList() {
		return listComponent;
	}

	@Override
	public void commitValue() throws PDFException {
		ListBoxField field = (ListBoxField) getFormWidget().getField();
		// getValue maps the selected indices to field values, which are written to the field in
		// one call.
		field.setValues((Vector) getValue());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValue() {
		ListBoxField field = (ListBoxField) getFormWidget().getField();
		return field.getValuesForIndices(listComponent.getSelectedIndices());
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Temporary focus loss, such as another window being activated, keeps editing going.
		if (!e.isTemporary()) {
			
			if (listComponent == null || e.getSource() == listComponent) {
				// Focus moving to the scroll pane returned by getComponent does not end editing.
				if (e.getOppositeComponent() != getComponent()) {
					stopEditing();
					try {
						getActionHandler().getWidgetHandler().getValueFromComponent(this);
						// After the value is taken, the appearance is redrawn and the field is marked
						// dirty.
						refreshAppearance();
						if (getFormWidget().getField() != null)
							getFormWidget().getField().markDirty(1);
					} catch (PDFException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		// Shift+Tab moves focus back from the scroll pane, and plain Tab asks the focus manager
		// for the next component.
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			getComponent().transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager.focusNextComponent();
		}
	}

	/**
	 * Refresh the current selection within the list box.
	 */
	@SuppressWarnings("unchecked")
	public void reset() {
		ListBoxField listField = (ListBoxField) getFormWidget().getField();
		// Field values are mapped back to row indices, then the first selected row is scrolled
		// into view. The list follows the field here: no pick of the user's to report or commit.
		getList().getSelectionModel().removeListSelectionListener(this);
		getList().setSelectedIndices(listField.getSelectedIndices(listField.getValues()));
		getList().getSelectionModel().addListSelectionListener(this);
		listComponent.ensureIndexIsVisible(listComponent.getSelectedIndex());
	}

	@Override
	public void setActive(boolean b) {
		super.setActive(b);
		// After activation the list takes keyboard focus so keys go to it directly.
		if (listComponent != null) {
			listComponent.requestFocus();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still adjusting are ignored, and only the settled
		// selection is reported.
		if (!e.getValueIsAdjusting()) {

			// The display option comes from the lead selection index of the list, and its export
			// value is looked up from that text.
			String displayOption = ((ChoiceFieldBase) getFormWidget().getField()).getDisplayOptionAt(listComponent.getLeadSelectionIndex());
			String exportOption = ((ChoiceFieldBase) getFormWidget().getField()).getExportValue(displayOption);

			String orgValue = ""; //$NON-NLS-1$
			Vector values = ((ListBoxField) getFormWidget().getField()).getValues();
			// The original value is reported only when the field holds exactly one value;
			// otherwise it stays the empty string.
			if (values != null && values.size() == 1) {
				orgValue = values.get(0).toString();
			}

			fireValueChange(displayOption, exportOption, orgValue, -1);

			// process auto-commit of events.
			if (((ChoiceFieldBase) getFormWidget().getField()).isCommitOnSelChange()) {
				// For fields that commit on selection change, the option is selected in the field
				// and the value is pulled immediately instead of waiting for focus loss.
				try {
					((ListBoxField) getFormWidget().getField()).selectOption(displayOption);
					getActionHandler().getWidgetHandler().getValueFromComponent(this);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Refresh the list options within the list box.
	 */
	@SuppressWarnings("unchecked")
	public void refreshOptions() {
		// The existing model is refilled so the list and its listeners stay in place, and the
		// renderer then gets the new option vectors.
		populateModel((ListBoxField) getFormWidget().getField(), (DefaultListModel) listComponent.getModel());
		updateRenderer();
	}

	public void fieldUpdated() {
		refreshOptions();
	}

	public void fieldChanged() {
		updateSelectionMode();
	}

	/**
	 * Update the selection mode of the list box field.
	 */
	public void updateSelectionMode() {
		//	Do not update if we are set to read only
		if (isReadOnly()) {
			return;
		}
		if (((ListBoxField) getFormWidget().getField()).isMultiSelect()) {
			listComponent.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			listComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	/**
	 * Update the item renderer for the list box.
	 */
	@SuppressWarnings("unchecked")
	private void updateRenderer() {
		ListBoxField listField = (ListBoxField) getFormWidget().getField();
		((ExportOptionRenderer) listComponent.getCellRenderer()).setOptions(listField.getExportOptions(), listField.getDisplayOptions());
	}
}
