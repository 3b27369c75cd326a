package com.solvalio.pdf.annotations;

/**
 * A List widget.
 */
public interface WidgetList extends Widget {
}
