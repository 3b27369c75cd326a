package com.solvalio.pdf.annotations.widgets;

public class RadioButtonWidget extends ToggleWidget {
}
