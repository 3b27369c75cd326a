package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ScriptableObject;

public class Event extends ScriptableObject {
}
