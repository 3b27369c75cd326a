package com.solvalio.pdf.annotations;

/**
 * A PushButton widget.
 */
public interface WidgetPushButton extends Widget {
}
