/*
 * Records a set of annotation property changes, keyed by the KEY_ strings, and applies them as a
 * reversible swap. For each key in the map, the stored value is set on the annotation and the
 * annotation's current value goes back into the map. Because of this, redo and undo both run the
 * same applyProperties and simply alternate between the two states. After each swap,
 * revalidateAnnotation revalidates the annotation and, for a replace-text markup, its caret
 * parent, which mirrors its color, creator, subject and opacity. The modified date is kept outside
 * the map in savedModifiedDate, so each step puts back the date from before the previous step.
 * Keys that don't fit the annotation's type are left in the map untouched.
 */
package com.solvalio.pdfNotes.edit;

import com.solvalio.debug.DebugLog;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.ui.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.ui.WidgetComponent;
import com.solvalio.pdf.annotations.widgets.Annotation2;
import com.solvalio.pdf.annotations.widgets.BorderedAnnotation;
import com.solvalio.pdf.annotations.widgets.PushButtonWidget;
import com.solvalio.pdf.annotations.widgets.CaretAnnotation;
import com.solvalio.pdf.annotations.widgets.FillableWidget;
import com.solvalio.pdf.annotations.widgets.FormWidget;
import com.solvalio.pdf.annotations.widgets.IconAnnotation;
import com.solvalio.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.pdf.annotations.widgets.PopupAnnotation;
import com.solvalio.pdf.annotations.widgets.ShapedWidget;
import com.solvalio.pdf.annotations.widgets.StrokedAnnotation;
import com.solvalio.pdf.annotations.widgets.ToggleWidget;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdf.util.ViewerUtils;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.actions.TriggerActions;
import com.solvalio.pdfViewer.font.FontMetricsInfo;
import com.solvalio.pdfViewer.pages.PageResolver;
import com.solvalio.pdfViewer.undo.AbstractEdit;
import com.solvalio.pdfViewer.edit.DocumentEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * When ever you change the propertys of a annotation this class can handle it with undo and redo 
 */
public class AnnotationPropertyChange extends AbstractEdit implements DocumentEdit {

	/** A property name for Width - Integer or Float */
	public static final String KEY_WIDTH = "Width"; //$NON-NLS-1$
	/** A property name for OuterColor - Color */
	public static final String KEY_OUTER_COLOR = "OuterColor"; //$NON-NLS-1$
	/** A property name for InnerColor - Color */
	public static final String KEY_INNER_COLOR = "InnerColor"; //$NON-NLS-1$
	/** A property name for Contens - String */
	public static final String KEY_CONTENTS = "Contens"; //$NON-NLS-1$
	/** A property name for IconName - String */
	public static final String KEY_ICON_NAME = "IconName"; //$NON-NLS-1$
	/** A property name for InitialOpen - Boolean */
	public static final String KEY_INITIAL_OPEN = "InitialOpen"; //$NON-NLS-1$
	/** A property name for Creator - String */
	public static final String KEY_CREATOR = "Creator"; //$NON-NLS-1$
	/** A property name for Subject - String */
	public static final String KEY_SUBJECT = "Subject"; //$NON-NLS-1$
	/** A property name for Transparency - Float */
	public static final String KEY_TRANSPARENCY = "Transparency"; //$NON-NLS-1$
	/** A property name for Font - Font */
	public static final String KEY_FONT = "Font"; //$NON-NLS-1$
	/** A property name for TextColor - Color */
	public static final String KEY_TEXT_COLOR = "TextColor"; //$NON-NLS-1$
	/** A property name for AlignHoriz - Integer */
	public static final String KEY_ALIGN_HORIZ = "AlignHoriz"; //$NON-NLS-1$
	/** A property name for AlignVert - Integer */
	public static final String KEY_ALIGN_VERT = "AlignVert"; //$NON-NLS-1$
	/** A property name for LineStart - Integer */
	public static final String KEY_LINE_START = "LineStart"; //$NON-NLS-1$
	/** A property name for LineEnd - Integer */
	public static final String KEY_LINE_END = "LineEnd"; //$NON-NLS-1$
	/** A property name for Subtype - String */
	public static final String KEY_SUBTYPE = "Subtype"; //$NON-NLS-1$

	/** A property name for Actions - List */
	public static final String KEY_ACTIONS = "Actions"; //$NON-NLS-1$
	/** A property name for MouseDownActions */
	public static final String KEY_MOUSE_DOWN_ACTIONS = "MouseDownActions"; //$NON-NLS-1$
	/** A property name for MouseEnterActions */
	public static final String KEY_MOUSE_ENTER_ACTIONS = "MouseEnterActions"; //$NON-NLS-1$
	/** A property name for MouseExitActions */
	public static final String KEY_MOUSE_EXIT_ACTIONS = "MouseExitActions"; //$NON-NLS-1$
	/** A property name for BlurActions */
	public static final String KEY_BLUR_ACTIONS = "BlurActions"; //$NON-NLS-1$
	/** A property name for FocusActions */
	public static final String KEY_FOCUS_ACTIONS = "FocusActions"; //$NON-NLS-1$

