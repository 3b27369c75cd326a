package com.solvalio.pdf.javascript;

public class JavaScriptHandler {
}
