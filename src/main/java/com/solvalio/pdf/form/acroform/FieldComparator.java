package com.solvalio.pdf.form.acroform;

import java.util.Comparator;

public class FieldComparator implements Comparator {
}
