package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.Link;

public class LinkAnnotation extends Annotation2 implements Link {
}