	/** A property name for FillColor - Color */
	public static final String KEY_FILL_COLOR = "FillColor"; //$NON-NLS-1$

	/** A property name for WidgetOrientation - Integer */
	public static final String KEY_WIDGET_ORIENTATION = "WidgetOrientation"; //$NON-NLS-1$
	/** A property name for BorderStyle - String */
	public static final String KEY_BORDER_STYLE = "BorderStyle"; //$NON-NLS-1$
	/** A property name for Printable - Boolean */
	public static final String KEY_PRINTABLE = "Printable"; //$NON-NLS-1$
	/** A property name for Hidden - Boolean */
	public static final String KEY_HIDDEN = "Hidden"; //$NON-NLS-1$
	/** A property name for NoView - Boolean */
	public static final String KEY_NO_VIEW = "NoView"; //$NON-NLS-1$
	/** A property name for Caption - String */
	public static final String KEY_CAPTION = "Caption"; //$NON-NLS-1$
	/** A property name for ExportValue - String */
	public static final String KEY_EXPORT_VALUE = "ExportValue"; //$NON-NLS-1$
	/** A property name for ButtonLayout - Integer */
	public static final String KEY_BUTTON_LAYOUT = "ButtonLayout"; //$NON-NLS-1$
	/** A property name for Highlight - Integer */
	public static final String KEY_HIGHLIGHT = "Highlight"; //$NON-NLS-1$

	/** A property name for AlternateCaption - String */
	public static final String KEY_ALTERNATE_CAPTION = "AlternateCaption"; //$NON-NLS-1$
	/** A property name for RolloverCaption - String */
	public static final String KEY_ROLLOVER_CAPTION = "RolloverCaption"; //$NON-NLS-1$
	/** A property name for Image - BufferedImage */
	public static final String KEY_IMAGE = "Image"; //$NON-NLS-1$
	/** A property name for AlternateImage - BufferedImage */
	public static final String KEY_ALTERNATE_IMAGE = "AlternateImage"; //$NON-NLS-1$
	/** A property name for RolloverImage - BufferedImage */
	public static final String KEY_ROLLOVER_IMAGE = "RolloverImage"; //$NON-NLS-1$
	/** A property name for Locked - Boolean */
	public static final String KEY_LOCKED = "Locked"; //$NON-NLS-1$
	/** A property name for BorderShape - Integer */
	public static final String KEY_BORDER_SHAPE = "BorderShape"; //$NON-NLS-1$

	/** The annotation that we want to change the propertys of */
	protected Annotation2 annotation = null;
	/** The viewer the page is currently in */
	protected PDFViewerBean viewer = null;
	/** The index of the page */
	protected int pageIndex = 0;
	/** Do we need to refresh the view */
	protected boolean refreshView = false;
	/** A hash of all the properties we have changed or might change*/
	protected HashMap properties = null;
	/** Holds the modified date captured by the previous call */
	protected Date savedModifiedDate = null;
	/** Set when one of the appearance related properties has been applied */
	protected boolean changed = false;

	/**
	 * Create a new change to an annotation
	 * @param annot - The annotation we will be changing
	 * @param viewer - The viewer holding the page
	 * @param pageIndex - The index of the page containing the annot
	 * @param refreshView - do we want to refresh the view
	 * @param properties - A HashMap of {@link String} property names to the 
	 * 				values to change them to.  The property names can be any 
	 * 				of the KEY_* Strings in this class.  The property values
	 * 				are descriped with each property name.  To remove an action
	 * 				specify null for its value.
	 */
	public AnnotationPropertyChange(Annotation2 annot, PDFViewerBean viewer, int pageIndex, boolean refreshView, HashMap properties) {
		// The same annotation object is changed on every redo and undo; nothing here copies it or
		// looks it up again.
		this.annotation = annot;
		this.viewer = viewer;
		// pageIndex is only used in the document change event fired at the end of applyProperties
		// when refreshView is true.
		this.pageIndex = pageIndex;
		// When false, applyProperties neither tells the WidgetComponent to update nor fires a
		// document change on the viewer.
		this.refreshView = refreshView;
		// The map is kept by reference, not copied, and applyProperties rewrites its values in
		// place. After each call it holds the values that were just replaced, so a caller must not
		// reuse it or read it as the list of new values. Keys are only ever put, never removed, so
		// the same keys are handled on every call.
		this.properties = properties;
	}

