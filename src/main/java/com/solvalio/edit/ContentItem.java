package com.solvalio.edit;

import com.solvalio.edit.undo.InsertItemsEdit;
import com.solvalio.edit.undo.VectorElementEdit;
import com.solvalio.pdf.content.operators.BeginText;
import com.solvalio.pdf.content.operators.ClipRect;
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
import com.solvalio.pdf.content.operators.StateOperator;
import com.solvalio.pdf.content.operators.state.ClipPathState;
import com.solvalio.pdf.content.operators.state.ColorState;
import com.solvalio.pdf.content.operators.state.ResourceSet;
import com.solvalio.pdfViewer.colorspace.DeviceGray;
import com.solvalio.pdfViewer.colorspace.DeviceRGB;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Stack;
import java.util.Vector;

/**
 * One editable item of a page's content: a painting operator with the graphics state it is
 * painted in. The state is worked out by walking the operator list up to the item's operator.
 */
public abstract class ContentItem {
	protected ResourceSet resources;
	protected ContentContext context;
	/** the page's operator list, which edits change */
	protected Vector operators;
	/** the items built from the same list */
	protected Vector items;
	protected EditSettings settings;
	protected State graphicsState;

	/**
	 * @param resources what the operators are walked against
	 * @param context the page or form being edited
	 * @param sourceOperators the operator list
	 * @param editItems the items of that list
	 */
	public ContentItem(ResourceSet resources, ContentContext context, Vector sourceOperators, Vector editItems,
			EditSettings editSettings) {
		this.resources = resources;
		this.context = context;
		this.operators = sourceOperators;
		this.items = editItems;
		this.settings = editSettings;
	}

	/**
	 * @return the painting operator of the item
	 */
	public abstract Operator getOperator();

	public State getGraphicsState() {
		if (graphicsState == null)
			updateState(false);
		return graphicsState;
	}

	/**
	 * @return the area the item paints, in page space
	 */
	public Rectangle2D getBounds() {
		Rectangle2D b = getOperator().getBounds(getGraphicsState().transform);
		return b != null ? b : new Rectangle2D.Double();
	}

	/**
	 * Works the graphics state out again from the operators before the item.
	 * 
	 * @param keepClip true to keep the clip state found before (only the other values changed)
	 */
	public void updateState(boolean keepClip) {
		State old = graphicsState;
		State s = new State();
		Stack<State> stack = new Stack<State>();
		int end = operators.indexOf(getOperator());
		if (end < 0)
			end = operators.size();
		for (int i = 0; i < end; i++) {
			DrawOperator op = (DrawOperator) operators.get(i);
			if (op instanceof BeginText) {
				stack.push(s.copy());
			} else if (op instanceof RestoreState) {
				if (!stack.isEmpty())
					s = stack.pop();
			} else if (op instanceof SetTransform) {
				s.transform.concatenate(((SetTransform) op).getTransform());
			} else if (op instanceof SetLineWidth) {
				s.lineWidth = (SetLineWidth) op;
			} else if (op instanceof SetColor) {
				SetColor c = (SetColor) op;
				if (c.isStroke()) {
					s.strokeColorState = new ColorState(c.getColorSpace());
					s.strokeRgb = c.getValues();
				} else {
					s.fillColorState = new ColorState(c.getColorSpace());
					s.fillRgb = c.getValues();
				}
			} else if (op instanceof SetRgbColor) {
				SetRgbColor c = (SetRgbColor) op;
				if (c.isFill()) {
					s.fillColorState = new ColorState(DeviceRGB.getInstance());
					s.fillRgb = c.getRgb();
				} else {
					s.strokeColorState = new ColorState(DeviceRGB.getInstance());
					s.strokeRgb = c.getRgb();
				}
			} else if (op instanceof ColorSpaceOperator) {
				ColorSpaceOperator c = (ColorSpaceOperator) op;
				ColorState cs = new ColorState(c.getColorSpace() != null ? c.getColorSpace() : DeviceGray.getInstance());
				float[] initial = c.getColorSpace() != null ? c.getColorSpace().getInitialColor() : new float[] { 0 };
				if (c.isStroke()) {
					s.strokeColorState = cs;
					s.strokeRgb = initial;
				} else {
					s.fillColorState = cs;
					s.fillRgb = initial;
				}
			} else if (op instanceof PatternSetOperator) {
				PatternSetOperator p = (PatternSetOperator) op;
				ColorState cs = p.isStroke() ? s.strokeColorState : s.fillColorState;
				ColorState ps = new ColorState(cs.colorSpace, p.getName());
				if (p.isStroke())
					s.strokeColorState = ps;
				else
					s.fillColorState = ps;
			} else if (op instanceof SetColorPattern) {
				// restores a pattern after an edit; the colour space stays as it was
			} else if (op instanceof ClipRect) {
				ClipRect c = (ClipRect) op;
				s.clipState = new ClipPathState(c, new AffineTransform(s.transform));
				Area a = new Area(s.clipShape);
				a.intersect(new Area(s.transform.createTransformedShape(c.getPath())));
				s.clipShape = a;
			} else if (op instanceof StateOperator && "gs".equals(((StateOperator) op).getOperator())) {
				s.extraState = op;
			}
		}
		if (keepClip && old != null) {
			s.clipState = old.clipState;
			s.clipShape = old.clipShape;
		}
		graphicsState = s;
	}

	/**
	 * Inserts a colour operator for the state's present fill (or stroke) colour just before the
	 * item's operator.
	 */
	protected void insertStateColor(boolean stroke, Vector editVector) {
		State s = getGraphicsState();
		ColorState cs = stroke ? s.strokeColorState : s.fillColorState;
		float[] values = stroke ? s.strokeRgb : s.fillRgb;
		DrawOperator op = cs.pattern != null ? new SetColorPattern(cs.colorSpace, cs.pattern, !stroke)
				: new SetColor(values, cs.colorSpace, stroke);
		int index = operators.indexOf(getOperator());
		editVector.add(new InsertItemsEdit(op, operators, index));
		operators.insertElementAt(op, index);
	}

	/**
	 * Removes the colour operators of one side that stand right before the item's operator.
	 */
	protected void removeStateColor(boolean stroke, Vector editVector) {
		int index = operators.indexOf(getOperator());
		for (int i = index - 1; i >= 0; i--) {
			Object op = operators.get(i);
			boolean sameSide = (op instanceof SetColor && ((SetColor) op).isStroke() == stroke)
					|| (op instanceof SetRgbColor && ((SetRgbColor) op).isFill() != stroke)
					|| (op instanceof SetColorPattern && ((SetColorPattern) op).isFill() != stroke);
			if (!sameSide)
				break;
			editVector.add(new VectorElementEdit((DrawOperator) op, operators));
			operators.remove(i);
		}
		updateState(true);
	}

	/**
	 * The graphics state of an item.
	 */
	public static class State implements Cloneable {
		public ColorState fillColorState = new ColorState(DeviceGray.getInstance());
		public ColorState strokeColorState = new ColorState(DeviceGray.getInstance());
		public ClipPathState clipState;
		public float[] fillRgb = { 0 };
		public float[] strokeRgb = { 0 };
		public SetLineWidth lineWidth;
		public AffineTransform transform = new AffineTransform();
		public DrawOperator extraState;
		public Shape clipShape = FreeformAnnotationComponent.getDefaultClip();

		State copy() {
			try {
				State s = (State) clone();
				s.transform = new AffineTransform(transform);
				return s;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
