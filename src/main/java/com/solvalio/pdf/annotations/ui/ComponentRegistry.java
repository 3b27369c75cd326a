package com.solvalio.pdf.annotations.ui;

public class ComponentRegistry {
}