	/**
	 * Dates are kept out of the property swap. dt is the date before this call, and after the swap
	 * the date saved by the previous undo is put back. Example: the annotation starts at D0, and
	 * redo saves D0. Undo finds D1 on the annotation, restores D0 and saves D1. The next redo
	 * restores D1 and saves D0 again. On the very first redo nothing is saved yet, so the
	 * annotation keeps whatever date applying and revalidating leave.
	 */
	public void redo() {
		//store our current date 
		Date dt = annotation.getModifiedDate();
		//swap in the stored properties
		applyProperties();
		//revalidate the annotation so the changes take hold
		revalidateAnnotation();
		//do we have a date captured by a previous call?
		if (savedModifiedDate != null) {
			//yes so apply it
			annotation.setModifiedDate(savedModifiedDate);
		}
		//save the date for the next call
		savedModifiedDate = dt;
	}

	public void apply() {
		redo();
	}

	/**
	 * Unlike redo, the saved date is set with no null check. If redo has never run on this edit,
	 * the date set here is null.
	 */
	public void undo() {
		//store our current date
		Date dt = annotation.getModifiedDate();
		//swap in the stored properties
		applyProperties();
		//revalidate so the changes take hold
		revalidateAnnotation();
		//put back the date captured by the previous call
		annotation.setModifiedDate(savedModifiedDate);
		//save the date for the next call
		savedModifiedDate = dt;
	}

	/**
	 * The argument inside the ChangeAnnotation message is the ReplaceText resource for
	 * replace-text markups, and the annotation's display name for everything else.
	 */
	public String getPresentationName() {
		//check for replacing text
		if (annotation.isReplaceText()) {
			return MessageFormat.format(Resources.messages.getString("ChangeAnnotation"), Messages.messages.getString("ReplaceText")); //$NON-NLS-1$ //$NON-NLS-2$ 
		}

		return MessageFormat.format(Resources.messages.getString("ChangeAnnotation"), annotation.getDisplayName()); //$NON-NLS-1$
	}

