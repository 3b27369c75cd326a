package com.solvalio.pdf.annotations;

public class WidgetHandler {
}
