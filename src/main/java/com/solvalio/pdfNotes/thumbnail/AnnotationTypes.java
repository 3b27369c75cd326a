/*
 * Holds the string keys that name annotation and tool types. Members of an interface are
 * implicitly public static final, so each entry is a shared constant, and its value is the text
 * used as the key.
 */
package com.solvalio.pdfNotes.thumbnail;

public interface AnnotationTypes {
	/**
	 * The trailing NON-NLS markers tell string-externalization tools that these values are keys,
	 * not text to translate.
	 */
	public String TOOL_SAVE = "Save"; //$NON-NLS-1$
	public String TOOL_CIRCLE = "Circle"; //$NON-NLS-1$
	public String TOOL_LINE = "Line"; //$NON-NLS-1$
	public String TOOL_ARROW = "Arrow"; //$NON-NLS-1$
	
	public String TOOL_DISTANCE = "Distance"; //$NON-NLS-1$
	public String TOOL_PERIMETER = "Perimeter"; //$NON-NLS-1$
	public String TOOL_AREA = "Area"; //$NON-NLS-1$
	
	public String TOOL_SQUARE = "Square"; //$NON-NLS-1$
	public String TOOL_PENCIL = "Pencil"; //$NON-NLS-1$
	
	public String TOOL_FREE_TEXT = "FreeText"; //$NON-NLS-1$
	public String TOOL_CALLOUT = "Callout"; //$NON-NLS-1$
	public String TOOL_TYPEWRITER = "TypeWriter"; //$NON-NLS-1$
	public String TOOL_NOTE = "Note"; //$NON-NLS-1$
	public String TOOL_SOUND = "Sound"; //$NON-NLS-1$
	public String TOOL_IMAGE = "Image"; //$NON-NLS-1$
	public String TOOL_LINK = "Link"; //$NON-NLS-1$
	public String TOOL_POLYGON = "Polygon"; //$NON-NLS-1$
	public String TOOL_CLOUD = "Cloud"; //$NON-NLS-1$
	public String TOOL_POLYLINE = "Polyline"; //$NON-NLS-1$
	public String TOOL_STAMP = "Stamp"; //$NON-NLS-1$
	public String TOOL_RUBBER_STAMP = "RubberStamp"; //$NON-NLS-1$
	public String TOOL_AREA_HIGHLIGHT = "AreaHighlight"; //$NON-NLS-1$
	public String TOOL_ATTACH_FILE = "AttachFile"; //$NON-NLS-1$
	/**
	 * TOOL_ATTACH_FILE and TOOL_ATTACH_FILE_ANNOT are separate keys with separate values.
	 */
	public String TOOL_ATTACH_FILE_ANNOT = "AttachFileAnnot"; //$NON-NLS-1$
	public String TOOL_PROPERTIES="ToolProperties"; //$NON-NLS-1$
	public String TOOL_STICKY="ToolSticky"; //$NON-NLS-1$
	public String TOOL_SIGNATURE="Signature"; //$NON-NLS-1$
	
	public String TOOL_REDACTION="Redaction"; //$NON-NLS-1$
	
	/**
	 * These last four constants carry no NON-NLS marker, unlike the ones above.
	 */
	public String TOOL_OBJECT_SELECT = "ObjectSelect";
	public String TOOL_OCR = "OCR";
	
	public String TOOL_ALIGN = "Align";
	public String TOOL_RESIZE = "Resize";
}