	/**
	 * Apply the properties, storing the current values in the hash for the next call
	 */
	protected void applyProperties() {
		//Sets the locked state of the annot
		if (properties.containsKey(KEY_LOCKED)) {
			annotation.setLocked(PdfUtil.toBoolean(properties.put(KEY_LOCKED, new Boolean(annotation.isLocked())), false));
		}
		//Sets the width of the border
		if (properties.containsKey(KEY_WIDTH)) {
			//Caret is a special case, we adjust the width not the borderwidth.
			if (annotation instanceof CaretAnnotation) {
				((CaretAnnotation)annotation).setWidth(PdfUtil.toInt(properties.put(KEY_WIDTH, new Integer(((CaretAnnotation)annotation).getWidth()))));
			}
			//Widgets and bordered annotations use the border width
			else if (annotation instanceof Widget || annotation instanceof BorderedAnnotation || annotation instanceof FormWidget) {
				// Widget, BorderedAnnotation and FormWidget all take the border width, and the
				// current width goes back into the map as a Double. Example: the map holds 3 and
				// the border is 1.0. The border becomes 3.0 and the map now holds 1.0 for the next
				// call. A caret is checked first, so it swaps its own integer width instead.
				annotation.setBorderWidth(PdfUtil.toDouble(properties.put(KEY_WIDTH, new Double(annotation.getBorderWidth()))));
			}
			//Set the width on the stroke
			else if (annotation instanceof StrokedAnnotation) {
				//Figure out the Stroke we currently have:
				BasicStroke oldStroke = ((StrokedAnnotation)annotation).getStroke();
				//substitute the new width for the old width and create a new stroke

				BasicStroke stroke = new BasicStroke(PdfUtil.toFloat(properties.put(KEY_WIDTH, new Float(oldStroke.getLineWidth()))), 
						oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), 
						oldStroke.getDashArray(), oldStroke.getDashPhase());

				//set the new stroke on the annotation
				((StrokedAnnotation)annotation).setStroke(stroke);
			}
			// For a stroked annotation, a new BasicStroke is built that copies cap, join, miter
			// limit, dash array and phase from the old one, so only the width differs. changed is
			// set whenever the key is present, even if the annotation matched none of the
			// branches; nothing in this class clears it.
			changed = true;
		}
		//Sets the color of teh outer Border
		if (properties.containsKey(KEY_OUTER_COLOR)) {
			//Widgets and FormWidgets are a special case, they use the border color
			if (annotation instanceof Widget || annotation instanceof FormWidget || annotation instanceof FreeText) {
				//use the border color on the outside
				annotation.setBorderColor((Color)properties.put(KEY_OUTER_COLOR, annotation.getBorderColor()));
			}
			//Set the outer color on the annotation itself
			else {
				//get the color from the properties HashMap and save the other
				Color saveColor = (Color)properties.put(KEY_OUTER_COLOR, annotation.getColor());
				//Set the color that we found from the HashMap
				annotation.setColor(saveColor);

				//set the color on the linked caret annotation too
				if (annotation.isReplaceText() && annotation.getParentAnnotation() instanceof CaretAnnotation) {
					// A replace-text markup whose parent is a caret gives the caret the same
					// color. Because saveColor is the value being applied, undo brings the caret
					// back together with the markup. Widget and FormWidget skip this and swap the
					// border color instead.
					annotation.getParentAnnotation().setColor(saveColor);
				}
			}
			changed = true;
		}
		//Sets the color of the inner fill
		if (properties.containsKey(KEY_INNER_COLOR)) {
			//Widgets are a special case handle them
			if (annotation instanceof Widget || annotation instanceof FreeText) {
				//use regular color on the inside
				annotation.setColor((Color)properties.put(KEY_INNER_COLOR, annotation.getColor()));
			}
			//Set the internal color on the shape
			else if (annotation instanceof StrokedAnnotation) {
				// Branch order decides which color is used. A Widget takes its main color even if
				// it is also a StrokedAnnotation. Otherwise a stroked annotation takes its
				// internal color, and a FormWidget that is neither takes its background.
				annotation.setInternalColor((Color)properties.put(KEY_INNER_COLOR, annotation.getInternalColor()));
			}
			//form widgets use their background
			else if (annotation instanceof FormWidget) {
				//set the background
				Color background = (Color)properties.put(KEY_INNER_COLOR, ((FormWidget)annotation).getBackground());
				//Change value in the annotation
				((FormWidget)annotation).setBackground(background);
			}
			// For any other type the inner color stays in the map unused, but changed is still
			// set.
			changed = true;
		}
		//Sets the fill color of the widget
		if (properties.containsKey(KEY_FILL_COLOR)) {
			//make sure it is the right type of widget
			if (annotation instanceof FillableWidget) {
				//set the color
				((FillableWidget)annotation).setFillColor((Color)properties.put(KEY_FILL_COLOR, ((FillableWidget)annotation).getFillColor()));
			}
		}
		//Sets the border style
		if (properties.containsKey(KEY_BORDER_STYLE)) {
			// The current style is stored back as a Character. When applying, only the first
			// character of the stored value's string form is used, so a String or a Character both
			// work.
			annotation.setBorderStyle(PdfUtil.asString(properties.put(KEY_BORDER_STYLE, new Character(annotation.getBorderStyle()))).charAt(0));
			changed = true;
		}
		//Sets the orientation (rotation) of the widget
		if (properties.containsKey(KEY_WIDGET_ORIENTATION) && annotation instanceof FormWidget) {
			((FormWidget)annotation).setRotation(PdfUtil.toInt(properties.put(KEY_WIDGET_ORIENTATION, new Integer(((FormWidget)annotation).getRotation()))));
			// Rotation is swapped only for a FormWidget. For other annotations the key is ignored
			// and changed is not set.
			changed = true;
		}
		//Sets the contents of the annotation
		if (properties.containsKey(KEY_CONTENTS) && annotation instanceof ContentAnnotation) {
			((ContentAnnotation)annotation).setContents(PdfUtil.asString(properties.put(KEY_CONTENTS, annotation.getContents())));
		}
		//Set the name of the icon for text annots
		if (properties.containsKey(KEY_ICON_NAME) && annotation instanceof IconAnnotation) {
			((IconAnnotation)annotation).setIconName(PdfUtil.asString(properties.put(KEY_ICON_NAME, ((IconAnnotation)annotation).getIconName())));
		}
		//Set the initial open state of the annot
		if (properties.containsKey(KEY_INITIAL_OPEN) && annotation instanceof PopupAnnotation) {
			((PopupAnnotation)annotation).setInitialOpen(PdfUtil.toBoolean(properties.put(KEY_INITIAL_OPEN, new Boolean(((PopupAnnotation)annotation).isInitialOpen())), false));
		}
		//Set the printable flag of the annot
		if (properties.containsKey(KEY_PRINTABLE)) {
			// Printable passes true as the fallback argument to toBoolean, while locked, initial
			// open, hidden and no view pass false.
			annotation.setPrintable(PdfUtil.toBoolean(properties.put(KEY_PRINTABLE, new Boolean(annotation.isPrintable())), true));
		}
		//set the hidden property flag
		if (properties.containsKey(KEY_HIDDEN)) {
			// After the hidden flag is swapped, the component's visibility and the manager's
			// hidden list are brought in line with the new value.
			annotation.setHidden(PdfUtil.toBoolean(properties.put(KEY_HIDDEN, new Boolean(annotation.isHidden())), false));

			// When the viewer shows hidden annotations, the component is made visible whatever the
			// new flag is. In that mode a change only affects the flag and the list below.
			if (ViewerUtils.showsHiddenAnnotations(viewer)) {
				annotation.getComponent().setVisible(true);
			}

			//Check to see if we have a no view annotation manager
			if (viewer.getAnnotationManager() instanceof AnnotationSelectionManager) {
				// The AnnotationSelectionManager keeps a list of hidden components. The component is
				// added only if absent and removed only if present, so repeated undo and redo
				// never add it twice.
				AnnotationSelectionManager manager = (AnnotationSelectionManager)viewer.getAnnotationManager();
				//is it hidden and we havent remembered it yet
				if (annotation.isHidden() && !manager.getHiddenComponents().contains(annotation.getComponent())) {
					//yes so drop it in the list
					manager.getHiddenComponents().add(annotation.getComponent());
				} else if (!annotation.isHidden() && manager.getHiddenComponents().contains(annotation.getComponent())) {
					//no so its not hidden and we have remembered it so remove it
					manager.getHiddenComponents().remove(annotation.getComponent());
				}
			}
		}
		//set the no view property
		if (properties.containsKey(KEY_NO_VIEW)) {
			annotation.setNoView(PdfUtil.toBoolean(properties.put(KEY_NO_VIEW, new Boolean(annotation.isNoView())), false));

			// Same visibility rule as for the hidden flag above.
			if (ViewerUtils.showsHiddenAnnotations(viewer)) {
				annotation.getComponent().setVisible(true);
			}

			//Check to see if we have a no view annotation manager
			if (viewer.getAnnotationManager() instanceof AnnotationSelectionManager) {
				// No view uses the same list as hidden. The component is added or removed based on
				// the no view value alone, whatever the hidden flag says.
				AnnotationSelectionManager manager = (AnnotationSelectionManager)viewer.getAnnotationManager();
				//is it hidden and we havent remembered it yet
				if (annotation.isNoView() && !manager.getHiddenComponents().contains(annotation.getComponent())) {
					//yes so drop it in the list
					manager.getHiddenComponents().add(annotation.getComponent());
				} else if (!annotation.isNoView() && manager.getHiddenComponents().contains(annotation.getComponent())) {
					//no so its not hidden and we have remembered it so remove it
					manager.getHiddenComponents().remove(annotation.getComponent());
				}
			}
		}
		//set the creator of teh annotation
		if (properties.containsKey(KEY_CREATOR)) {
			//Get the old creator and put the new one in the hashmap
			String val = PdfUtil.asString(properties.put(KEY_CREATOR, annotation.getCreator()));
			//Set the new value on the annot
			annotation.setCreator(val);

			//set the creator on the linked caret annotation too
			if (annotation.isReplaceText() && annotation.getParentAnnotation() instanceof CaretAnnotation) {
				// A caret parent of a replace-text markup gets the same creator, in the same way
				// as the outer color.
				annotation.getParentAnnotation().setCreator(val);
			}
		}
		//Set the subject of the annot
		if (properties.containsKey(KEY_SUBJECT)) {
			//get the original subject and transfer out or in the new subject
			String val = PdfUtil.asString(properties.put(KEY_SUBJECT, annotation.getSubject()));
			//set the new one
			annotation.setSubject(val);

			//set the subject on the linked caret annotation too
			if (annotation.isReplaceText() && annotation.getParentAnnotation() instanceof CaretAnnotation) {
				// The subject is mirrored to the caret parent in the same way.
				annotation.getParentAnnotation().setSubject(val);
			}
		}
		//set the opacity of the annot
		if (properties.containsKey(KEY_TRANSPARENCY)) {
			//old value now in the hash with the new val to set now in the hash
			float val = PdfUtil.toFloat(properties.put(KEY_TRANSPARENCY, new Float(annotation.getOpacity())));
			//set the new opacity on the annotation
			annotation.setOpacity(val);

			//set the opacity on the linked caret annotation too
			if (annotation.isReplaceText() && annotation.getParentAnnotation() instanceof CaretAnnotation) {
				// Opacity is swapped as a Float and also copied to the caret parent of a
				// replace-text markup.
				annotation.getParentAnnotation().setOpacity(val);
			}
		}
		//set the font of the annot
		if (properties.containsKey(KEY_FONT)) {
			//widgets are a special case
			if (annotation instanceof FormWidget) {
				//form widgets take the text style from their default appearance
				((FormWidget)annotation).applyTextStyle((FontMetricsInfo)properties.put(KEY_FONT, 
						((FormWidget)annotation).getDefaultAppearance().getFontMetricsInfo()));
			} else {
				//not a widget so handle the font normally to get the new font
				//out and set the old font in
				annotation.setFont((Font)properties.put(KEY_FONT, annotation.getFont()));
				//drop the appearance stream of the annot
				annotation.getDictionary().remove("AP"); //$NON-NLS-1$
			}
			// A FormWidget swaps the FontMetricsInfo from its default appearance through
			// applyTextStyle, so its map value must be a FontMetricsInfo, not a Font. Other
			// annotations swap a Font and have their AP entry removed, dropping the appearance
			// stream drawn with the previous font.
			changed = true;
		}
		//Sets the text color
		if (properties.containsKey(KEY_TEXT_COLOR)) {
			// Text color is swapped with no type check, for every annotation.
			annotation.setTextColor((Color)properties.put(KEY_TEXT_COLOR, annotation.getTextColor()));
			changed = true;
		}
		//sets the horizontal alignment of the annotation text
		if (properties.containsKey(KEY_ALIGN_HORIZ)) {
			//set the old on out and put the new int it
			annotation.setAlignHorizontal(PdfUtil.toInt(properties.put(KEY_ALIGN_HORIZ, new Integer(annotation.getAlignHorizontal()))));
			// Horizontal alignment sets changed. Vertical alignment, line start and end styles,
			// subtype and the action keys below do not.
			changed = true;
		}
		//sets the vertical alignment of the annotation text
		if (properties.containsKey(KEY_ALIGN_VERT)) {
			//set the old on out and put the new int it
			annotation.setAlignVertical(PdfUtil.toInt(properties.put(KEY_ALIGN_VERT, new Integer(annotation.getAlignVertical()))));
		}
		//sets the the start style of the lines
		if (properties.containsKey(KEY_LINE_START)) {
			//set the old on out and put the new int it
			annotation.applyLineStartStyle(PdfUtil.toInt(properties.put(KEY_LINE_START, new Integer(annotation.getLineStartStyle()))));
		}
		//sets the line end style of a annot
		if (properties.containsKey(KEY_LINE_END)) {
			//set the old on out and put the new int it
			annotation.applyLineEndStyle(PdfUtil.toInt(properties.put(KEY_LINE_END, new Integer(annotation.getLineEndStyle()))));
		}
		//set the subtype of the annotation
		if (properties.containsKey(KEY_SUBTYPE)) {
			//set the subtype old on out and put the old subtype on
			annotation.setSubtype(PdfUtil.asString(properties.put(KEY_SUBTYPE, annotation.getSubtype())));
		}
		//set the actions of the annotation
		if (properties.containsKey(KEY_ACTIONS)) {
			//swap the current actions with the stored ones
			annotation.setActions((List)properties.put(KEY_ACTIONS, annotation.getActions()));
		}
		//set the actions on mouse down
		if (properties.containsKey(KEY_MOUSE_DOWN_ACTIONS)) {
			//Check to see if we want to remove them
			if (properties.get(KEY_MOUSE_DOWN_ACTIONS) == null) {
				// A null value means remove. The mouse down actions taken out of the trigger map
				// are stored under the key, so the next call sees a non-null value and takes the
				// swap branch, which puts them back. What is current at that point is stored in
				// turn, so calls alternate between removing and restoring.
				properties.put(KEY_MOUSE_DOWN_ACTIONS, annotation.getTriggerActions().remove(TriggerActions.MOUSE_DOWN));
			} 
			//no so we are getting and setting teh actions instead
			else {
				//swap the current actions with the stored ones
				annotation.getTriggerActions().put(TriggerActions.MOUSE_DOWN, 
						(Vector) properties.put(KEY_MOUSE_DOWN_ACTIONS, annotation.getTriggerActions().getMouseDownActions()));
			}
		}
		//set the actions on mouse enter
		if (properties.containsKey(KEY_MOUSE_ENTER_ACTIONS)) {
			//Check to see if we want to remove them
			if (properties.get(KEY_MOUSE_ENTER_ACTIONS) == null) {
				// Same remove-or-swap toggle as mouse down, for the mouse entered trigger.
				properties.put(KEY_MOUSE_ENTER_ACTIONS, annotation.getTriggerActions().remove(TriggerActions.MOUSE_ENTERED));
			} 
			//no so we are getting and setting the actions instead
			else {
				//swap the current actions with the stored ones
				annotation.getTriggerActions().put(TriggerActions.MOUSE_ENTERED, 
						(Vector) properties.put(KEY_MOUSE_ENTER_ACTIONS, annotation.getTriggerActions().getMouseEnteredActions()));
			}
		}
		//set the actions on mouse exit
		if (properties.containsKey(KEY_MOUSE_EXIT_ACTIONS)) {
			//Check to see if we want to remove them
			if (properties.get(KEY_MOUSE_EXIT_ACTIONS) == null) {
				// Same toggle for the mouse exited trigger.
				properties.put(KEY_MOUSE_EXIT_ACTIONS, annotation.getTriggerActions().remove(TriggerActions.MOUSE_EXITED));
			} 
			//no so we are getting and setting the actions instead
			else {
				//swap the current actions with the stored ones
				annotation.getTriggerActions().put(TriggerActions.MOUSE_EXITED, 
						(Vector) properties.put(KEY_MOUSE_EXIT_ACTIONS, annotation.getTriggerActions().getMouseExitedActions()));
			}
		}
		//set the actions on blur
		if (properties.containsKey(KEY_BLUR_ACTIONS)) {
			//Check to see if we want to remove them
			if (properties.get(KEY_BLUR_ACTIONS) == null) {
				// Same toggle for the blur trigger.
				properties.put(KEY_BLUR_ACTIONS, annotation.getTriggerActions().remove(TriggerActions.BLUR));
			} 
			//no so we are getting and setting the actions instead
			else {
				//swap the current actions with the stored ones
				annotation.getTriggerActions().put(TriggerActions.BLUR, 
						(Vector) properties.put(KEY_BLUR_ACTIONS, annotation.getTriggerActions().getBlurActions()));
			}
		}
		//set the actions on focus
		if (properties.containsKey(KEY_FOCUS_ACTIONS)) {
			//Check to see if we want to remove them
			if (properties.get(KEY_FOCUS_ACTIONS) == null) {
				// Same toggle for the focus trigger.
				properties.put(KEY_FOCUS_ACTIONS, annotation.getTriggerActions().remove(TriggerActions.FOCUS));
			} 
			//no so we are getting and setting the actions instead
			else {
				// The stored focus actions go into the trigger map, and the ones that were there
				// go into the properties map for the next call.
				annotation.getTriggerActions().put(TriggerActions.FOCUS, 
						(Vector) properties.put(KEY_FOCUS_ACTIONS, annotation.getTriggerActions().getFocusActions()));
			}
		}
		//if any actions changed we need to update all of our knowledge about the actions
		if (properties.containsKey(KEY_ACTIONS) || properties.containsKey(KEY_MOUSE_DOWN_ACTIONS) || properties.containsKey(KEY_MOUSE_ENTER_ACTIONS) || 
				properties.containsKey(KEY_MOUSE_EXIT_ACTIONS) || properties.containsKey(KEY_BLUR_ACTIONS) || properties.containsKey(KEY_FOCUS_ACTIONS)) {
			//update our knowledge of additional actions
			try {
				// This block runs on every call while any action key is in the map, because keys
				// are never removed. It runs after all the action swaps, so the refresh sees the
				// final set.
				PdfDictionary pageDict = null;
				try {
					// The page is resolved from the annotation's P entry. If that fails, pageDict
					// stays null and refreshActions still runs with null.
					pageDict = PageResolver.resolvePage((PdfDictionary)annotation.getDictionary().get("P")); //$NON-NLS-1$
				} catch (Exception ex) {
					// Errors here are swallowed; the stack trace is printed only when debug
					// logging is enabled.
					if (DebugLog.isEnabled()) {
						ex.printStackTrace();
					}
				}

				// If this throws, the swapped actions stay in place and only the refresh is
				// skipped. updateActionFlags below still runs, because it is outside the try.
				annotation.refreshActions(pageDict);
			} catch (Exception ex) {
				// Handled like the inner catch: swallowed, with a stack trace only under debug
				// logging.
				if (DebugLog.isEnabled()) {
					ex.printStackTrace();
				}
			}

			//check to see if we need to update the flags
			if (annotation instanceof FormWidget) {
				//update the action flags of the widget
				((FormWidget)annotation).updateActionFlags();
			}
		}

