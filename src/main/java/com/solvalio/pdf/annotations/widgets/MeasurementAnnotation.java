package com.solvalio.pdf.annotations.widgets;

/**
 * An annotation that measures: a distance, perimeter or area.
 */
public interface MeasurementAnnotation {
	/**
	 * @return the measured value with its unit, as the label shows it
	 */
	public String getMeasurement();

	/**
	 * Sets the scale: the units (named by unit) that one PDF point stands for.
	 */
	public void setMeasure(double factor, String unit);
}
