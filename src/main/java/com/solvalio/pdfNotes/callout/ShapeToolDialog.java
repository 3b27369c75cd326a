/*
 * Shows the style dialog for circle, square, cloud and polygon markup, either to edit one existing
 * annotation or to set the defaults of a drawing tool. Both entry points fill a LineStyleDialog2
 * built for the owner window and wire up the buttons. They then show the dialog and return result
 * once setVisible returns. On Ok, actionPerformed collects only the changed properties into a map
 * and applies it through AnnotationPropertyChange. It then writes defaults and the sticky and
 * show-dialog flags back to the static settings of the matching tool class. The fields toolType,
 * areaHighlight and intent, set by the entry point, pick that tool class in every later step.
 */
package com.solvalio.pdfNotes.callout;

import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.pdf.annotations.widgets.CloudAnnotation;
import com.solvalio.pdf.annotations.widgets.PolygonAnnotation;
import com.solvalio.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.edit.AnnotationPropertyChange;
import com.solvalio.pdfNotes.settings.AreaHighlightTool;
import com.solvalio.pdfNotes.settings.AreaTool;
import com.solvalio.pdfNotes.settings.CircleTool;
import com.solvalio.pdfNotes.settings.CloudTool;
import com.solvalio.pdfNotes.settings.PolygonTool;
import com.solvalio.pdfNotes.settings.SquareTool;
import com.solvalio.pdfNotes.thumbnail.AnnotationUndoManager;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Handles the Ok and Cancel action commands of the dialog it builds, so result depends on which
 * one actionPerformed saw.
 */
public class ShapeToolDialog extends AnnotationPropertiesDialog implements ActionListener
{
	/**
	 * True when the square is an area highlight, which routes defaults and checkbox flags to
	 * AreaHighlightTool instead of SquareTool.
	 */
	private boolean areaHighlight;
	/**
	 * Holds one of the TYPE_ constants. It stays null if editAnnotation receives an annotation of
	 * none of the four classes, and then no tool settings are read, written or saved.
	 */
	private String toolType;
	/**
	 * Annotation intent. The value PolygonDimension sends polygon settings to AreaTool.
	 * editAnnotation sets it only for clouds and polygons.
	 */
	private String intent;
	// 0 when the dialog was confirmed, -1 when it was cancelled
	private int result = -1;

	public static final String TYPE_CIRCLE = "Circle";
	public static final String TYPE_SQUARE = "Square";
	public static final String TYPE_POLYGON = "Polygon";
	public static final String TYPE_CLOUD = "Cloud";
	/**
	 * Page index and undo flag are only passed on to AnnotationPropertyChange when an existing
	 * annotation is edited.
	 */
	private int pageIndex = 0;
	private boolean undoable = false;