		//set the caption for a widget button
		if (properties.containsKey(KEY_CAPTION) && annotation instanceof FormWidget) {
			//set the new caption and put the old caption on the hash
			((FormWidget)annotation).setCaption(PdfUtil.asString(properties.put(KEY_CAPTION, ((FormWidget)annotation).getCaption())));
			// The caption applies to any FormWidget. The alternate and rollover captions below
			// need a PushButtonWidget.
			changed = true;
		}
		//set the alternate caption 
		if (properties.containsKey(KEY_ALTERNATE_CAPTION) && annotation instanceof PushButtonWidget) {
			//set the new caption and put the old caption on the hash
			((PushButtonWidget)annotation).setAlternateCaption(PdfUtil.asString(properties.put(KEY_ALTERNATE_CAPTION, ((PushButtonWidget)annotation).getAlternateCaption())));
			// The alternate caption is swapped only for a PushButtonWidget.
			changed = true;
		}
		//set the rollover caption 
		if (properties.containsKey(KEY_ROLLOVER_CAPTION) && annotation instanceof PushButtonWidget) {
			//set the new caption and put the old caption on the hash
			((PushButtonWidget)annotation).setRolloverCaption(PdfUtil.asString(properties.put(KEY_ROLLOVER_CAPTION, ((PushButtonWidget)annotation).getRolloverCaption())));
			// The rollover caption is swapped the same way.
			changed = true;
		}

