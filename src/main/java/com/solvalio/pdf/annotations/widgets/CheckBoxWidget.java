package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.WidgetCheckBox;

public class CheckBoxWidget extends ToggleWidget implements WidgetCheckBox {
}
