/*
 * Implements a note-icon annotation with contents, an open flag, an icon name, a state and a state
 * model, each kept in a field and mirrored into the dictionary. The size is fixed by iconBox:
 * setRectangle keeps the origin and uses the icon's size plus 2 on each axis. updateAppearance
 * loads the fields from a dictionary without writing anything back. Unlike ContentAnnotation,
 * setContents here skips parent forwarding, the equality check and the change event.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.common.AnnotationType;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Text;
import com.solvalio.pdf.annotations.ui.AnnotationIconSize;
import com.solvalio.pdf.annotations.ui.NoteWidget;
import com.solvalio.pdf.images.AppearanceContext;
import com.solvalio.pdf.images.ElementContext;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEncoding;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.RenderContext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Text annotation, drawn as a note icon.
 */
@SuppressWarnings("serial")
public class TextAnnotation extends ContentAnnotation implements Text {

	/**
	 * Whether the annotation is initially open.
	 */
	private boolean initialOpen;

	/**
	 * Icon name for the displayed image.
	 */
	private String iconName;

	private String stateModel;

	private String state;

	private AnnotationIconSize iconBox;

	/**
	 * Static and returned as-is by getIntents, so every text annotation shares this one vector.
	 */
	private static final Vector intents;
	
	static
	{
		intents = new Vector();
		intents.add(AnnotationIcons.ICON_FIRST);
		intents.add(AnnotationIcons.ICON_SECOND);
	}
	
	/**
	 * @param initRotation
	 * @param context
	 */
	public TextAnnotation(double initRotation, ElementContext context) {
		super(initRotation, context);
		iconName = "Note"; //$NON-NLS-1$
		setColor(Color.yellow);
		setNoZoom(true);
		setNoRotate(true);
		// iconBox must be assigned before the next line, because setRectangle reads its width and
		// height.
		iconBox = AnnotationIconSize.DEFAULT;
		// Re-applies the current rectangle, so its size becomes the icon size plus 2 while the
		// origin stays.
		setRectangle(rectangle);
	}

	/**
	 * Construct a text annotation
	 * 
	 * @param contents
	 * @param open
	 * @param name
	 * @param context
	 */
	public TextAnnotation(String contents, boolean open, String name, ElementContext context) {
		super(0, context);
		iconName = "Note"; //$NON-NLS-1$
		setContents(contents);
		setInitialOpen(open);
		// A null name replaces the Note default set above and removes Name from the dictionary.
		setIconName(name);
		setColor(Color.yellow);

		setNoZoom(true);
		setNoRotate(true);
		iconBox = AnnotationIconSize.DEFAULT;
		setRectangle(rectangle);
	}

	@Override
	public Annotation2 duplicate() {
		// Contents are null here; copyProperties then carries over the shared properties and,
		// through the override below, the open flag.
		TextAnnotation ia = new TextAnnotation(null, false, "Note", context); //$NON-NLS-1$
		copyProperties(ia);
		return ia;
	}

	@Override
	public Annotation2 copy() {
		TextAnnotation ia = (TextAnnotation) super.copy();
		// The copy's dictionary is built now, as setState and setStateModel write into it.
		ia.getDictionary();
		// Copies the local field, not getContents, so a parent's contents are not used.
		ia.setContents(contents);
		ia.setIconName(iconName);
		ia.setInitialOpen(initialOpen);
		ia.setState(state);
		ia.setStateModel(stateModel);
		ia.setIconName(iconName);
		// A clone is passed so the copy and the original do not share one rectangle object.
		ia.setRectangle((Rectangle2D) rectangle.clone());
		return ia;
	}

	@Override
	public void copyProperties(Annotation2 ann) {
		// Assumes ann is a TextAnnotation; any other type fails on the cast.
		super.copyProperties(ann);
		((TextAnnotation) ann).setInitialOpen(isInitialOpen());
	}