		//sets the export value on the widget
		if (properties.containsKey(KEY_EXPORT_VALUE) && annotation instanceof ToggleWidget) {
			//set the new value and put the old value on the hash
			((ToggleWidget)annotation).updateOnValue(PdfUtil.asString(properties.put(KEY_EXPORT_VALUE, ((ToggleWidget)annotation).getOnValue())));
		}

		//sets the highlight mode on a widget
		if (properties.containsKey(KEY_HIGHLIGHT) && annotation instanceof FormWidget) {
			//set the new value and put the old value on the hash
			((FormWidget)annotation).setHighlightMode(PdfUtil.toInt(properties.put(KEY_HIGHLIGHT, 
					new Integer(((FormWidget)annotation).getHighlightMode()))));
			// The export value above changes the toggle's on value without setting changed. The
			// highlight mode does set it.
			changed = true;
		}

		//sets the widget button layout
		if (properties.containsKey(KEY_BUTTON_LAYOUT) && annotation instanceof PushButtonWidget) {
			//set the new value and put the old value on the hash
			((PushButtonWidget)annotation).setLayout(PdfUtil.toInt(properties.put(KEY_BUTTON_LAYOUT, new Integer(((PushButtonWidget)annotation).getLayout()))));
			// The button layout is swapped as an Integer, only for a PushButtonWidget.
			changed = true;
		}

