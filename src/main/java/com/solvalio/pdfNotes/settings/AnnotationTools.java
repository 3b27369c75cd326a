/*
 * Holds the application-wide defaults for annotation tools and converts them to and from one XML
 * string. setFromXML parses the string into an AnnotationType tree and reads the global flags from
 * its root. It then looks up one child per tool and passes each entry to that tool class's static
 * setters; a tool whose child is absent is left untouched. toXMLString visits the same tools in
 * the same groups and builds a tree with the child names and entry keys the reader looks up, so
 * its result can be passed back to setFromXML. All of this state, here and in the tool classes, is
 * static and shared across callers, so whichever call runs last sets the values.
 */
package com.solvalio.pdfNotes.settings;

import com.solvalio.xml.AnnotationType;
import com.solvalio.pdf.util.RuntimeUtil;
import com.solvalio.pdf.util.PdfUtil;
import com.solvalio.pdfNotes.thumbnail.Resources;
import com.solvalio.pdfNotes.thumbnail.FontFamilyItem;
import com.solvalio.pdfNotes.textedit.CustomColorStore;

import java.awt.Color;
import java.util.Vector;

/**
 * Every member is static, so the class is used without instances and each caller in the process
 * sees the same defaults.
 */
public class AnnotationTools {

	/**
	 * Global tool settings
	 */
	public static final String XMLKEY_TOOL_DEFAULTS = "ToolDefaults";
	/**
	 * Keys for global flags stored directly on the root node. Reader and writer share these
	 * constants, so changing a value means strings written with the old value no longer match.
	 */
	private static final String flattenKey = "FlattenEnabled";
	private static final String deleteKey = "DeleteEnabled";
	private static final String contextMenuKey = "ContextMenuEnabled";
	private static final String reviewKey = "ReviewEnabled";
	/**
	 * Names the child that holds one entry per custom color, each carrying the color's RGB integer
	 * as its text.
	 */
	private static final String customColorsKey = "CustomColors";

	/**
	 * File attachment tool settings
	 */
	private static final String fileAttachKey = "FileAttach";

	/**
	 * Creative tool settings
	 */
	private static final String soundKey = "Sound";

	/**
	 * TextMarkup settings
	 */
	private static final String textHighlightKey = "TextHighlight";
	/**
	 * Each text-markup key names a separate child, and all of them except the caret one feed
	 * separate setters on TextMarkupTools.
	 */
	private static final String textUnderlineKey = "TextUnderline";
	private static final String textSquigglyKey = "TextSquiggly";
	private static final String textCrossKey = "TextCross";
	private static final String textReplacementKey = "TextReplacement";
	/**
	 * Child name under which CaretTool settings are stored and looked up, used as it stands by
	 * both setFromXML and toXMLString.
	 */
	private static final String textInsertKey = "TextInser";

	/**
	 * Navigation tool settings
	 */
	private static final String linkKey = "Link";

	/**
	 * Shapes settings
	 */
	private static final String circleKey = "Circle";
	/**
	 * Each shape key names its own child, read and written with the same entry set: dialog flag,
	 * transparency, border width, border and fill color, and stickiness.
	 */
	private static final String squareKey = "Square";
	private static final String areaHighlightKey = "AreaHighlight";
	private static final String cloudKey = "Cloud";

	/**
	 * Dimension tool settings
	 */
	private static final String polygonKey = "Polygon";
	/**
	 * This child holds AreaTool settings, and the polyline dimension child holds PerimeterTool
	 * settings; match keys to tools through the calls in setFromXML, not through the names.
	 */
	private static final String polygonDimensionKey = "PolygonDimension";
	/**
	 * Polyline children, like the polyline dimension child, carry no fill color in either
	 * direction.
	 */
	private static final String polylineKey = "Polyline";
	private static final String polylineDimensionKey = "PolylineDimension";

	/**
	 * Pencil tool settings
	 */
	private static final String pencilKey = "Pencil";

	/**
	 * Line tool settings
	 */
	private static final String lineKey = "Line";
	/**
	 * The arrow child feeds ArrowTool, and the line dimension child feeds DistanceTool, which also
	 * carries the measurement entries.
	 */
	private static final String lineArrowKey = "LineArrow";
	private static final String lineDimensionKey = "LineDimension";

	/**
	 * Text tool settings
	 */
	private static final String rubberStampKey = "RubberStamp";
	private static final String freeTextKey = "FreeText";
	private static final String calloutKey = "Callout";
	private static final String typewriterKey = "Typewriter";
	/**
	 * The child named Text holds StickyNoteTool settings.
	 */
	private static final String textKey = "Text";
	/**
	 * Redaction stores its outline color under the border color key and its fill transparency
	 * under the transparency key.
	 */
	private static final String redactionKey = "Redaction";

	/**
	 * Common attributes
	 */
	private static final String authorKey = "Author";
	/**
	 * Common attribute keys are reused inside every tool child; the same key means the matching
	 * setting of whichever tool owns that child.
	 */
	private static final String authorEditKey = "AuthorEdit";
	private static final String showPropDialogKey = "ShowPropDialog";
	private static final String transparencyKey = "Transparency";
	/**
	 * Border width is read with getDouble and written as the double the tool returns, unlike the
	 * integer entries around it.
	 */
	private static final String borderWidthKey = "BorderWidth";
	/**
	 * Also used as the name of each custom color child written under the custom colors node.
	 */
	private static final String colorKey = "Color";
	private static final String borderColorKey = "BorderColor";
	private static final String fillColorKey = "FillColor";
	/**
	 * Line style values are plain strings passed straight to the tools; setFromXML falls back to
	 * None or ClosedArrow depending on the tool.
	 */
	private static final String lineStartStyleKey = "LineStartStyle";
	private static final String lineEndStyleKey = "LineEndStyle";

	/**
	 * Measurement settings
	 */
	private static final String scalePageValueKey = "ScalePageValue";
	/**
	 * Measurement entries exist only under the line dimension child and are kept as strings;
	 * nothing here parses them as numbers.
	 */
	private static final String scalePageUnitsKey = "ScalePageUnits";
	private static final String scaleDisplayValueKey = "ScaleDisplayValue";
	private static final String scaleDisplayUnitsKey = "ScaleDisplayUnits";
	private static final String scalePrecisionKey = "ScalePrecision";
	private static final String showCalibrateMsgKey = "ShowCalibrateMsg";

	/**
	 * Names the font child. toXMLString renames the node built by FontFamilyItem to this key so
	 * that setFromXML finds it with getChild.
	 */
	private static final String fontKey = "Font";
	private static final String textAlignXKey = "TextAlignX";
	private static final String textAlignYKey = "TextAlignY";
	private static final String initiallyOpenKey = "InitiallyOpen";
	private static final String stickyToolKey = "StickyTool";
	/**
	 * Pencil-only entry, read with the pencil's current delay as fallback.
	 */
	private static final String timerDelayKey = "TimerDelay";
	/**
	 * Caret-only entry; toXMLString casts the caret size to int before storing it.
	 */
	private static final String sizeKey = "Size";
	/**
	 * Per-markup flag passed to the setContentsFromText setters of TextMarkupTools.
	 */
	private static final String markUpTextContentKey = "MarkUpTextContent";
	/**
	 * Redaction-only entry; a missing value falls back to black.
	 */
	private static final String overlayFillColorKey = "OverlayFillColor";

	/**
	 * This is evaluated once at class load. setFromXML uses RuntimeUtil.getUserName() again as the
	 * fallback when the XML has no Author entry.
	 */
	private static String defaultAuthor = RuntimeUtil.getUserName();
	/**
	 * Starts true. setFromXML also resets it to true when the AuthorEdit entry is missing, even if
	 * it was false before the call.
	 */
	private static boolean authorEditable = true;

	// globals for annotation settings
	private static boolean flatteningEnabled = true;
	private static boolean deleteEnabled = true;
	/**
	 * Grouping, snapping and the dimension dialog flag are neither read by setFromXML nor written
	 * by toXMLString, so they keep only what the setters store during this run.
	 */
	private static boolean groupingEnabled = true;
	private static boolean contextMenuEnabled = true;
	private static boolean reviewEnabled = true;
	private static boolean snapToContent = true;
	private static boolean dimensionDialogShown = true;

	/**
	 * Runtime input state that callers keep updated through setShiftKeyPressed; it is never saved
	 * or loaded.
	 */
	private static boolean shiftKeyPressed = false;

	/**
	 * Boolean.toString gives the text true and false, the same text toXMLString writes for global
	 * flags. Both constants are handed to every getBoolean call.
	 */
	private static final String trueString = Boolean.toString(true);
	private static final String falseString = Boolean.toString(false);

