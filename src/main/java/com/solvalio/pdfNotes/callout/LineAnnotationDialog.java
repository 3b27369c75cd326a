/*
 * Drives a LinePropertiesDialog in two modes: editing an existing line, arrow or dimension
 * annotation, or editing a tool's default settings. Both show methods fill the end-style combos,
 * load values from the annotation or from ArrowTool, DistanceTool or LineTool, then show the
 * dialog and return whatever result holds when setVisible returns. actionPerformed handles the Ok
 * and Cancel commands. On Ok it collects only the fields that differ from the annotation into a
 * keyed map, applies them through an AnnotationPropertyChange and may record it for undo. The
 * toolType field, set in either mode, picks which tool class receives saved defaults and the
 * sticky and show-dialog flags.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.gui.ExportOptionRenderer;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.ArrowTool;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.settings.LineTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * A <code>LineAnnotationDialog</code> is used for setting the properties on
 * line, line arrow and line dimension annotations.
 */
public class LineAnnotationDialog extends AnnotationPropertiesDialog implements ActionListener {
	/**
	 * Holds the return value (OK or Cancel) of the last selected dialog button.
	 */
	private int result = -1;

	/**
	 * Holds the current page index.
	 */
	private int pageIndex = 0;
	
	/**
	 * Holds whether or not the change should be added to the undo manager
	 */
	private boolean undoable = false;

	/**
	 * Holds "LineArrow", "LineDimension" or any other value for a plain line. saveDefaults and
	 * saveToolSticky branch on it. For a plain line, showForAnnotation sets it to "Line".
	 */
	private String toolType;

