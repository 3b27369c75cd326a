/*
 * Turns a parsed operator list into content items: one per painting operator, plus form items for
 * XObjects. The constructors take the crop box or resources from a page or a caller and keep the
 * ContentContext and EditSettings. buildItems stores the source list and a new result list in
 * fields, then runs the inherited processOperators. The two add methods append to that result
 * list. Every item gets the same source and result lists, so items created later in the same run
 * share the list that is being filled.
 */
package com.solvalio.edit;

import com.solvalio.editor.FormResources;
import com.solvalio.pdf.document.LayerPage;
import com.solvalio.pdf.document.Page;
import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.PathPaint;
import com.solvalio.pdf.content.operators.ShadingOperator;
import com.solvalio.pdf.content.operators.ShapeOperator;
import com.solvalio.pdf.content.operators.ShowText;
import com.solvalio.pdf.content.operators.ShowTextArray;
import com.solvalio.pdf.content.operators.SpecialOperator;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.content.operators.XObjectOperator;
import com.solvalio.pdf.content.operators.state.OperatorBuilder;
import com.solvalio.pdf.content.operators.state.ResourceSet;
import com.solvalio.pdfViewer.document.AbstractPage;

import java.util.Vector;

public class ContentBuilder extends OperatorBuilder {
	Vector sourceItems;
	Vector resultItems;
	private ContentContext context;
	private EditSettings settings;

	/**
	 * Constructs a content operator parser with a given resources
	 */
	public ContentBuilder(LayerPage p, EditSettings eSettings) {
		// The page's crop box goes to the superclass, which holds it as cropBox for the items
		// created below.
		super(p.getCropBox());
		context = p;
		settings = eSettings;
	}

	/**
	 * Constructs a content operator parser with a given resources
	 */
	public ContentBuilder(Page p, EditSettings eSettings) {
		super(p.getCropBox());
		context = (ContentContext) p;
		settings = eSettings;
	}

	/**
	 * Constructs a content operator parser with a given resources
	 */
	public ContentBuilder(ResourceSet res, ContentContext li, EditSettings eSettings) {
		super(res);
		context = li;
		settings = eSettings;
	}

	/**
	 * Constructs a content operator parser with a given resources
	 */
	public ContentBuilder(AbstractPage p, EditSettings eSettings) {
		super(p.getCropBox());
		context = (ContentContext) p;
		settings = eSettings;
	}

	/**
	 * Creates ContentItems from a set of operators
	 * 
	 * @param sOperators
	 * @return
	 */
	public Vector buildItems(Vector sOperators) {
		// The fields must be set before processOperators, because the add methods read them. Each
		// call starts a new result list, and the list that is returned is the one the items hold.
		sourceItems = sOperators;
		resultItems = new Vector();
		processOperators(sourceItems);
		return resultItems;
	}

	/**
	 * Creates a content item for a drawing operator and adds it to the result
	 * items
	 */
	protected void addContentItem(Operator op) {
		// The order of the instanceof tests decides which item type a subclass gets. An operator
		// that matches no branch adds nothing.
		if (op instanceof PathPaint)
			resultItems.add(new PathItem((PathPaint) op, cropBox, context, sourceItems, resultItems, settings));
		else if (op instanceof ShadingOperator)
			resultItems
					.add(new ShadingItem((ShadingOperator) op, cropBox, context, sourceItems, resultItems, settings));
		else if (op instanceof ShowText)
			resultItems.add(new TextItem((ShowText) op, cropBox, context, sourceItems, resultItems, settings));
		else if (op instanceof ShapeOperator) {
			// When addFormItemCheck returns true, no ShapeItem is added for this shape.
			if (!addFormItemCheck((ShapeOperator) op))
				resultItems.add(new ShapeItem((ShapeOperator) op, cropBox, context, sourceItems, resultItems, settings));
		} else if (op instanceof TextOperator) {
			resultItems.add(new TextItem((TextOperator) op, cropBox, context, sourceItems, resultItems, settings));
		} else if (op instanceof ShowTextArray) {
			resultItems.add(new TextItem((ShowTextArray) op, cropBox, context, sourceItems, resultItems, settings));
		} else if (op instanceof SpecialOperator) {
			resultItems.add(new SpecialItem((SpecialOperator) op, cropBox, context, sourceItems, resultItems, settings));
		}
	}

	/**
	 * Creates a form item for an XObject operator and adds it to the result
	 * items
	 */
	protected void addFormItem(XObjectOperator xo) {
		// The context's resources are cast to FormResources, so this path expects a context whose
		// resources are of that type.
		resultItems
				.add(new FormItem(xo, cropBox, context, sourceItems, resultItems, ((FormResources) context.getResources()), settings));
	}
}
