package com.solvalio.pdf.annotations.actions;

public class FieldSelector {
}
