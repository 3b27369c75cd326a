package com.solvalio.pdf.annotations.components;

public class ActionParser {
}