	/**
	 * Creates a dialog for editing the properties of an existing line
	 * annotation.
	 */
	public int showForAnnotation(Window winOwner, PDFViewerBean pdfViewerBean,
			int npi, boolean bUndoable, LineAnnotation annotation, String sTitle, boolean bEnabled) {
		// The annotation and dialog must be set first, because every later step reads them through
		// getAnnotation and getDialog.
		setAnnotation(annotation);
		setDialog(LinePropertiesDialog.forWindow(winOwner));
		
		getDialog().setTitle(sTitle);
		setViewerBean(pdfViewerBean);

		pageIndex = npi;
		undoable = bUndoable;

		// The annotation's intent picks which tool's sticky and show-dialog flags seed the
		// checkboxes. Dimension lines also have their comment area disabled.
		if (annotation.isIntentArrow()) {
			toolType = "LineArrow";
			getDialog().getToolStickyCheckBox().setSelected(ArrowTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(ArrowTool.isShowPropDialog());
		} else if (annotation.isIntentDimension()) {
			toolType = "LineDimension";
			getDialog().getToolStickyCheckBox().setSelected(DistanceTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(DistanceTool.isShowPropDialog());
			getDialog().getCommentArea().setEnabled(false);
		} else {
			toolType = "Line";
			getDialog().getToolStickyCheckBox().setSelected(LineTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(LineTool.isShowPropDialog());
		}

		// The combo models must be installed before the line start and end indexes are selected
		// below, because setting a model replaces the items. The opacity spinner shows
		// transparency as a percentage, so opacity 0.75 appears as round((1 - 0.75) * 100) = 25.
		// The start and end combos are selected by index, so the annotation's style integer must
		// match the key order in populateEndStyles.
		populateEndStyles();

		// Set values from the annotation
		((LinePropertiesDialog) getDialog()).getOpacitySpinner().setValue(new Integer(Math.round((1.0f - annotation.getOpacity()) * 100.0f)));
		((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setValue(new Double(annotation.getStroke().getLineWidth()));
		((LinePropertiesDialog) getDialog()).getOutlineColorButton().setColor(annotation.getColor());
		((LinePropertiesDialog) getDialog()).getFillColorButton().setColor(annotation.getInternalColor());
		getDialog().getCommentArea().setText(annotation.getContents());
		((LinePropertiesDialog) getDialog()).getLineStartCombo().setSelectedIndex(annotation.getLineStartStyle());
		((LinePropertiesDialog) getDialog()).getLineEndCombo().setSelectedIndex(annotation.getLineEndStyle());
		
		loadCommonFields();
		setupDialog();

		// When editing is not allowed, only the line-specific controls are disabled here.
		if (!bEnabled) {
			((LinePropertiesDialog) getDialog()).getOpacitySpinner().setEnabled(false);
			((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setEnabled(false);
			((LinePropertiesDialog) getDialog()).getOutlineColorButton().setEnabled(false);
			((LinePropertiesDialog) getDialog()).getFillColorButton().setEnabled(false);
			((LinePropertiesDialog) getDialog()).getLineStartCombo().setEnabled(false);
			((LinePropertiesDialog) getDialog()).getLineEndCombo().setEnabled(false);
		}
		
		updateFieldStates();
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(winOwner);
		getDialog().setVisible(true);
		// Holds JOptionPane.OK_OPTION after Ok and -1 after Cancel or before any button has been
		// handled.
		return result;
	}

	/**
	 * The combos store untranslated keys and show localized labels through ExportOptionRenderer. A
	 * key's position in the list is the style index that showForAnnotation selects and
	 * actionPerformed compares: None 0, Square 1, Circle 2, Diamond 3, OpenArrow 4, ClosedArrow 5.
	 * Both combos get separate models built over the same key vector.
	 */
	private void populateEndStyles() {
		// Populate the start and end styles
		Vector<String> lineStyles = new Vector<String>();
		lineStyles.add("None");
		lineStyles.add("Square");
		lineStyles.add("Circle");
		lineStyles.add("Diamond");
		lineStyles.add("OpenArrow");
		lineStyles.add("ClosedArrow");
		
		Vector<String> translatedStyles = new Vector<String>();
		translatedStyles.add(Resources.translator.getString("None")); 
		translatedStyles.add(Messages.translator.getString("Square")); 
		translatedStyles.add(Messages.translator.getString("Circle")); 
		translatedStyles.add(Resources.translator.getString("Diamond")); 
		translatedStyles.add(Resources.translator.getString("OpenArrow")); 
		translatedStyles.add(Resources.translator.getString("CloseArrow")); 
		
		((LinePropertiesDialog) getDialog()).getLineStartCombo().setModel(new DefaultComboBoxModel<String>(lineStyles));
		((LinePropertiesDialog) getDialog()).getLineStartCombo()
				.setRenderer(new ExportOptionRenderer(lineStyles, translatedStyles));

		((LinePropertiesDialog) getDialog()).getLineEndCombo().setModel(new DefaultComboBoxModel<String>(lineStyles));
		((LinePropertiesDialog) getDialog()).getLineEndCombo()
				.setRenderer(new ExportOptionRenderer(lineStyles, translatedStyles));
	}

	/**
	 * Creates a dialog for editing the default annotation properties.
	 */
	public int showForDefaults(Window winOwner, String title, String toolType) {
		// No annotation is set in this mode. When getAnnotation is null, actionPerformed skips the
		// change map and only saves defaults and flags.
		this.toolType = toolType;
		
		setDialog(LinePropertiesDialog.forWindow(winOwner));
		
		getDialog().setTitle(title);

		populateEndStyles();

		// Tool defaults select end styles by key string rather than by index. The spinner takes
		// the stored transparency directly, because saveDefaults stores the spinner value
		// unchanged.
		if (PdfUtil.matches(toolType, "LineArrow")) {
			((LinePropertiesDialog) getDialog()).getOpacitySpinner().setValue(new Integer(ArrowTool.getDefaultTransparency()));
			((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setValue(new Double(ArrowTool.getDefaultBorderWidth2D()));
			((LinePropertiesDialog) getDialog()).getOutlineColorButton().setColor(ArrowTool.getDefaultBorderColor());
			((LinePropertiesDialog) getDialog()).getFillColorButton().setColor(ArrowTool.getDefaultFillColor());
			((LinePropertiesDialog) getDialog()).getLineStartCombo().setSelectedItem(ArrowTool.getDefaultLineStartStyle());
			((LinePropertiesDialog) getDialog()).getLineEndCombo().setSelectedItem(ArrowTool.getDefaultLineEndStyle());
			getDialog().getToolStickyCheckBox().setSelected(ArrowTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(ArrowTool.isShowPropDialog());
		} else if (PdfUtil.matches(toolType, "LineDimension")) {
			((LinePropertiesDialog) getDialog()).getOpacitySpinner().setValue(new Integer(DistanceTool.getDefaultTransparency()));
			((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setValue(new Double(DistanceTool.getDefaultBorderWidth2D()));
			((LinePropertiesDialog) getDialog()).getOutlineColorButton().setColor(DistanceTool.getDefaultBorderColor());
			((LinePropertiesDialog) getDialog()).getFillColorButton().setColor(DistanceTool.getDefaultFillColor());
			((LinePropertiesDialog) getDialog()).getLineStartCombo().setSelectedItem(DistanceTool.getDefaultLineStartStyle());
			((LinePropertiesDialog) getDialog()).getLineEndCombo().setSelectedItem(DistanceTool.getDefaultLineEndStyle());
			getDialog().getToolStickyCheckBox().setSelected(DistanceTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(DistanceTool.isShowPropDialog());
		} else {
			((LinePropertiesDialog) getDialog()).getOpacitySpinner().setValue(new Integer(LineTool.getDefaultTransparency()));
			((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setValue(new Double(LineTool.getDefaultBorderWidth2D()));
			((LinePropertiesDialog) getDialog()).getOutlineColorButton().setColor(LineTool.getDefaultBorderColor());
			((LinePropertiesDialog) getDialog()).getFillColorButton().setColor(LineTool.getDefaultFillColor());
			((LinePropertiesDialog) getDialog()).getLineStartCombo().setSelectedItem(LineTool.getDefaultLineStartStyle());
			((LinePropertiesDialog) getDialog()).getLineEndCombo().setSelectedItem(LineTool.getDefaultLineEndStyle());
			getDialog().getToolStickyCheckBox().setSelected(LineTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(LineTool.isShowPropDialog());
		}
		
		setupDialog();
		
		// Only the defaults mode switches the dialog to its simple layout before packing.
		getDialog().showSimpleLayout();
		getDialog().pack();
		getDialog().setLocationRelativeTo(winOwner);
		getDialog().setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		// A spinner value of 95 or more, meaning nearly invisible, asks for confirmation. Choosing
		// Cancel in that prompt returns early, so the dialog stays open and result is unchanged.
		if (e.getActionCommand() == "Ok") {
			// Check for a very high transparency
			if (PdfUtil.toFloat(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue()) >= 95f) {
				if (JOptionPane.showConfirmDialog(getDialog(),
						Resources.translator.getString("transparencywarning"),
						Resources.translator.getString("Warning"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					return;
				}
			}

			if (getAnnotation() != null) {
				HashMap<String, Object> annotMap = new HashMap<String, Object>();
				// collectChanges fills the map first, then the entries below add line-specific
				// differences under keys such as "Width", "OuterColor" and "LineStart".
				collectChanges(annotMap);

				// Modify the annotation with the given properties
				BasicStroke bs = ((ShapeAnnotation)getAnnotation()).getStroke();

				// The spinner's double is compared with the stroke's float width, so any
				// difference, even a tiny one, records a "Width" entry.
				if (PdfUtil.toDouble(((LinePropertiesDialog) getDialog()).getLineWidthSpinner().getValue()) != bs.getLineWidth()) {
					annotMap.put("Width", new Double(PdfUtil.toDouble(((LinePropertiesDialog) getDialog()).getLineWidthSpinner().getValue())));
				}

				if (!((LinePropertiesDialog) getDialog()).getOutlineColorButton().getColor().equals(
						getAnnotation().getColor())) {
					annotMap.put("OuterColor", ((LinePropertiesDialog) getDialog()).getOutlineColorButton().getColor());
				}

				if (!PdfUtil.isEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText())) {
					// Contents are recorded only when they differ and at least one side is
					// non-empty. If both sides count as empty, for example null and "", no entry
					// is added.
					if (!PdfUtil.isEmpty((Object) getAnnotation().getContents()) || !PdfUtil.isEmpty((Object) getDialog().getCommentArea().getText())) {
						annotMap.put("Contens", getDialog().getCommentArea().getText());
					}
				}

				if (getAnnotation().getLineStartStyle() != ((LinePropertiesDialog) getDialog()).getLineStartCombo().getSelectedIndex()) {
					annotMap.put("LineStart", new Integer(((LinePropertiesDialog) getDialog()).getLineStartCombo().getSelectedIndex()));
				}

				if (getAnnotation().getLineEndStyle() != ((LinePropertiesDialog) getDialog()).getLineEndCombo().getSelectedIndex()) {
					annotMap.put("LineEnd", new Integer(((LinePropertiesDialog) getDialog()).getLineEndCombo().getSelectedIndex()));
				}

				// The spinner's transparency is turned back into opacity. A value of 25 gives (100
				// - 25) / 100 = 0.75. It is compared exactly with the annotation's opacity, and
				// the same value is stored under "Transparency".
				if (getAnnotation().getOpacity() != (100f - PdfUtil.toFloat(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue())) / 100f) {
					annotMap.put("Transparency", new Float((100f - PdfUtil.toFloat(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue())) / 100f));
				}
				
				if (!PdfUtil.isEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText())) {
					annotMap.put("Creator", getDialog()
							.getAuthorField().getText());
				}

				if (!PdfUtil.isEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText())) {
					annotMap.put("Subject", getDialog()
							.getSubjectField().getText());
				}
				
				// The fill color is compared with PdfUtil.isEqual, unlike the outline color, which
				// calls equals on the button's color.
				if (!PdfUtil.isEqual(((LinePropertiesDialog) getDialog()).getFillColorButton().getColor(), getAnnotation().getInternalColor())) {
					annotMap.put("InnerColor", ((LinePropertiesDialog) getDialog()).getFillColorButton().getColor());
				}

				// Nothing happens when no field changed. Otherwise the new values reach the
				// annotation through the undo() call made on the change right after it is built.
				// The change goes to the undo manager only when the viewer is a PDFNotesBean and
				// undo was requested.
				if (annotMap.size() != 0) {
					AnnotationPropertyChange change = new AnnotationPropertyChange(
							getAnnotation(), getViewerBean(), pageIndex, undoable,
							annotMap);
					change.undo();
					
					if (getViewerBean() instanceof PDFNotesBean
							&& undoable)
						((AnnotationUndoManager) ((PDFNotesBean) getViewerBean())
								.getUndoManager()).addChange(change);
				}
			}

			// Defaults are saved when the save-as-default box is checked, or whenever that box is
			// not visible.
			if (getDialog().getSaveAsDefaultCheckBox().isSelected() || !getDialog().getSaveAsDefaultCheckBox().isVisible()) {
				saveDefaults(toolType);
			}
			
			// The sticky and show-dialog flags are saved on every Ok, whether or not defaults were
			// saved.
			saveToolSticky(toolType);
			
			// result is set before dispose so that the show method returns OK_OPTION.
			result = JOptionPane.OK_OPTION;
			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") {
			// Cancel resets result to -1 and closes the dialog without touching the annotation or
			// any tool settings.
			result = -1;
			getDialog().dispose();
		}
	}

	/**
	 * The spinner value is stored as the transparency percentage, as showForDefaults reads it
	 * back. The combos store their selected key strings, such as "OpenArrow", which
	 * showForDefaults later selects by item.
	 */
	private void saveDefaults(String type) {
		if (PdfUtil.matches(type, "LineArrow")) {
			ArrowTool.setDefaultTransparency(PdfUtil.toInt(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue()));
			ArrowTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LinePropertiesDialog) getDialog()).getLineWidthSpinner().getValue()));
			ArrowTool.setDefaultBorderColor(((LinePropertiesDialog) getDialog()).getOutlineColorButton().getColor());
			ArrowTool.setDefaultFillColor(((LinePropertiesDialog) getDialog()).getFillColorButton().getColor());
			ArrowTool.setDefaultLineStartStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineStartCombo().getSelectedItem()));
			ArrowTool.setDefaultLineEndStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineEndCombo().getSelectedItem()));
		} else if (PdfUtil.matches(type, "LineDimension")) {
			DistanceTool.setDefaultTransparency(PdfUtil.toInt(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue()));
			DistanceTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LinePropertiesDialog) getDialog()).getLineWidthSpinner().getValue()));
			DistanceTool.setDefaultBorderColor(((LinePropertiesDialog) getDialog()).getOutlineColorButton().getColor());
			DistanceTool.setDefaultFillColor(((LinePropertiesDialog) getDialog()).getFillColorButton().getColor());
			DistanceTool.setDefaultLineStartStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineStartCombo().getSelectedItem()));
			DistanceTool.setDefaultLineEndStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineEndCombo().getSelectedItem()));
		} else {
			LineTool.setDefaultTransparency(PdfUtil.toInt(((LinePropertiesDialog) getDialog()).getOpacitySpinner().getValue()));
			LineTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LinePropertiesDialog) getDialog()).getLineWidthSpinner().getValue()));
			LineTool.setDefaultBorderColor(((LinePropertiesDialog) getDialog()).getOutlineColorButton().getColor());
			LineTool.setDefaultFillColor(((LinePropertiesDialog) getDialog()).getFillColorButton().getColor());
			LineTool.setDefaultLineStartStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineStartCombo().getSelectedItem()));
			LineTool.setDefaultLineEndStyle(PdfUtil.asString(((LinePropertiesDialog) getDialog()).getLineEndCombo().getSelectedItem()));
		}
	}
	
	/**
	 * Uses the same three-way branch on the tool type as saveDefaults, so the flags land on the
	 * same tool class as the defaults.
	 */
	private void saveToolSticky(String type) {
		if (PdfUtil.matches(type, "LineArrow")) {
			ArrowTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			ArrowTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
		} else if (PdfUtil.matches(type, "LineDimension")) {
			DistanceTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			DistanceTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
		} else {
			LineTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			LineTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
		}
	}

	/**
	 * Adds the line-specific controls to those super enables or disables, using the same set that
	 * showForAnnotation disables when editing is not allowed.
	 */
	@Override
	public void setFieldsEnabled(boolean enabled) {
		super.setFieldsEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getLineEndCombo().setEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getLineStartCombo().setEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getLineWidthSpinner().setEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getOpacitySpinner().setEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getOutlineColorButton().setEnabled(enabled);
		((LinePropertiesDialog) getDialog()).getFillColorButton().setEnabled(enabled);
	}

}
