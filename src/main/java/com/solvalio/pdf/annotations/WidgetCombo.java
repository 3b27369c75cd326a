package com.solvalio.pdf.annotations;

/**
 * A Combo widget.
 */
public interface WidgetCombo extends Widget {
}
