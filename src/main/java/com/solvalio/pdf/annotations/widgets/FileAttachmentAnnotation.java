package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.FileAttachment;

public class FileAttachmentAnnotation extends ContentAnnotation implements FileAttachment, IconAnnotation {
}