	/**
	 * Returns whatever was last stored, which can be null or empty; toXMLString then omits the
	 * Author entry because writeString skips such values.
	 */
	public static String getDefaultAuthor() {
		return defaultAuthor;
	}

	/**
	 * Stores the value without checks. An empty author is not saved, so after a save and reload it
	 * becomes RuntimeUtil.getUserName().
	 */
	public static void setDefaultAuthor(String author) {
		defaultAuthor = author;
	}

	/**
	 * Written as AuthorEdit by toXMLString; no other method here reads this flag.
	 */
	public static void setAuthorEditable(boolean edit) {
		authorEditable = edit;
	}

	public static boolean isAuthorEditable() {
		return authorEditable;
	}

	/**
	 * Applies a settings string in place. Global flags missing from the root go back to true, and
	 * a missing author goes back to the user name. Tool entries mostly fall back to the tool's
	 * current value, but some fall back to fixed colors or styles. Colors read through readColor
	 * become null when missing. Tool children are applied in the order shown, so later tools see
	 * earlier ones already changed.
	 */
	public static void setFromXML(String xmlString) {
		// A fresh tree is built for each call; nothing from an earlier parse is kept.
		AnnotationType toolsNode = new AnnotationType();
		toolsNode.parse(xmlString);

		// Example: a string with no Author entry sets the default author to
		// RuntimeUtil.getUserName(), not to the previous default.
		setDefaultAuthor(toolsNode.getString(authorKey, RuntimeUtil.getUserName()));
		setAuthorEditable(toolsNode.getBoolean(authorEditKey, trueString, falseString, true));
		// Each global flag uses true as its fallback, so a string with no FlattenEnabled entry
		// turns flattening back on.
		setFlatteningEnabled(toolsNode.getBoolean(flattenKey, trueString, falseString, true));
		setDeleteEnabled(toolsNode.getBoolean(deleteKey, trueString, falseString, true));
		setContextMenuEnabled(toolsNode.getBoolean(contextMenuKey, trueString, falseString, true));
		setReviewEnabled(toolsNode.getBoolean(reviewKey, trueString, falseString, true));

		// Each tool block is guarded by a null check, so a string that omits a tool's child leaves
		// that tool's settings exactly as they were.
		AnnotationType fileAttachNode = toolsNode.getChild(fileAttachKey);
		if (fileAttachNode != null) {
			// The tool's own getter is passed as the fallback, so a child without ShowPropDialog
			// or Transparency keeps the current values.
			FileAttachmentTool.setShowPropDialog(fileAttachNode.getBoolean(showPropDialogKey, trueString, falseString, FileAttachmentTool.isShowPropDialog()));
			FileAttachmentTool.setDefaultTransparency(fileAttachNode.getInt(transparencyKey, FileAttachmentTool.getDefaultTransparency()));
		}

		AnnotationType soundToolNode = toolsNode.getChild(soundKey);
		if (soundToolNode != null) {
			SoundTool.setShowPropDialog(soundToolNode.getBoolean(showPropDialogKey, trueString, falseString, SoundTool.isShowPropDialog()));
			// The color fallback is fixed yellow, not SoundTool's current color. new Color(int)
			// uses the low 24 bits and makes the color opaque; for example, stored -256
			// (0xFFFFFF00) gives opaque yellow.
			SoundTool.setDefaultColor(new Color(soundToolNode.getInt(colorKey, Color.yellow.getRGB())));
		}

		/*
		 * Text Markup Tools
		 */
		AnnotationType textHighlightNode = toolsNode.getChild(textHighlightKey);
		// Each markup block reads the same five entries. Only the color falls back to a fixed
		// value (yellow here); the others keep the current setting.
		if (textHighlightNode != null) {
			TextMarkupTools.setShowPropDialogHighlight(textHighlightNode.getBoolean(showPropDialogKey, trueString, falseString, TextMarkupTools.isShowPropDialogHighlight()));
			TextMarkupTools.setDefaultHighlightColor(new Color(textHighlightNode.getInt(colorKey, Color.yellow.getRGB())));
			TextMarkupTools.setDefaultHighlightTransparency(textHighlightNode.getInt(transparencyKey, TextMarkupTools.getDefaultHighlightTransparency()));
			TextMarkupTools.setContentsFromTextHighlight(textHighlightNode.getBoolean(markUpTextContentKey, trueString, falseString, TextMarkupTools.isSetContentsFromTextHighlight()));
			TextMarkupTools.setHighlightSticky(textHighlightNode.getBoolean(stickyToolKey, trueString, falseString, TextMarkupTools.isHighlightSticky()));
		}

		AnnotationType textUnderlineNode = toolsNode.getChild(textUnderlineKey);
		if (textUnderlineNode != null) {
			TextMarkupTools.setShowPropDialogUnderline(textUnderlineNode.getBoolean(showPropDialogKey, trueString, falseString, TextMarkupTools.isShowPropDialogUnderline()));
			// Underline color falls back to blue when the Color entry is missing.
			TextMarkupTools.setDefaultUnderlineColor(new Color(textUnderlineNode.getInt(colorKey, Color.blue.getRGB())));
			TextMarkupTools.setDefaultUnderlineTransparency(textUnderlineNode.getInt(transparencyKey, TextMarkupTools.getDefaultUnderlineTransparency()));
			TextMarkupTools.setContentsFromTextUnderline(textUnderlineNode.getBoolean(markUpTextContentKey, trueString, falseString, TextMarkupTools.isSetContentsFromTextUnderline()));
			TextMarkupTools.setUnderlineSticky(textUnderlineNode.getBoolean(stickyToolKey, trueString, falseString, TextMarkupTools.isUnderlineSticky()));
		}

		AnnotationType textCrossoutNode = toolsNode.getChild(textCrossKey);
		if (textCrossoutNode != null) {
			TextMarkupTools.setShowPropDialogCrossout(textCrossoutNode.getBoolean(showPropDialogKey, trueString, falseString, TextMarkupTools.isShowPropDialogCrossout()));
			// Crossout color falls back to red when the Color entry is missing.
			TextMarkupTools.setDefaultCrossoutColor(new Color(textCrossoutNode.getInt(colorKey, Color.red.getRGB())));
			TextMarkupTools.setDefaultCrossoutTransparency(textCrossoutNode.getInt(transparencyKey, TextMarkupTools.getDefaultCrossoutTransparency()));
			TextMarkupTools.setContentsFromTextCrossout(textCrossoutNode.getBoolean(markUpTextContentKey, trueString, falseString, TextMarkupTools.isSetContentsFromTextCrossout()));
			TextMarkupTools.setCrossoutSticky(textCrossoutNode.getBoolean(stickyToolKey, trueString, falseString, TextMarkupTools.isCrossoutSticky()));
		}

		AnnotationType textReplacementNode = toolsNode.getChild(textReplacementKey);
		if (textReplacementNode != null) {
			TextMarkupTools.setShowPropDialogReplacement(textReplacementNode.getBoolean(showPropDialogKey, trueString, falseString, TextMarkupTools.isShowPropDialogReplacement()));
			// Replacement color falls back to red when the Color entry is missing.
			TextMarkupTools.setDefaultReplacementColor(new Color(textReplacementNode.getInt(colorKey, Color.red.getRGB())));
			TextMarkupTools.setDefaultReplacementTransparency(textReplacementNode.getInt(transparencyKey, TextMarkupTools.getDefaultReplacementTransparency()));
			TextMarkupTools.setContentsFromTextReplacement(textReplacementNode.getBoolean(markUpTextContentKey, trueString, falseString, TextMarkupTools.isSetContentsFromTextReplacement()));
			TextMarkupTools.setReplacementSticky(textReplacementNode.getBoolean(stickyToolKey, trueString, falseString, TextMarkupTools.isReplacementSticky()));
		}
		AnnotationType textInsertNode = toolsNode.getChild(textInsertKey);
		if (textInsertNode != null) {
			// Caret color falls back to red when missing; it is read first and applied after the
			// dialog flag.
			Color textInsertColor = new Color(textInsertNode.getInt(colorKey, Color.red.getRGB()));
			// The show-dialog flag is read from this node. The showPropDialog value written for
			// this node is consulted here.
			CaretTool.setShowPropDialog(textInsertNode.getBoolean(showPropDialogKey, trueString, falseString, CaretTool.isShowPropDialog()));
			CaretTool.setDefaultColor(textInsertColor);
			// Stickiness keeps the caret tool's current value when the entry is absent.
			CaretTool.setToolSticky(textInsertNode.getBoolean(stickyToolKey, trueString, falseString, CaretTool.isToolSticky()));
			CaretTool.setDefaultSize(textInsertNode.getInt(sizeKey));
			CaretTool.setDefaultTransparency(textInsertNode.getInt(transparencyKey));
		}

		AnnotationType textSquigglyNode = toolsNode.getChild(textSquigglyKey);
		if (textSquigglyNode != null) {
			TextMarkupTools.setShowPropDialogSquiggly(textSquigglyNode.getBoolean(showPropDialogKey, trueString, falseString, TextMarkupTools.isShowPropDialogSquiggly()));
			// Squiggly color falls back to blue, the same as underline.
			TextMarkupTools.setDefaultSquigglyColor(new Color(textSquigglyNode.getInt(colorKey, Color.blue.getRGB())));
			TextMarkupTools.setDefaultSquigglyTransparency(textSquigglyNode.getInt(transparencyKey, TextMarkupTools.getDefaultSquigglyTransparency()));
			TextMarkupTools.setContentsFromTextSquiggly(textSquigglyNode.getBoolean(markUpTextContentKey, trueString, falseString, TextMarkupTools.isSetContentsFromTextSquiggly()));
			TextMarkupTools.setSquigglySticky(textSquigglyNode.getBoolean(stickyToolKey, trueString, falseString, TextMarkupTools.isSquigglySticky()));
		}

		/*
		 * Navigation Tools
		 */
		AnnotationType linkNode = toolsNode.getChild(linkKey);
		// Link settings carry no transparency. A missing border width keeps the current width,
		// while a missing border color becomes black.
		if (linkNode != null) {
			LinkTool.setShowPropDialog(linkNode.getBoolean(showPropDialogKey, trueString, falseString, LinkTool.isShowPropDialog()));
			LinkTool.setDefaultBorderWidth2D(linkNode.getDouble(borderWidthKey, LinkTool.getDefaultBorderWidth2D()));
			LinkTool.setDefaultBorderColor(new Color(linkNode.getInt(borderColorKey, Color.black.getRGB())));
		}

		/*
		 * Shapes tools
		 */
		AnnotationType circleNode = toolsNode.getChild(circleKey);
		if (circleNode != null) {
			CircleTool.setShowPropDialog(circleNode.getBoolean(showPropDialogKey, trueString, falseString, CircleTool.isShowPropDialog()));
			CircleTool.setDefaultTransparency(circleNode.getInt(transparencyKey, CircleTool.getDefaultTransparency()));
			CircleTool.setDefaultBorderWidth2D(circleNode.getDouble(borderWidthKey, CircleTool.getDefaultBorderWidth2D()));
			// readColor returns null when the entry is absent, so a Circle child without
			// BorderColor or FillColor sets that color to null instead of keeping it. The same
			// holds for every readColor call below.
			CircleTool.setDefaultBorderColor(readColor(circleNode, borderColorKey));
			CircleTool.setDefaultFillColor(readColor(circleNode, fillColorKey));
			CircleTool.setToolSticky(circleNode.getBoolean(stickyToolKey, trueString, falseString, CircleTool.isToolSticky()));
		}

		// Square, area highlight, cloud, polygon and area tool blocks repeat the circle pattern
		// with their own tool classes.
		AnnotationType squareNode = toolsNode.getChild(squareKey);
		if (squareNode != null) {
			SquareTool.setShowPropDialog(squareNode.getBoolean(showPropDialogKey, trueString, falseString, SquareTool.isShowPropDialog()));
			SquareTool.setDefaultTransparency(squareNode.getInt(transparencyKey, SquareTool.getDefaultTransparency()));
			SquareTool.setDefaultBorderWidth2D(squareNode.getDouble(borderWidthKey, SquareTool.getDefaultBorderWidth2D()));
			SquareTool.setDefaultBorderColor(readColor(squareNode, borderColorKey));
			SquareTool.setDefaultFillColor(readColor(squareNode, fillColorKey));
			SquareTool.setToolSticky(squareNode.getBoolean(stickyToolKey, trueString, falseString, SquareTool.isToolSticky()));
		}

		AnnotationType areaHighlightNode = toolsNode.getChild(areaHighlightKey);
		if (areaHighlightNode != null) {
			AreaHighlightTool.setShowPropDialog(areaHighlightNode.getBoolean(showPropDialogKey, trueString, falseString, AreaHighlightTool.isShowPropDialog()));
			AreaHighlightTool.setDefaultTransparency(areaHighlightNode.getInt(transparencyKey, AreaHighlightTool.getDefaultTransparency()));
			AreaHighlightTool.setDefaultBorderWidth2D(areaHighlightNode.getDouble(borderWidthKey, AreaHighlightTool.getDefaultBorderWidth2D()));
			AreaHighlightTool.setDefaultBorderColor(readColor(areaHighlightNode, borderColorKey));
			AreaHighlightTool.setDefaultFillColor(readColor(areaHighlightNode, fillColorKey));
			AreaHighlightTool.setToolSticky(areaHighlightNode.getBoolean(stickyToolKey, trueString, falseString, AreaHighlightTool.isToolSticky()));
		}

		AnnotationType cloudNode = toolsNode.getChild(cloudKey);
		if (cloudNode != null) {
			CloudTool.setShowPropDialog(cloudNode.getBoolean(showPropDialogKey, trueString, falseString, CloudTool.isShowPropDialog()));
			CloudTool.setDefaultTransparency(cloudNode.getInt(transparencyKey, CloudTool.getDefaultTransparency()));
			CloudTool.setDefaultBorderWidth2D(cloudNode.getDouble(borderWidthKey, CloudTool.getDefaultBorderWidth2D()));
			CloudTool.setDefaultBorderColor(readColor(cloudNode, borderColorKey));
			CloudTool.setDefaultFillColor(readColor(cloudNode, fillColorKey));
			CloudTool.setToolSticky(cloudNode.getBoolean(stickyToolKey, trueString, falseString, CloudTool.isToolSticky()));
		}

		/*
		 * Dimension tools
		 */
		AnnotationType polygonNode = toolsNode.getChild(polygonKey);
		if (polygonNode != null) {
			PolygonTool.setShowPropDialog(polygonNode.getBoolean(showPropDialogKey, trueString, falseString, PolygonTool.isShowPropDialog()));
			PolygonTool.setDefaultTransparency(polygonNode.getInt(transparencyKey, PolygonTool.getDefaultTransparency()));
			PolygonTool.setDefaultBorderWidth2D(polygonNode.getDouble(borderWidthKey, PolygonTool.getDefaultBorderWidth2D()));
			PolygonTool.setDefaultBorderColor(readColor(polygonNode, borderColorKey));
			PolygonTool.setDefaultFillColor(readColor(polygonNode, fillColorKey));
			PolygonTool.setToolSticky(polygonNode.getBoolean(stickyToolKey, trueString, falseString, PolygonTool.isToolSticky()));
		}

		AnnotationType polygonDimensionNode = toolsNode.getChild(polygonDimensionKey);
		if (polygonDimensionNode != null) {
			AreaTool.setShowPropDialog(polygonDimensionNode.getBoolean(showPropDialogKey, trueString, falseString, AreaTool.isShowPropDialog()));
			AreaTool.setDefaultTransparency(polygonDimensionNode.getInt(transparencyKey, AreaTool.getDefaultTransparency()));
			AreaTool.setDefaultBorderWidth2D(polygonDimensionNode.getDouble(borderWidthKey, AreaTool.getDefaultBorderWidth2D()));
			AreaTool.setDefaultBorderColor(readColor(polygonDimensionNode, borderColorKey));
			AreaTool.setDefaultFillColor(readColor(polygonDimensionNode, fillColorKey));
			AreaTool.setToolSticky(polygonDimensionNode.getBoolean(stickyToolKey, trueString, falseString, AreaTool.isToolSticky()));
		}

		// Polyline and PerimeterTool blocks read no fill color, matching what toXMLString writes
		// for them.
		AnnotationType polylineNode = toolsNode.getChild(polylineKey);
		if (polylineNode != null) {
			PolylineTool.setShowPropDialog(polylineNode.getBoolean(showPropDialogKey, trueString, falseString, PolylineTool.isShowPropDialog()));
			PolylineTool.setDefaultTransparency(polylineNode.getInt(transparencyKey, PolylineTool.getDefaultTransparency()));
			PolylineTool.setDefaultBorderWidth2D(polylineNode.getDouble(borderWidthKey, PolylineTool.getDefaultBorderWidth2D()));
			// A missing border color sets the polyline border color to null through readColor.
			PolylineTool.setDefaultBorderColor(readColor(polylineNode, borderColorKey));
			PolylineTool.setToolSticky(polylineNode.getBoolean(stickyToolKey, trueString, falseString, PolylineTool.isToolSticky()));
		}

		AnnotationType polylineDimensionNode = toolsNode.getChild(polylineDimensionKey);
		if (polylineDimensionNode != null) {
			PerimeterTool.setShowPropDialog(polylineDimensionNode.getBoolean(showPropDialogKey, trueString, falseString, PerimeterTool.isShowPropDialog()));
			PerimeterTool.setDefaultTransparency(polylineDimensionNode.getInt(transparencyKey, PerimeterTool.getDefaultTransparency()));
			PerimeterTool.setDefaultBorderWidth2D(polylineDimensionNode.getDouble(borderWidthKey, PerimeterTool.getDefaultBorderWidth2D()));
			PerimeterTool.setDefaultBorderColor(readColor(polylineDimensionNode, borderColorKey));
			// A missing border color sets PerimeterTool's border color to null through readColor.
			PerimeterTool.setToolSticky(polylineDimensionNode.getBoolean(stickyToolKey, trueString, falseString, PerimeterTool.isToolSticky()));
		}

		/*
		 * Pencil tools
		 */
		AnnotationType pencilNode = toolsNode.getChild(pencilKey);
		// Pencil settings mix fallbacks: dialog flag, transparency, stickiness and timer delay
		// keep current values, while border width and color reset to fixed values.
		if (pencilNode != null) {
			PencilTool.setShowPropDialog(pencilNode.getBoolean(showPropDialogKey, trueString, falseString, PencilTool.isShowPropDialog()));
			PencilTool.setDefaultTransparency(pencilNode.getInt(transparencyKey, PencilTool.getDefaultTransparency()));
			// Width falls back to 1.0 and color to red, whatever the pencil had before.
			PencilTool.setDefaultBorderWidth2D(pencilNode.getDouble(borderWidthKey, 1.0));
			PencilTool.setDefaultBorderColor(new Color(pencilNode.getInt(borderColorKey, Color.red.getRGB())));
			PencilTool.setToolSticky(pencilNode.getBoolean(stickyToolKey, trueString, falseString, PencilTool.isToolSticky()));
			// Timer delay is an int; a missing entry keeps the current delay.
			PencilTool.setTimerDelay(pencilNode.getInt(timerDelayKey, PencilTool.getTimerDelay()));
		}

		/*
		 * Line tools
		 */
		AnnotationType lineNode = toolsNode.getChild(lineKey);
		// Line border color falls back to black, but its fill color uses readColor and becomes
		// null when absent.
		if (lineNode != null) {
			LineTool.setShowPropDialog(lineNode.getBoolean(showPropDialogKey, trueString, falseString, LineTool.isShowPropDialog()));
			LineTool.setDefaultBorderColor(new Color(lineNode.getInt(borderColorKey, Color.black.getRGB())));
			LineTool.setDefaultBorderWidth2D(lineNode.getDouble(borderWidthKey, LineTool.getDefaultBorderWidth2D()));
			LineTool.setDefaultFillColor(readColor(lineNode, fillColorKey));
			LineTool.setDefaultTransparency(lineNode.getInt(transparencyKey, LineTool.getDefaultTransparency()));
			// Both line ends fall back to the style string None when their entries are missing.
			LineTool.setDefaultLineStartStyle(lineNode.getString(lineStartStyleKey, "None"));
			LineTool.setDefaultLineEndStyle(lineNode.getString(lineEndStyleKey, "None"));
			LineTool.setToolSticky(lineNode.getBoolean(stickyToolKey, trueString, falseString, LineTool.isToolSticky()));
		}

		// Arrow border color falls back to red; fill color becomes null when absent.
		AnnotationType lineArrowNode = toolsNode.getChild(lineArrowKey);
		if (lineArrowNode != null) {
			ArrowTool.setShowPropDialog(lineArrowNode.getBoolean(showPropDialogKey, trueString, falseString, ArrowTool.isShowPropDialog()));
			ArrowTool.setDefaultBorderColor(new Color(lineArrowNode.getInt(borderColorKey, Color.red.getRGB())));
			ArrowTool.setDefaultBorderWidth2D(lineArrowNode.getDouble(borderWidthKey, ArrowTool.getDefaultBorderWidth2D()));
			ArrowTool.setDefaultFillColor(readColor(lineArrowNode, fillColorKey));
			ArrowTool.setDefaultTransparency(lineArrowNode.getInt(transparencyKey, ArrowTool.getDefaultTransparency()));
			ArrowTool.setDefaultLineStartStyle(lineArrowNode.getString(lineStartStyleKey, "None"));
			// Only the end style defaults to ClosedArrow here, so an arrow child without line
			// style entries draws a plain start and an arrow end.
			ArrowTool.setDefaultLineEndStyle(lineArrowNode.getString(lineEndStyleKey, "ClosedArrow"));
			ArrowTool.setToolSticky(lineArrowNode.getBoolean(stickyToolKey, trueString, falseString, ArrowTool.isToolSticky()));
		}

		// Distance block reads the line entries plus five measurement strings and the calibration
		// message flag.
		AnnotationType lineDimensionNode = toolsNode.getChild(lineDimensionKey);
		if (lineDimensionNode != null) {
			DistanceTool.setShowPropDialog(lineDimensionNode.getBoolean(showPropDialogKey, trueString, falseString, DistanceTool.isShowPropDialog()));
			DistanceTool.setDefaultBorderWidth2D(lineDimensionNode.getDouble(borderWidthKey, DistanceTool.getDefaultBorderWidth2D()));
			DistanceTool.setDefaultBorderColor(new Color(lineDimensionNode.getInt(borderColorKey, Color.red.getRGB())));
			DistanceTool.setDefaultFillColor(readColor(lineDimensionNode, fillColorKey));
			DistanceTool.setDefaultTransparency(lineDimensionNode.getInt(transparencyKey, DistanceTool.getDefaultTransparency()));
			// Both ends default to ClosedArrow for the distance tool.
			DistanceTool.setDefaultLineStartStyle(lineDimensionNode.getString(lineStartStyleKey, "ClosedArrow"));
			DistanceTool.setDefaultLineEndStyle(lineDimensionNode.getString(lineEndStyleKey, "ClosedArrow"));
			// Example: with no scale entries the defaults are 1 page unit to 1 display unit, both
			// using the text stored in Resources.messages under InchesAbbrev.
			DistanceTool.setDefaultScalePageValue(lineDimensionNode.getString(scalePageValueKey, "1"));
			DistanceTool.setDefaultScalePageUnits(lineDimensionNode.getString(scalePageUnitsKey, Resources.messages.getString("InchesAbbrev")));
			DistanceTool.setDefaultScaleDisplayValue(lineDimensionNode.getString(scaleDisplayValueKey, "1"));
			DistanceTool.setDefaultScaleDisplayUnits(lineDimensionNode.getString(scaleDisplayUnitsKey, Resources.messages.getString("InchesAbbrev")));
			// Precision defaults to the string 0.01 and is passed on unparsed.
			DistanceTool.setDefaultScalePrecision(lineDimensionNode.getString(scalePrecisionKey, "0.01"));
			DistanceTool.setToolSticky(lineDimensionNode.getBoolean(stickyToolKey, trueString, falseString, DistanceTool.isToolSticky()));
			// The calibration message flag keeps its current value when the entry is missing.
			DistanceTool.setShowCalibrateMessage(lineDimensionNode.getBoolean(showCalibrateMsgKey, trueString, falseString, DistanceTool.isShowCalibrateMessage()));
		}

		/*
		 * Text Tools
		 */
		AnnotationType rubberStampNode = toolsNode.getChild(rubberStampKey);
		// Rubber stamp reads no border or fill entries; its color falls back to red.
		if (rubberStampNode != null) {
			RubberStampTool.setShowPropDialog(rubberStampNode.getBoolean(showPropDialogKey, trueString, falseString, RubberStampTool.isShowPropDialog()));
			RubberStampTool.setDefaultTransparency(rubberStampNode.getInt(transparencyKey, RubberStampTool.getDefaultTransparency()));
			RubberStampTool.setToolSticky(rubberStampNode.getBoolean(stickyToolKey, trueString, falseString, RubberStampTool.isToolSticky()));
			RubberStampTool.setDefaultColor(new Color(rubberStampNode.getInt(colorKey, Color.red.getRGB())));
		}

		// Free text border, text color and fill follow different fallbacks: border and text color
		// become red, fill becomes null through readColor.
		AnnotationType freeTextNode = toolsNode.getChild(freeTextKey);
		if (freeTextNode != null) {
			FreeTextTool.setShowPropDialog(freeTextNode.getBoolean(showPropDialogKey, trueString, falseString, FreeTextTool.isShowPropDialog()));
			FreeTextTool.setDefaultBorderColor(new Color(freeTextNode.getInt(borderColorKey, Color.red.getRGB())));
			FreeTextTool.setDefaultBorderWidth2D(freeTextNode.getDouble(borderWidthKey, FreeTextTool.getDefaultBorderWidth2D()));
			FreeTextTool.setDefaultFillColor(readColor(freeTextNode, fillColorKey));
			// Alignment values are plain ints passed through without range checks here.
			FreeTextTool.setDefaultHorizontalAlign(freeTextNode.getInt(textAlignXKey, FreeTextTool.getDefaultHorizontalAlign()));
			FreeTextTool.setDefaultVerticalAlign(freeTextNode.getInt(textAlignYKey, FreeTextTool.getDefaultVerticalAlign()));
			FreeTextTool.setDefaultColor(new Color(freeTextNode.getInt(colorKey, Color.red.getRGB())));
			FreeTextTool.setToolSticky(freeTextNode.getBoolean(stickyToolKey, trueString, falseString, FreeTextTool.isToolSticky()));

			// getChild may give null when no Font child exists; the default font changes only when
			// fromNode returns a non-null item.
			FontFamilyItem font = FontFamilyItem.fromNode(freeTextNode.getChild(fontKey));
			if (font != null) {
				// The style is the int from java.awt.Font, such as PLAIN 0, BOLD 1 or ITALIC 2,
				// and the size is cast to int, so 10.5 becomes 10.
				FreeTextTool.setDefaultFont(font.getFamilyName(), font.getFont().getStyle(), (int) font.getSize());
			}
		}

		// Callout uses the same entries and fallbacks as free text, applied to CalloutTool.
		AnnotationType calloutNode = toolsNode.getChild(calloutKey);
		if (calloutNode != null) {
			CalloutTool.setShowPropDialog(calloutNode.getBoolean(showPropDialogKey, trueString, falseString, CalloutTool.isShowPropDialog()));
			CalloutTool.setDefaultBorderColor(new Color(calloutNode.getInt(borderColorKey, Color.red.getRGB())));
			CalloutTool.setDefaultBorderWidth2D(calloutNode.getDouble(borderWidthKey, CalloutTool.getDefaultBorderWidth2D()));
			CalloutTool.setDefaultFillColor(readColor(calloutNode, fillColorKey));
			CalloutTool.setDefaultHorizontalAlign(calloutNode.getInt(textAlignXKey, CalloutTool.getDefaultHorizontalAlign()));
			CalloutTool.setDefaultVerticalAlign(calloutNode.getInt(textAlignYKey, CalloutTool.getDefaultVerticalAlign()));
			CalloutTool.setDefaultColor(new Color(calloutNode.getInt(colorKey, Color.red.getRGB())));
			CalloutTool.setToolSticky(calloutNode.getBoolean(stickyToolKey, trueString, falseString, CalloutTool.isToolSticky()));

			// Same font handling as free text: applied only when a Font child yields a non-null
			// item.
			FontFamilyItem font = FontFamilyItem.fromNode(calloutNode.getChild(fontKey));
			if (font != null) {
				CalloutTool.setDefaultFont(font.getFamilyName(), font.getFont().getStyle(), (int) font.getSize());
			}
		}

		// Typewriter reads no dialog flag; its color falls back to black.
		AnnotationType typewriterNode = toolsNode.getChild(typewriterKey);
		if (typewriterNode != null) {
			TypewriterTool.setDefaultColor(new Color(typewriterNode.getInt(colorKey, Color.black.getRGB())));
			// The stickiness fallback is fixed false, so a Typewriter child without StickyTool
			// turns stickiness off.
			TypewriterTool.setToolSticky(typewriterNode.getBoolean(stickyToolKey, trueString, falseString, false));

			// Font handling matches free text and callout.
			FontFamilyItem font = FontFamilyItem.fromNode(typewriterNode.getChild(fontKey));
			if (font != null) {
				TypewriterTool.setDefaultFont(font.getFamilyName(), font.getFont().getStyle(), (int) font.getSize());
			}
		}

		// StickyNoteTool color falls back to yellow; the other entries keep the current values.
		AnnotationType textNode = toolsNode.getChild(textKey);
		if (textNode != null) {
			StickyNoteTool.setShowPropDialog(textNode.getBoolean(showPropDialogKey, trueString, falseString, StickyNoteTool.isShowPropDialog()));
			StickyNoteTool.setDefaultTransparency(textNode.getInt(transparencyKey, StickyNoteTool.getDefaultTransparency()));
			StickyNoteTool.setDefaultColor(new Color(textNode.getInt(colorKey, Color.yellow.getRGB())));
			// Controls the initially-open default; a missing entry keeps the current value.
			StickyNoteTool.setDefaultInitiallyOpen(textNode.getBoolean(initiallyOpenKey, trueString, falseString, StickyNoteTool.isDefaultInitiallyOpen()));
			StickyNoteTool.setToolSticky(textNode.getBoolean(stickyToolKey, trueString, falseString, StickyNoteTool.isToolSticky()));
		}

		// Redaction colors all fall back to fixed values: red outline, black fill and black
		// overlay fill.
		AnnotationType redactionNode = toolsNode.getChild(redactionKey);
		if (redactionNode != null) {
			RedactionTool.setShowPropDialog(redactionNode.getBoolean(showPropDialogKey, trueString, falseString, RedactionTool.isShowPropDialog()));
			RedactionTool.setDefaultOutlineColor(new Color(redactionNode.getInt(borderColorKey, Color.red.getRGB())));
			RedactionTool.setDefaultFillColor(new Color(redactionNode.getInt(fillColorKey, Color.black.getRGB())));
			// Fill transparency keeps its current value when the entry is missing.
			RedactionTool.setDefaultFillTransparency(redactionNode.getInt(transparencyKey, RedactionTool.getDefaultFillTransparency()));
			RedactionTool.setDefaultOverlayFillColor(new Color(redactionNode.getInt(overlayFillColorKey, Color.black.getRGB())));
		}

		/*
		 * General Tools settings (just custom color array), only read while no custom colors are set yet.
		 */
		if (CustomColorStore.getRegistry().isEmpty()) {
			// Because this only runs on an empty registry, a second call to setFromXML does not
			// append the same colors again, and saved colors are ignored while any custom color
			// already exists.
			AnnotationType customColorsNode = toolsNode.getChild(customColorsKey);
			if (customColorsNode != null) {
				// Every child is taken in order, whatever its name; toXMLString names them with
				// the color key.
				Vector<AnnotationType> colorNodes = customColorsNode.getChildren();
				for (int i = 0; i < colorNodes.size(); i++) {
					// The child's text must be a decimal int. Example: -65536 gives opaque red.
					// Non-numeric text makes Integer.parseInt throw NumberFormatException, leaving
					// the colors added before it in the registry.
					CustomColorStore.getRegistry().add(new Color(Integer.parseInt(colorNodes.get(i).getText())));
				}
			}
		}
	}

