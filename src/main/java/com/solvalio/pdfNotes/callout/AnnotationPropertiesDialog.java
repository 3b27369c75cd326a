package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;

/**
 * Base of the annotation properties controllers. A controller fills its view (a subclass of
 * AnnotationPropertiesDialog2) from one annotation, or from the tool defaults when it has no
 * annotation, listens to the view's Ok and Cancel buttons (action commands "Ok" and "Cancel") and
 * turns the changed values into an AnnotationPropertyChange. This class holds the view, the
 * annotation and the viewer, and the fields every view shares: author, subject, modified date,
 * status history and the Locked box.
 */
public abstract class AnnotationPropertiesDialog implements ActionListener {
	public static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	public static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$

	private AnnotationPropertiesDialog2 dialog;
	private Annotation2 annotation;
	private PDFViewerBean viewer;

	public AnnotationPropertiesDialog2 getDialog() {
		return dialog;
	}

	/**
	 * Sets the view and makes this controller the listener of its Ok and Cancel buttons.
	 */
	public void setDialog(AnnotationPropertiesDialog2 dialog) {
		this.dialog = dialog;
		initControls();
	}

	public AnnotationPropertiesDialog2 getForm() {
		return getDialog();
	}

	public void setForm(AnnotationPropertiesDialog2 form) {
		setDialog(form);
	}

	public Annotation2 getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation2 annotation) {
		this.annotation = annotation;
	}

	public void setModel(Annotation2 annotation) {
		setAnnotation(annotation);
	}

	public PDFViewerBean getViewer() {
		return viewer;
	}

	public void setViewer(PDFViewerBean viewer) {
		this.viewer = viewer;
	}

	public PDFViewerBean getViewerBean() {
		return getViewer();
	}

	public void setViewerBean(PDFViewerBean viewer) {
		setViewer(viewer);
	}

	public PDFViewerBean getOwner() {
		return getViewer();
	}

	/**
	 * Gives the view's Ok and Cancel buttons their action commands and this controller as their
	 * only listener of this kind, however often it is called.
	 */
	protected void initControls() {
		if (dialog == null) {
			return;
		}
		wire(dialog.getOkButton(), OK_COMMAND);
		wire(dialog.getCancelButton(), CANCEL_COMMAND);
	}

	private void wire(JButton button, String command) {
		button.setActionCommand(command);
		button.removeActionListener(this);
		button.addActionListener(this);
	}

	/**
	 * Fills the shared fields: from the annotation, or with the default author when the dialog
	 * edits tool defaults.
	 */
	protected void loadCommonFields() {
		if (dialog == null) {
			return;
		}
		if (annotation != null) {
			dialog.getAuthorField().setText(annotation.getCreator());
			dialog.getSubjectField().setText(annotation.getSubject());
			dialog.setModifiedDate(annotation.getModifiedDate());
			dialog.getLockedCheckBox().setSelected(annotation.isLocked());
			dialog.setHistory(annotation);
		} else {
			dialog.getAuthorField().setText(AnnotationTools.getDefaultAuthor());
		}
		dialog.getAuthorField().setEditable(AnnotationTools.isAuthorEditable());
	}

	/**
	 * Disables the controls when the annotation may not be changed.
	 */
	protected void applyPermissions() {
		if (annotation != null && annotation.isReadOnly()) {
			setFieldsEnabled(false);
		}
	}

	/**
	 * Puts the changes of the shared fields that subclasses do not collect themselves (the Locked
	 * box) into the map of an AnnotationPropertyChange.
	 */
	protected void collectChanges(Map changes) {
		if (dialog != null && annotation != null
				&& dialog.getLockedCheckBox().isSelected() != annotation.isLocked()) {
			changes.put(AnnotationPropertyChange.KEY_LOCKED, Boolean.valueOf(dialog.getLockedCheckBox().isSelected()));
		}
	}

	/**
	 * Enables or disables the shared fields; subclasses add their own controls.
	 */
	public void setControlsEnabled(boolean enabled) {
		if (dialog == null) {
			return;
		}
		dialog.getAuthorField().setEnabled(enabled);
		dialog.getSubjectField().setEnabled(enabled);
		dialog.getCommentArea().setEnabled(enabled);
		dialog.getLockedCheckBox().setEnabled(enabled);
	}

	public void setFieldsEnabled(boolean enabled) {
		setControlsEnabled(enabled);
	}

	protected void addCommonChanges(Map changes) {
		collectChanges(changes);
	}

	protected void addCommonSettings(Map changes) {
		collectChanges(changes);
	}

	protected void fillChanges(Map changes) {
		collectChanges(changes);
	}

	protected void prepareChanges(Map changes) {
		collectChanges(changes);
	}

	protected void loadAnnotationFields() {
		loadCommonFields();
	}

	protected void initAnnotationFields() {
		loadCommonFields();
	}

	protected void initDefaultFields() {
		loadCommonFields();
	}

	protected void populateAnnotationFields() {
		loadCommonFields();
	}

	protected void populateCommonFields() {
		loadCommonFields();
	}

	protected void populateBasicProps() {
		loadCommonFields();
	}

	protected void populateFields() {
		loadCommonFields();
	}

	protected void populateDefaults() {
		loadCommonFields();
	}

	protected void initializeValues() {
		loadCommonFields();
	}

	protected void loadFields() {
		loadCommonFields();
	}

	protected void initializeControls() {
		initControls();
	}

	protected void initButtons() {
		initControls();
	}

	protected void addListeners() {
		initControls();
	}

	protected void configureControls() {
		initControls();
	}

	protected void setupDialog() {
		initControls();
	}

	protected void populateDialog() {
		initControls();
	}

	protected void populateAppearance() {
		initControls();
	}

	protected void initEditLayout() {
		initControls();
	}

	protected void updateLayout() {
		initControls();
	}

	protected void applyEditPermissions() {
		applyPermissions();
	}

	protected void updateControls() {
		applyPermissions();
	}

	protected void updateFieldStates() {
		applyPermissions();
	}

	protected void initEditControls() {
		applyPermissions();
	}
}
