package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.RubberStamp;

public class StampAnnotation extends ContentAnnotation implements RubberStamp {
}