	/**
	 * Loads the annotation's stroke width, border and fill colors, contents and opacity into the
	 * dialog, shows it, and returns 0 after Ok or -1 otherwise. The instanceof chain picks which
	 * tool class supplies the sticky and show-dialog checkbox states. When editable is false, only
	 * the four style controls are disabled.
	 */
	public int editAnnotation(	Window owner, 
								PDFViewerBean pdfref, int pageIndex, boolean undoable, ShapeAnnotation annotation, String name, boolean editable)
	{
		setAnnotation(annotation);
		setDialog(LineStyleDialog2.forWindow(owner));

		getDialog().setTitle(name);
		setViewerBean(pdfref);
		this.pageIndex = pageIndex;
		this.undoable = undoable;

		if(annotation instanceof CircleAnnotation){
			getDialog().getToolStickyCheckBox().setSelected(CircleTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(CircleTool.isShowPropDialog());
			toolType = TYPE_CIRCLE;
		}
		else if(annotation instanceof SquareAnnotation){
			toolType = TYPE_SQUARE;
			// A square's area-highlight flag decides between the AreaHighlightTool and SquareTool
			// checkbox states here and again when settings are saved.
			areaHighlight = ((SquareAnnotation) annotation).isAreaHighlight();
			if(areaHighlight){
				getDialog().getToolStickyCheckBox().setSelected(AreaHighlightTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(AreaHighlightTool.isShowPropDialog());
			}else{
				getDialog().getToolStickyCheckBox().setSelected(SquareTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(SquareTool.isShowPropDialog());
			}
		}
		else if(annotation instanceof CloudAnnotation) {
			toolType = TYPE_CLOUD;
			intent =  ((CloudAnnotation) annotation).getIntent();	
			getDialog().getToolStickyCheckBox().setSelected(CloudTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(CloudTool.isShowPropDialog());
		}
		else if(annotation instanceof PolygonAnnotation){
			toolType = TYPE_POLYGON;
			intent =  ((PolygonAnnotation) annotation).getIntent();
			// Polygons with this intent take their checkbox states from AreaTool, and their
			// comment area is disabled.
			if(PdfUtil.stringEquals(intent, "PolygonDimension")){
				getDialog().getToolStickyCheckBox().setSelected(AreaTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(AreaTool.isShowPropDialog());
				getDialog().getCommentArea().setEnabled(false);
			}else{
				getDialog().getToolStickyCheckBox().setSelected(PolygonTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(PolygonTool.isShowPropDialog());
			}
		}
				
		((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(annotation.getStroke().getLineWidth()));
		((LineStyleDialog2) getDialog()).getColorChooser().setColor(annotation.getColor());
		((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(annotation.getInternalColor());
		// The following line turns opacity into a transparency percentage: opacity 0.25 gives
		// round((1 - 0.25) * 100) = 75.
		getDialog().getCommentArea().setText(annotation.getContents());
		((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(Math.round((1-annotation.getOpacity())*100)));
		
		
		loadCommonFields();
		initButtons();
		
		// Only the shape style controls are disabled here. The comment and the fields loaded by
		// loadCommonFields keep their state.
		if (!editable) {
			((LineStyleDialog2) getDialog()).getLineWidthSpinner().setEnabled(false);
			((LineStyleDialog2) getDialog()).getColorChooser().setEnabled(false);
			((LineStyleDialog2) getDialog()).getFillColorChooser().setEnabled(false);
			((LineStyleDialog2) getDialog()).getTransparencySpinner().setEnabled(false);
		}		

		initEditLayout();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		// result is read once setVisible returns. It is still -1 unless actionPerformed handled Ok
		// before that.
		getDialog().setVisible(true);
		return result;
	}

	/**
	 * Configures a drawing tool's defaults rather than an annotation. setAnnotation is never
	 * called here, so Ok skips the property map unless an earlier call left an annotation set. The
	 * spinners, choosers and checkboxes are seeded from the static getters of the tool class that
	 * toolType, areaHighlight and intent select.
	 */
	public int initNewTool(Window owner, String name, String toolType, boolean areaHighlight, String intent)
	{
		this.areaHighlight = areaHighlight;
		this.toolType = toolType;
		this.intent = intent;	
		setDialog(LineStyleDialog2.forWindow(owner));
		getDialog().setTitle(name);
		
		// toolType is compared by reference, so callers pass the TYPE_ constants themselves.
		if(toolType == TYPE_CIRCLE){
			((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(CircleTool.getDefaultTransparency()));
			((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(CircleTool.getDefaultBorderWidth2D()));
			((LineStyleDialog2) getDialog()).getColorChooser().setColor(CircleTool.getDefaultBorderColor());
			((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(CircleTool.getDefaultFillColor());
			getDialog().getToolStickyCheckBox().setSelected(CircleTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(CircleTool.isShowPropDialog());
			
		}else if(toolType == TYPE_SQUARE){
			// For squares, areaHighlight chooses between the AreaHighlightTool and SquareTool
			// defaults.
			if(areaHighlight){
				((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(AreaHighlightTool.getDefaultTransparency()));
				((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(AreaHighlightTool.getDefaultBorderWidth2D()));
				((LineStyleDialog2) getDialog()).getColorChooser().setColor(AreaHighlightTool.getDefaultBorderColor());
				((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(AreaHighlightTool.getDefaultFillColor());
				getDialog().getToolStickyCheckBox().setSelected(AreaHighlightTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(AreaHighlightTool.isShowPropDialog());
				
			}else{
				((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(SquareTool.getDefaultTransparency()));
				((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(SquareTool.getDefaultBorderWidth2D()));
				((LineStyleDialog2) getDialog()).getColorChooser().setColor(SquareTool.getDefaultBorderColor());
				((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(SquareTool.getDefaultFillColor());
				getDialog().getToolStickyCheckBox().setSelected(SquareTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(SquareTool.isShowPropDialog());
			}
			
		}else if(toolType == TYPE_CLOUD){
			((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(CloudTool.getDefaultTransparency()));
			((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(CloudTool.getDefaultBorderWidth2D()));
			((LineStyleDialog2) getDialog()).getColorChooser().setColor(CloudTool.getDefaultBorderColor());
			((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(CloudTool.getDefaultFillColor());
			getDialog().getToolStickyCheckBox().setSelected(CloudTool.isToolSticky());
			getDialog().getShowPropDialogCheckBox().setSelected(CloudTool.isShowPropDialog());
		}else if(toolType == TYPE_POLYGON){
			// Area-measurement polygons use the AreaTool defaults; other polygons use the
			// PolygonTool defaults.
			if(PdfUtil.stringEquals(this.intent, "PolygonDimension")){
				((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(AreaTool.getDefaultTransparency()));
				((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(AreaTool.getDefaultBorderWidth2D()));
				((LineStyleDialog2) getDialog()).getColorChooser().setColor(AreaTool.getDefaultBorderColor());
				((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(AreaTool.getDefaultFillColor());
				getDialog().getToolStickyCheckBox().setSelected(AreaTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(AreaTool.isShowPropDialog());
			}else{
				((LineStyleDialog2) getDialog()).getTransparencySpinner().setValue(new Integer(PolygonTool.getDefaultTransparency()));
				((LineStyleDialog2) getDialog()).getLineWidthSpinner().setValue(new Double(PolygonTool.getDefaultBorderWidth2D()));
				((LineStyleDialog2) getDialog()).getColorChooser().setColor(PolygonTool.getDefaultBorderColor());
				((LineStyleDialog2) getDialog()).getFillColorChooser().setColor(PolygonTool.getDefaultFillColor());
				getDialog().getToolStickyCheckBox().setSelected(PolygonTool.isToolSticky());
				getDialog().getShowPropDialogCheckBox().setSelected(PolygonTool.isShowPropDialog());
			}
		}
		
		initButtons();
		// Unlike editAnnotation, this path skips loadCommonFields and shows the simple layout
		// instead of the edit layout.
		getDialog().showSimpleLayout();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == "Ok") {
			
			// A transparency of 95 percent or more asks for confirmation first: 96 prompts, 94
			// does not. Choosing Cancel returns with nothing applied and the dialog still open.
			// Closing the prompt any other way carries on with Ok.
			if (PdfUtil.toFloat(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()) >= 95) {
				int confirmation = JOptionPane.showConfirmDialog(getDialog(),
						Resources.translator.getString("transparencywarning"), Resources.translator.getString("Warning"),
						JOptionPane.OK_CANCEL_OPTION);

				if (confirmation == JOptionPane.CANCEL_OPTION) {
					return;
				}
			}
			
			if (getAnnotation() != null) {
				// Maps property keys to new values. Each check below adds an entry only when the
				// dialog value differs from the annotation.
				HashMap propsMap = new HashMap();
				addCommonChanges(propsMap);
				BasicStroke s = ((ShapeAnnotation) getAnnotation()).getStroke();
				// The spinner value and the stroke width are compared as doubles, so any
				// difference in width adds a Width entry.
				if(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()) != s.getLineWidth()){
					propsMap.put("Width", new Double(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue())));
				}
				if(!PdfUtil.isEqual(((LineStyleDialog2) getDialog()).getColorChooser().getColor(), getAnnotation().getColor()))
				{
					propsMap.put("OuterColor", ((LineStyleDialog2) getDialog()).getColorChooser().getColor());
				}
				if(!PdfUtil.isEqual(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor(), getAnnotation().getInternalColor()))
				{
					propsMap.put("InnerColor", ((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
				}
				// Contents count as changed only when the strings differ and PdfUtil.isEmpty does
				// not hold for both of them.
				if(!PdfUtil.isEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText()) && !(PdfUtil.isEmpty((Object) getAnnotation().getContents()) == true && PdfUtil.isEmpty((Object) getDialog().getCommentArea().getText()) == true))
				{
					propsMap.put("Contens", getDialog().getCommentArea().getText());
				}
				// Transparency maps back to opacity as (100 - t) / 100: a spinner value of 75
				// gives 0.25, which is stored only if it differs from the current opacity.
				if(getAnnotation().getOpacity() != (100 - PdfUtil.toFloat(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue())) / 100f)
				{
					propsMap.put("Transparency", new Float((100 - PdfUtil.toFloat(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue())) / 100f));
				}
				if(!PdfUtil.isEqual(getAnnotation().getCreator(), getDialog().getAuthorField().getText())){
					propsMap.put("Creator", getDialog().getAuthorField().getText());
				}
				if(!PdfUtil.isEqual(getAnnotation().getSubject(), getDialog().getSubjectField().getText())){
					propsMap.put("Subject", getDialog().getSubjectField().getText());
				}
				
				// With an empty map, no change object is created and nothing reaches the undo
				// history.
				if (propsMap.size() != 0)
				{
					AnnotationPropertyChange ap = new AnnotationPropertyChange(getAnnotation(), getViewerBean(), pageIndex, undoable, propsMap);
					ap.undo();
					
					// The change joins the undo history only when the viewer is a PDFNotesBean and
					// the edit was opened as undoable.
					if (getViewerBean() instanceof PDFNotesBean && undoable) {
						((AnnotationUndoManager)((PDFNotesBean)getViewerBean()).getUndoManager()).addChange(ap);				
					}
				}
			}
			// Defaults are written when the save-as-default box is ticked, and also whenever that
			// box is not visible.
			if(getDialog().getSaveAsDefaultCheckBox().isSelected() || !getDialog().getSaveAsDefaultCheckBox().isVisible())
			{	
				applyDefaults();			
			}
			// The sticky and show-dialog flags are saved on every confirmed Ok, whatever the
			// default checkbox says.
			saveToolSettings();
			result = 0;
			getDialog().dispose();

		} else if (ae.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}
	}

	/**
	 * Copies the four style controls into the static defaults of the tool class that toolType,
	 * areaHighlight and intent select. Transparency is stored as the spinner's integer percentage,
	 * not as opacity. With a null or unrecognised toolType, nothing is written.
	 */
	private void applyDefaults() {
		if(toolType == TYPE_CIRCLE){
			CircleTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
			CircleTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
			CircleTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
			CircleTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
		}else if(toolType == TYPE_SQUARE){
			if(areaHighlight){
				AreaHighlightTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
				AreaHighlightTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
				AreaHighlightTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
				AreaHighlightTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
			}else{
				SquareTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
				SquareTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
				SquareTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
				SquareTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
			}
		}else if(toolType == TYPE_CLOUD){
			CloudTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
			CloudTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
			CloudTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
			CloudTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
		}else if(toolType == TYPE_POLYGON){
			if(PdfUtil.stringEquals(this.intent, "PolygonDimension")){
				AreaTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
				AreaTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
				AreaTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
				AreaTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
			}else{
				PolygonTool.setDefaultTransparency(PdfUtil.toInt(((LineStyleDialog2) getDialog()).getTransparencySpinner().getValue()));
				PolygonTool.setDefaultBorderWidth2D(PdfUtil.toDouble(((LineStyleDialog2) getDialog()).getLineWidthSpinner().getValue()));
				PolygonTool.setDefaultBorderColor(((LineStyleDialog2) getDialog()).getColorChooser().getColor());
				PolygonTool.setDefaultFillColor(((LineStyleDialog2) getDialog()).getFillColorChooser().getColor());
			}
		}
	}
	
	/**
	 * Writes the sticky and show-property-dialog checkboxes back to the same tool class that
	 * applyDefaults would choose.
	 */
	private void saveToolSettings() {
		if(toolType == TYPE_CIRCLE){
			CircleTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			CircleTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
		}else if(toolType == TYPE_SQUARE){
			if(areaHighlight){
				AreaHighlightTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
				AreaHighlightTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			}else{
				SquareTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
				SquareTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			}
		}else if(toolType == TYPE_CLOUD){
			CloudTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
			CloudTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
		}else if(toolType == TYPE_POLYGON){
			if(PdfUtil.stringEquals(this.intent, "PolygonDimension")){
				AreaTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
				AreaTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			}else{
				PolygonTool.setToolSticky(getDialog().getToolStickyCheckBox().isSelected());
				PolygonTool.setShowPropDialog(getDialog().getShowPropDialogCheckBox().isSelected());
			}
		}
	}
	
	/**
	 * Adds the four shape style controls to whatever the parent method enables or disables.
	 */
	public void setFieldsEnabled(boolean enabled) {
		super.setFieldsEnabled(enabled);
		
		((LineStyleDialog2) getDialog()).getLineWidthSpinner().setEnabled(enabled);
		((LineStyleDialog2) getDialog()).getTransparencySpinner().setEnabled(enabled);
		((LineStyleDialog2) getDialog()).getColorChooser().setEnabled(enabled);
		((LineStyleDialog2) getDialog()).getFillColorChooser().setEnabled(enabled);
	}
}
