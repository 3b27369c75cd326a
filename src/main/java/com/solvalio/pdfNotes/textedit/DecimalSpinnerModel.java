/*
 * Spinner number model whose next and previous values for Float and Double are worked out on whole
 * numbers scaled by 10 to the power of the decimal count (three by default), so that repeated
 * steps do not drift. A value lying between two steps snaps onto the step grid. Integral values
 * step by the step size, computed as a long. Either direction yields null when the result falls
 * outside the minimum or maximum, which the spinner treats as no further value.
 */
package com.solvalio.pdfNotes.textedit;

import com.solvalio.pdf.util.PdfUtil;

import javax.swing.SpinnerNumberModel;

public class DecimalSpinnerModel extends SpinnerNumberModel {
	private double scale = Math.pow(10, 3);

	public DecimalSpinnerModel() {
		super();
	}

	public DecimalSpinnerModel(Number arg0, Comparable arg1, Comparable arg2, Number arg3) {
		super(arg0, arg1, arg2, arg3);
	}

	public DecimalSpinnerModel(int arg0, int arg1, int arg2, int arg3) {
		super(arg0, arg1, arg2, arg3);
	}

	public DecimalSpinnerModel(double arg0, double arg1, double arg2, double arg3) {
		super(arg0, arg1, arg2, arg3);
	}

	public Object getNextValue() {
		return adjustValue(1);
	}

	public Object getPreviousValue() {
		return adjustValue(-1);
	}

	private Number adjustValue(int direction) {
		Object value = getValue();
		Number retVal;
		if (value instanceof Float || value instanceof Double) {
			double doubleValue = PdfUtil.toDouble(value);
			// scale to not have precision problems with doubles
			double multiplier = Math.round(doubleValue * scale);
			double step = Math.round(getStepSize().doubleValue() * scale);
			// compensate for decimals not in stepsize
			double roundedDouble = Math.round((multiplier - multiplier % step) / step);
			// a value between two steps is already snapped toward zero, which is the direction of
			// travel when going backwards from a positive value or forwards from a negative value
			if (!(multiplier % step > 0 && direction < 0) && !(multiplier % step < 0 && direction > 0))
				roundedDouble += direction;

			// Example with scale 1000 and step 0.5: a value of 1.25 gives multiplier 1250 and
			// remainder 250, so roundedDouble is 2. Going up gives 3, which is 1.5. Going down
			// keeps 2, which is 1.0. A value of 1.0 going down has no remainder, so the result is
			// 1, which is 0.5.
			double newValue = roundedDouble * getStepSize().doubleValue();
			if (value instanceof Double)
				retVal = new Double(newValue);
			else
				retVal = new Float(newValue);
		} else if (value instanceof Number) {
			// Sums in long, then the narrowing cast for Integer, Short or Byte keeps only the low
			// bits of the result.
			long longValue = ((Number) value).longValue();
			longValue += (getStepSize().longValue() * direction);
			if (value instanceof Long)
				retVal = new Long(longValue);
			else if (value instanceof Integer)
				retVal = new Integer((int) longValue);
			else if (value instanceof Short)
				retVal = new Short((short) longValue);
			else
				retVal = new Byte((byte) longValue);
		} else {
			// A value that is not a Number has no next or previous value.
			return null;
		}

		// The null results here leave the spinner at its current value when a step would cross a
		// bound.
		if (getMaximum() != null && ((Comparable) getMaximum()).compareTo(retVal) < 0) {
			return null;
		} else if (getMinimum() != null && ((Comparable) getMinimum()).compareTo(retVal) > 0) {
			return null;
		}

		return retVal;
	}

	/**
	 * Sets how many decimals the scaled arithmetic keeps; for example, 2 gives a scale of 100.
	 */
	public void setScale(int numDecimals) {
		scale = Math.pow(10.0, numDecimals);
	}
}
