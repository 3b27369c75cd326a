package com.solvalio.pdf.annotations.widgets;

/**
 * Names shared by the annotation models: the intents offered for notes and carets, and the
 * type names a form widget answers to.
 */
public class AnnotationIcons {
	public static final String ICON_FIRST = "None"; //$NON-NLS-1$
	public static final String ICON_SECOND = "Replace"; //$NON-NLS-1$

	public static final String WIDGET_TYPE = "Widget"; //$NON-NLS-1$
	public static final String FIELD_TYPE = "Field"; //$NON-NLS-1$
	public static final String FORM_TYPE = "Form"; //$NON-NLS-1$
	public static final String CONTROL_TYPE = "Control"; //$NON-NLS-1$
}