		//sets the normal button image
		if (properties.containsKey(KEY_IMAGE) && annotation instanceof PushButtonWidget) {
			//set the new image and put the old one back
			((PushButtonWidget)annotation).setNormalImage((BufferedImage)properties.put(KEY_IMAGE, ((PushButtonWidget)annotation).getNormalImage()));
			// Images are swapped as BufferedImage references, and a null stored value is passed on
			// as is.
			changed = true;
		}

		//sets the rollover button image
		if (properties.containsKey(KEY_ROLLOVER_IMAGE) && annotation instanceof PushButtonWidget) {
			//set the new image and put the old one back
			((PushButtonWidget)annotation).setRolloverImage((BufferedImage)properties.put(KEY_ROLLOVER_IMAGE, ((PushButtonWidget)annotation).getRolloverImage()));
			// The rollover image is swapped the same way.
			changed = true;
		}

		//sets the alternate button image
		if (properties.containsKey(KEY_ALTERNATE_IMAGE) && annotation instanceof PushButtonWidget) {
			//set the new image and put the old one back
			((PushButtonWidget)annotation).setAlternateImage((BufferedImage)properties.put(KEY_ALTERNATE_IMAGE, ((PushButtonWidget)annotation).getAlternateImage()));
			// The alternate image is swapped the same way.
			changed = true;
		}