	/**
	 * Builds a new tree on every call and always writes a child for each tool, even when nothing
	 * changed. Global flags not handled by setFromXML are not written. The result is the root
	 * node's toString, whose format AnnotationType decides.
	 */
	public static String toXMLString() {
		// setFromXML never checks the root name, so this name matters only to code that looks for
		// it.
		AnnotationType toolsNode = new AnnotationType(XMLKEY_TOOL_DEFAULTS);

		// default author & global flags
		writeString(toolsNode, authorKey, getDefaultAuthor());
		// Boolean.toString gives true or false, the same text as trueString and falseString.
		writeString(toolsNode, authorEditKey, Boolean.toString(isAuthorEditable()));
		writeString(toolsNode, flattenKey, Boolean.toString(flatteningEnabled));
		writeString(toolsNode, deleteKey, Boolean.toString(deleteEnabled));
		writeString(toolsNode, contextMenuKey, Boolean.toString(contextMenuEnabled));
		writeString(toolsNode, reviewKey, Boolean.toString(reviewEnabled));

		/*
		 * File Attachment tools
		 */
		AnnotationType fileAttachNode = new AnnotationType(fileAttachKey);
		// Each child is attached to the root before its entries are put, so later puts still land
		// in the tree being returned.
		toolsNode.addChild(fileAttachNode);
		// Booleans and ints are put as boxed values; other tool blocks use the same pattern.
		fileAttachNode.put(showPropDialogKey, new Boolean(FileAttachmentTool.isShowPropDialog()));
		fileAttachNode.put(transparencyKey, FileAttachmentTool.getDefaultTransparency());

		/*
		 * Creative Tools
		 */
		AnnotationType soundToolNode = new AnnotationType(soundKey);
		toolsNode.addChild(soundToolNode);
		soundToolNode.put(showPropDialogKey, new Boolean(SoundTool.isShowPropDialog()));
		// writeColor writes nothing for a null color, so a null default is simply absent on the
		// next read.
		writeColor(soundToolNode, colorKey, SoundTool.getDefaultColor());

		/*
		 * Text Markup Tools
		 */
		AnnotationType textHighlightNode = new AnnotationType(textHighlightKey);
		toolsNode.addChild(textHighlightNode);
		textHighlightNode.put(showPropDialogKey, new Boolean(TextMarkupTools.isShowPropDialogHighlight()));
		writeColor(textHighlightNode, colorKey, TextMarkupTools.getDefaultHighlightColor());
		// Transparency is stored as an Integer and read back with getInt.
		textHighlightNode.put(transparencyKey, new Integer(TextMarkupTools.getDefaultHighlightTransparency()));
		textHighlightNode.put(markUpTextContentKey, new Boolean(TextMarkupTools.isSetContentsFromTextHighlight()));
		textHighlightNode.put(stickyToolKey, new Boolean(TextMarkupTools.isHighlightSticky()));

		AnnotationType textUnderlineNode = new AnnotationType(textUnderlineKey);
		toolsNode.addChild(textUnderlineNode);
		textUnderlineNode.put(showPropDialogKey, new Boolean(TextMarkupTools.isShowPropDialogUnderline()));
		writeColor(textUnderlineNode, colorKey, TextMarkupTools.getDefaultUnderlineColor());
		textUnderlineNode.put(transparencyKey, new Integer(TextMarkupTools.getDefaultUnderlineTransparency()));
		textUnderlineNode.put(markUpTextContentKey, new Boolean(TextMarkupTools.isSetContentsFromTextUnderline()));
		textUnderlineNode.put(stickyToolKey, new Boolean(TextMarkupTools.isUnderlineSticky()));

		AnnotationType textCrossoutNode = new AnnotationType(textCrossKey);
		toolsNode.addChild(textCrossoutNode);
		textCrossoutNode.put(showPropDialogKey, new Boolean(TextMarkupTools.isShowPropDialogCrossout()));
		writeColor(textCrossoutNode, colorKey, TextMarkupTools.getDefaultCrossoutColor());
		textCrossoutNode.put(transparencyKey, new Integer(TextMarkupTools.getDefaultCrossoutTransparency()));
		textCrossoutNode.put(markUpTextContentKey, new Boolean(TextMarkupTools.isSetContentsFromTextCrossout()));
		textCrossoutNode.put(stickyToolKey, new Boolean(TextMarkupTools.isCrossoutSticky()));

		AnnotationType textReplacementNode = new AnnotationType(textReplacementKey);
		toolsNode.addChild(textReplacementNode);
		textReplacementNode.put(showPropDialogKey, new Boolean(TextMarkupTools.isShowPropDialogReplacement()));
		writeColor(textReplacementNode, colorKey, TextMarkupTools.getDefaultReplacementColor());
		textReplacementNode.put(transparencyKey, new Integer(TextMarkupTools.getDefaultReplacementTransparency()));
		textReplacementNode.put(markUpTextContentKey, new Boolean(TextMarkupTools.isSetContentsFromTextReplacement()));
		textReplacementNode.put(stickyToolKey, new Boolean(TextMarkupTools.isReplacementSticky()));

		// The caret child is written under the same key that setFromXML reads.
		AnnotationType textInsertNode = new AnnotationType(textInsertKey);
		toolsNode.addChild(textInsertNode);
		textInsertNode.put(showPropDialogKey, new Boolean(CaretTool.isShowPropDialog()));
		textInsertNode.put(transparencyKey, CaretTool.getDefaultTransparency());
		// The cast drops any fraction, so a size of 12.7 is stored as 12.
		textInsertNode.put(sizeKey, (int) CaretTool.getDefaultSize());
		textInsertNode.put(stickyToolKey, new Boolean(CaretTool.isToolSticky()));
		// The caret color is written last; order inside a child does not matter to the reader,
		// which looks entries up by key.
		writeColor(textInsertNode, colorKey, CaretTool.getDefaultColor());

		AnnotationType textSquigglyNode = new AnnotationType(textSquigglyKey);
		toolsNode.addChild(textSquigglyNode);
		textSquigglyNode.put(showPropDialogKey, new Boolean(TextMarkupTools.isShowPropDialogSquiggly()));
		writeColor(textSquigglyNode, colorKey, TextMarkupTools.getDefaultSquigglyColor());
		textSquigglyNode.put(transparencyKey, new Integer(TextMarkupTools.getDefaultSquigglyTransparency()));
		textSquigglyNode.put(markUpTextContentKey, new Boolean(TextMarkupTools.isSetContentsFromTextSquiggly()));
		textSquigglyNode.put(stickyToolKey, new Boolean(TextMarkupTools.isSquigglySticky()));

		/*
		 * Navigation Tools
		 */
		AnnotationType linkNode = new AnnotationType(linkKey);
		toolsNode.addChild(linkNode);
		linkNode.put(showPropDialogKey, new Boolean(LinkTool.isShowPropDialog()));
		// Border width is put as the double returned by the tool and read back with getDouble.
		linkNode.put(borderWidthKey, LinkTool.getDefaultBorderWidth2D());
		writeColor(linkNode, borderColorKey, LinkTool.getDefaultBorderColor());

		/*
		 * Shapes Tools
		 */
		AnnotationType circleNode = new AnnotationType(circleKey);
		// Shape children write both border and fill colors; a null color is skipped, so readColor
		// returns null for it later.
		toolsNode.addChild(circleNode);
		circleNode.put(showPropDialogKey, new Boolean(CircleTool.isShowPropDialog()));
		circleNode.put(transparencyKey, CircleTool.getDefaultTransparency());
		circleNode.put(borderWidthKey, CircleTool.getDefaultBorderWidth2D());
		writeColor(circleNode, borderColorKey, CircleTool.getDefaultBorderColor());
		writeColor(circleNode, fillColorKey, CircleTool.getDefaultFillColor());
		circleNode.put(stickyToolKey, new Boolean(CircleTool.isToolSticky()));

		AnnotationType squareNode = new AnnotationType(squareKey);
		toolsNode.addChild(squareNode);
		squareNode.put(showPropDialogKey, new Boolean(SquareTool.isShowPropDialog()));
		squareNode.put(transparencyKey, SquareTool.getDefaultTransparency());
		squareNode.put(borderWidthKey, SquareTool.getDefaultBorderWidth2D());
		writeColor(squareNode, borderColorKey, SquareTool.getDefaultBorderColor());
		writeColor(squareNode, fillColorKey, SquareTool.getDefaultFillColor());
		squareNode.put(stickyToolKey, new Boolean(SquareTool.isToolSticky()));

		AnnotationType areaHighlightNode = new AnnotationType(areaHighlightKey);
		toolsNode.addChild(areaHighlightNode);
		// A showPropDialog entry is written for this node. On reading, a missing entry keeps the
		// current value of AreaHighlightTool.
		areaHighlightNode.put(showPropDialogKey, new Boolean(AreaHighlightTool.isShowPropDialog()));
		areaHighlightNode.put(transparencyKey, AreaHighlightTool.getDefaultTransparency());
		areaHighlightNode.put(borderWidthKey, AreaHighlightTool.getDefaultBorderWidth2D());
		writeColor(areaHighlightNode, borderColorKey, AreaHighlightTool.getDefaultBorderColor());
		writeColor(areaHighlightNode, fillColorKey, AreaHighlightTool.getDefaultFillColor());
		areaHighlightNode.put(stickyToolKey, new Boolean(AreaHighlightTool.isToolSticky()));

		AnnotationType cloudNode = new AnnotationType(cloudKey);
		toolsNode.addChild(cloudNode);
		cloudNode.put(showPropDialogKey, new Boolean(CloudTool.isShowPropDialog()));
		cloudNode.put(transparencyKey, CloudTool.getDefaultTransparency());
		cloudNode.put(borderWidthKey, CloudTool.getDefaultBorderWidth2D());
		writeColor(cloudNode, borderColorKey, CloudTool.getDefaultBorderColor());
		writeColor(cloudNode, fillColorKey, CloudTool.getDefaultFillColor());
		cloudNode.put(stickyToolKey, new Boolean(CloudTool.isToolSticky()));

		/*
		 * Dimension Tools
		 */
		AnnotationType polygonNode = new AnnotationType(polygonKey);
		toolsNode.addChild(polygonNode);
		polygonNode.put(showPropDialogKey, new Boolean(PolygonTool.isShowPropDialog()));
		polygonNode.put(transparencyKey, PolygonTool.getDefaultTransparency());
		polygonNode.put(borderWidthKey, PolygonTool.getDefaultBorderWidth2D());
		writeColor(polygonNode, borderColorKey, PolygonTool.getDefaultBorderColor());
		writeColor(polygonNode, fillColorKey, PolygonTool.getDefaultFillColor());
		polygonNode.put(stickyToolKey, new Boolean(PolygonTool.isToolSticky()));

		AnnotationType polygonDimensionNode = new AnnotationType(polygonDimensionKey);
		toolsNode.addChild(polygonDimensionNode);
		polygonDimensionNode.put(showPropDialogKey, new Boolean(AreaTool.isShowPropDialog()));
		polygonDimensionNode.put(transparencyKey, AreaTool.getDefaultTransparency());
		polygonDimensionNode.put(borderWidthKey, AreaTool.getDefaultBorderWidth2D());
		writeColor(polygonDimensionNode, borderColorKey, AreaTool.getDefaultBorderColor());
		writeColor(polygonDimensionNode, fillColorKey, AreaTool.getDefaultFillColor());
		polygonDimensionNode.put(stickyToolKey, new Boolean(AreaTool.isToolSticky()));

		AnnotationType polylineNode = new AnnotationType(polylineKey);
		toolsNode.addChild(polylineNode);
		polylineNode.put(showPropDialogKey, new Boolean(PolylineTool.isShowPropDialog()));
		polylineNode.put(transparencyKey, PolylineTool.getDefaultTransparency());
		polylineNode.put(borderWidthKey, PolylineTool.getDefaultBorderWidth2D());
		writeColor(polylineNode, borderColorKey, PolylineTool.getDefaultBorderColor());
		// No fill color is written for polyline, in line with the reader.
		polylineNode.put(stickyToolKey, new Boolean(PolylineTool.isToolSticky()));

		AnnotationType polylineDimensionNode = new AnnotationType(polylineDimensionKey);
		toolsNode.addChild(polylineDimensionNode);
		polylineDimensionNode.put(showPropDialogKey, new Boolean(PerimeterTool.isShowPropDialog()));
		polylineDimensionNode.put(transparencyKey, PerimeterTool.getDefaultTransparency());
		polylineDimensionNode.put(borderWidthKey, PerimeterTool.getDefaultBorderWidth2D());
		writeColor(polylineDimensionNode, borderColorKey, PerimeterTool.getDefaultBorderColor());
		// No fill color is written for PerimeterTool either.
		polylineDimensionNode.put(stickyToolKey, new Boolean(PerimeterTool.isToolSticky()));

		/*
		 * Pencil tools
		 */
		AnnotationType pencilNode = new AnnotationType(pencilKey);
		// Pencil width and color are written, so a reload does not fall back to the fixed 1.0
		// width and red color.
		toolsNode.addChild(pencilNode);
		pencilNode.put(showPropDialogKey, new Boolean(PencilTool.isShowPropDialog()));
		pencilNode.put(transparencyKey, PencilTool.getDefaultTransparency());
		pencilNode.put(borderWidthKey, PencilTool.getDefaultBorderWidth2D());
		writeColor(pencilNode, borderColorKey, PencilTool.getDefaultBorderColor());
		pencilNode.put(stickyToolKey, new Boolean(PencilTool.isToolSticky()));
		// Timer delay is put as an int.
		pencilNode.put(timerDelayKey, PencilTool.getTimerDelay());

		/*
		 * Line tools
		 */
		AnnotationType lineNode = new AnnotationType(lineKey);
		toolsNode.addChild(lineNode);
		lineNode.put(showPropDialogKey, new Boolean(LineTool.isShowPropDialog()));
		lineNode.put(transparencyKey, LineTool.getDefaultTransparency());
		// writeString skips null or empty styles, and the reader then uses None or ClosedArrow
		// depending on the tool.
		writeString(lineNode, lineStartStyleKey, LineTool.getDefaultLineStartStyle());
		writeString(lineNode, lineEndStyleKey, LineTool.getDefaultLineEndStyle());
		writeColor(lineNode, borderColorKey, LineTool.getDefaultBorderColor());
		writeColor(lineNode, fillColorKey, LineTool.getDefaultFillColor());
		lineNode.put(borderWidthKey, LineTool.getDefaultBorderWidth2D());
		lineNode.put(stickyToolKey, new Boolean(LineTool.isToolSticky()));

		AnnotationType lineArrowNode = new AnnotationType(lineArrowKey);
		toolsNode.addChild(lineArrowNode);
		lineArrowNode.put(showPropDialogKey, new Boolean(ArrowTool.isShowPropDialog()));
		lineArrowNode.put(transparencyKey, ArrowTool.getDefaultTransparency());
		writeString(lineArrowNode, lineStartStyleKey, ArrowTool.getDefaultLineStartStyle());
		writeString(lineArrowNode, lineEndStyleKey, ArrowTool.getDefaultLineEndStyle());
		writeColor(lineArrowNode, borderColorKey, ArrowTool.getDefaultBorderColor());
		writeColor(lineArrowNode, fillColorKey, ArrowTool.getDefaultFillColor());
		lineArrowNode.put(borderWidthKey, ArrowTool.getDefaultBorderWidth2D());
		lineArrowNode.put(stickyToolKey, new Boolean(ArrowTool.isToolSticky()));

		// The distance child writes every entry that setFromXML reads for DistanceTool.
		AnnotationType lineDimensionNode = new AnnotationType(lineDimensionKey);
		toolsNode.addChild(lineDimensionNode);
		lineDimensionNode.put(showPropDialogKey, new Boolean(DistanceTool.isShowPropDialog()));
		lineDimensionNode.put(transparencyKey, DistanceTool.getDefaultTransparency());
		writeString(lineDimensionNode, lineStartStyleKey, DistanceTool.getDefaultLineStartStyle());
		writeString(lineDimensionNode, lineEndStyleKey, DistanceTool.getDefaultLineEndStyle());
		writeColor(lineDimensionNode, borderColorKey, DistanceTool.getDefaultBorderColor());
		writeColor(lineDimensionNode, fillColorKey, DistanceTool.getDefaultFillColor());
		lineDimensionNode.put(borderWidthKey, DistanceTool.getDefaultBorderWidth2D());
		// Empty scale strings are omitted, so a reload falls back to 1, the InchesAbbrev text or
		// 0.01.
		writeString(lineDimensionNode, scalePageValueKey, DistanceTool.getDefaultScalePageValue());
		writeString(lineDimensionNode, scalePageUnitsKey, DistanceTool.getDefaultScalePageUnits());
		writeString(lineDimensionNode, scaleDisplayValueKey, DistanceTool.getDefaultScaleDisplayValue());
		writeString(lineDimensionNode, scaleDisplayUnitsKey, DistanceTool.getDefaultScaleDisplayUnits());
		writeString(lineDimensionNode, scalePrecisionKey, DistanceTool.getDefaultScalePrecision());
		lineDimensionNode.put(showCalibrateMsgKey, new Boolean(DistanceTool.isShowCalibrateMessage()));
		lineDimensionNode.put(stickyToolKey, new Boolean(DistanceTool.isToolSticky()));

		/*
		 * Text Tools
		 */
		AnnotationType rubberStampNode = new AnnotationType(rubberStampKey);
		// Rubber stamp writes only its dialog flag, transparency, stickiness and color.
		toolsNode.addChild(rubberStampNode);
		rubberStampNode.put(showPropDialogKey, new Boolean(RubberStampTool.isShowPropDialog()));
		rubberStampNode.put(transparencyKey, RubberStampTool.getDefaultTransparency());
		rubberStampNode.put(stickyToolKey, new Boolean(RubberStampTool.isToolSticky()));
		writeColor(rubberStampNode, colorKey, RubberStampTool.getDefaultColor());

		AnnotationType freeTextNode = new AnnotationType(freeTextKey);
		toolsNode.addChild(freeTextNode);
		freeTextNode.put(showPropDialogKey, new Boolean(FreeTextTool.isShowPropDialog()));
		writeColor(freeTextNode, fillColorKey, FreeTextTool.getDefaultFillColor());
		writeColor(freeTextNode, borderColorKey, FreeTextTool.getDefaultBorderColor());
		writeColor(freeTextNode, colorKey, FreeTextTool.getDefaultColor());
		freeTextNode.put(borderWidthKey, FreeTextTool.getDefaultBorderWidth2D());
		// A font child is added only when the default font is not null; without it the reader
		// leaves the font unchanged.
		if (FreeTextTool.getDefaultFont() != null) {
			AnnotationType fontNode = (new FontFamilyItem(FreeTextTool.getDefaultFont())).toNode();
			// The node from toNode is renamed to the font key, because setFromXML finds it with
			// getChild(fontKey).
			fontNode.setName(fontKey);
			freeTextNode.addChild(fontNode);
		}
		// Alignment ints are stored as they are.
		freeTextNode.put(textAlignXKey, FreeTextTool.getDefaultHorizontalAlign());
		freeTextNode.put(textAlignYKey, FreeTextTool.getDefaultVerticalAlign());
		freeTextNode.put(stickyToolKey, new Boolean(FreeTextTool.isToolSticky()));

		AnnotationType calloutNode = new AnnotationType(calloutKey);
		toolsNode.addChild(calloutNode);
		calloutNode.put(showPropDialogKey, new Boolean(CalloutTool.isShowPropDialog()));
		writeColor(calloutNode, fillColorKey, CalloutTool.getDefaultFillColor());
		writeColor(calloutNode, borderColorKey, CalloutTool.getDefaultBorderColor());
		writeColor(calloutNode, colorKey, CalloutTool.getDefaultColor());
		calloutNode.put(borderWidthKey, CalloutTool.getDefaultBorderWidth2D());
		// Callout font is written the same way as free text, under the font key.
		if (CalloutTool.getDefaultFont() != null) {
			AnnotationType fontNode = (new FontFamilyItem(CalloutTool.getDefaultFont())).toNode();
			fontNode.setName(fontKey);
			calloutNode.addChild(fontNode);
		}
		calloutNode.put(textAlignXKey, CalloutTool.getDefaultHorizontalAlign());
		calloutNode.put(textAlignYKey, CalloutTool.getDefaultVerticalAlign());
		calloutNode.put(stickyToolKey, new Boolean(CalloutTool.isToolSticky()));

		AnnotationType typewriterNode = new AnnotationType(typewriterKey);
		toolsNode.addChild(typewriterNode);
		writeColor(typewriterNode, colorKey, TypewriterTool.getDefaultColor());
		// No dialog flag is written for the typewriter, matching the reader, which reads none.
		if (TypewriterTool.getDefaultFont() != null) {
			AnnotationType fontNode = (new FontFamilyItem(TypewriterTool.getDefaultFont())).toNode();
			fontNode.setName(fontKey);
			typewriterNode.addChild(fontNode);
		}
		typewriterNode.put(stickyToolKey, new Boolean(TypewriterTool.isToolSticky()));

		// StickyNoteTool settings go under the Text key.
		AnnotationType textNode = new AnnotationType(textKey);
		toolsNode.addChild(textNode);
		textNode.put(showPropDialogKey, new Boolean(StickyNoteTool.isShowPropDialog()));
		textNode.put(transparencyKey, StickyNoteTool.getDefaultTransparency());
		writeColor(textNode, colorKey, StickyNoteTool.getDefaultColor());
		textNode.put(initiallyOpenKey, new Boolean(StickyNoteTool.isDefaultInitiallyOpen()));
		textNode.put(stickyToolKey, new Boolean(StickyNoteTool.isToolSticky()));

		// The redaction child writes its outline color under the border color key, where the
		// reader expects it.
		AnnotationType redactionNode = new AnnotationType(redactionKey);
		toolsNode.addChild(redactionNode);
		redactionNode.put(showPropDialogKey, new Boolean(RedactionTool.isShowPropDialog()));
		writeColor(redactionNode, borderColorKey, RedactionTool.getDefaultOutlineColor());
		writeColor(redactionNode, fillColorKey, RedactionTool.getDefaultFillColor());
		// Fill transparency is written under the shared transparency key.
		redactionNode.put(transparencyKey, RedactionTool.getDefaultFillTransparency());
		writeColor(redactionNode, overlayFillColorKey, RedactionTool.getDefaultOverlayFillColor());

		/*
		 * General Tools settings (just custom color array)
		 */
		if (CustomColorStore.getRegistry().size() > 0) {
			// The node is created only when the registry has entries. With no node, setFromXML
			// adds nothing, so the registry stays empty after a reload.
			AnnotationType customColorsNode = new AnnotationType(customColorsKey);
			for (int i = 0; i < CustomColorStore.getRegistry().size(); i++) {
				// Each entry is a separate child with its RGB value as text, not as a keyed entry.
				AnnotationType customColorNode = new AnnotationType(colorKey);
				// Entries are cast to Color, and getRGB includes alpha; opaque red, for example,
				// is written as -65536.
				customColorNode.setText(Integer.toString(((Color) CustomColorStore.getRegistry().get(i)).getRGB()));
				customColorsNode.addChild(customColorNode);
			}
			// The custom colors node is added after all of its children are built.
			toolsNode.addChild(customColorsNode);
		}
		// Every tool child written above is part of this string.
		return toolsNode.toString();
	}

