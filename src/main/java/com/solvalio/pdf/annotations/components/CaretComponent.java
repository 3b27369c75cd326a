package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotations.ui.WidgetComponent;

public class CaretComponent extends WidgetComponent {
}
