package com.solvalio.pdf.annotations.widgets;

public class TextUtil {
}