		//sets the widget border shape
		if (properties.containsKey(KEY_BORDER_SHAPE) && annotation instanceof ShapedWidget) {
			//set the new value and put the old value on the hash
			((ShapedWidget)annotation).setBorderShape(PdfUtil.toInt(properties.put(KEY_BORDER_SHAPE, new Integer(((ShapedWidget)annotation).getBorderShape()))));
			// This applies only to a ShapedWidget. The refresh that follows runs once per call,
			// after every key has been applied.
			changed = true;
		}

		//See if we want to refresh the view
		if (refreshView) {
			//get the component of the annotation
			JComponent comp = annotation.getComponent();
			//is it a widget component
			if (comp instanceof WidgetComponent) {
				//Refresh the annotation
				((WidgetComponent)comp).annotUpdated();
			}

			//Fire a change notification
			viewer.documentChanged(new DocumentEvent(null, 12, pageIndex, annotation));
		}
	}

	/** 
	 * If a property chanage occured we need to revalidate the annotation to make the changes take hold
	 */
	protected void revalidateAnnotation() {
		//revalidate the change
		annotation.revalidate();

		//revalidate the linked caret annotation too
		if (annotation.isReplaceText() && annotation.getParentAnnotation() instanceof CaretAnnotation) {
			// Keeps the linked caret in step with the color, creator, subject and opacity mirrored
			// to it in applyProperties.
			annotation.getParentAnnotation().revalidate();
		}
	}
}
