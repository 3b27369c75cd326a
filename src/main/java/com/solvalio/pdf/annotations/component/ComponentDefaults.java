package com.solvalio.pdf.annotations.component;

public class ComponentDefaults {
}