	/**
	 * A null color leaves the key out, so a later getInt with a fallback returns the fallback and
	 * readColor returns null.
	 */
	private static void writeColor(AnnotationType parent, String key, Color color) {
		if (color != null) {
			parent.put(key, color.getRGB());
		}
	}

	/**
	 * Checks that the key has a value before the one-argument getInt, so an absent key gives null
	 * instead of a color. A present value is turned into an opaque Color from its low 24 bits.
	 */
	private static Color readColor(AnnotationType parent, String key) {
		if (parent.getValue(key) != null) {
			return new Color(parent.getInt(key));
		} else {
			return null;
		}
	}

	/**
	 * Skips null and empty strings, so such values never appear in the output and the reader's
	 * fallback applies on reload.
	 */
	private static void writeString(AnnotationType parent, String key, String value) {
		if (!PdfUtil.isNullOrEmpty((Object) value)) {
			parent.put(key, value);
		}
	}

	/**
	 * Saved as FlattenEnabled and reset to true by setFromXML when that entry is missing.
	 */
	public static void setFlatteningEnabled(boolean flatteningEnabled) {
		AnnotationTools.flatteningEnabled = flatteningEnabled;
	}

	public static boolean isFlatteningEnabled() {
		return flatteningEnabled;
	}

	/**
	 * Saved as DeleteEnabled; a missing entry on load means true.
	 */
	public static void setDeleteEnabled(boolean deleteEnabled) {
		AnnotationTools.deleteEnabled = deleteEnabled;
	}

