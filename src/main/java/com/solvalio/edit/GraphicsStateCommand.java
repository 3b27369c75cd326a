/*
 * Lets a maintainer recolor a content item, change its line width and move or drop its clip path
 * by editing the shared operator list around the item's own operator. Each change inserts
 * operators just before that operator, updates the cached graphicsState and, where needed, inserts
 * operators just after it that put back the old value. Every insertion is also recorded as an
 * InsertItemsEdit in the caller's editVector so it can be undone. Scans after the item's operator
 * count BeginText operators that are closed by RestoreState, and look only at the item's own
 * level.
 */
package com.solvalio.edit;

import com.solvalio.edit.undo.InsertItemsEdit;
import com.solvalio.edit.undo.ShapeChangeEdit;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ColorSpaceOperator;
import com.solvalio.pdf.content.operators.DrawOperator;
import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.PatternSetOperator;
import com.solvalio.pdf.content.operators.RestoreState;
import com.solvalio.pdf.content.operators.SetColor;
import com.solvalio.pdf.content.operators.SetColorPattern;
import com.solvalio.pdf.content.operators.SetLineWidth;
import com.solvalio.pdf.content.operators.SetRgbColor;
import com.solvalio.pdf.content.operators.SetTransform;
import com.solvalio.pdf.content.operators.state.ColorState;
import com.solvalio.pdf.content.operators.state.ResourceSet;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;
import com.solvalio.pdfViewer.colorspace.RawColorSpace;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * <p>
 * Title: GraphicsStateCommand
 * </p>
 * 
 * <p>
 * Description: Base class for commands that manipulate the graphics state
 * </p>
 * 
 */
public abstract class GraphicsStateCommand extends ContentItem {

	public GraphicsStateCommand(ResourceSet resources, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		super(resources, context, sourceOperators, editItems, editSettings);
	}

	public abstract boolean isStrokeColorSet();

	public abstract boolean isFillColorSet();

	public abstract void applyColorState(boolean bStroke, Vector editVector);

	public abstract void resetColorState(boolean bStroke, Vector editVector);

	/**
	 * Gets the default Fill color.
	 * 
	 * @return
	 */
	public Color defaultFillColor() {
		// The packed RGB int from toRgb goes to Color(int), which ignores any alpha bits, so the
		// result is always opaque.
		return new Color(graphicsState.fillColorState.colorSpace.toRgb(graphicsState.fillRgb));
	}

	/**
	 * Gets the default stroke color.
	 * 
	 * @return
	 */
	public Color defaultStrokeColor() {
		return new Color(graphicsState.strokeColorState.colorSpace.toRgb(graphicsState.strokeRgb));
	}

