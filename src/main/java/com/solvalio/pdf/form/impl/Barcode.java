package com.solvalio.pdf.form.impl;

public class Barcode {
}
