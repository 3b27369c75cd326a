package com.solvalio.pdf.annotations.widgets;

public abstract class ToggleWidget extends FormWidget {
}