	/**
	 * Sets the fill or stroke color of the item
	 * 
	 * @param color
	 * @param bFill
	 */
	public void setColor(Color color, boolean bFill, Vector editVector) {
		// ...create an edit for the item
		// ...insert the new color state item that sets the wanted color
		// ...insert a new color state item that restores the original color
		// ...set the new color state on the item

		// gather color info
		int index = operators.indexOf(getOperator());
		// These start as the item's current fill or stroke values; the reset branches below reuse
		// them to put back the original color.
		ColorState colorState;
		float[] rgb;
		if (bFill) {
			colorState = graphicsState.fillColorState;
			rgb = graphicsState.fillRgb;
		} else {
			colorState = graphicsState.strokeColorState;
			rgb = graphicsState.strokeRgb;
		}

		// scan rest of item...
		// if the state is restored or the color or pattern is set again
		boolean bResetColor = true;
		boolean bResetPattern = true;
		int nTextStart = 0;
		for (int i = index + 1; i < operators.size(); i++) {
			DrawOperator op = (DrawOperator) operators.get(i);
			if (op instanceof Operator) {
				if (nTextStart <= 0)
					break;
			} else if (op instanceof BeginText) {
				nTextStart++;
			} else if (op instanceof RestoreState) {
				if (nTextStart > 0)
					nTextStart--;
				else {
					bResetColor = false;
					bResetPattern = false;
					break;
				}
			} else {
				if (nTextStart == 0 && op instanceof PatternSetOperator && ((PatternSetOperator) op).isStroke() != bFill)
					bResetColor = false;
				if (nTextStart == 0 && op instanceof ColorSpaceOperator && ((ColorSpaceOperator) op).isStroke() != bFill)
					bResetPattern = false;
			}
		}

		// Each int channel from 0 to 255 becomes a float from 0 to 1; for example, red 128 becomes
		// about 0.502.
		if (colorState.colorSpace == DeviceRGB.getInstance()) {
			float[] newRgb = new float[] { (float) color.getRed() / 255f, (float) color.getGreen() / 255f,
					(float) color.getBlue() / 255f };
			// create item
			SetRgbColor setRgb = new SetRgbColor(newRgb, bFill, false);
			// The new operator goes in at index, which pushes the item's operator to index + 1, so
			// index + 2 is the slot right after it. For example, with the operator at 5 we get the
			// new color at 5, the item at 6 and the restore at 7.
			editVector.add(new InsertItemsEdit(setRgb, operators, index));
			operators.insertElementAt(setRgb, index);

			if (bFill)
				graphicsState.fillRgb = newRgb;
			else
				graphicsState.strokeRgb = newRgb;

			if (bResetColor) {
				// reset the state
				setRgb = new SetRgbColor(rgb, bFill, false);
				editVector.add(new InsertItemsEdit(setRgb, operators, index + 2));
				operators.insertElementAt(setRgb, index + 2);
			}
		} else {
			// A RawColorSpace state becomes null, so the reset below is written with a null color
			// space instead of the raw one.
			if (colorState.colorSpace == RawColorSpace.getInstance())
				colorState = null;
			float[] newRgb = new float[] { (float) color.getRed() / 255f, (float) color.getGreen() / 255f,
					(float) color.getBlue() / 255f };
			// create item
			SetColor setColor = new SetColor(newRgb, null, !bFill);
			editVector.add(new InsertItemsEdit(setColor, operators, index));
			operators.insertElementAt(setColor, index);
			if (bFill) {
				graphicsState.fillRgb = newRgb;
				// Because SetColor was given a null space, the cached state is replaced by a
				// DeviceColorSpace state so it matches what was written.
				graphicsState.fillColorState = new ColorState(DeviceRGB.getInstance());
			} else {
				graphicsState.strokeRgb = newRgb;
				graphicsState.strokeColorState = new ColorState(DeviceRGB.getInstance());
			}

			// reset the state?
			if (bResetColor && bResetPattern) {
				// With a pattern, the pattern operator goes in at index + 2 and the old RGB at
				// index + 3, so the pattern is set before the color.
				if (colorState != null && colorState.pattern != null) {
					SetColorPattern setCS = new SetColorPattern(colorState.colorSpace, colorState.pattern, bFill);
					editVector.add(new InsertItemsEdit(setCS, operators, index + 2));
					operators.insertElementAt(setCS, index + 2);
					SetRgbColor setColor2 = new SetRgbColor(rgb, bFill, false);
					editVector.add(new InsertItemsEdit(setColor2, operators, index + 3));
					operators.insertElementAt(setColor2, index + 3);
				} else if (colorState != null) {
					SetColor setCS = new SetColor(rgb, colorState.colorSpace, !bFill);
					editVector.add(new InsertItemsEdit(setCS, operators, index + 2));
					operators.insertElementAt(setCS, index + 2);
				} else {
					SetColor setCS = new SetColor(rgb, null, !bFill);
					editVector.add(new InsertItemsEdit(setCS, operators, index + 2));
					operators.insertElementAt(setCS, index + 2);
				}
			} else if (bResetColor) {
				SetRgbColor setColor2 = new SetRgbColor(rgb, bFill, false);
				editVector.add(new InsertItemsEdit(setColor2, operators, index + 2));
				operators.insertElementAt(setColor2, index + 2);
			} else if (bResetPattern && colorState != null && colorState.pattern != null) {
				SetColorPattern setCS = new SetColorPattern(colorState.colorSpace, colorState.pattern, bFill);
				editVector.add(new InsertItemsEdit(setCS, operators, index + 2));
				operators.insertElementAt(setCS, index + 2);
			}
		}

		// if we changed a state, update items
		updateState(false);
	}

