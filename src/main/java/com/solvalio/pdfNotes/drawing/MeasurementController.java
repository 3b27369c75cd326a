package com.solvalio.pdfNotes.drawing;

import com.solvalio.pdf.annotations.widgets.ShapeAnnotation;
import com.solvalio.pdf.view.ToolFactory;
import com.solvalio.pdf.viewer.GlassPane;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.settings.AnnotationTools;
import com.solvalio.pdfNotes.settings.DistanceTool;
import com.solvalio.pdfNotes.thumbnail.Resources;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * The read-out of the measuring tools (distance, perimeter, area). It owns the non-modal
 * MeasurementDialog and fills it while a measuring annotation is drawn or edited. The notes bean
 * keeps one in its client property "DimensionController". Calibrating sets the distance tool's
 * default scale, so later measurements use it.
 */
public class MeasurementController implements ActionListener {
	public static final String DISTANCE = "Distance"; //$NON-NLS-1$
	public static final String PERIMETER = "Perimeter"; //$NON-NLS-1$
	public static final String AREA = "Area"; //$NON-NLS-1$

	private final MeasurementDialog dialog;
	private boolean active = false;
	private String measureType = DISTANCE;
	private ShapeAnnotation annotation;
	private ToolFactory tool;
	private PDFNotesBean bean;

	public MeasurementController(Window owner) {
		dialog = MeasurementDialog.create(owner);
		dialog.getCalibrateButton().addActionListener(this);
		dialog.getSnapItem().setSelected(AnnotationTools.isSnapEnabled());
		dialog.getSnapItem().addActionListener(this);
		dialog.getShiftItem().setSelected(AnnotationTools.isShiftKeyPressed());
		dialog.getShiftItem().addActionListener(this);
		dialog.getShowDialogItem().setSelected(AnnotationTools.isShowDimensionDialog());
		dialog.getShowDialogItem().addActionListener(this);
		showScale();
	}

	public MeasurementDialog getDialog() {
		return dialog;
	}

	/**
	 * Starts a measurement of the given type ("Distance", "Perimeter" or "Area") for a tool and
	 * shows the dialog unless the user switched it off.
	 */
	public void showDimensionDialog(PDFNotesBean bean, GlassPane overlay, ToolFactory tool, String type) {
		this.tool = tool;
		this.bean = bean;
		setActive(true);
		setMeasureType(type);
		reset();
		if (AnnotationTools.isShowDimensionDialog() && !dialog.isVisible()) {
			dialog.setVisible(true);
			// beside the window, or below it where the screen has no room at its right (its upper half
			// kept on the screen), not over the page the clicks are meant for
			Window w = SwingUtilities.getWindowAncestor(bean);
			Rectangle screen = w.getGraphicsConfiguration().getBounds();
			if (w.getX() + w.getWidth() + dialog.getWidth() <= screen.x + screen.width)
				dialog.setLocation(w.getX() + w.getWidth(), w.getY());
			else
				dialog.setLocation(Math.min(w.getX() + w.getWidth(), screen.x + screen.width) - dialog.getWidth(),
						Math.min(w.getY() + w.getHeight(), screen.y + screen.height - dialog.getHeight() / 2));
		}
	}

