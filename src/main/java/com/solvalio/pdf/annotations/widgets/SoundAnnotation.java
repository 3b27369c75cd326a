package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Sound;

public class SoundAnnotation extends ContentAnnotation implements Sound, IconAnnotation {
}