	/**
	 * Gets the line width
	 */
	public float getScale() {
		// This is the stored width times getTransformScale. A result within 0.0001 of a whole
		// number snaps to it; for example, 1.99995 becomes 2.
		if (graphicsState.lineWidth != null) {

			// account for changes in the CTM
			float scale = (float) (graphicsState.lineWidth.getWidth() * getTransformScale());

			// make sure it's an easy rounded number if possible
			if (Math.abs(scale - Math.round(scale)) < 0.0001)
				scale = Math.round(scale);

			return scale;
		} else {
			// With no line width in the state, the value is 1.
			return 1f;
		}
	}

	/**
	 * Sets the line width to a certain scale
	 * 
	 * @param scale
	 */
	public void setScale(float scale, Vector editVector) {
		// adjust the scale to account for the current CTM
		scale = (float) (scale / getTransformScale());

		int index = operators.indexOf(getOperator());

		// does it already have a scale?
		float oldWidth = 1f;
		// With no earlier width, the default width of 1 is the one put back after the item.
		if (graphicsState.lineWidth != null) {
			oldWidth = graphicsState.lineWidth.getWidth();
		}

		// set new line width
		graphicsState.lineWidth = new SetLineWidth(scale);
		editVector.add(new InsertItemsEdit(graphicsState.lineWidth, operators, index));
		operators.insertElementAt(graphicsState.lineWidth, index);

		// reset old line width?
		if (oldWidth >= 0f && hasNoInstanceAfter(SetLineWidth.class)) {
			SetLineWidth newWidth = new SetLineWidth(oldWidth);
			editVector.add(new InsertItemsEdit(newWidth, operators, index + 2));
			operators.insertElementAt(newWidth, index + 2);
		}

		// if we changed a state, update items
		updateState(true);
	}

	/**
	 * Gets the scale for the current Transform
	 * 
	 * @return
	 */
	private double getTransformScale() {
		// The unit vector (0,1) is passed through the transform without translation, and the
		// result is its length: identity gives 1, a scale of 3 gives 3, a scale of 0.5 gives 0.5.
		// A degenerate transform (length 0) counts as 1.
		AffineTransform transform = new AffineTransform(graphicsState.transform);

		// calculate the scale factor of this transform
		Point2D pt = new Point2D.Double(0, 1);
		transform.deltaTransform(pt, pt);
		double scale = Point2D.distance(0, 0, pt.getX(), pt.getY());

		if (scale == 0)
			scale = 1;

		return scale;
	}

	/**
	 * Checks whether the specified type appears anywhere after this item in
	 * it's operator group
	 * 
	 * @param clazz
	 * @return
	 */
	private boolean hasNoInstanceAfter(Class clazz) {
		// Returns true when the type is absent. A RestoreState at the item's level also returns
		// false, and the scan stops at the next Operator at depth 0.
		boolean bResult = true;
		int nIndex = operators.indexOf(getOperator());
		int nTextStart = 0;
		for (int i = nIndex + 1; i < operators.size(); i++) {
			DrawOperator op = (DrawOperator) operators.get(i);
			if (op instanceof Operator) {
				if (nTextStart == 0)
					break;
			} else if (op instanceof BeginText) {
				nTextStart++;
			} else if (op instanceof RestoreState) {
				if (nTextStart > 0)
					nTextStart--;
				else {
					bResult = false;
					break;
				}
			} else if (nTextStart == 0 && clazz.isInstance(op))
				bResult = false;
		}
		return bResult;
	}