	public void hideDialog() {
		dialog.setVisible(false);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			hideDialog();
			tool = null;
		}
	}

	public boolean isEnabled() {
		return isActive();
	}

	public void activate() {
		setActive(true);
	}

	public ToolFactory getTool() {
		return tool;
	}

	/**
	 * Clears the read-outs.
	 */
	public void reset() {
		annotation = null;
		showScale();
		dialog.getDistanceValueLabel().setText(""); //$NON-NLS-1$
		dialog.getAngleValueLabel().setText(""); //$NON-NLS-1$
		dialog.getDeltaXValueLabel().setText(""); //$NON-NLS-1$
		dialog.getDeltaYValueLabel().setText(""); //$NON-NLS-1$
		dialog.getPerimeterValueLabel().setText(""); //$NON-NLS-1$
		dialog.getAreaValueLabel().setText(""); //$NON-NLS-1$
	}

	public void setAnnotation(ShapeAnnotation annotation) {
		this.annotation = annotation;
	}

	public ShapeAnnotation getAnnotation() {
		return annotation;
	}

	public String getMeasureType() {
		return measureType;
	}

	/**
	 * Shows the read-outs that belong to a measurement type: the perimeter for "Perimeter", the
	 * perimeter and the area for "Area", and fits the dialog to them.
	 */
	public void setMeasureType(String type) {
		measureType = type;
		boolean perimeter = PERIMETER.equals(type) || AREA.equals(type);
		dialog.getPerimeterLabel().setVisible(perimeter);
		dialog.getPerimeterValueLabel().setVisible(perimeter);
		dialog.getAreaLabel().setVisible(AREA.equals(type));
		dialog.getAreaValueLabel().setVisible(AREA.equals(type));
		dialog.pack();
	}

	public void setMeasurementType(String type) {
		setMeasureType(type);
	}

	/**
	 * Shows the annotation's own measurement text.
	 */
	public void setMeasurement(String text) {
		dialog.getResultLabel().setText(text);
	}

	/**
	 * Shows the angle and the horizontal and vertical extent of a segment (page points).
	 */
	public void setPoints(double x1, double y1, double x2, double y2) {
		double ratio = getScaleRatio();
		dialog.getAngleValueLabel().setText(format(Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)), 1) + "\u00b0"); //$NON-NLS-1$
		dialog.getDeltaXValueLabel().setText(withUnits(Math.abs(x2 - x1) * ratio));
		dialog.getDeltaYValueLabel().setText(withUnits(Math.abs(y2 - y1) * ratio));
	}

	public void setLine(double x1, double y1, double x2, double y2) {
		setPoints(x1, y1, x2, y2);
	}

	/**
	 * Shows a length already converted to the scale's units: the distance, or the perimeter
	 * while a perimeter or area is drawn.
	 */
	public void setLength(double length) {
		if (DISTANCE.equals(measureType)) {
			dialog.getDistanceValueLabel().setText(withUnits(length));
		} else {
			dialog.getPerimeterValueLabel().setText(withUnits(length));
		}
	}

	public void setArea(double area) {
		dialog.getAreaValueLabel().setText(withUnits(area) + "\u00b2"); //$NON-NLS-1$
	}

	/**
	 * Sets the scale from a calibration line: a line of the given length in page points stands
	 * for value units.
	 */
	public void calibrate(double value, String unit, double length) {
		if (value <= 0 || length <= 0) {
			return;
		}
		DistanceTool.setDefaultScalePageValue("1"); //$NON-NLS-1$
		DistanceTool.setDefaultScalePageUnits(Resources.translator.getString("InchesAbbrev")); //$NON-NLS-1$
		DistanceTool.setDefaultScaleDisplayValue(Double.toString(value * 72.0 / length));
		DistanceTool.setDefaultScaleDisplayUnits(unit);
		showScale();
	}

	/**
	 * @return display units per page point of the distance tool's default scale
	 */
	public static double getScaleRatio() {
		try {
			double page = Double.parseDouble(DistanceTool.getDefaultScalePageValue());
			double display = Double.parseDouble(DistanceTool.getDefaultScaleDisplayValue());
			return page > 0 ? display / (page * pointsPerUnit(DistanceTool.getDefaultScalePageUnits())) : 1.0 / 72;
		} catch (NumberFormatException e) {
			return 1.0 / 72;
		}
	}

	private static double pointsPerUnit(String unit) {
		if (unit == null || unit.equals(Resources.translator.getString("InchesAbbrev"))) { //$NON-NLS-1$
			return 72;
		} else if (unit.equals(Resources.translator.getString("MillimetersAbbrev"))) { //$NON-NLS-1$
			return 72 / 25.4;
		} else if (unit.equals(Resources.translator.getString("CentimetersAbbrev"))) { //$NON-NLS-1$
			return 72 / 2.54;
		}
		return 1;
	}

	/**
	 * Shows the scale as page value and units = display value and units, in its boxes and its row.
	 */
	private void showScale() {
		String page = DistanceTool.getDefaultScalePageValue(), pageUnits = DistanceTool.getDefaultScalePageUnits();
		String display = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(DistanceTool.getDefaultScaleDisplayValue())); //$NON-NLS-1$
		String units = DistanceTool.getDefaultScaleDisplayUnits();
		dialog.getScaleInputField().setText(page);
		dialog.getScaleUnitsCombo().setModel(new DefaultComboBoxModel(new Object[] { pageUnits }));
		dialog.getPrecisionInputField().setText(display);
		dialog.getPrecisionCombo().setModel(new DefaultComboBoxModel(new Object[] { units }));
		dialog.getResultLabel().setText(page + " " + pageUnits + " = " + display + " " + units); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String withUnits(double value) {
		String units = DistanceTool.getDefaultScaleDisplayUnits();
		return format(value, decimals()) + (units != null ? " " + units : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int decimals() {
		String precision = DistanceTool.getDefaultScalePrecision();
		int dot = precision == null ? -1 : precision.indexOf('.');
		return dot < 0 ? 0 : precision.length() - dot - 1;
	}

	private static String format(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.getSnapItem()) {
			AnnotationTools.setSnapToContent(dialog.getSnapItem().isSelected());
		} else if (e.getSource() == dialog.getShiftItem()) {
			AnnotationTools.setShiftKeyPressed(dialog.getShiftItem().isSelected());
		} else if (e.getSource() == dialog.getShowDialogItem()) {
			AnnotationTools.showDimensionDialog(dialog.getShowDialogItem().isSelected());
		} else if (e.getSource() == dialog.getCalibrateButton()) {
			if (bean != null) {
				bean.startMeasurementCalibration();
			}
		}
	}
}
