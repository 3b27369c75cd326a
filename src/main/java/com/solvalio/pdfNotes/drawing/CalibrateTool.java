/*
 * Dimension tool used to calibrate the measurement scale. The user draws a dashed line, then a
 * dialog asks what real length that line stands for. On OK, the entered value, its unit and the
 * line's length in annotation coordinates go to the dimension controller. openDialog shows the
 * dialog and then cancel returns the viewer to the hand tool, reactivating the callback tool
 * afterwards on the event queue when one was given. The tool is always non-continuous, and edit
 * actions build another calibration tool with the same callback.
 */
package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.callout.DimensionController;
import com.solvalio.pdfNotes.callout.DimensionAnnotationComponent;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CalibrateTool extends DimensionTool implements ActionListener {

	private CalibrationDialog calibrateDialog;
	/**
	 * Tool to reactivate once calibration ends; may be null, in which case cancel only switches to
	 * the hand tool.
	 */
	private AnnotationCreationTool callback;

	public CalibrateTool(AnnotationCreationTool callback, DimensionController annotationItem) {
		super(annotationItem, false);

		this.callback = callback;

		((LineAnnotation)((DimensionAnnotationComponent)annotationItem).getAnnotation()).setStroke(
				new BasicStroke(1.0f,
						BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_MITER,
						10.0f,
						new float[] {3.0f},
						0.0f));
	}

	public void activate(PDFViewerBean notesBean, GlassPane overlay) {
		if (DistanceTool.isShowCalibrateMessage()) {
			JCheckBox checkBox = new JCheckBox(Resources.translator.getString("DontShowDialogAgain"));
			// JOptionPane shows each array entry as its own row: the message, a blank line, then
			// the checkbox.
			Object[] o = {Resources.translator.getString("CalibrateMeasureToolMessage") + "                                ", "\n", checkBox};
			JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(notesBean), o, Resources.translator.getString("Calibrate"), JOptionPane.INFORMATION_MESSAGE);
			// The flag is stored inverted, so ticking the box suppresses the message on later
			// activations.
			DistanceTool.setShowCalibrateMessage(!checkBox.isSelected());
		}
		// The base activation runs only after the message box has been closed.
		super.activate(notesBean, overlay);
	}

	protected boolean isDimension() {
		return true;
	}

	/**
	 * The drawn line is not added to the page: it only asks for the length it stands for.
	 */
	protected void commitAnnotation() {
		openDialog();
	}

	protected void openDialog( ) {
		calibrateDialog = CalibrationDialog.forWindow(SwingUtilities.windowForComponent(notesBean));
		setupDialog();
		// cancel runs as soon as setupDialog returns, taking this tool off the overlay; the OK
		// handler still reads annotationItem, which remains set on this object.
		cancel();
	}

	private void setupDialog() {
		// This tool listens to both buttons, and actionPerformed tells them apart by event source.
		calibrateDialog.getOkButton().addActionListener(this);
		calibrateDialog.getCancelButton().addActionListener(this);

		Vector<String> units = new Vector<String>();
		units.add(Resources.translator.getString("PointsAbbrev"));
		units.add(Resources.translator.getString("InchesAbbrev"));
		units.add(Resources.translator.getString("InchesAbbrev") + "\"");
		units.add(Resources.translator.getString("MillimetersAbbrev"));
		units.add(Resources.translator.getString("CentimetersAbbrev"));
		// Feet-and-inches entry built from both abbreviations with foot and inch marks.
		units.add(Resources.translator.getString("FeetAbbrev") + "' " + Resources.translator.getString("InchesAbbrev") + "\"");
		units.add(Resources.translator.getString("FeetAbbrev"));
		units.add(Resources.translator.getString("YardsAbbrev"));
		units.add(Resources.translator.getString("MetersAbbrev"));
		units.add(Resources.translator.getString("KilometersAbbrev"));
		units.add(Resources.translator.getString("MilesAbbrev"));

		calibrateDialog.getUnitCombo().setModel(new DefaultComboBoxModel<String>(units));
		// If the stored default is not one of these strings, the non-editable combo keeps its
		// current selection.
		calibrateDialog.getUnitCombo().setSelectedItem(DistanceTool.getDefaultScaleDisplayUnits());
		// Enter activates OK.
		calibrateDialog.getRootPane().setDefaultButton(calibrateDialog.getOkButton());
		calibrateDialog.pack();
		calibrateDialog.setLocationRelativeTo(calibrateDialog.getParent());
		calibrateDialog.setVisible(true);
	}

	public void cancel() {
		overlay.setVisible(false);
		overlay.setTool(null);
		notesBean.getSelectToolbar().getjbHand().doClick();
		notesBean.getPageViewPanel().getPageContextMenu().getHandToolMenuItem().setSelected(true);
		if (callback != null) {
			// Reactivation is deferred to the event queue, so it runs after the hand tool
			// selection above has finished; detach comes before activate.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					callback.detach();
					callback.activate(notesBean, overlay);
				}
			});
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == calibrateDialog.getCancelButton()) {
			calibrateDialog.dispose();
		} else if (e.getSource() == calibrateDialog.getOkButton()) {
			//set the scale based on the dialog
			final MeasurementController item = getDimensionController();
			//ensure we have a valid measure
			if (item != null && calibrateDialog.getUnitField().getNumericValue() > 0) {
				LineAnnotation la = (LineAnnotation) ((DimensionAnnotationComponent) annotationItem).getAnnotation();
				// Length in annotation coordinates; for a line from (0,0) to (30,40) this is 50.
				double length = Point2D.distance(la.getX1(), la.getY1(), la.getX2(), la.getY2());
				// With that 50 and an entry of 2 in the selected unit, the controller receives 2,
				// the unit parsed from the combo's text, and 50.
				item.calibrate(calibrateDialog.getUnitField().getNumericValue(),
						PdfUtil.getUnit(calibrateDialog.getUnitCombo().getSelectedItem()), length);
				calibrateDialog.dispose();
			}
		}
	}

	/**
	 * The edit action keeps the same callback, so finishing an edited calibration restores the
	 * same tool.
	 */
	protected ToolFactory createEditAction(DimensionController a) {
		return new CalibrateTool(callback, a);
	}
}