	/**
	 * Creates a set of items that define the current graphics state
	 * 
	 * @return
	 */
	protected Vector createStateItems() {
		// The list opens with a BeginText and does not close it here.
		Vector stateOps = new Vector();

		// save state
		stateOps.add(new BeginText());

		// color state
		if (graphicsState.fillColorState.pattern != null) {
			// A pattern color cannot be copied as it is, so the packed RGB is split into floats
			// and written with a null space. For example, 0xFF8000 becomes 1.0, about 0.502, and
			// 0.
			int rgb = graphicsState.fillColorState.colorSpace.toRgb(graphicsState.fillRgb);
			float[] fillRgb = new float[3];
			fillRgb[0] = (float) ((rgb >> 16) & 0xFF) / 255f;
			fillRgb[1] = (float) ((rgb >> 8) & 0xFF) / 255f;
			fillRgb[2] = (float) (rgb & 0xFF) / 255f;
			stateOps.add(new SetColor(fillRgb, null, false));
		} else {
			stateOps.add(new SetColor(graphicsState.fillRgb, graphicsState.fillColorState.colorSpace, false));
		}
		if (graphicsState.strokeColorState.pattern != null) {
			int rgb = graphicsState.strokeColorState.colorSpace.toRgb(graphicsState.strokeRgb);
			float[] strokeRgb = new float[3];
			strokeRgb[0] = (float) ((rgb >> 16) & 0xFF) / 255f;
			strokeRgb[1] = (float) ((rgb >> 8) & 0xFF) / 255f;
			strokeRgb[2] = (float) (rgb & 0xFF) / 255f;
			stateOps.add(new SetColor(strokeRgb, null, true));
		} else {
			stateOps.add(new SetColor(graphicsState.strokeRgb, graphicsState.strokeColorState.colorSpace, true));
		}

		// extra state
		if (graphicsState.extraState != null)
			stateOps.add(graphicsState.extraState.copy());

		// line width
		if (graphicsState.lineWidth != null)
			stateOps.add(graphicsState.lineWidth.copy());

		// transform
		stateOps.add(new SetTransform(new AffineTransform(graphicsState.transform)));

		return stateOps;
	}

	/**
	 * Applies the current transform to the clip path defined in the items'
	 * graphics state
	 * 
	 * @param transform
	 * @param editVector
	 */
	protected void applyTransformToClip(AffineTransform transform, Vector editVector) {
		// apply transform to clip path
		if (graphicsState.clipState != null) {
			// create edit for undo support
			GeneralPath clipPath = new GeneralPath(graphicsState.clipState.clip.getPath());
			// The edit records the old and new paths before setPath replaces the old one, so undo
			// can restore it.
			clipPath.transform(transform);
			editVector.add(new ShapeChangeEdit(graphicsState.clipState.clip, graphicsState.clipState.clip.getPath(), clipPath));

			graphicsState.clipState.clip.setPath(clipPath);
			// The screen-space clipShape is rebuilt from the new path using the clip's own
			// transform. Nothing happens when there is no clip state.
			graphicsState.clipShape = graphicsState.clipState.transform.createTransformedShape(clipPath);
		}
	}

	/**
	 * Removes any clip path from the graphics state
	 * 
	 */
	protected void removeClip() {
		if (graphicsState.clipState != null) {
			// remove the current clip path (but leave graphics state stack
			// intact)
			operators.remove(graphicsState.clipState.clip);
			graphicsState.clipState = null;
			// Only the clip operator is removed, so any BeginText and RestoreState pair around it
			// stays balanced. The cached shape is reset to getDefaultClip.
			graphicsState.clipShape = FreeformAnnotationComponent.getDefaultClip();
		}
	}
}