	public static boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	/**
	 * Kept in memory only; neither setFromXML nor toXMLString touches it.
	 */
	public static void setGroupingEnabled(boolean groupingEnabled) {
		AnnotationTools.groupingEnabled = groupingEnabled;
	}

	public static boolean isGroupingEnabled() {
		return groupingEnabled;
	}

	/**
	 * Stored in snapToContent and read through isSnapEnabled; not saved.
	 */
	public static void setSnapToContent(boolean snap) {
		snapToContent = snap;
	}

	public static boolean isSnapEnabled() {
		return snapToContent;
	}

	/**
	 * Setter for the dimension dialog flag read by isShowDimensionDialog; not saved.
	 */
	public static void showDimensionDialog(boolean dimensionDialog) {
		dimensionDialogShown = dimensionDialog;
	}

	public static boolean isShowDimensionDialog() {
		return dimensionDialogShown;
	}

	public static boolean isContextMenuEnabled() {
		return contextMenuEnabled;
	}

	/**
	 * Saved as ContextMenuEnabled; a missing entry on load means true.
	 */
	public static void setContextMenuEnabled(boolean contextMenuEnabled) {
		AnnotationTools.contextMenuEnabled = contextMenuEnabled;
	}

	/**
	 * Saved as ReviewEnabled; a missing entry on load means true.
	 */
	public static void setReviewEnabled(boolean reviewEnabled) {
		AnnotationTools.reviewEnabled = reviewEnabled;
	}

	public static boolean isReviewEnabled() {
		return reviewEnabled;
	}

	public static boolean isShiftKeyPressed() {
		return shiftKeyPressed;
	}

	/**
	 * Holds only the last value a caller passed; it is never reset here.
	 */
	public static void setShiftKeyPressed(boolean shiftKeyPressed) {
		AnnotationTools.shiftKeyPressed = shiftKeyPressed;
	}
}
