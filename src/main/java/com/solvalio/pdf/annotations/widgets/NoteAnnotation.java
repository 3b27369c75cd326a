package com.solvalio.pdf.annotations.widgets;

public interface NoteAnnotation {
}