	@Override
	public String getSubtype() {
		return "Text"; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public boolean isInitialOpen() {
		return initialOpen;
	}

	@Override
	public void setInitialOpen(boolean open) {
		// The field is updated even when there is no dictionary to mirror into.
		initialOpen = open;
		if (dictionary != null)
			dictionary.put("Open", new PdfBoolean(open)); //$NON-NLS-1$
	}

	public JComponent createComponent(Point2D p, IPDFActionHandler actionHandler) {
		return new NoteWidget(this, p, actionHandler);
	}

	@Override
	public void setRectangle(Rectangle2D rectangle2) {
		// For example, an icon 20 by 18 gives a 22 by 20 rectangle whatever size rectangle2 had.
		super.setBounds(rectangle2.getMinX(), rectangle2.getMinY(), iconBox.getWidth() + 2, iconBox.getHeight() + 2);
	}

	@Override
	public void paint(Graphics g) {
		if (getAppearance() != null) {
			paintAppearance((Graphics2D) g);
		} else {
			Graphics2D g2 = (Graphics2D) g;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
			// The fallback icon is always drawn in black at the origin, scaled by the current
			// scale.
			iconBox.drawShape(g, 0, 0, scale, Color.black, false);
		}
	}

	@Override
	public boolean isPrintable() {
		// Always false, whatever the dictionary holds.
		return false;
	}

	@Override
	public void revalidate() {
	}

	@Override
	protected void updateAppearance(PdfDictionary dict, AppearanceContext ap, RenderContext op, double scale)
			throws PDFException {
		String desc = null;
		if (dict.get("Contents") != null) { //$NON-NLS-1$
			desc = dict.get("Contents").getText(); //$NON-NLS-1$
		}
		// Fields are assigned directly, so the dictionary that was just read is not written back.
		this.contents = desc;

		initialOpen = PdfUtil.getBoolean(dict.get("Open"), false); //$NON-NLS-1$

		// Without a Name entry, the icon name falls back to Note.
		String n = "Note"; //$NON-NLS-1$
		if (dict.get("Name") != null) { //$NON-NLS-1$
			n = dict.get("Name").getText(); //$NON-NLS-1$
		}
		iconName = n;

		PdfObject stateModelObj = dict.get("StateModel"); //$NON-NLS-1$
		// A missing StateModel or State entry keeps the value the field already had.
		if (stateModelObj != null) {
			stateModel = stateModelObj.getText();
		}

		PdfObject stateObj = dict.get("State"); //$NON-NLS-1$
		if (stateObj != null) {
			state = stateObj.getText();
		}
	}

	@Override
	public void setIconName(String name) {
		iconName = name;
		if (dictionary != null) {
			if (name != null) {
				dictionary.put("Name", new PdfName(name)); //$NON-NLS-1$
			} else {
				dictionary.remove("Name"); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected AnnotationType getTypeKey() throws PDFException {
		return new AnnotationType("text"); //$NON-NLS-1$
	}

	/**
	 * Get state
	 * 
	 * @return
	 */
	public String getState() {
		return state;
	}

	/**
	 * Get state model
	 * 
	 * @return
	 */
	public String getStateModel() {
		return stateModel;
	}

	/**
	 * Set state
	 * 
	 * @param state
	 */
	public void setState(String state) {
		if (state != null) {
			// Uses getDictionary, not the field, and stores the state as an encoded string rather
			// than a name.
			getDictionary().put("State", new PdfEncoding(state)); //$NON-NLS-1$
		} else {
			getDictionary().remove("State"); //$NON-NLS-1$
		}

		this.state = state;
	}

	/**
	 * Set state model
	 * 
	 * @param model
	 */
	public void setStateModel(String model) {
		if (model != null) {
			getDictionary().put("StateModel", new PdfEncoding(model)); //$NON-NLS-1$
		} else {
			getDictionary().remove("StateModel"); //$NON-NLS-1$
		}

		this.stateModel = model;
	}

	protected static void fillDictionary(AnnotationType subtype, PdfDictionary d) {
		d.put("Subtype", new PdfName("Text")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns true when a state model is set.
	 */
	@Override
	public boolean hasStateModel() {
		// Returns false for a null or empty state model.
		if (!PdfUtil.isEmptyString((Object) stateModel))
			return true;
		return false;
	}

	public String getLabel() {
		return Messages.bundle.getString("StickyNote"); //$NON-NLS-1$
	}

	@Override
	public void setContents(String contents) {
		// The field and dictionary are always written, even when the value is unchanged, and no
		// document event is fired.
		this.contents = contents;

		if (dictionary != null) {
			if (contents != null) {
				dictionary.put("Contents", new PdfEncoding(contents)); //$NON-NLS-1$
			} else {
				dictionary.remove("Contents"); //$NON-NLS-1$
			}
		}
	}


	@Override
	public Vector getIntents() {
		return intents;
	}

	/**
	 * Same as setInitialOpen, so it also writes Open into the dictionary when one exists.
	 */
	public void setOpen(boolean open) {
		setInitialOpen(open);
	}
}
