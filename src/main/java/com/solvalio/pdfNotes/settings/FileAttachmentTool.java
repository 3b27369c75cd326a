package com.solvalio.pdfNotes.settings;

import com.solvalio.pdf.annotations.FileAttachment;


/**
 * Defaults of the file attachment tool, shared by every bean in the JVM. AnnotationTools saves and loads
 * them as XML; setDefaultProperties gives a new annotation these values.
 */
public class FileAttachmentTool {
	private static int defaultTransparency = 0;
	private static boolean showPropDialog = false;

	public static void setDefaultProperties(FileAttachment annot) {
		annot.setOpacity(1f - defaultTransparency / 100f);
	}

	public static int getDefaultTransparency() {
		return defaultTransparency;
	}

	public static void setDefaultTransparency(int value) {
		defaultTransparency = value;
	}

	public static boolean isShowPropDialog() {
		return showPropDialog;
	}

	public static void setShowPropDialog(boolean value) {
		showPropDialog = value;
	}
}
